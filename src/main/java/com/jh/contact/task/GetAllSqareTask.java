package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.contact.domain.SquareDTO;
import com.jh.exception.JHException;

import java.util.List;

/**
 * 从后台取用户在该应用中加入的广场。
 */
public class GetAllSqareTask extends BaseTask {

	private String appId;
	private String userId;
	private ICallBack<List<SquareDTO>> callBack;
	private List<SquareDTO> result;

	public GetAllSqareTask(String appId, String userId, ICallBack<List<SquareDTO>> callBack) {
		this.appId = appId;
		this.userId = userId;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		result = BackendCall.list(BackendCall.post("ContactAddress", "/ContactSV.svc/GetAllSquare",
				BackendCall.body("appId", appId, "userId", userId)), SquareDTO[].class);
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
