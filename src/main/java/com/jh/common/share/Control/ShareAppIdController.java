package com.jh.common.share.Control;

import android.content.Context;

import com.jh.common.app.application.AppSystem;

/**
 * 应用配置(res/raw/appsetting.properties)中的各分享平台 id
 */
public class ShareAppIdController {

	/**
	 * @return key 对应的值，未配置时为空串
	 */
	public static String getShareAppId(Context context, String key) {
		String value = AppSystem.getInstance().getSetting(key);
		return value == null ? "" : value.trim();
	}
}
