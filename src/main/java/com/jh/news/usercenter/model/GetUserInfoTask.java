package com.jh.news.usercenter.model;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.task.BackendCall;
import com.jh.contact.task.ICallBack;
import com.jh.exception.JHException;

/**
 * 登录后从后台取当前用户的资料，存入 "userinfo" 偏好并更新当前用户名。
 */
public class GetUserInfoTask extends BaseTask {

	private Context context;
	private ICallBack<ContactDTO> callBack;
	private String userId;
	private ContactDTO user;

	public GetUserInfoTask(Context context, ICallBack<ContactDTO> callBack) {
		this.context = context.getApplicationContext();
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
		user = BackendCall.GSON.fromJson(BackendCall.post("UserAddress", "/UserSV.svc/GetUserInfo",
				BackendCall.body("userId", userId)), ContactDTO.class);
		context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("userId", userId)
				.putString("userName", user.getName()).putString("headIcon", user.getUrl())
				.putString("sex", user.getSex()).putString("location", user.getLocation()).commit();
	}

	@Override
	public void success() {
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
