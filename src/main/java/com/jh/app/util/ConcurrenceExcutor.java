package com.jh.app.util;

import android.os.Handler;
import android.os.Looper;

import com.jh.exception.JHException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs BaseTasks on up to n worker threads at once; the results come back on the main thread.
 */
public class ConcurrenceExcutor {

	private static ConcurrenceExcutor instance;

	private final ExecutorService pool;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	// tasks handed over and not finished yet
	private final Set<BaseTask> pending = Collections.synchronizedSet(new HashSet<BaseTask>());

	public ConcurrenceExcutor(int size) {
		pool = Executors.newFixedThreadPool(size, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ConcurrenceExcutor");
				t.setDaemon(true);
				return t;
			}
		});
	}

	/** The shared executor of the process. */
	public static synchronized ConcurrenceExcutor getInstance() {
		if (instance == null) {
			instance = new ConcurrenceExcutor(5);
		}
		return instance;
	}

	public void appendTask(final BaseTask task) {
		pending.add(task);
		task.prepareTask();
		pool.execute(new Runnable() {
			@Override
			public void run() {
				JHException error = null;
				try {
					task.doTask();
				} catch (JHException e) {
					error = e;
				} catch (Exception e) {
					error = new JHException(e.toString());
				}
				pending.remove(task);
				final JHException result = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							task.success();
						} else {
							task.fail(result);
						}
					}
				});
			}
		});
	}

	public void addTask(BaseTask task) {
		appendTask(task);
	}

	/** Runs the task unless the same task is already waiting or running. */
	public void executeTaskIfNotExist(BaseTask task) {
		if (!pending.contains(task)) {
			appendTask(task);
		}
	}
}
