/*
 * Keeps the recent-conversation table behind a lazily created singleton, and all its public
 * methods are synchronized on that one instance. insert folds a chat message into its conversation
 * row. It builds a NewlyContactsDto, tries an update through the shared conversation filter, and
 * inserts only when no row matched. The other update methods write selected columns through the
 * same filter and never create rows. The delete methods remove rows by owner plus square, scene or
 * other party. deleteSessions also clears that scene's one-to-one chat messages.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近会话表 newly_contacts 的单例：每个会话一行，保存最后一条消息、已读与置顶。
 */
public class NewlyContactsHelper extends ContactBaseHelper {
	private static NewlyContactsHelper instance;

	private NewlyContactsHelper(Context context) {
		super(context);
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two helpers. The helper is bound to
	 * the context AppSystem holds at the first call.
	 */
	public static synchronized NewlyContactsHelper getInstance() {
		if (instance == null) {
			instance = new NewlyContactsHelper(AppSystem.getInstance().getContext());
		}
		return instance;
	}

	/** 用一条消息更新（没有则新建）它所在会话的行；置顶状态保留 */
	public synchronized void insert(ChatMsgEntity entity) {
		NewlyContactsDto d = new NewlyContactsDto();
		// A message with no contact falls back to a fresh ContactDTO, so the other-party fields
		// come from that object instead of dereferencing null.
		ContactDTO c = entity.getContactDTO() == null ? new ContactDTO() : entity.getContactDTO();
		d.setLoginUserId(entity.getUserid());
		d.setOthersideuserid(c.getUserid());
		d.setName(c.getName());
		d.setHeadsculpture(c.getUrl());
		d.setUserAppId(c.getUserAppId());
		d.setToADUserId(c.getToADUserId());
		d.setSceneType(entity.getSceneType());
		d.setUserStatus(entity.getUserStatus());
		d.setDate(entity.getDate());
		d.setRead(entity.isRead());
		d.setSquareId(entity.getSquareId());
		d.setSquareAppId(entity.getSquareAppId());
		d.setSquareName(entity.getSquareName());
		int type = entity.getType();
		d.setMsgType(type);
		d.setUrl(entity.getUrl());
		// The message text goes to a column chosen by type: audio to sound, picture to img,
		// anything else to msgContent. For example, a picture message leaves msgContent unset on
		// d.
		if (type == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
			d.setSound(entity.getMessage());
		} else if (type == ChatMsgEntity.CHAT_MSG_TYPE_PIC) {
			d.setImg(entity.getMessage());
		} else {
			d.setMsgContent(entity.getMessage());
			d.setImg(entity.getImg()); // 红包消息(-1)带图
		}
		// 会话的 msgId 是对方（红包）消息的 id，自己发的消息不覆盖它
		if (!entity.isOurSelf()) {
			d.setMsgId(entity.getMsgid());
		}
		// sessionWhere appends its bind values to args in placeholder order, so where and args
		// must travel together into update.
		List<String> args = new ArrayList<String>();
		String where = sessionWhere(d, args);
		ContentValues values = sessionValues(d);
		SQLiteDatabase db = getWritableDatabase();
		// update returns the number of rows changed, and zero means this conversation has no row
		// yet, so the same values are inserted. The update-then-insert pair is not interleaved
		// with other writers on this helper only because the method is synchronized.
		if (db.update(SESSION, values, where, array(args)) == 0) {
			db.insert(SESSION, null, values);
		}
	}

	/** 保存会话的已读状态（及非空的 msgId） */
	public synchronized void updateRead(NewlyContactsDto dto) {
		ContentValues values = new ContentValues();
		values.put("is_read", dto.isRead() ? 1 : 0);
		// msg_id is written only when non-empty, so a dto whose msgId is null or "" leaves the
		// stored id as it was.
		if (dto.getMsgId() != null && dto.getMsgId().length() > 0) {
			values.put("msg_id", dto.getMsgId());
		}
		update(dto, values);
	}

	/** 保存会话的置顶状态与置顶时间 */
	public synchronized void updateIsTop(NewlyContactsDto dto) {
		ContentValues values = new ContentValues();
		values.put("is_top", dto.isTop() ? 1 : 0);
		// top_time is stored as epoch milliseconds. Unpinning, or pinning without a time, writes
		// 0. For example, isTop false with a topTime still set stores 0.
		values.put("top_time", dto.isTop() && dto.getTopTime() != null ? dto.getTopTime().getTime() : 0L);
		update(dto, values);
	}

	/** 用 dto 的内容（最后一条消息等）覆盖会话行 */
	public synchronized void updateAdviewsList(NewlyContactsDto dto) {
		// Writes every column sessionValues builds from dto onto the rows matched by the same
		// filter insert uses. No row is created if none matches.
		update(dto, sessionValues(dto));
	}

	/**
	 * Shared path for the partial updates. When the filter matches nothing the update changes zero
	 * rows and nothing is inserted, so updating a conversation that was never stored has no
	 * effect.
	 */
	private void update(NewlyContactsDto dto, ContentValues values) {
		List<String> args = new ArrayList<String>();
		String where = sessionWhere(dto, args);
		getWritableDatabase().update(SESSION, values, where, array(args));
	}

	public synchronized void deleteSquareData(String ownerId, String squareId) {
		// Removes every conversation row of this owner for one square, whatever its scene.
		getWritableDatabase().delete(SESSION, "login_userid=? and square_id=?", new String[] { s(ownerId), s(squareId) });
	}

	/** 删除某用户状态下的全部红包会话 */
	public synchronized void deleteAllAdData(String ownerId, int userStatus) {
		// Rows must match the owner, the base-class AD_SCENE scene type and the given status
		// number, compared as text.
		getWritableDatabase().delete(SESSION, "login_userid=? and scene_type=? and user_status=?",
				new String[] { s(ownerId), AD_SCENE, String.valueOf(userStatus) });
	}

	/** 群的欢迎语（服务号缓存 square_table 中的），没有时为 null */
	public synchronized String getGroupChatWelDes(String userId, String squareId) {
		// Reads square_table rather than the session table. Only the first matching row is used,
		// and the finally block closes the cursor on both the found and not-found paths.
		Cursor cursor = getWritableDatabase().query("square_table", new String[] { "square_wel" },
				"user_id=? and square_id=?", new String[] { s(userId), s(squareId) }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** 用户的会话，sceneType 为 null 时取全部，否则只取该场景的单聊会话；按时间从新到旧 */
	public synchronized List<NewlyContactsDto> getSessions(String loginUserId, String sceneType) {
		// A null sceneType returns every row of the user, square rows included. Otherwise
		// square_id='' limits the result to one-to-one rows of that scene.
		if (sceneType == null) {
			return querySessions(getWritableDatabase(), "login_userid=?", new String[] { s(loginUserId) });
		}
		return querySessions(getWritableDatabase(), "login_userid=? and square_id='' and scene_type=?",
				new String[] { s(loginUserId), sceneType });
	}

	/** 删除与某人的单聊会话行 */
	public synchronized void deleteSession(String loginUserId, String otherUserId, String sceneType) {
		// square_id='' keeps group rows out of the match, so only the one-to-one row with this
		// person in this scene is removed.
		getWritableDatabase().delete(SESSION, "login_userid=? and square_id='' and other_userid=? and scene_type=?",
				new String[] { s(loginUserId), s(otherUserId), s(sceneType) });
	}

	/** 删除某场景（如客服助手的场景）的全部单聊会话及其消息 */
	public synchronized void deleteSessions(String loginUserId, String sceneType) {
		// One args array serves both deletes because both filters have the same two placeholders
		// in the same order.
		String[] args = { s(loginUserId), s(sceneType) };
		SQLiteDatabase db = getWritableDatabase();
		db.delete(SESSION, "login_userid=? and square_id='' and scene_type=?", args);
		db.delete(CHAT, "login_userid=? and square_id='' and scene_type=?", args);
	}
}
