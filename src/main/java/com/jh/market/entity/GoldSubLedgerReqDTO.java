/*
 * Request body for the gold split, holding the inner GoldSubLedgerDTO in dto; the inner class is
 * non-static, so it is created through an outer instance with outer.new GoldSubLedgerDTO().
 */
package com.jh.market.entity;

/**
 * 红包金币分账请求，包装为 {"dto": {...}}
 */
public class GoldSubLedgerReqDTO {
	private GoldSubLedgerDTO dto;

	public void setDto(GoldSubLedgerDTO dto) {
		this.dto = dto;
	}

	public class GoldSubLedgerDTO {
		private boolean anonymous;
		private String msgId;
		private String userId;
		private String appId;

		public void setAnonymous(boolean anonymous) {
			this.anonymous = anonymous;
		}

		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}
	}
}
