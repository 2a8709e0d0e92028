/*
 * A single callback with no arguments and no result, so the host delivers the content by its own
 * means.
 */
package com.jh.publicshareinterface.callback;

/**
 * 分享面板向宿主索取分享内容
 */
public interface ShareContentEvent {
	void getShareContent();
}
