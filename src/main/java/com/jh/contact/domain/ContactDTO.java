/*
 * Carries one contact: identity (user id, app id, account), display data (name, avatar url, sex),
 * position (latitude, longitude, distance) and the chat context it was met in (scene type, advert
 * counterpart id, message id). As a plain serializable bean it travels inside Intents and inside
 * chat message entities. ContactBaseHelper builds one per chat row from the other-party columns,
 * and uses a blank one when a message carries none.
 */
package com.jh.contact.domain;

import java.io.Serializable;

/**
 * 联系人（Gson bean，也随 Intent 和 ChatMsgEntity 序列化传递）
 */
public class ContactDTO implements Serializable {
	/**
	 * Keeping this fixed keeps contacts serialized earlier readable; incompatible field changes
	 * would still break them.
	 */
	private static final long serialVersionUID = 1L;

	private String userid;
	private String name;
	private String url; // 头像地址
	/**
	 * Starts as "" rather than null so scene comparisons work on a new instance;
	 * setSceneType(null) can still store null.
	 */
	private String sceneType = "";
	private String userAppId;
	private String toADUserId; // 红包会话中对方客服/群的id
	private String msgId;
	private String sortLetters; // 拼音首字母
	private String location;
	private String userAccount;
	/**
	 * Primitive, so it defaults to false when never set or when absent from parsed JSON.
	 */
	private boolean normal;
	private float latitude;
	private float longitude;
	private String sex;
	private int distance;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public String getUserAppId() {
		return userAppId;
	}

	public void setUserAppId(String userAppId) {
		this.userAppId = userAppId;
	}

	public String getToADUserId() {
		return toADUserId;
	}

	public void setToADUserId(String toADUserId) {
		this.toADUserId = toADUserId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public boolean isNormal() {
		return normal;
	}

	public void setNormal(boolean normal) {
		this.normal = normal;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}
