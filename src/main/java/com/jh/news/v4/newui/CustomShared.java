/*
 * Thin wrapper over the "custom_shared" preferences.
 */
package com.jh.news.v4.newui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 资讯模块的通用偏好存储
 */
public class CustomShared {
	private SharedPreferences sp;

	private CustomShared(Context context) {
		sp = context.getSharedPreferences("custom_shared", Context.MODE_PRIVATE);
	}

	/**
	 * Builds a new wrapper on every call; no instance is cached.
	 */
	public static CustomShared getIntance(Context context) {
		return new CustomShared(context);
	}

	public void saveLong(String key, long value) {
		// commit writes synchronously and replaces any earlier value under the key.
		sp.edit().putLong(key, value).commit();
	}
}
