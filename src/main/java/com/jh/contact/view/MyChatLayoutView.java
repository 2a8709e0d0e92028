/*
 * Hides the face panel of the registered FaceRelativeView in two cases: a press lands outside that
 * view, or the layout gets shorter, as it does when a soft keyboard appears. setFaceRelativeView
 * must be called first; until then both hooks do nothing.
 */
package com.jh.contact.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 聊天区域：在输入栏外按下或键盘弹出（高度变小）时收起输入栏的表情面板。
 */
public class MyChatLayoutView extends RelativeLayout {

	private FaceRelativeView faceRelativeView;

	public MyChatLayoutView(Context context) {
		super(context);
	}

	public MyChatLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFaceRelativeView(FaceRelativeView view) {
		faceRelativeView = view;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && faceRelativeView != null) {
			Rect rect = new Rect();
			// getGlobalVisibleRect returns false when no part of the view is on screen, and that
			// case also hides the panel; raw coordinates are used because the rect is in
			// screen-global coordinates.
			if (!faceRelativeView.getGlobalVisibleRect(rect)
					|| !rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				faceRelativeView.hideFacePanel();
			}
		}
		// Always false: the layout only watches the press and never takes the gesture from its
		// children.
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh > 0 skips the first layout pass, where the old height is 0.
		if (oldh > 0 && h < oldh && faceRelativeView != null) {
			faceRelativeView.hideFacePanel();
		}
	}
}
