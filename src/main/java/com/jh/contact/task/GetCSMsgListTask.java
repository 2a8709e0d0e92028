/*
 * Reads the local session table rather than the network, and the result is never null.
 */
package com.jh.contact.task;

import android.content.Context;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服助手的会话：客服账号（userCode 2）自己场景下的本地会话，新的在前。
 */
public class GetCSMsgListTask extends CallBackTask<List<NewlyContactsDto>> {

	private int userCode;

	public GetCSMsgListTask(Context context, int userCode, ICallBack<List<NewlyContactsDto>> callBack) {
		super(callBack);
		this.userCode = userCode;
	}

	@Override
	public void doTask() throws JHException {
		String userId = ContextDTO.getCurrentUserId();
		String sceneType = AdvertiseSetting.getInstance().getUserSceneType(userId);
		// The scene type is "" when never stored, so the length check also covers users whose
		// status was not fetched. For example, userCode 2 with scene "" gives an empty list.
		result = userCode == 2 && sceneType.length() > 0
				? NewlyContactsHelper.getInstance().getSessions(userId, sceneType)
				: new ArrayList<NewlyContactsDto>();
	}
}
