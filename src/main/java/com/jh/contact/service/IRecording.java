/*
 * Callback contract with one method that takes no arguments.
 */
package com.jh.contact.service;

/**
 * 开始录音时的回调。
 */
public interface IRecording {
	void startRecording();
}
