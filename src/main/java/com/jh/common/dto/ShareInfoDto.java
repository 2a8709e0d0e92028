package com.jh.common.dto;

/**
 * 分享记录，以 {"dto":...} 提交到 IUS 服务 AddPicFromUrl；字段名即服务约定
 */
public class ShareInfoDto {
	private String AppId;
	private String AppName;
	private int AppType;
	private String Content;
	private String IUSInfoId;
	private String PhotoUrl;
	private String ShareUrl;
	private String SmPhotoUrl;
	private int Source;
	private String Title;
	private String UserIcon;
	private String UserId;
	private String UserName;

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}

	public void setAppType(int appType) {
		AppType = appType;
	}

	public void setContent(String content) {
		Content = content;
	}

	public void setIUSInfoId(String iUSInfoId) {
		IUSInfoId = iUSInfoId;
	}

	public void setPhotoUrl(String photoUrl) {
		PhotoUrl = photoUrl;
	}

	public void setShareUrl(String shareUrl) {
		ShareUrl = shareUrl;
	}

	public void setSmPhotoUrl(String smPhotoUrl) {
		SmPhotoUrl = smPhotoUrl;
	}

	public void setSource(int source) {
		Source = source;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public void setUserIcon(String userIcon) {
		UserIcon = userIcon;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}
}
