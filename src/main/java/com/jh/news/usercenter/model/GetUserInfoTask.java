/*
 * Loads the signed-in user's profile in the background. getInfo captures the current user id and
 * queues the task only when that id is non-empty; doTask, on a worker, posts the id to
 * GetUserInfo, parses the reply as ContactDTO and saves its head url and name in AdvertiseSetting.
 * success then renames the current user only if the same id is still current, and hands the
 * profile to the optional callback; fail passes null to it.
 */
package com.jh.news.usercenter.model;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.task.BackendCall;
import com.jh.contact.task.ICallBack;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

/**
 * 登录后从后台取当前用户的资料：头像与名称存入设置（发消息时用），并更新当前用户名。
 */
public class GetUserInfoTask extends BaseTask {

	private ICallBack<ContactDTO> callBack;
	private String userId;
	private ContactDTO user;

	public GetUserInfoTask(Context context, ICallBack<ContactDTO> callBack) {
		this.callBack = callBack;
	}

	public void getInfo() {
		userId = ContextDTO.getCurrentUserId();
		if (!TextUtils.isEmpty(userId)) {
			ConcurrenceExcutor.getInstance().appendTask(this);
		}
	}

	@Override
	public void doTask() throws JHException {
		user = GsonUtil.fromJson(BackendCall.post("UserAddress", "/UserSV.svc/GetUserInfo",
				BackendCall.body("userId", userId)), ContactDTO.class);
		AdvertiseSetting.getInstance().setVisitorHead(userId, user.getUrl());
		AdvertiseSetting.getInstance().setVisitorName(userId, user.getName());
	}

	@Override
	public void success() {
		// Skips the rename if the account changed between queueing and completion.
		if (userId.equals(ContextDTO.getCurrentUserId())) {
			ContextDTO.setCurrentUser(userId, user.getName());
		}
		if (callBack != null) {
			callBack.success(user);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callBack != null) {
			callBack.fail(null);
		}
	}
}
