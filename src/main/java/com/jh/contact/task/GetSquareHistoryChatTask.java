/*
 * Posts the request DTO to GetSquareHistoryChat and parses the reply array as message bodies. A
 * null parse becomes an empty list, which CallBackTask delivers to the callback.
 */
package com.jh.contact.task;

import com.jh.contact.domain.ReqHistoryChatDTO;
import com.jh.exception.JHException;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.List;

/**
 * 从后台分页取广场聊天记录（msgId 之前的一页，旧的在前）。
 */
public class GetSquareHistoryChatTask extends CallBackTask<List<MessageBody>> {

	private ReqHistoryChatDTO reqDTO;

	public GetSquareHistoryChatTask(ReqHistoryChatDTO reqDTO, ICallBack<List<MessageBody>> callBack) {
		super(callBack);
		this.reqDTO = reqDTO;
	}

	@Override
	public void doTask() throws JHException {
		result = BackendCall.list(BackendCall.post("ContactAddress", "/ContactSV.svc/GetSquareHistoryChat", reqDTO),
				MessageBody[].class);
	}
}
