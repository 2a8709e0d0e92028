package com.jh.market.task;

import com.jh.app.util.BaseTask;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.task.BackendCall;
import com.jh.contact.task.ICallBack;
import com.jh.exception.JHException;
import com.jh.market.entity.ADServiceDto;

/**
 * 向后台请求红包会话的客服联系人。
 */
public class ReqADServiceTask extends BaseTask {

	private ADServiceDto reqDTO;
	private ICallBack<ContactDTO> callBack;
	private ContactDTO result;

	public ReqADServiceTask(ADServiceDto reqDTO, ICallBack<ContactDTO> callBack) {
		this.reqDTO = reqDTO;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		result = BackendCall.GSON.fromJson(BackendCall.post("MarketAddress", "/MarketSV.svc/ReqADService", reqDTO),
				ContactDTO.class);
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
