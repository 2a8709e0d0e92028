/*
 * Represents one row of the recent-conversation list, mirroring a newly_contacts record: the other
 * party, the square (group) the row belongs to, the last message preview, and read and pin state.
 * equals and hashCode define conversation identity by the same rules as
 * ContactBaseHelper.sessionWhere, so an in-memory lookup and a table lookup pick the same
 * conversation. Instances can be serialized and cloned. The emoji-converted display text is
 * transient and is not serialized.
 */
package com.jh.contact.domain;

import android.text.SpannableString;

import java.io.Serializable;
import java.util.Date;

/**
 * 最近会话列表的一行。equals 判断是否同一会话：群按 squareId，其余按 对方id + 场景，
 * 红包场景再加 用户状态（状态1 另加 toADUserId）。
 */
public class NewlyContactsDto implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	/**
	 * Must stay equal to ContactBaseHelper.AD_SCENE, or equals and the SQL filter would disagree
	 * on which rows are advert conversations.
	 */
	private static final String AD_SCENE = "20e19515-81a9-4e43-9c62-5fb3dd4e3895";

	private String loginUserId;
	private String othersideuserid;
	private String name;
	private String headsculpture;
	private String userAppId;
	private String sceneType;
	private String squareId;
	private String squareAppId;
	private String squareName;
	/**
	 * Counts toward identity only in the advert scene when userStatus is 1.
	 */
	private String toADUserId;
	private int userStatus;
	private Date date;
	private boolean read;
	private boolean top;
	/**
	 * Null when the row is not pinned; toSession maps a stored 0 to null.
	 */
	private Date topTime;
	private String msgContent;
	private String sound;
	private String img;
	private String url;
	private int msgType;
	private String msgId;
	/**
	 * Has a setter but no getter, so this class never reads it back.
	 */
	private int type;
	private String welcomeDes;
	/** 表情转换结果，仅界面缓存 */
	private transient SpannableString spannableString;

	@Override
	public NewlyContactsDto clone() throws CloneNotSupportedException {
		return (NewlyContactsDto) super.clone();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof NewlyContactsDto)) {
			return false;
		}
		NewlyContactsDto d = (NewlyContactsDto) o;
		// If either side has a square id, only square ids decide, so a group row never equals a
		// one-to-one row; for example "s1" against "" gives false.
		if (!empty(squareId) || !empty(d.squareId)) {
			return str(squareId).equals(str(d.squareId));
		}
		// Through str(), null and "" count as the same scene or other-party id.
		if (!str(sceneType).equals(str(d.sceneType)) || !str(othersideuserid).equals(str(d.othersideuserid))) {
			return false;
		}
		if (AD_SCENE.equals(sceneType)) {
			// In the advert scene, status 0 rows match on status alone; status 1 rows also need
			// the same toADUserId, so (1,"a") and (1,"b") stay two conversations.
			return userStatus == d.userStatus && (userStatus != 1 || str(toADUserId).equals(str(d.toADUserId)));
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Stays consistent with equals: equal objects either share a non-empty square id, or have
		// empty square ids and the same scene and other id. The advert-only fields are left out of
		// the hash, which only makes such rows share a bucket.
		if (!empty(squareId)) {
			return squareId.hashCode();
		}
		// For example, scene "" with other id "u1" hashes to 0 * 31 + "u1".hashCode().
		return str(sceneType).hashCode() * 31 + str(othersideuserid).hashCode();
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	public String getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public String getOthersideuserid() {
		return othersideuserid;
	}

	public void setOthersideuserid(String othersideuserid) {
		this.othersideuserid = othersideuserid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadsculpture() {
		return headsculpture;
	}

	public void setHeadsculpture(String headsculpture) {
		this.headsculpture = headsculpture;
	}

	public String getUserAppId() {
		return userAppId;
	}

	public void setUserAppId(String userAppId) {
		this.userAppId = userAppId;
	}

	/** 场景类型，未设置时为 ""（与库中的会话行一致） */
	public String getSceneType() {
		// Returns "" for null so callers get the same value the table stores for a missing scene.
		return str(sceneType);
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public String getSquareId() {
		return squareId;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}

	public String getSquareAppId() {
		return squareAppId;
	}

	public void setSquareAppId(String squareAppId) {
		this.squareAppId = squareAppId;
	}

	public String getSquareName() {
		return squareName;
	}

	public void setSquareName(String squareName) {
		this.squareName = squareName;
	}

	public String getToADUserId() {
		return toADUserId;
	}

	public void setToADUserId(String toADUserId) {
		this.toADUserId = toADUserId;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	public Date getTopTime() {
		return topTime;
	}

	public void setTopTime(Date topTime) {
		this.topTime = topTime;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getWelcomeDes() {
		return welcomeDes;
	}

	public void setWelcomeDes(String welcomeDes) {
		this.welcomeDes = welcomeDes;
	}

	public SpannableString getSpannableString() {
		return spannableString;
	}

	public void setSpannableString(SpannableString spannableString) {
		this.spannableString = spannableString;
	}
}
