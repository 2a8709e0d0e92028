/*
 * Opens contact.db and creates its five tables, and keeps the shared row-to-object conversions and
 * WHERE builders for chat messages and recent sessions. Subclasses write rows built by chatValues
 * and sessionValues, and read them back through queryChat and querySessions, which rebuild objects
 * with toChat and toSession. Key columns are written through s() so that null becomes "". Without
 * that, filters such as "square_id=''" and "col=?" would miss rows, since SQL equality never
 * matches NULL. sessionWhere encodes the same conversation identity as NewlyContactsDto.equals.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 联系人模块的数据库：好友 contacts、服务号 square_table、聊天消息 chat_msg、
 * 最近会话 newly_contacts、场景 scene_table。各表的行与对象的转换也放在这里。
 * 键列（对方id、应用id、场景、群id）的 null 一律存为 ""。
 */
public class ContactBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "contact.db";
	/**
	 * Any change to this number runs onUpgrade, which drops and recreates all five tables, so
	 * every stored row is lost.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Must stay equal to NewlyContactsDto's copy; sessionWhere and the message delete-and-insert
	 * rules all depend on this value.
	 */
	protected static final String AD_SCENE = "20e19515-81a9-4e43-9c62-5fb3dd4e3895";
	protected static final String CHAT = "chat_msg";
	protected static final String SESSION = "newly_contacts";
	protected static final String SCENE = "scene_table";

	public ContactBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No primary key and no unique constraint, so repeated inserts of the same contact leave
		// duplicate rows.
		db.execSQL("create table if not exists contacts (logined_userid text, from_id text, user_name text,"
				+ " head_url text, location text, user_account text, is_normal integer, scene_type text,"
				+ " latitude real, longitude real, sex text, user_app_id text, distance integer)");
		db.execSQL("create table if not exists square_table (user_id text, square_id text, square_appid text,"
				+ " square_name text, square_url text, square_wel text, square_des text)");
		db.execSQL("create table if not exists " + CHAT + " (_id integer primary key autoincrement,"
				+ " login_userid text, other_userid text, user_name text, head_url text, user_app_id text,"
				+ " to_ad_user_id text, scene_type text, msg_id text, message text, img text, url text,"
				+ " type integer, message_type integer, com_meg integer, status integer, is_ourself integer,"
				+ " is_read integer, sound_time integer, date integer, local_path text, upload_guid text,"
				+ " user_status integer, square_id text, square_app_id text, square_name text)");
		// is_top and top_time default to 0, so rows written by sessionValues, which never sets
		// them, start unpinned.
		db.execSQL("create table if not exists " + SESSION + " (_id integer primary key autoincrement,"
				+ " login_userid text, other_userid text, user_app_id text, scene_type text, to_ad_user_id text,"
				+ " user_status integer, name text, head_url text, msg_content text, sound text, img text,"
				+ " url text, msg_type integer, msg_id text, date integer, is_read integer,"
				+ " is_top integer default 0, top_time integer default 0, square_id text, square_app_id text,"
				+ " square_name text)");
		db.execSQL("create table if not exists " + SCENE + " (scene_type text, scene_name text, is_read integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops and recreates every table whatever the old and new version are; nothing is
		// migrated.
		String[] tables = { "contacts", "square_table", CHAT, SESSION, SCENE };
		for (String table : tables) {
			db.execSQL("drop table if exists " + table);
		}
		onCreate(db);
	}

	/**
	 * Maps null to "" for key columns; an empty string passes through unchanged.
	 */
	protected static String s(String value) {
		return value == null ? "" : value;
	}

	/** 当前登录用户：对象里没有时取 ContextDTO */
	protected static String login(String userId) {
		// Null or empty falls back to the current user id from ContextDTO, itself mapped to ""
		// when null, so login_userid is never written as null.
		return TextUtils.isEmpty(userId) ? s(ContextDTO.getCurrentUserId()) : userId;
	}

	/**
	 * A NULL column gives a null Date; any other value is read as epoch milliseconds.
	 */
	private static Date date(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return c.isNull(i) ? null : new Date(c.getLong(i));
	}

	private static String str(Cursor c, String column) {
		// getColumnIndex returns -1 for a column the cursor lacks, and reading index -1 throws, so
		// the cursor must come from a full-row query.
		return c.getString(c.getColumnIndex(column));
	}

	private static int num(Cursor c, String column) {
		return c.getInt(c.getColumnIndex(column));
	}

	/**
	 * Flattens a message and its contact into one chat_msg row; the key columns go through s()
	 * while display columns such as user_name and head_url may stay null.
	 */
	protected static ContentValues chatValues(ChatMsgEntity e) {
		ContentValues v = new ContentValues();
		ContactDTO c = e.getContactDTO();
		// A message with no contact is stored with "" for the other-party keys instead of failing.
		if (c == null) {
			c = new ContactDTO();
		}
		v.put("login_userid", login(e.getUserid()));
		v.put("other_userid", s(c.getUserid()));
		v.put("user_name", c.getName());
		v.put("head_url", c.getUrl());
		v.put("user_app_id", s(c.getUserAppId()));
		v.put("to_ad_user_id", s(c.getToADUserId()));
		// The scene is taken from the message itself, not from its contact.
		v.put("scene_type", s(e.getSceneType()));
		v.put("msg_id", e.getMsgid());
		v.put("message", e.getMessage());
		v.put("img", e.getImg());
		v.put("url", e.getUrl());
		v.put("type", e.getType());
		v.put("message_type", e.getMessageType());
		v.put("com_meg", e.getComMeg());
		v.put("status", e.getStatus());
		v.put("is_ourself", e.isOurSelf() ? 1 : 0);
		v.put("is_read", e.isRead() ? 1 : 0);
		v.put("sound_time", e.getSoundTime());
		// A null date is stored as NULL; such a row never passes "date < ?", so it drops out of
		// paged queries that pass a before date.
		v.put("date", e.getDate() == null ? null : e.getDate().getTime());
		v.put("local_path", e.getLocalPath());
		v.put("upload_guid", e.getUploadGuid());
		v.put("user_status", e.getUserStatus());
		v.put("square_id", s(e.getSquareId()));
		v.put("square_app_id", e.getSquareAppId());
		v.put("square_name", e.getSquareName());
		return v;
	}

	/**
	 * Rebuilds a message and a fresh contact from one row; scene_type feeds both objects, so they
	 * share the same scene after reading.
	 */
	protected static ChatMsgEntity toChat(Cursor cursor) {
		ContactDTO c = new ContactDTO();
		c.setUserid(str(cursor, "other_userid"));
		c.setName(str(cursor, "user_name"));
		c.setUrl(str(cursor, "head_url"));
		c.setUserAppId(str(cursor, "user_app_id"));
		c.setToADUserId(str(cursor, "to_ad_user_id"));
		c.setSceneType(str(cursor, "scene_type"));
		ChatMsgEntity e = new ChatMsgEntity();
		e.setContactDTO(c);
		e.setUserid(str(cursor, "login_userid"));
		e.setSceneType(str(cursor, "scene_type"));
		e.setMsgid(str(cursor, "msg_id"));
		e.setMessage(str(cursor, "message"));
		e.setImg(str(cursor, "img"));
		e.setUrl(str(cursor, "url"));
		e.setType(num(cursor, "type"));
		e.setMessageType(num(cursor, "message_type"));
		e.setComMeg(num(cursor, "com_meg"));
		e.setStatus(num(cursor, "status"));
		e.setOurSelf(num(cursor, "is_ourself") == 1);
		e.setRead(num(cursor, "is_read") == 1);
		e.setSoundTime(num(cursor, "sound_time"));
		e.setDate(date(cursor, "date"));
		e.setLocalPath(str(cursor, "local_path"));
		e.setUploadGuid(str(cursor, "upload_guid"));
		e.setUserStatus(num(cursor, "user_status"));
		e.setSquareId(str(cursor, "square_id"));
		e.setSquareAppId(str(cursor, "square_app_id"));
		e.setSquareName(str(cursor, "square_name"));
		return e;
	}

	/**
	 * 取 before 之前（null 为最新）的 count 条消息，按时间从旧到新返回，不会为 null。
	 */
	protected static List<ChatMsgEntity> queryChat(SQLiteDatabase db, String where, List<String> args,
			Date before, int count) {
		// The caller's where must already hold one placeholder per entry in args, in order.
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		// Extends the caller's where and appends to its args list, so the list must be mutable and
		// not reused for another query.
		if (before != null) {
			where += " and date < ?";
			args.add(String.valueOf(before.getTime()));
		}
		// Takes the newest count rows older than before; _id breaks ties between rows with the
		// same millisecond.
		Cursor cursor = db.query(CHAT, null, where, args.toArray(new String[args.size()]), null, null,
				"date desc, _id desc", String.valueOf(count));
		try {
			while (cursor.moveToNext()) {
				list.add(toChat(cursor));
			}
		} finally {
			cursor.close();
		}
		// Reversing turns newest-first into oldest-first. For example, with count 20 and before
		// set to the oldest shown message's date, this gives the 20 messages just before it,
		// oldest first.
		Collections.reverse(list);
		return list;
	}

	/** 会话行的内容列（不含置顶；msg_id 为空时不覆盖） */
	protected static ContentValues sessionValues(NewlyContactsDto d) {
		ContentValues v = new ContentValues();
		v.put("login_userid", login(d.getLoginUserId()));
		v.put("other_userid", s(d.getOthersideuserid()));
		v.put("user_app_id", s(d.getUserAppId()));
		v.put("scene_type", s(d.getSceneType()));
		v.put("to_ad_user_id", s(d.getToADUserId()));
		v.put("user_status", d.getUserStatus());
		v.put("name", d.getName());
		v.put("head_url", d.getHeadsculpture());
		v.put("msg_content", d.getMsgContent());
		v.put("sound", d.getSound());
		v.put("img", d.getImg());
		v.put("url", d.getUrl());
		v.put("msg_type", d.getMsgType());
		// Leaving msg_id out when empty keeps a stored id on update; on insert the column stays
		// NULL.
		if (!TextUtils.isEmpty(d.getMsgId())) {
			v.put("msg_id", d.getMsgId());
		}
		v.put("date", d.getDate() == null ? null : d.getDate().getTime());
		v.put("is_read", d.isRead() ? 1 : 0);
		v.put("square_id", s(d.getSquareId()));
		v.put("square_app_id", d.getSquareAppId());
		v.put("square_name", d.getSquareName());
		return v;
	}

	protected static NewlyContactsDto toSession(Cursor cursor) {
		NewlyContactsDto d = new NewlyContactsDto();
		d.setLoginUserId(str(cursor, "login_userid"));
		d.setOthersideuserid(str(cursor, "other_userid"));
		d.setUserAppId(str(cursor, "user_app_id"));
		d.setSceneType(str(cursor, "scene_type"));
		d.setToADUserId(str(cursor, "to_ad_user_id"));
		d.setUserStatus(num(cursor, "user_status"));
		d.setName(str(cursor, "name"));
		d.setHeadsculpture(str(cursor, "head_url"));
		d.setMsgContent(str(cursor, "msg_content"));
		d.setSound(str(cursor, "sound"));
		d.setImg(str(cursor, "img"));
		d.setUrl(str(cursor, "url"));
		d.setMsgType(num(cursor, "msg_type"));
		d.setMsgId(str(cursor, "msg_id"));
		d.setDate(date(cursor, "date"));
		d.setRead(num(cursor, "is_read") == 1);
		d.setTop(num(cursor, "is_top") == 1);
		// A top_time of 0, the column default, means not pinned and becomes null.
		long topTime = cursor.getLong(cursor.getColumnIndex("top_time"));
		d.setTopTime(topTime > 0 ? new Date(topTime) : null);
		d.setSquareId(str(cursor, "square_id"));
		d.setSquareAppId(str(cursor, "square_app_id"));
		d.setSquareName(str(cursor, "square_name"));
		return d;
	}

	/** 会话行，按时间从新到旧 */
	protected static List<NewlyContactsDto> querySessions(SQLiteDatabase db, String where, String[] args) {
		List<NewlyContactsDto> list = new ArrayList<NewlyContactsDto>();
		// args must match the placeholders in where; a null where returns every session of every
		// user.
		Cursor cursor = db.query(SESSION, null, where, args, null, null, "date desc");
		try {
			while (cursor.moveToNext()) {
				list.add(toSession(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 一个会话在 newly_contacts 中的条件：群按 square_id；其余按 场景+对方id（非群行），
	 * 红包场景再加用户状态，状态1（红包助手）另加 to_ad_user_id。参数追加到 args。
	 */
	protected static String sessionWhere(NewlyContactsDto d, List<String> args) {
		args.add(login(d.getLoginUserId()));
		// A square row is found by square id alone, ignoring scene and other party.
		if (!TextUtils.isEmpty(d.getSquareId())) {
			args.add(d.getSquareId());
			return "login_userid=? and square_id=?";
		}
		// The "square_id=''" test keeps group rows out; it works because sessionValues writes a
		// missing square id as "".
		String where = "login_userid=? and square_id='' and scene_type=? and other_userid=?";
		args.add(s(d.getSceneType()));
		args.add(s(d.getOthersideuserid()));
		if (AD_SCENE.equals(d.getSceneType())) {
			where += " and user_status=?";
			// Status is bound as text; SQLite compares it against the integer column through
			// integer affinity.
			args.add(String.valueOf(d.getUserStatus()));
			if (d.getUserStatus() == 1) {
				where += " and to_ad_user_id=?";
				args.add(s(d.getToADUserId()));
			}
		}
		return where;
	}

	/**
	 * Converts the collected args to the array form that the SQLiteDatabase calls take.
	 */
	protected static String[] array(List<String> args) {
		return args.toArray(new String[args.size()]);
	}
}
