/*
 * Caches the customer-service scene list in a local table behind a lazily created singleton whose
 * methods are all synchronized. insertAllAndClearDB replaces the whole table inside one
 * transaction and carries each scene's read flag forward by scene type. getAllScenes reads type
 * and name back, and updateRead changes one scene's flag.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.SceneDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客服场景缓存 scene_table 的单例；每个场景带一个已读标记。
 */
public class SceneDBHelper extends ContactBaseHelper {
	private static SceneDBHelper instance;

	private SceneDBHelper(Context context) {
		super(context);
	}

	public static synchronized SceneDBHelper getInstance() {
		if (instance == null) {
			instance = new SceneDBHelper(AppSystem.getInstance().getContext());
		}
		return instance;
	}

	/** 用新的场景列表替换整个缓存；仍在列表中的场景保留已读标记 */
	public synchronized void insertAllAndClearDB(List<SceneDTO> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Old read flags are captured before the delete wipes them, keyed by scene_type.
			Map<String, Integer> reads = new HashMap<String, Integer>();
			Cursor cursor = db.query(SCENE, new String[] { "scene_type", "is_read" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				reads.put(cursor.getString(0), cursor.getInt(1));
			}
			cursor.close();
			// The table is cleared even when list is null, so a null list commits an empty table.
			db.delete(SCENE, null, null);
			if (list != null) {
				for (SceneDTO scene : list) {
					ContentValues values = new ContentValues();
					values.put("scene_type", scene.getSceneType());
					values.put("scene_name", scene.getSceneName());
					Integer read = reads.get(scene.getSceneType());
					// A scene not cached before starts as read (1), and a known scene keeps its
					// stored value. For example, a scene stored with 0 stays unread after the
					// refresh.
					values.put("is_read", read == null ? 1 : read);
					db.insert(SCENE, null, values);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Rows come back in table order, and the is_read column is not copied into the DTOs.
	 */
	public synchronized List<SceneDTO> getAllScenes() {
		List<SceneDTO> list = new ArrayList<SceneDTO>();
		Cursor cursor = getWritableDatabase().query(SCENE, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			SceneDTO scene = new SceneDTO();
			scene.setSceneType(cursor.getString(cursor.getColumnIndex("scene_type")));
			scene.setSceneName(cursor.getString(cursor.getColumnIndex("scene_name")));
			list.add(scene);
		}
		cursor.close();
		return list;
	}

	/** 设置场景的已读标记 */
	public synchronized void updateRead(String sceneType, boolean read) {
		ContentValues values = new ContentValues();
		values.put("is_read", read ? 1 : 0);
		// Changes no row when the scene type is not cached.
		getWritableDatabase().update(SCENE, values, "scene_type=?", new String[] { s(sceneType) });
	}
}
