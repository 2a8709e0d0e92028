package com.jh.common.app.application;

import android.content.Context;

import com.jh.market.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The application context and the settings shipped in res/raw/appsetting.properties.
 */
public class AppSystem {

	private static final AppSystem instance = new AppSystem();

	private Context context;
	private final Properties settings = new Properties();

	public static AppSystem getInstance() {
		return instance;
	}

	/** Called first thing by the Application; loads the settings file. */
	public void setContext(Context c) {
		context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
		try {
			InputStream in = context.getResources().openRawResource(R.raw.appsetting);
			try {
				settings.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("cannot read appsetting.properties", e);
		}
	}

	public Context getContext() {
		return context;
	}

	public String getAppId() {
		return getSetting("appId");
	}

	public String getAPPName() {
		return getSetting("appName");
	}

	/** A value of the settings file, or null. */
	public String getSetting(String key) {
		return settings.getProperty(key);
	}
}
