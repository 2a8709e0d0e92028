package com.jh.common.org;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.contact.task.BackendCall;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

/**
 * 后台取应用的所有者类型和创建者，结果交给回调。
 */
public class GetOrgAndCreator {

	private GetOrgAndCreatorCallBack callBack;

	public GetOrgAndCreator(GetOrgAndCreatorCallBack callBack) {
		this.callBack = callBack;
	}

	public void start() {
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			AppIdOwnerIdTypeDTO dto;

			@Override
			public void doTask() throws JHException {
				String answer = BackendCall.post("APPAddress", "/AppManagerSV.svc/GetAppOwnerType",
						BackendCall.body("appId", AppSystem.getInstance().getAppId()));
				dto = GsonUtil.fromJson(answer, AppIdOwnerIdTypeDTO.class);
			}

			@Override
			public void success() {
				callBack.success(dto, dto.CreatorId, false);
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				callBack.fail();
			}
		});
	}
}
