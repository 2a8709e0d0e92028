package com.jh.common.messagecenter;

/**
 * 推送通道里的一条消息。
 */
public class JHMessage {
	private String content;

	public JHMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
