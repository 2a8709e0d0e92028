/*
 * Sends appId and userId as a two-entry JSON map to GetAllSquare and parses the reply array into
 * square DTOs. The result is an empty list when parsing yields null, and CallBackTask delivers it
 * to the callback.
 */
package com.jh.contact.task;

import com.jh.contact.domain.SquareDTO;
import com.jh.exception.JHException;

import java.util.List;

/**
 * 从后台取用户在该应用中加入的广场。
 */
public class GetAllSqareTask extends CallBackTask<List<SquareDTO>> {

	private String appId;
	private String userId;

	public GetAllSqareTask(String appId, String userId, ICallBack<List<SquareDTO>> callBack) {
		super(callBack);
		this.appId = appId;
		this.userId = userId;
	}

	@Override
	public void doTask() throws JHException {
		result = BackendCall.list(BackendCall.post("ContactAddress", "/ContactSV.svc/GetAllSquare",
				BackendCall.body("appId", appId, "userId", userId)), SquareDTO[].class);
	}
}
