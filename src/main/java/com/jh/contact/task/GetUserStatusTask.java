/*
 * Refreshes the current user's status code and scene type. It posts userId and the app id to
 * GetUserStatus, reads StatusCode and SceneType from the JSON reply, and stores both per user in
 * AdvertiseSetting.
 */
package com.jh.contact.task;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

/**
 * 从后台取当前用户的状态码（2 为客服账号）和所属场景，存入 AdvertiseSetting。
 */
public class GetUserStatusTask extends BaseTask {

	@Override
	public void doTask() throws JHException {
		String userId = ContextDTO.getCurrentUserId();
		// With no signed-in user the task returns before any network call, and the stored values
		// stay as they were.
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		JsonObject status = GsonUtil.fromJson(BackendCall.post("ContactAddress", "/ContactSV.svc/GetUserStatus",
				BackendCall.body("userId", userId, "appId", AppSystem.getInstance().getAppId())), JsonObject.class);
		// status.get returns null for an absent field, so the chained call throws. A missing
		// StatusCode stores nothing, while a missing SceneType stores only the code.
		AdvertiseSetting.getInstance().setUserStatusCode(userId, status.get("StatusCode").getAsInt());
		AdvertiseSetting.getInstance().setUserSceneType(userId, status.get("SceneType").getAsString());
	}
}
