/*
 * A single method with no arguments or result; each implementer decides what cancelling does.
 */
package com.jh.publicshareinterface.callback;

/**
 * 分享面板的取消按钮回调
 */
public interface cancleButton {
	void click();
}
