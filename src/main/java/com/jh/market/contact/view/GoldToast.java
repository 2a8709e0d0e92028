/*
 * Process-wide singleton that builds a fresh, centered, short Toast showing the gold amount.
 * setGoldNum returns this so calls can be chained, and the amount stays until it is set again.
 */
package com.jh.market.contact.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.market.R;

/**
 * Toast showing the gold credited for a red-packet message.
 */
public class GoldToast {

	private static GoldToast instance;
	private Context context;
	private int goldNum;

	private GoldToast(Context context) {
		// Only the application context is kept, so the singleton does not hold an activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Only the first caller's context is used; later contexts are ignored.
	 */
	public static synchronized GoldToast getInstance(Context context) {
		if (instance == null) {
			instance = new GoldToast(context);
		}
		return instance;
	}

	public GoldToast setGoldNum(int goldNum) {
		this.goldNum = goldNum;
		return this;
	}

	public void show() {
		TextView text = new TextView(context);
		// goldNum fills the format argument of R.string.str_gold.
		text.setText(context.getString(R.string.str_gold, goldNum));
		text.setTextSize(20);
		text.setTextColor(0xFFFFC107);
		text.setBackgroundColor(0xCC000000);
		text.setPadding(30, 20, 30, 20);
		Toast toast = new Toast(context);
		toast.setView(text);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
