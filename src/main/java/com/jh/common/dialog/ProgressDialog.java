package com.jh.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.jh.market.R;

/**
 * A small dialog with a spinner and a message.
 */
public class ProgressDialog extends Dialog {

	private TextView messageView;

	public ProgressDialog(Context context, String message) {
		this(context, true);
		setMessage(message);
	}

	public ProgressDialog(Context context, boolean cancelable) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_progress_dialog);
		messageView = (TextView) findViewById(R.id.common_progress_message);
		setCancelable(cancelable);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
}
