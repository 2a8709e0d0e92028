/*
 * Confirmation dialog with its own title, content and two buttons. Both buttons close it, and only
 * the OK button calls the confirm listener, passing BUTTON_POSITIVE.
 */
package com.jh.contact.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jh.contact.R;

/**
 * 确认对话框：标题、内容、确定/取消；按确定时调用 OnConfirmListener。
 */
public class AlertView extends Dialog implements View.OnClickListener {

	private TextView title;
	private TextView content;
	private Button ok;
	private Button cancel;
	private DialogInterface.OnClickListener confirmListener;

	public AlertView(Context context) {
		super(context);
		// requestWindowFeature must come before setContentView, or Android throws. With the system
		// title removed, the setTitle overrides write to the layout's own TextView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cc_v_alert);
		title = (TextView) findViewById(R.id.cc_v_alert_title);
		content = (TextView) findViewById(R.id.cc_v_alert_content);
		ok = (Button) findViewById(R.id.cc_v_alert_ok);
		cancel = (Button) findViewById(R.id.cc_v_alert_cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	@Override
	public void setTitle(int titleId) {
		title.setText(titleId);
	}

	public void setContent(String text) {
		content.setText(text);
	}

	public void setOkText(String text) {
		ok.setText(text);
	}

	public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
		confirmListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The dialog is already dismissed by the time the confirm listener runs.
		dismiss();
		if (v == ok && confirmListener != null) {
			confirmListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
		}
	}
}
