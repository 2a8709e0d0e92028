package com.jh.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread; they are shown on the main thread.
 */
public class BaseToastV {

	private static BaseToastV instance;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private BaseToastV(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized BaseToastV getInstance(Context context) {
		if (instance == null) {
			instance = new BaseToastV(context);
		}
		return instance;
	}

	public void showToastShort(String msg) {
		show(msg, Toast.LENGTH_SHORT);
	}

	public void showToastLong(String msg) {
		show(msg, Toast.LENGTH_LONG);
	}

	private void show(final String msg, final int duration) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}
}
