/*
 * Instance wrapper over android.util.Log; each newInstance call builds a new object, and messages
 * go through String.valueOf, so a null message logs as "null".
 */
package com.jh.util;

import android.content.Context;
import android.util.Log;

/**
 * Writes to android.util.Log.
 */
public class LogUtil {

	private LogUtil() {
	}

	public static LogUtil newInstance(Context context) {
		return new LogUtil();
	}

	public void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
