package com.jh.app.util;

import android.util.Log;

import com.jh.exception.JHException;

/**
 * A unit of background work run by {@link ConcurrenceExcutor}: prepareTask() on the thread that
 * hands the task over, doTask() on a worker thread, then success() or fail() on the main thread.
 */
public abstract class BaseTask {

	public void prepareTask(Void... params) {
	}

	public abstract void doTask() throws JHException;

	public void success() {
	}

	public void fail(String errorMessage) {
		Log.w("BaseTask", getClass().getName() + " failed: " + errorMessage);
	}

	public void fail(JHException e) {
		fail(e.getMessage());
	}
}
