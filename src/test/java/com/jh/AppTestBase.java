package com.jh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jh.common.login.ILoginService;
import com.jh.stub.backend.BackendStub;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the back-end stand-in on 127.0.0.1 and points the app's address setting at it before
 * Robolectric creates NewsApplication from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static BackendStub backend;
	protected Application app;

	@BeforeClass
	public static void startBackend() throws Exception {
		// The null check starts the stub only once per JVM, although @BeforeClass runs for every
		// test class.
		if (backend == null) {
			backend = BackendStub.start();
			System.setProperty("backendAddress", backend.getAddress());
		}
	}

	@Before
	public void setUpApp() {
		app = RuntimeEnvironment.getApplication();
	}

	protected void login(String userId, String userName) {
		ILoginService.getIntance().login(app, userId, userName);
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while worker threads work, until the condition holds (10 s at most). */
	protected static void await(Callable<Boolean> condition) throws Exception {
		// Uses a wall-clock deadline. The condition is checked after every looper idle, and the 20
		// ms sleeps let worker threads make progress.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}
}
