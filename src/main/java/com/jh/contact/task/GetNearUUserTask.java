package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.GetNearUUserDTO;
import com.jh.exception.JHException;

import java.util.List;

/**
 * 按位置从后台取附近的用户（由近到远，带距离）。
 */
public class GetNearUUserTask extends BaseTask {

	private GetNearUUserDTO reqDTO;
	private ICallBack<List<ContactDTO>> callBack;
	private List<ContactDTO> result;

	public GetNearUUserTask(GetNearUUserDTO reqDTO, ICallBack<List<ContactDTO>> callBack) {
		this.reqDTO = reqDTO;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		result = BackendCall.list(BackendCall.post("ContactAddress", "/ContactSV.svc/GetNearUUser", reqDTO),
				ContactDTO[].class);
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
