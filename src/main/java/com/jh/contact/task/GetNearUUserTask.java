/*
 * Posts the location request DTO to GetNearUUser and parses the reply array into contacts. The
 * list is empty when parsing returns null, and CallBackTask passes it to the callback.
 */
package com.jh.contact.task;

import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.GetNearUUserDTO;
import com.jh.exception.JHException;

import java.util.List;

/**
 * 按位置从后台取附近的用户（由近到远，带距离）。
 */
public class GetNearUUserTask extends CallBackTask<List<ContactDTO>> {

	private GetNearUUserDTO reqDTO;

	public GetNearUUserTask(GetNearUUserDTO reqDTO, ICallBack<List<ContactDTO>> callBack) {
		super(callBack);
		this.reqDTO = reqDTO;
	}

	@Override
	public void doTask() throws JHException {
		result = BackendCall.list(BackendCall.post("ContactAddress", "/ContactSV.svc/GetNearUUser", reqDTO),
				ContactDTO[].class);
	}
}
