/*
 * Holds one red-packet (advert) push message as read from the push Content. It carries the sender
 * and app identity, the scene, the square (group) fields, a read flag and an ordered list of
 * content items. Some fields have only a getter (content, squareAppId) and one has only a setter
 * (soundtime), so those getter-only values can only come from the parse, not from callers. The
 * class has no logic of its own.
 */
package com.jh.contact.domain;

import java.util.Date;
import java.util.List;

/**
 * 红包（广告）推送消息，由 Gson 从推送的 Content 解析。
 * userStatus：0 红包（广告），1 红包助手。
 */
public class AdvertiseMessageDto {
	/**
	 * Only 0 and 1 carry meaning per the class comment; any other value is stored as given.
	 */
	private int userStatus;
	private String fromid;
	private String userName;
	private String iconPath;
	/**
	 * Content items in pushed order; null when the pushed JSON has no such array, so check before
	 * iterating.
	 */
	private List<MessageDetal> content;
	private Date date;
	private String msgid;
	private String sceneType;
	private int type;
	/**
	 * Defaults to false, so a parsed message counts as unread unless the payload or a caller says
	 * otherwise.
	 */
	private boolean read;
	private String userAppid;
	private String squareId;
	private String squareName;
	/**
	 * No setter: only the parse can fill this value.
	 */
	private String squareAppId;
	private String toADUserId;
	private String receiveMsgbody;
	/**
	 * Has a setter but no getter, so this class never reads the value back.
	 */
	private int soundtime;

	/** 消息内容的一项 */
	public static class MessageDetal {
		private String img;
		private String url;
		private String text;

		public String getImg() {
			return img;
		}

		public String getUrl() {
			return url;
		}

		public String getText() {
			return text;
		}
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public List<MessageDetal> getContent() {
		return content;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getUserAppid() {
		return userAppid;
	}

	public void setUserAppid(String userAppid) {
		this.userAppid = userAppid;
	}

	public String getSquareId() {
		return squareId;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}

	public String getSquareName() {
		return squareName;
	}

	public void setSquareName(String squareName) {
		this.squareName = squareName;
	}

	public String getSquareAppId() {
		return squareAppId;
	}

	public String getToADUserId() {
		return toADUserId;
	}

	public void setToADUserId(String toADUserId) {
		this.toADUserId = toADUserId;
	}

	public String getReceiveMsgbody() {
		return receiveMsgbody;
	}

	public void setReceiveMsgbody(String receiveMsgbody) {
		this.receiveMsgbody = receiveMsgbody;
	}

	public void setSoundtime(int soundtime) {
		this.soundtime = soundtime;
	}
}
