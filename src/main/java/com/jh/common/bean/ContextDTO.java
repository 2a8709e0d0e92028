package com.jh.common.bean;

import com.jh.common.app.application.AppSystem;
import com.jh.net.JHHttpClient;

/**
 * The signed-in user (null or "" when nobody is signed in) and the web client.
 */
public class ContextDTO {

	private static volatile String userId;
	private static volatile String userName;

	/** Set by the sign-in part on login and logout. */
	public static void setCurrentUser(String id, String name) {
		userId = id;
		userName = name;
	}

	public static String getCurrentUserId() {
		return userId;
	}

	public static String getUserId() {
		return userId;
	}

	public static String getUserName() {
		return userName;
	}

	public static JHHttpClient getWebClient() throws UnInitiateException {
		if (AppSystem.getInstance().getContext() == null) {
			throw new UnInitiateException("AppSystem has no context yet");
		}
		return new JHHttpClient();
	}

	public static class UnInitiateException extends Exception {

		private static final long serialVersionUID = 1L;

		public UnInitiateException(String message) {
			super(message);
		}
	}
}
