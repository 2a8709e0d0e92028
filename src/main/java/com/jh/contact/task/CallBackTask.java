/*
 * Base for tasks that set result inside doTask and hand it to an ICallBack when BaseTask reports
 * the outcome.
 */
package com.jh.contact.task;

import com.jh.app.util.BaseTask;

/**
 * 结果经 ICallBack 交回的任务：成功时 success(result)，失败时 fail(null)，都在主线程。
 */
public abstract class CallBackTask<T> extends BaseTask {

	private ICallBack<T> callBack;
	protected T result;

	protected CallBackTask(ICallBack<T> callBack) {
		this.callBack = callBack;
	}

	@Override
	public void success() {
		// callBack is dereferenced without a check, so subclasses must pass a non-null callback.
		callBack.success(result);
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		callBack.fail(null);
	}
}
