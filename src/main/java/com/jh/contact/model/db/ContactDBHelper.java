/*
 * Stores the contact lists of the logged-in user in the contacts table through a single helper
 * instance. The helper is created when the class loads, using the application context from
 * AppSystem. Rows are identified by the owner id (logined_userid), the contact id (from_id) and
 * scene_type. insertAll upserts pages of contacts, getListInfo reads them back a page at a time,
 * getAllCSListInfo reads every contact except a few excluded scene types, and clearDB removes one
 * scene's rows. Each public method is synchronized on the instance and wraps its work in a
 * transaction.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.ContactDTO;

import java.util.ArrayList;
import java.util.List;

public class ContactDBHelper extends ContactBaseHelper {

    /**
     * Built once, eagerly, when the class is first loaded, so AppSystem must already hold a
     * context at that point.
     */
    private static ContactDBHelper instance = new ContactDBHelper(AppSystem.getInstance().getContext());

    private ContactDBHelper(Context context) {
        super(context);
    }

    public static ContactDBHelper getInstance() {
        return instance;
    }

    /**
     * Table creation and upgrades are left entirely to ContactBaseHelper.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * 分页获取好友数据的存储
     *
     * @param ownerId
     *            当前用户的id
     * @param list
     *            好友列表
     */
    public synchronized void insertAll(String ownerId, List<ContactDTO> list) {
        // A null list does nothing. An empty list opens and commits an empty transaction.
        if (null != list) {
            String[] args = new String[]{"from_id", "user_account", "user_name"};

            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            try {
                for (ContactDTO bean : list) {
                    String whereClause = "logined_userid = ? and "
                            + "from_id = ?  and "
                            + "scene_type=?";
                    String[] whereArgs = new String[]{ownerId, bean.getUserid(), bean.getSceneType()};
                    // Checks whether this owner already has a row for this contact in this scene.
                    // If so, every matching row is updated; otherwise a new row is inserted. A
                    // contact repeated in the same list is therefore inserted once and then
                    // updated.
                    Cursor cursor = db.query("contacts", args,
                            whereClause, whereArgs, null, null, null, null);
                    // The same column values serve both the update and the insert, so an updated
                    // row ends up identical to a freshly inserted one.
                    ContentValues value = initValue(bean, ownerId);
                    if (cursor.getCount() > 0) {
                        String whereClause2 = "logined_userid = ? and "
                                + "from_id=? and "
                                + "scene_type=?";
                        String[] whereArgs2 = new String[]{ownerId,
                                bean.getUserid(), bean.getSceneType()};
                        db.update("contacts", value, whereClause2,
                                whereArgs2);
                    } else {
                        db.insert("contacts", null, value);
                    }
                    cursor.close();
                }
                // Reached only if every contact was written. Any exception skips it, so
                // endTransaction rolls back the whole batch, including earlier contacts. The
                // exception is printed and not rethrown.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Maps a contact to columns.
     */
    private ContentValues initValue(ContactDTO bean, String ownerId) {
        ContentValues value = new ContentValues();
        value.put("logined_userid", ownerId);
        value.put("from_id", bean.getUserid());
        value.put("user_name", bean.getName());
        value.put("head_url", bean.getUrl());
        value.put("location", bean.getLocation());
        value.put("user_account", bean.getUserAccount());
        value.put("is_normal", bean.isNormal() ? 1 : 0);
        value.put("scene_type", bean.getSceneType());
        value.put("latitude", bean.getLatitude());
        value.put("longitude", bean.getLongitude());
        value.put("sex", bean.getSex());
        value.put("user_app_id", bean.getUserAppId());
        value.put("distance", bean.getDistance());
        return value;
    }

    /**
     * 获得好友列表数据
     *
     * @param ownerId
     *            当前用户的id
     * @param index
     *            搜索的起始位置
     * @param pageSize
     *            搜索数量
     * @return 好友列表数据
     */
    public synchronized List<ContactDTO> getListInfo(String ownerId, String sceneType, int index, int pageSize) {
        List<ContactDTO> list = new ArrayList<ContactDTO>();
        // An empty or null owner id returns an empty list without touching the database.
        if (TextUtils.isEmpty(ownerId)) {
            return list;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        // index is a zero-based page number: with index 2 and pageSize 20 the query is limit 20
        // offset 40, which returns rows 41 to 60 of the owner's matching rows.
        String sql = "select * from contacts where "
                + "logined_userid = ? and "
                + "scene_type = ?  limit "
                + pageSize + " offset " + (index * pageSize);
        String[] whereArgs = new String[]{ownerId, sceneType};
        db.beginTransaction();
        try {
            // If reading fails partway, the exception is printed and the contacts collected so far
            // are still returned.
            Cursor cursor = db.rawQuery(sql, whereArgs);
            while (cursor.moveToNext()) {
                ContactDTO contactDTO = new ContactDTO();
                contactDTO.setName(cursor.getString(cursor
                        .getColumnIndex("user_name")));
                contactDTO.setUrl(cursor.getString(cursor
                        .getColumnIndex("head_url")));
                contactDTO.setUserAccount(cursor.getString(cursor
                        .getColumnIndex("user_account")));
                contactDTO.setUserid(cursor.getString(cursor
                        .getColumnIndex("from_id")));
                contactDTO.setLocation(cursor.getString(cursor
                        .getColumnIndex("location")));
                boolean isNormal = cursor.getInt(cursor
                        .getColumnIndex("is_normal")) == 1;
                contactDTO.setNormal(isNormal);
                contactDTO.setSceneType(cursor.getString(cursor.getColumnIndex("scene_type")));
                contactDTO.setLatitude(cursor.getFloat(cursor.getColumnIndex("latitude")));
                contactDTO.setLongitude(cursor.getFloat(cursor.getColumnIndex("longitude")));
                contactDTO.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                contactDTO.setUserAppId(cursor.getString(cursor.getColumnIndex("user_app_id")));
                contactDTO.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
                list.add(contactDTO);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return list;
    }

    /**
     * 获取客服服务号数据
     *
     * @param ownerId
     *            当前用户id
     * @return 客服服务号数据
     */
    public synchronized List<ContactDTO> getAllCSListInfo(String ownerId) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<ContactDTO> list = new ArrayList<ContactDTO>();
        // 过滤系统消息等场景类型的数据
        String[] whereArgs = new String[]{ownerId, "system_msg", "20e19515-81a9-4e43-9c62-5fb3dd4e3895", "1920af7d-2aae-416c-a5e7-bcd108f91455"};
        String sql = "select * from contacts where "
                + "logined_userid = ? and "
                + "scene_type != ? and "
                + "scene_type != ? and "
                + "scene_type != ? ";
        // Unlike getListInfo, there is no paging and no check for an empty owner id; every
        // matching row is read into the list.
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery(sql, whereArgs);
            while (cursor.moveToNext()) {
                ContactDTO contactDTO = new ContactDTO();
                contactDTO.setName(cursor.getString(cursor
                        .getColumnIndex("user_name")));
                contactDTO.setUrl(cursor.getString(cursor
                        .getColumnIndex("head_url")));
                contactDTO.setUserAccount(cursor.getString(cursor
                        .getColumnIndex("user_account")));
                contactDTO.setUserid(cursor.getString(cursor
                        .getColumnIndex("from_id")));
                contactDTO.setLocation(cursor.getString(cursor
                        .getColumnIndex("location")));
                boolean isNormal = cursor.getInt(cursor
                        .getColumnIndex("is_normal")) == 1;
                contactDTO.setNormal(isNormal);
                contactDTO.setSceneType(cursor.getString(cursor
                        .getColumnIndex("scene_type")));
                contactDTO.setLatitude(cursor.getFloat(cursor
                        .getColumnIndex("latitude")));
                contactDTO.setLongitude(cursor.getFloat(cursor
                        .getColumnIndex("longitude")));
                contactDTO.setSex(cursor.getString(cursor
                        .getColumnIndex("sex")));
                contactDTO.setUserAppId(cursor.getString(cursor
                        .getColumnIndex("user_app_id")));
                contactDTO.setDistance(cursor.getInt(cursor
                        .getColumnIndex("distance")));
                list.add(contactDTO);
            }
            // Copies each row with the same column mapping as getListInfo, so both return contacts
            // with the same fields filled.
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return list;
    }

    /**
     * 清空好友列表的存储
     *
     * @param ownerId
     *            当前用户id
     * @param sceneType
     *            好友种类
     */
    public synchronized void clearDB(String ownerId, String sceneType) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deletes only this owner's rows for one scene type; the owner's other scenes and
            // other owners' rows are kept.
            db.delete("contacts", "logined_userid"
                    + " = ?  and " + "scene_type" + " = ?",
                    new String[]{ownerId, sceneType});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
