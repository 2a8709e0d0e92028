package com.jh.common.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 保存分享内容(通用内容及各平台内容)，并以 ACTION_SEND 文本分享到选中的应用
 */
public class ShareBaseUtil {
	private static ShareBaseUtil instance;
	private Context context;

	private String webPageUrl;
	private String title;
	private String content;
	private String imageUrl;
	private String appName;
	private String message;
	private int sourceType;

	// 各平台的分享内容
	private String sinaWBContent;
	private String tencentWBContent;
	private String lwContent;
	private String defaultContent;
	private String qqContent;
	private String wxContent;
	private String yxContent;
	private String rrContent;

	// 各平台的 id
	private String qqAppId;
	private String wxAppId;
	private String yxAppId;
	private String rrAppId;
	private String rrApiKey;
	private String rrSecretKey;
	private String sinaWBAppId;

	private ShareBaseUtil(Context context) {
		this.context = context;
	}

	public static synchronized ShareBaseUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ShareBaseUtil(context);
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 设置通用分享内容，并清除之前各平台的内容
	 */
	public void setShareContent(String webPageUrl, String title, String content, String imageUrl,
			String appName, String message, int sourceType) {
		this.webPageUrl = webPageUrl;
		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
		this.appName = appName;
		this.message = message;
		this.sourceType = sourceType;
		sinaWBContent = tencentWBContent = lwContent = defaultContent = null;
		qqContent = wxContent = yxContent = rrContent = null;
	}

	public void setQQShareID(String appId) {
		qqAppId = appId;
	}

	public void setWeiXinShareID(String appId) {
		wxAppId = appId;
	}

	public void setYiXinShareID(String appId) {
		yxAppId = appId;
	}

	public void setRenRenShareID(String appId, String apiKey, String secretKey) {
		rrAppId = appId;
		rrApiKey = apiKey;
		rrSecretKey = secretKey;
	}

	public void setSinaWBShareID(String appId) {
		sinaWBAppId = appId;
	}

	public void setSinaWBShareContent(String content) {
		sinaWBContent = content;
	}

	public void setTencentWBShareContent(String content) {
		tencentWBContent = content;
	}

	public void setLWShareContent(String content) {
		lwContent = content;
	}

	public void setDefaluShareContent(String content) {
		defaultContent = content;
	}

	public void setQQShareContent(String content) {
		qqContent = content;
	}

	public void setWXShareContent(String content) {
		wxContent = content;
	}

	public void setYXShareContent(String content) {
		yxContent = content;
	}

	public void setRRShareContent(String content) {
		rrContent = content;
	}

	public String getShareContent() {
		return content;
	}

	public String getShareImageUrl() {
		return imageUrl;
	}

	public String getShareWebPageUrl() {
		return webPageUrl;
	}

	public int getSourceType() {
		return sourceType;
	}

	public String getShareTitle() {
		return title;
	}

	public void shareToWeiXin(String startClass) {
		send("com.tencent.mm", startClass, wxContent);
	}

	public void shareToQQ() {
		send("com.tencent.mobileqq", null, qqContent);
	}

	public void shareToLW() {
		send("com.alibaba.android.babylon", null, lwContent);
	}

	public void shareToRenRen() {
		send("com.renren.mobile.android", null, rrContent);
	}

	public void shareToYiXin(String startClass) {
		send("im.yixin", startClass, yxContent);
	}

	public void shareToSinaWB() {
		send("com.sina.weibo", null, sinaWBContent);
	}

	public void shareToTencentWB() {
		send("com.tencent.WBlog", null, tencentWBContent);
	}

	public void shareToOtherApps(String packageName) {
		send(packageName, null, null);
	}

	/**
	 * 平台内容为空时用默认内容，再没有则用 消息 或 标题+内容+链接
	 */
	private String shareText(String platformContent) {
		if (!TextUtils.isEmpty(platformContent)) {
			return platformContent;
		}
		if (!TextUtils.isEmpty(defaultContent)) {
			return defaultContent;
		}
		if (!TextUtils.isEmpty(message)) {
			return message;
		}
		StringBuilder sb = new StringBuilder();
		for (String s : new String[] { title, content, webPageUrl }) {
			if (!TextUtils.isEmpty(s)) {
				sb.append(sb.length() > 0 ? "\n" : "").append(s);
			}
		}
		return sb.toString();
	}

	private void send(String packageName, String startClass, String platformContent) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, shareText(platformContent));
		if (TextUtils.isEmpty(startClass)) {
			intent.setPackage(packageName);
		} else {
			intent.setClassName(packageName, startClass);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
