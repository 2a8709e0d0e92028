/*
 * Plain data holder for one entry of a share list: an app name, a package name, a start class
 * name, and an icon held either as a resource id or as a Drawable. It has no logic; each getter
 * returns one field and each setter overwrites it.
 */
package com.jh.common.share;

import android.graphics.drawable.Drawable;

/**
 * 分享列表中的一个目标应用
 */
public class ShareInfo {
	private String appName;
	private String packageName;
	private String startClass;
	private int resId;
	private Drawable resDrawable;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getStartClass() {
		return startClass;
	}

	public void setStartClass(String startClass) {
		this.startClass = startClass;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public Drawable getResDrawable() {
		return resDrawable;
	}

	public void setResDrawable(Drawable resDrawable) {
		this.resDrawable = resDrawable;
	}
}
