/*
 * Posts userId and squareId to JoinSquare and then records the join in AdvertiseSetting. The raw
 * response string goes to the callback's success and null to its fail.
 */
package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.exception.JHException;

/**
 * 在后台加入广场，成功后记为已加入。回调可为 null。
 */
public class JoinSquareTask extends BaseTask {

	private String userId;
	private String squareId;
	private ICallBack<String> callBack;
	private String answer;

	public JoinSquareTask(String userId, String squareId, ICallBack<String> callBack) {
		this.userId = userId;
		this.squareId = squareId;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		answer = BackendCall.post("ContactAddress", "/ContactSV.svc/JoinSquare",
				BackendCall.body("userId", userId, "squareId", squareId));
		// Reached only when post returns without throwing, so a failed request leaves the joined
		// flag unchanged.
		AdvertiseSetting.getInstance().setJoinedSquare(userId, squareId, true);
	}

	@Override
	public void success() {
		// The null checks let callers run the join with no callback at all.
		if (callBack != null) {
			callBack.success(answer);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callBack != null) {
			callBack.fail(null);
		}
	}
}
