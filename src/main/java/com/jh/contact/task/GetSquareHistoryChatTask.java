package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.contact.domain.ReqHistoryChatDTO;
import com.jh.exception.JHException;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.List;

/**
 * 从后台分页取广场聊天记录（msgId 之前的一页，旧的在前）。
 */
public class GetSquareHistoryChatTask extends BaseTask {

	private ReqHistoryChatDTO reqDTO;
	private ICallBack<List<MessageBody>> callBack;
	private List<MessageBody> result;

	public GetSquareHistoryChatTask(ReqHistoryChatDTO reqDTO, ICallBack<List<MessageBody>> callBack) {
		this.reqDTO = reqDTO;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		result = BackendCall.list(BackendCall.post("ContactAddress", "/ContactSV.svc/GetSquareHistoryChat", reqDTO),
				MessageBody[].class);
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
