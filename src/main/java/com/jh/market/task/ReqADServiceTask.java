/*
 * Posts the ADServiceDto to ReqADService and parses the JSON answer into a ContactDTO, which it
 * stores in the inherited result field.
 */
package com.jh.market.task;

import com.jh.contact.domain.ContactDTO;
import com.jh.contact.task.BackendCall;
import com.jh.contact.task.CallBackTask;
import com.jh.contact.task.ICallBack;
import com.jh.exception.JHException;
import com.jh.market.entity.ADServiceDto;
import com.jh.util.GsonUtil;

/**
 * 向后台请求红包会话的客服联系人。
 */
public class ReqADServiceTask extends CallBackTask<ContactDTO> {

	private ADServiceDto reqDTO;

	public ReqADServiceTask(ADServiceDto reqDTO, ICallBack<ContactDTO> callBack) {
		super(callBack);
		this.reqDTO = reqDTO;
	}

	@Override
	public void doTask() throws JHException {
		result = GsonUtil.fromJson(BackendCall.post("MarketAddress", "/MarketSV.svc/ReqADService", reqDTO),
				ContactDTO.class);
	}
}
