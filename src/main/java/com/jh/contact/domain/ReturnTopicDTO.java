/*
 * Read-only topic record: it has getters and no setters, so its values can only come from
 * deserialization, and an absent field stays null.
 */
package com.jh.contact.domain;

/**
 * 应用话题（群）：id 即群id，wel 为欢迎语
 */
public class ReturnTopicDTO {
	private String appId;
	private String id;
	private String name;
	private String icon;
	private String wel;

	public String getAppId() {
		return appId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getWel() {
		return wel;
	}
}
