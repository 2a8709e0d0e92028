/*
 * Dialog without a title, built from the news_dialog layout: the constructor sets the message text
 * and whether back or outside touches may cancel it, and the two setters attach click handlers to
 * the left and right buttons.
 */
package com.jh.news.news.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jh.news.R;

/**
 * 确认对话框：提示信息，左(确定)右(取消)两个按钮
 */
public class NewsDialog extends Dialog {

	public NewsDialog(Context context, String message, boolean cancelable) {
		super(context);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_dialog);
		((TextView) findViewById(R.id.news_dialog_message)).setText(message);
		setCancelable(cancelable);
	}

	/**
	 * A plain view click listener, so the dialog stays open unless the listener calls dismiss.
	 */
	public void setLeftButtonOnClickListener(View.OnClickListener listener) {
		findViewById(R.id.news_dialog_left).setOnClickListener(listener);
	}

	public void setRightButtonOnClickListener(View.OnClickListener listener) {
		findViewById(R.id.news_dialog_right).setOnClickListener(listener);
	}
}
