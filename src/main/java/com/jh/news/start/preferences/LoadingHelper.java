/*
 * Fetches the current user's preferences from the backend on a ConcurrenceExcutor worker and
 * stores the raw answer string under "preferences" in the "user_preferences" file.
 */
package com.jh.news.start.preferences;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.task.BackendCall;
import com.jh.exception.JHException;

/**
 * 用户偏好（关注的栏目）：从后台取回，存入 "user_preferences" 偏好的 "preferences"（JSON 数组）。
 */
public class LoadingHelper {

	public static void getUserPreferences(Context context) {
		// The application context is kept in the task, so the queued work holds no reference to
		// the calling activity.
		final Context app = context.getApplicationContext();
		// Read now on the caller's thread, so the request is for whoever was current when the task
		// was queued.
		final String userId = ContextDTO.getCurrentUserId();
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				String answer = BackendCall.post("UserAddress", "/UserSV.svc/GetUserPreferences",
						BackendCall.body("userId", userId, "appId", AppSystem.getInstance().getAppId()));
				app.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
						.putString("preferences", answer).commit();
			}
		});
	}
}
