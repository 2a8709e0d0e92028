/*
 * A single method with no arguments; the content to share must already be held by the panel.
 */
package com.jh.publicshareinterface.interfaces;

/**
 * 分享面板：宿主提供内容后完成分享
 */
public interface IshareView {
	void shareContentToOthers();
}
