/*
 * Network and lock-screen checks. isNetworkConnected passes straight to
 * NetworkUtils.isNetworkAvailable, and isKeyguard is false when no KeyguardManager is returned.
 */
package com.jh.contact.util;

import android.app.KeyguardManager;
import android.content.Context;

import com.jh.net.NetworkUtils;

public class NetUtils {

	public static boolean isNetworkConnected(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}

	/** True while the screen is locked. */
	public static boolean isKeyguard(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km != null && km.isKeyguardLocked();
	}
}
