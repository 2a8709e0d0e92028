package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.contact.domain.ReqTopicDTO;
import com.jh.contact.domain.ReturnTopicDTO;
import com.jh.exception.JHException;

import java.util.List;

/**
 * 从后台取应用的话题（广场）列表。
 */
public class GetAllFromTopicTask extends BaseTask {

	private ReqTopicDTO reqDTO;
	private ICallBack<List<ReturnTopicDTO>> callBack;
	private List<ReturnTopicDTO> result;

	public GetAllFromTopicTask(ReqTopicDTO reqDTO, ICallBack<List<ReturnTopicDTO>> callBack) {
		this.reqDTO = reqDTO;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		result = BackendCall.list(BackendCall.post("ContactAddress", "/ContactSV.svc/GetAllFromTopic", reqDTO),
				ReturnTopicDTO[].class);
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
