/*
 * Write-only request for a page of square (group) history: callers set the square id, the page
 * size and the anchor message id, and nothing here reads them back.
 */
package com.jh.contact.domain;

/**
 * 群历史消息请求：msgId 为空取最新一页，否则取该消息之前的
 */
public class ReqHistoryChatDTO {
	private String msgId;
	private int pageCount;
	private String squareId;

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}
}
