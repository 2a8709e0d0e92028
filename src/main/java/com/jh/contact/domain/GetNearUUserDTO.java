/*
 * Write-only request for nearby users: callers set the app id, the user id and a position (lx
 * longitude, ly latitude), and nothing in the class reads them back.
 */
package com.jh.contact.domain;

/**
 * 附近用户请求：lx 经度，ly 纬度
 */
public class GetNearUUserDTO {
	private String appId;
	private double lx;
	private double ly;
	private String uId;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setLx(double lx) {
		this.lx = lx;
	}

	public void setLy(double ly) {
		this.ly = ly;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}
}
