package com.jh.common.share.Control;

import android.content.Context;

import com.jh.common.app.activity.R;
import com.jh.common.app.application.AppSystem;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取应用配置(res/raw/appsetting.properties)中的各分享平台 id
 */
public class ShareAppIdController {
	private static Properties settings;

	/**
	 * @return key 对应的值，未配置时为空串
	 */
	public static String getShareAppId(Context context, String key) {
		if (settings == null) {
			Properties p = new Properties();
			try {
				InputStream in = AppSystem.getInstance().getContext().getResources().openRawResource(R.raw.appsetting);
				p.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			settings = p;
		}
		return settings.getProperty(key, "").trim();
	}
}
