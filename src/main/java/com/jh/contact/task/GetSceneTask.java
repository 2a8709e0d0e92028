/*
 * Fetches an app's scenes from GetScenes, with appId and appMasterId in the request body.
 * getScenes queues one fetch for the current app, with an empty master id, on ConcurrenceExcutor.
 * On success the local scene cache is replaced, and on failure it is left untouched.
 */
package com.jh.contact.task;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.exception.JHException;

import java.util.List;

/**
 * 从后台取应用的客服场景。
 */
public class GetSceneTask extends CallBackTask<List<SceneDTO>> {

	private String appId;
	private String appMasterId;

	public GetSceneTask(String appId, String appMasterId, ICallBack<List<SceneDTO>> callBack) {
		super(callBack);
		this.appId = appId;
		this.appMasterId = appMasterId;
	}

	/** 取场景并替换本地缓存 */
	public static void getScenes() {
		// Fire-and-forget: the caller gets nothing back and learns the outcome only through the
		// cache.
		ConcurrenceExcutor.getInstance().appendTask(new GetSceneTask(AppSystem.getInstance().getAppId(), "",
				new ICallBack<List<SceneDTO>>() {
					@Override
					public void success(List<SceneDTO> scenes) {
						// An empty reply clears the cache, because insertAllAndClearDB deletes all
						// rows before inserting.
						SceneDBHelper.getInstance().insertAllAndClearDB(scenes);
					}

					@Override
					public void fail(List<SceneDTO> scenes) {
					}
				}));
	}

	@Override
	public void doTask() throws JHException {
		result = BackendCall.list(BackendCall.post("ContactAddress", "/ContactSV.svc/GetScenes",
				BackendCall.body("appId", appId, "appMasterId", appMasterId)), SceneDTO[].class);
	}
}
