/*
 * Result contract with success and failure methods, used by CallBackTask subclasses and
 * JoinSquareTask.
 */
package com.jh.contact.task;

/**
 * 任务结果回调：成功或失败时带回结果（失败时通常为 null）。
 */
public interface ICallBack<T> {

	void success(T t);

	void fail(T t);
}
