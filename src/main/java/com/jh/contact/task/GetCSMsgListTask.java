package com.jh.contact.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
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
public class GetCSMsgListTask extends BaseTask {

	private int userCode;
	private ICallBack<List<NewlyContactsDto>> callBack;
	private List<NewlyContactsDto> result;

	public GetCSMsgListTask(Context context, int userCode, ICallBack<List<NewlyContactsDto>> callBack) {
		this.userCode = userCode;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		String userId = ContextDTO.getCurrentUserId();
		String sceneType = AdvertiseSetting.getInstance().getUserSceneType(userId);
		result = userCode == 2 && sceneType.length() > 0
				? NewlyContactsHelper.getInstance().getSessions(userId, sceneType)
				: new ArrayList<NewlyContactsDto>();
	}

	@Override
	public void success() {
		callBack.success(result);
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		callBack.fail(null);
	}
}
