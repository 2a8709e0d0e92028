package com.jh.common.login.sendmsgtoappowner;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.task.BackendCall;
import com.jh.exception.JHException;

/**
 * 登录后给应用主人发一条消息（如上线通知），经后台转交。
 */
public class DefaultILoginSendMsgToAppOwnerInfo {

	public void sendMsg(Context context, final String message) {
		final String userId = ContextDTO.getCurrentUserId();
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				BackendCall.post("APPAddress", "/AppManagerSV.svc/SendMsgToAppOwner", BackendCall.body("appId",
						AppSystem.getInstance().getAppId(), "userId", userId, "message", message));
			}
		});
	}
}
