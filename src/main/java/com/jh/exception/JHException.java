package com.jh.exception;

/**
 * Error of the app's own framework. Unchecked, so tasks and runnables can throw it freely.
 */
public class JHException extends RuntimeException {

	/**
	 * Fixed so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = 1L;

	public JHException() {
		super();
	}

	public JHException(String message) {
		super(message);
	}
}
