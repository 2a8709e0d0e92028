/*
 * Write-only request holding only the app id whose topics are listed.
 */
package com.jh.contact.domain;

/**
 * 应用话题（群）列表请求
 */
public class ReqTopicDTO {
	private String appId;

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
