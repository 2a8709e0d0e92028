package com.jh.common.messagecenter.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.jh.common.app.application.AppSystem;

/**
 * 消息通知栏管理。
 */
public class NotifyManager {
	private static NotifyManager manager = new NotifyManager();

	public static NotifyManager getManager() {
		return manager;
	}

	public void cancelMessage(int notifyId) {
		NotificationManager nm = (NotificationManager) AppSystem.getInstance().getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notifyId);
	}
}
