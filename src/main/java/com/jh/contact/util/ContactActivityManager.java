/*
 * Keeps a static list of open contact-module activities, each listed at most once, so finishAll()
 * can close them together; all access is synchronized on the class.
 */
package com.jh.contact.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人模块打开的界面，登录状态变化时一并关闭。
 */
public class ContactActivityManager {
	private static List<Activity> activities = new ArrayList<Activity>();

	public static synchronized void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static synchronized void finishAll() {
		// Iterates over a copy, so removeActivity calls made during finish() do not disturb the
		// loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
