/*
 * Process-wide singleton whose one action writes a false "retry" flag into the private
 * "revelation_upload" preferences, using the context held by AppSystem.
 */
package com.jh.news.disclose.model.db;

import android.content.Context;

import com.jh.common.app.application.AppSystem;

/**
 * 爆料上传记录；stopAndUpdate 停止未完成上传的重传
 */
public class RevelationDBHelper {
	private static final String PREFS_NAME = "revelation_upload";
	private static RevelationDBHelper instance = new RevelationDBHelper();

	public static RevelationDBHelper getInstance() {
		return instance;
	}

	/**
	 * 停止重传机制，并记下状态
	 */
	public void stopAndUpdate() {
		// AppSystem must already hold a context, which NewsApplication.onCreate sets; commit
		// writes to disk synchronously on the calling thread.
		AppSystem.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putBoolean("retry", false).commit();
	}
}
