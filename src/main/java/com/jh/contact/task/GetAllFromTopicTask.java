/*
 * Posts the request DTO as JSON to the GetAllFromTopic endpoint and parses the reply as an array
 * of topic DTOs. A null parse becomes an empty list, and CallBackTask passes the list to the
 * callback.
 */
package com.jh.contact.task;

import com.jh.contact.domain.ReqTopicDTO;
import com.jh.contact.domain.ReturnTopicDTO;
import com.jh.exception.JHException;

import java.util.List;

/**
 * 从后台取应用的话题（广场）列表。
 */
public class GetAllFromTopicTask extends CallBackTask<List<ReturnTopicDTO>> {

	private ReqTopicDTO reqDTO;

	public GetAllFromTopicTask(ReqTopicDTO reqDTO, ICallBack<List<ReturnTopicDTO>> callBack) {
		super(callBack);
		this.reqDTO = reqDTO;
	}

	@Override
	public void doTask() throws JHException {
		result = BackendCall.list(BackendCall.post("ContactAddress", "/ContactSV.svc/GetAllFromTopic", reqDTO),
				ReturnTopicDTO[].class);
	}
}
