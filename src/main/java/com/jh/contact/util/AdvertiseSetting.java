/*
 * Keeps the contact settings in one private SharedPreferences file. Each value is stored under a
 * key built from a fixed name and the given ids, joined by underscores. Every getter reads the
 * file directly and the instance itself holds no state. Setters use apply, so the in-memory value
 * changes at once and the disk write happens later.
 */
package com.jh.contact.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;

/**
 * 联系人模块的按用户设置（SharedPreferences）：已读、置顶、通知开关、群头像与欢迎语、
 * 入群/接收标记、首页与登录页类名、访客头像与名称、用户状态码与场景类型等。
 * 未设置时：已读与通知开关为 true，置顶为 false/0，字符串为 ""。
 */
public class AdvertiseSetting {
	private static final String FILE = "contact_setting";
	/**
	 * Eagerly created. The preferences are looked up again on each access through AppSystem's
	 * current context.
	 */
	private static AdvertiseSetting instance = new AdvertiseSetting();

	public static AdvertiseSetting getInstance() {
		return instance;
	}

	/**
	 * Called on every read and write. The framework caches the preferences object per file name,
	 * so repeated lookups return the same object.
	 */
	private SharedPreferences sp() {
		return AppSystem.getInstance().getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	/**
	 * key("square_top", "u1", "s9") gives "square_top_u1_s9". Ids are appended as they are, and a
	 * null id becomes the text null.
	 */
	private static String key(String name, String... ids) {
		StringBuilder sb = new StringBuilder(name);
		for (String id : ids) {
			sb.append('_').append(id);
		}
		return sb.toString();
	}

	private boolean getBool(String key, boolean def) {
		return sp().getBoolean(key, def);
	}

	private void putBool(String key, boolean value) {
		// apply does not report whether the disk write succeeded, and callers get no result.
		sp().edit().putBoolean(key, value).apply();
	}

	private String getStr(String key) {
		return sp().getString(key, "");
	}

	private void putStr(String key, String value) {
		sp().edit().putString(key, value).apply();
	}

	// 用户状态码（2 为客服助手用户）与其客服场景类型
	public int getUserStatusCode(String userId) {
		// Reads 0 until a code is stored, for example by GetUserStatusTask.
		return sp().getInt(key("status_code", userId), 0);
	}

	public void setUserStatusCode(String userId, int code) {
		sp().edit().putInt(key("status_code", userId), code).apply();
	}

	/**
	 * "" until a scene is stored, which is why callers test length or isEmpty instead of null.
	 */
	public String getUserSceneType(String userId) {
		return getStr(key("scene_type", userId));
	}

	public void setUserSceneType(String userId, String sceneType) {
		putStr(key("scene_type", userId), sceneType);
	}

	// 群（话题）
	public boolean squareTopicIsRead(String userId, String squareId) {
		// Defaults to true, so squares never touched count as read.
		return getBool(key("square_read", userId, squareId), true);
	}

	public void setSquareTopicIsRead(String userId, String squareId, boolean read) {
		putBool(key("square_read", userId, squareId), read);
	}

	/** 置顶时间（毫秒），0 为未置顶 */
	public long getSquareTopTime(String userId, String squareId) {
		return sp().getLong(key("square_top", userId, squareId), 0);
	}

	public void setSquareTopTime(String userId, String squareId, long time) {
		// Storing 0 returns the square to the unpinned state that getSquareTopTime reports.
		sp().edit().putLong(key("square_top", userId, squareId), time).apply();
	}

	/**
	 * Keyed by square only, so one head URL is shared by every user on the device.
	 */
	public String getSquareHead(String squareId) {
		return getStr(key("square_head", squareId));
	}

	public void setSquareHead(String squareId, String url) {
		putStr(key("square_head", squareId), url);
	}

	public String getTopicWel(String userId, String squareId) {
		return getStr(key("topic_wel", userId, squareId));
	}

	public void setTopicWel(String userId, String squareId, String wel) {
		putStr(key("topic_wel", userId, squareId), wel);
	}

	public boolean isJoinedSquare(String userId, String squareId) {
		// Defaults to false. JoinSquareTask sets it to true after a join request succeeds.
		return getBool(key("square_joined", userId, squareId), false);
	}

	public void setJoinedSquare(String userId, String squareId, boolean joined) {
		putBool(key("square_joined", userId, squareId), joined);
	}

	public boolean isReceiveSquareMsg(String userId, String squareId) {
		return getBool(key("square_receive", userId, squareId), true);
	}

	// 已读标记
	public boolean getCSIsRead(String userId) {
		return getBool(key("cs_read", userId), true);
	}

	public void setCSIsRead(String userId, boolean read) {
		putBool(key("cs_read", userId), read);
	}

	public boolean getADCSIsRead(String userId) {
		return getBool(key("adcs_read", userId), true);
	}

	public void setADCSIsRead(String userId, boolean read) {
		putBool(key("adcs_read", userId), read);
	}

	/**
	 * Keyed by user and scene type, and defaults to true.
	 */
	public boolean isSceneMsgHasRead(String userId, String sceneType) {
		return getBool(key("scene_read", userId, sceneType), true);
	}

	public void setSceneMsgHasRead(String userId, String sceneType, boolean read) {
		putBool(key("scene_read", userId, sceneType), read);
	}

	public void setHasNewMessage(String userId, boolean hasNew) {
		putBool(key("new_message", userId), hasNew);
	}

	// 置顶：客服助手(CS)、红包(AD)、红包助手(ADCS)；时间为 DateUtils.dealDate2String 的字符串
	public boolean getCSIsTop(String userId) {
		// Pins default to false and their time strings to "". GetLocalVisitorMessageTask parses
		// the times with DateUtils.dealString2Date.
		return getBool(key("cs_top", userId), false);
	}

	public void setCSIsTop(String userId, boolean top) {
		putBool(key("cs_top", userId), top);
	}

	public String getCSTopTime(String userId) {
		return getStr(key("cs_top_time", userId));
	}

	public void setCSTopTime(String userId, String time) {
		putStr(key("cs_top_time", userId), time);
	}

	public boolean getADIsTop(String userId) {
		return getBool(key("ad_top", userId), false);
	}

	public void setADIsTop(String userId, boolean top) {
		putBool(key("ad_top", userId), top);
	}

	public String getADTopTime(String userId) {
		return getStr(key("ad_top_time", userId));
	}

	public void setADTopTime(String userId, String time) {
		putStr(key("ad_top_time", userId), time);
	}

	public boolean getADCSIsTop(String userId) {
		return getBool(key("adcs_top", userId), false);
	}

	public void setADCSIsTop(String userId, boolean top) {
		putBool(key("adcs_top", userId), top);
	}

	public String getADCSTopTime(String userId) {
		return getStr(key("adcs_top_time", userId));
	}

	public void setADCSTopTime(String userId, String time) {
		putStr(key("adcs_top_time", userId), time);
	}

	// 访客（自己）在红包会话中显示的头像与名称
	public String getVisitorHead(String userId) {
		return getStr(key("visitor_head", userId));
	}

	public void setVisitorHead(String userId, String url) {
		putStr(key("visitor_head", userId), url);
	}

	public String getVisitorName(String userId) {
		return getStr(key("visitor_name", userId));
	}

	public void setVisitorName(String userId, String name) {
		putStr(key("visitor_name", userId), name);
	}

	// 广告人头像与名称（按推送会话id）
	public String getAdHeadUrl(String userId, String sessionId) {
		return getStr(key("ad_head", userId, sessionId));
	}

	public void setAdHeadUrl(String userId, String sessionId, String headUrl) {
		putStr(key("ad_head", userId, sessionId), headUrl);
	}

	public String getAdUserName(String userId, String sessionId) {
		return getStr(key("ad_name", userId, sessionId));
	}

	public void setAdUserName(String userId, String sessionId, String userName) {
		putStr(key("ad_name", userId, sessionId), userName);
	}

	public String getAnonymousUserId() {
		// Not keyed by user: a single value for the whole preferences file.
		return getStr("anonymous_user_id");
	}

	public void setAnonymousUserId(String userId) {
		putStr("anonymous_user_id", userId);
	}

	// 首页与登录页的 Activity 类名
	public String getHomePaper() {
		// The class names are stored as plain strings, "" when unset.
		return getStr("home_paper");
	}

	public void setHomePaper(String className) {
		putStr("home_paper", className);
	}

	public String getLoginActivity() {
		return getStr("login_activity");
	}

	public void setLoginActivity(String className) {
		putStr("login_activity", className);
	}

	// 通知开关
	public boolean isNotifyShow(String userId) {
		// Notification switches default to true, so notifications show, sound and vibrate until a
		// user turns them off.
		return getBool(key("notify_show", userId), true);
	}

	public void setIsNotifyShow(String userId, boolean enable) {
		putBool(key("notify_show", userId), enable);
	}

	public boolean isNotifySound(String userId) {
		return getBool(key("notify_sound", userId), true);
	}

	public void setIsNotifySound(String userId, boolean enable) {
		putBool(key("notify_sound", userId), enable);
	}

	public boolean isNotifyVibrate(String userId) {
		return getBool(key("notify_vibrate", userId), true);
	}

	public void setIsNotifyVibrate(String userId, boolean enable) {
		putBool(key("notify_vibrate", userId), enable);
	}

	/** 非群消息（squareId 为空）总是 true */
	public boolean isSquareNotifyShow(String userId, String squareId) {
		// Only the show flag short-circuits on an empty squareId. Sound and vibrate still read a
		// key, for example "square_notify_sound_u1_" for squareId "".
		return TextUtils.isEmpty(squareId) || getBool(key("square_notify_show", userId, squareId), true);
	}

	public boolean isSquareNotifySound(String userId, String squareId) {
		return getBool(key("square_notify_sound", userId, squareId), true);
	}

	public boolean isSquareNotifyVibrate(String userId, String squareId) {
		return getBool(key("square_notify_vibrate", userId, squareId), true);
	}
}
