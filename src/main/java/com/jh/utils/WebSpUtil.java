/*
 * Singleton whose methods each open the "web_custom" preferences through AppSystem's context and
 * commit one change at a time.
 */
package com.jh.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

/**
 * The custom web page being shown (url, name, app id), kept in the preferences "web_custom".
 */
public class WebSpUtil {

	private static final WebSpUtil instance = new WebSpUtil();

	public static WebSpUtil getInstance() {
		return instance;
	}

	/**
	 * Looked up on each call, so AppSystem needs a context only by the first read or write, not
	 * when the singleton is created.
	 */
	private SharedPreferences sp() {
		return AppSystem.getInstance().getContext().getSharedPreferences("web_custom", Context.MODE_PRIVATE);
	}

	public void clearCustom() {
		sp().edit().clear().commit();
	}

	public void setCustom_url(String url) {
		sp().edit().putString("custom_url", url).commit();
	}

	public void setCustom_name(String name) {
		sp().edit().putString("custom_name", name).commit();
	}

	public void setCustom_appId(String appId) {
		sp().edit().putString("custom_appId", appId).commit();
	}

	public String getCustom_url() {
		// Returns the empty string when no url is stored or after clearCustom.
		return sp().getString("custom_url", "");
	}
}
