/*
 * Background task that clears the customer-service assistant data of one owner. The scene type is
 * read from AdvertiseSetting, and the sessions and messages of that scene are deleted only under
 * the condition below.
 */
package com.jh.contact.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.exception.JHException;

/**
 * 删除客服助手的数据：客服账号（userCode 2）自己场景下的会话和消息。
 */
public class DeleteNewlyContactsTask extends BaseTask {

	private String ownerId;
	private int userCode;

	public DeleteNewlyContactsTask(Context context, String ownerId, int userCode) {
		this.ownerId = ownerId;
		this.userCode = userCode;
	}

	@Override
	public void doTask() throws JHException {
		String sceneType = AdvertiseSetting.getInstance().getUserSceneType(ownerId);
		// getUserSceneType returns "" when unset, so an owner whose status was never fetched
		// deletes nothing even when userCode is 2.
		if (userCode == 2 && sceneType.length() > 0) {
			NewlyContactsHelper.getInstance().deleteSessions(ownerId, sceneType);
		}
	}
}
