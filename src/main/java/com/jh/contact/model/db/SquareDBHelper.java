/*
 * Keeps each user's service accounts in square_table through a single helper instance built at
 * class load from the AppSystem context. Rows are keyed by user_id and square_id. add and del
 * change single entries, addAllSquare replaces one user's whole set, delAll clears it, and
 * getAllSquare and contains read it back. Each public method is synchronized on the instance and
 * runs inside a transaction; on failure it prints the exception and returns normally.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.SquareDTO;

import java.util.ArrayList;
import java.util.List;

public class SquareDBHelper extends ContactBaseHelper {

    /**
     * Created eagerly on first use of the class, so the application context must already be
     * available.
     */
    private static SquareDBHelper instance = new SquareDBHelper(AppSystem
            .getInstance().getContext());

    public static SquareDBHelper getInstance() {
        return instance;
    }

    private SquareDBHelper(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * 添加单个服务号
     *
     * @param squareDTO
     *            服务号
     */
    public synchronized void add(SquareDTO squareDTO) {
        // Inserts without looking for an existing row; contains is the separate lookup for that.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues value = initValues(squareDTO);
            db.insert("square_table", null, value);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 删除某用户制定的单个服务号
     *
     * @param userId
     *            当前登录用户id
     * @param squareId
     *            服务号id
     */
    public synchronized void del(String userId, String squareId) {
        // Removes only the row matching both this user and this service id.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            String whereClause = "user_id=? and square_id=?";
            db.delete("square_table", whereClause, new String[] { userId,
                    squareId });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 获取当前登录用户所有的服务号集合
     *
     * @param userId
     *            当前登录用户id
     * @return 服务号
     */
    public synchronized List<SquareDTO> getAllSquare(String userId) {
        List<SquareDTO> list = new ArrayList<SquareDTO>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        db.beginTransaction();
        try {
            String[] selectionArgs = { userId };
            String sql = "select * from square_table"
                    + " where user_id = ? ";
            // If reading fails partway, the rows collected so far are still returned. The cursor
            // is closed in finally after the transaction ends, even on error.
            cursor = db.rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                SquareDTO square = new SquareDTO();
                square.setSquareAppId(cursor.getString(cursor
                        .getColumnIndex("square_appid")));
                square.setSquareId(cursor.getString(cursor
                        .getColumnIndex("square_id")));
                square.setSquareName(cursor.getString(cursor
                        .getColumnIndex("square_name")));
                square.setHeadUrl(cursor.getString(cursor
                        .getColumnIndex("square_url")));
                // The welcome and description columns are read back into the fields that
                // initValues wrote them from.
                square.setWelcome(cursor.getString(cursor
                        .getColumnIndex("square_wel")));
                square.setDescription(cursor.getString(cursor
                        .getColumnIndex("square_des")));
                list.add(square);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 批量添加服务号
     *
     * @param list
     *            服务号数据
     */
    public synchronized void addAllSquare(List<SquareDTO> list) {
        // A null or empty list does nothing, so existing rows stay; delAll is what clears a user's
        // set.
        if (list != null && list.size() > 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            try {
                String whereClause = "user_id=?";
                // The user id of the first item decides which old rows are deleted. For three
                // items of user "u1", u1's rows are removed and three new rows are inserted. Items
                // carrying another user id are inserted without their old rows being removed.
                String whereArg = list.get(0).getUserId();
                db.delete("square_table", whereClause,
                        new String[] { whereArg });
                for (SquareDTO squareDTO : list) {
                    ContentValues value = initValues(squareDTO);
                    db.insert("square_table", null, value);
                }
                // The delete and all the inserts commit together. If any insert throws, the
                // transaction rolls back and the user's previous rows remain.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Maps a service account to square_table columns. The head URL goes to square_url, the welcome
     * text to square_wel and the description to square_des, matching the names getAllSquare reads.
     */
    private ContentValues initValues(SquareDTO squareDTO) {
        ContentValues value = new ContentValues();
        value.put("user_id", squareDTO.getUserId());
        value.put("square_id", squareDTO.getSquareId());
        value.put("square_appid", squareDTO.getSquareAppId());
        value.put("square_name", squareDTO.getSquareName());
        value.put("square_url", squareDTO.getHeadUrl());
        value.put("square_wel", squareDTO.getWelcome());
        value.put("square_des", squareDTO.getDescription());
        return value;
    }

    /**
     * 清空某个用户所有的服务号数据
     *
     * @param userId
     *            当前登录用户id
     */
    public synchronized void delAll(String userId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deletes every row for this user regardless of service id.
            db.delete("square_table", "user_id=?",
                    new String[] { userId });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 查询某用户下是否存在某个服务号
     *
     * @param square
     *            服务号对象
     * @return 查询结果
     */
    public synchronized boolean contains(SquareDTO square) {
        // Returns true when at least one row matches both the user and service ids of the given
        // object, and false when none match or the query throws.
        SQLiteDatabase db = this.getWritableDatabase();
        boolean result = false;
        Cursor cursor = null;
        db.beginTransaction();
        try {
            String whereClause = "user_id = ? and "
                    + "square_id = ?";
            String[] whereArgs = new String[] { square.getUserId(),
                    square.getSquareId() };
            // Selects all columns only to count the matches; no column values are read.
            cursor = db.query("square_table", null, whereClause,
                    whereArgs, null, null, null, null);
            if (cursor.getCount() > 0) {
                result = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
