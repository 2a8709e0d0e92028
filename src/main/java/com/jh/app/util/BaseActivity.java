package com.jh.app.util;

import android.app.Activity;

/**
 * Activity that runs BaseTasks for its views.
 */
public class BaseActivity extends Activity {

	public void excuteTask(BaseTask task) {
		ConcurrenceExcutor.getInstance().appendTask(task);
	}
}
