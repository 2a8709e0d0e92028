/*
 * Static, stateless helpers for the chat module. They mark which messages show a timestamp, parse
 * the send time from socket packets, check the message types a red-packet session accepts, and
 * test whether the app is in the foreground.
 */
package com.jh.contact.util;

import android.app.ActivityManager;
import android.content.Context;

import com.jh.contact.domain.ChatMsgEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 聊天模块的公共方法
 */
public class CCCommonUtils {
	/** 相邻消息相隔超过这么久才再显示时间 */
	private static final long SHOW_TIME_GAP = 5 * 60 * 1000;

	/**
	 * 标记需要显示时间的消息：第一条及与上一条显示时间的消息相隔超过5分钟的，dateChar 为显示的时间，其余
	 * （包括没有时间或时间为 0 的欢迎语）为 null
	 */
	public static void setShowTime(List<ChatMsgEntity> list) {
		// Time of the last message that showed a timestamp; -1 means none yet, so the first dated
		// message always shows one.
		long last = -1;
		for (ChatMsgEntity entity : list) {
			Date date = entity.getDate();
			// The gap is measured from the last shown time, not from the previous message. With
			// messages at 10:00, 10:03 and 10:06, only 10:00 and 10:06 show a time: 10:03 is 3
			// minutes after 10:00 and 10:06 is 6 minutes after it. A gap of exactly 5 minutes does
			// not count.
			if (date != null && date.getTime() > 0 && (last < 0 || date.getTime() - last > SHOW_TIME_GAP)) {
				entity.setDateChar(DateUtil.formatDateTime(date));
				last = date.getTime();
			} else {
				entity.setDateChar(null);
			}
		}
	}

	/**
	 * 解析 socket 包的 sendtime：毫秒数，或 "yyyy-MM-dd HH:mm:ss[.SSS]"；无法解析时为当前时间
	 */
	public static Date parseDate(String sendtime) {
		if (sendtime != null) {
			String text = sendtime.trim();
			if (text.matches("\\d+")) {
				return new Date(Long.parseLong(text));
			}
			// The pattern with milliseconds is tried first because parse() accepts a leading match
			// and ignores trailing text. The shorter pattern would succeed and drop the ".SSS"
			// part.
			String[] patterns = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss" };
			for (String pattern : patterns) {
				try {
					return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
				} catch (ParseException e) {
					// 试下一种格式
				}
			}
		}
		return new Date();
	}

	/** 红包会话支持的消息类型：1 文字，2 语音，3 图片 */
	public static boolean isAdSupportedType(int type) {
		return type == ChatMsgEntity.CHAT_MSG_TYPE_TEXT || type == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO
				|| type == ChatMsgEntity.CHAT_MSG_TYPE_PIC;
	}

	/** 应用是否在前台 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// The process whose name equals the package name decides the result; no such
				// process, or a null list, gives false.
				if (info.processName.equals(context.getPackageName())) {
					return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
