/*
 * Plain bean for one chat message, covering sender, time, content, scene and square fields; it has
 * only getters and setters and no logic.
 */
package com.jh.publicContactinterface.model;

/**
 * 聊天消息体（socket 消息内容的 JSON）。date 为毫秒时间；type 1 文字，2 语音，3 图片，10 进出群；
 * source 为用户状态（1 红包助手）。
 */
public class MessageBody {
	private String id;
	private String msgId;
	private String fromid;
	private String userName;
	private String iconPath;
	/**
	 * A long, since millisecond times exceed the int range.
	 */
	private long date;
	/**
	 * Primitive fields stay 0 when their key is missing from the JSON, so for type, soundtime and
	 * source a 0 cannot be told apart from an absent value.
	 */
	private int type;
	private String message;
	private String url;
	private int soundtime;
	private int source;
	private String sceneType;
	private String userAppid;
	private String squareId;
	private String squareAppid;
	private String squareName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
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

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSoundtime() {
		return soundtime;
	}

	public void setSoundtime(int soundtime) {
		this.soundtime = soundtime;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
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

	public String getSquareAppid() {
		return squareAppid;
	}

	public void setSquareAppid(String squareAppid) {
		this.squareAppid = squareAppid;
	}

	public String getSquareName() {
		return squareName;
	}

	public void setSquareName(String squareName) {
		this.squareName = squareName;
	}
}
