/*
 * Two static aliases that both report whether a network is connected by calling
 * NetworkUtils.isNetworkAvailable.
 */
package com.jh.net;

import android.content.Context;

public class NetStatus {

	public static boolean hasNet(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}
}
