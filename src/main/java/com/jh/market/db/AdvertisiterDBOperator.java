/*
 * Synchronized singleton over the contact database helper, storing red-packet sessions and chat
 * rows. Per-session reads, deletes and updates all take their condition from where. That condition
 * matches login user, other side, scene type and user status, and adds to_ad_user_id when the
 * status is 1. Arguments are collected in a list in the same order as the placeholders. The
 * SESSION and CHAT tables are read and written through helpers of the parent class.
 */
package com.jh.market.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactBaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 红包（广告）会话与消息的读写。会话按 用户+场景+用户状态 归类；
 * 用户状态 1（红包助手）时，同一广告人下按 toADUserId 区分会话。
 */
public class AdvertisiterDBOperator extends ContactBaseHelper {
	private static AdvertisiterDBOperator instance;

	private AdvertisiterDBOperator(Context context) {
		super(context);
	}

	/**
	 * Created on the first call, with AppSystem's context.
	 */
	public static synchronized AdvertisiterDBOperator getInstance() {
		if (instance == null) {
			instance = new AdvertisiterDBOperator(AppSystem.getInstance().getContext());
		}
		return instance;
	}

	/** 某会话的条件，参数追加到 args */
	private static String where(String userId, String otherSideId, String toADUserId, int userStatus,
			String sceneType, List<String> args) {
		// Arguments must stay in placeholder order: user, other side, scene, status.
		args.addAll(Arrays.asList(s(userId), s(otherSideId), s(sceneType), String.valueOf(userStatus)));
		String where = "login_userid=? and other_userid=? and scene_type=? and user_status=?";
		// With status 1 a fifth placeholder holds toADUserId; any other status ignores toADUserId,
		// so rows that differ only in it match together.
		if (userStatus == 1) {
			where += " and to_ad_user_id=?";
			args.add(s(toADUserId));
		}
		return where;
	}

	/** 会话中 before 之前（null 为最新）的 count 条消息，从旧到新 */
	public synchronized List<ChatMsgEntity> getAdviewsChatMsg(String userId, String otherSideId, String toADUserId,
			int userStatus, String sceneType, Date before, int count) {
		List<String> args = new ArrayList<String>();
		String where = where(userId, otherSideId, toADUserId, userStatus, sceneType, args);
		return queryChat(getWritableDatabase(), where, args, before, count);
	}

	/**
	 * 保存一条消息的状态（comMeg、上传状态、内容、已读）。自己发的按 msgid 找并更新时间（服务器时间），
	 * 收到的（msgid 可能重复）按 msgid + 时间找。
	 */
	public synchronized void updateChatMsgItemStatus(ChatMsgEntity entity) {
		// Without a msgid no row can be found, so nothing is saved.
		if (TextUtils.isEmpty(entity.getMsgid())) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("com_meg", entity.getComMeg());
		values.put("status", entity.getStatus());
		values.put("message", entity.getMessage());
		values.put("img", entity.getImg());
		values.put("is_read", entity.isRead() ? 1 : 0);
		List<String> args = new ArrayList<String>(Arrays.asList(login(entity.getUserid()), entity.getMsgid()));
		String where = "login_userid=? and msg_id=?";
		// Example: a sent message with date D is matched by user and msgid, and its stored date is
		// set to D; a received message must match user, msgid and D. With no date, both kinds
		// match on user and msgid only.
		if (entity.getDate() != null) {
			if (entity.isOurSelf()) {
				values.put("date", entity.getDate().getTime());
			} else {
				where += " and date=?";
				args.add(String.valueOf(entity.getDate().getTime()));
			}
		}
		// If no row matches, nothing changes; unlike updateAdviewsListStatus, no row is inserted.
		getWritableDatabase().update(CHAT, values, where, array(args));
	}

	/** 用户在某场景、某用户状态下的红包会话，按时间从新到旧 */
	public synchronized List<NewlyContactsDto> getAdvertisiters(String userId, String sceneType, int userStatus) {
		return querySessions(getWritableDatabase(), "login_userid=? and scene_type=? and user_status=?",
				new String[] { s(userId), s(sceneType), String.valueOf(userStatus) });
	}

	/** 删除一个红包会话及其消息 */
	public synchronized void deleteAdviewsListItemContent(String userId, String otherSideId, String toADUserId,
			int userStatus, String sceneType) {
		List<String> args = new ArrayList<String>();
		String where = where(userId, otherSideId, toADUserId, userStatus, sceneType, args);
		SQLiteDatabase db = getWritableDatabase();
		// The same condition is used on both tables, so the session and its messages go together.
		db.delete(SESSION, where, array(args));
		db.delete(CHAT, where, array(args));
	}

	/** 保存会话的已读状态（及非空的 msgId）；库中还没有该会话时存入整行 */
	public synchronized void updateAdviewsListStatus(NewlyContactsDto dto) {
		ContentValues values = new ContentValues();
		values.put("is_read", dto.isRead() ? 1 : 0);
		// An empty msgId leaves the stored one unchanged.
		if (!TextUtils.isEmpty(dto.getMsgId())) {
			values.put("msg_id", dto.getMsgId());
		}
		List<String> args = new ArrayList<String>();
		String where = sessionWhere(dto, args);
		SQLiteDatabase db = getWritableDatabase();
		// update returns the number of changed rows; 0 means the session is not stored yet, so the
		// full row is inserted.
		if (db.update(SESSION, values, where, array(args)) == 0) {
			db.insert(SESSION, null, sessionValues(dto));
		}
	}
}
