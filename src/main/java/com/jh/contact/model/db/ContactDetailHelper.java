/*
 * Singleton over contact.db that works only on the chat_msg table. It saves batches of messages by
 * update-or-insert, pages one-to-one and group histories through queryChat, and deletes messages
 * or fixes their send state per conversation. Every public method is synchronized on the single
 * instance, so calls from several threads run one at a time.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.ChatMsgEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 聊天消息表 chat_msg 的单例。
 */
public class ContactDetailHelper extends ContactBaseHelper {
	/**
	 * Created lazily on first getInstance() and kept for the life of the process.
	 */
	private static ContactDetailHelper instance;

	private ContactDetailHelper(Context context) {
		super(context);
	}

	public static synchronized ContactDetailHelper getInstance() {
		if (instance == null) {
			// Built from the application context held by AppSystem, so the helper keeps no
			// reference to a screen.
			instance = new ContactDetailHelper(AppSystem.getInstance().getContext());
		}
		return instance;
	}

	/**
	 * 保存消息；同一用户下 msgid 相同（红包场景的收到消息还须时间相同）的已存消息被更新而不是重复插入。
	 */
	public synchronized void insert(List<ChatMsgEntity> list) {
		if (list == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (ChatMsgEntity entity : list) {
				ContentValues values = chatValues(entity);
				int updated = 0;
				// A message without a msgid is always inserted as a new row.
				if (!TextUtils.isEmpty(entity.getMsgid())) {
					List<String> args = new ArrayList<String>();
					String where = "login_userid=? and msg_id=?";
					args.add(values.getAsString("login_userid"));
					args.add(entity.getMsgid());
					// For received advert messages with a date, a stored row counts as the same
					// message only when the msgid and date both match, so two such messages that
					// share a msgid but differ in time are both kept.
					if (AD_SCENE.equals(entity.getSceneType()) && !entity.isOurSelf() && entity.getDate() != null) {
						where += " and date=?";
						args.add(String.valueOf(entity.getDate().getTime()));
					}
					updated = db.update(CHAT, values, where, array(args));
				}
				// Inserts only when no stored row matched, so a resent message replaces its
				// earlier copy.
				if (updated == 0) {
					db.insert(CHAT, null, values);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/** 单聊消息：before 之前的 count 条，从旧到新 */
	public synchronized List<ChatMsgEntity> queryAdviewsChatMsg(String loginUserId, String userAppId,
			String otherUserId, String sceneType, Date before, int count) {
		// Arguments go through s() because the key columns store "" in place of null.
		List<String> args = new ArrayList<String>(Arrays.asList(s(loginUserId), s(userAppId), s(otherUserId),
				s(sceneType)));
		// square_id='' keeps group messages out of one-to-one history even when the other party's
		// id matches.
		return queryChat(getWritableDatabase(),
				"login_userid=? and user_app_id=? and other_userid=? and scene_type=? and square_id=''", args,
				before, count);
	}

	/** 群消息：before 之前的 count 条，从旧到新 */
	public synchronized List<ChatMsgEntity> querySquareChatMsg(String loginUserId, String squareId, Date before,
			int count) {
		List<String> args = new ArrayList<String>(Arrays.asList(s(loginUserId), s(squareId)));
		// Unlike the one-to-one query, an empty squareId here matches every message with square_id
		// ''.
		return queryChat(getWritableDatabase(), "login_userid=? and square_id=?", args, before, count);
	}

	/** 删除一条消息（按时间确定） */
	public synchronized void deleteItem(String userId, Date date, String sceneType) {
		// With no date there is nothing to match, so nothing is deleted.
		if (date == null) {
			return;
		}
		// Removes every row of that user and scene with that exact millisecond, so two messages
		// stored with the same time both go.
		getWritableDatabase().delete(CHAT, "login_userid=? and date=? and scene_type=?",
				new String[] { s(userId), String.valueOf(date.getTime()), s(sceneType) });
	}

	/** 删除与某人的单聊消息 */
	public synchronized void deleteother(String userId, String userAppId, String otherUserId, String sceneType) {
		getWritableDatabase().delete(CHAT,
				"login_userid=? and user_app_id=? and other_userid=? and scene_type=? and square_id=''",
				new String[] { s(userId), s(userAppId), s(otherUserId), s(sceneType) });
	}

	/** 删除某个群的消息 */
	public synchronized void deleteSquareData(String ownerId, String squareId) {
		// Without this check, an empty id would match square_id='' and delete all one-to-one
		// messages of the user.
		if (TextUtils.isEmpty(squareId)) {
			return;
		}
		getWritableDatabase().delete(CHAT, "login_userid=? and square_id=?", new String[] { s(ownerId), squareId });
	}

	/** 删除某用户状态下的全部红包消息 */
	public synchronized void deleteAllAdData(String ownerId, int userStatus) {
		// Matches only the advert scene and the given status, so the other status's messages stay.
		getWritableDatabase().delete(CHAT, "login_userid=? and scene_type=? and user_status=?",
				new String[] { s(ownerId), AD_SCENE, String.valueOf(userStatus) });
	}

	/** 把停在"发送中"的消息标为发送失败（如重新登录、重启后） */
	public synchronized void updateAllState() {
		ContentValues values = new ContentValues();
		values.put("com_meg", 2); // comMeg: 0 发送中，1 成功，2 失败
		// Only rows still sending (0) change; the text "0" matches the integer column through
		// SQLite's integer affinity.
		getWritableDatabase().update(CHAT, values, "com_meg=?", new String[] { "0" });
	}
}
