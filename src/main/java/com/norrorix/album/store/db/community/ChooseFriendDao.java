/*
 * Stores the friends picked for @-mentions in table t_choosefriend as (fuid, fusername) pairs,
 * behind one shared instance. Friends are added with insertChooseFriend. choose then prunes any
 * whose "@name " tag is gone from the edited text, and getFriendList or getUidsAndNames read what
 * remains. All instance methods synchronize on the single instance, so choose can call
 * deleteChooseFriendByFuid on the same lock while it iterates.
 */
package com.norrorix.album.store.db.community;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.album.store.bean.FriendInfo;
import com.norrorix.album.store.db.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseFriendDao {
    /**
     * Created by the first getInstan call; later Contexts are ignored.
     */
    private static ChooseFriendDao instan;
    /**
     * Static, but set only in the private constructor, so it is null until getInstan has run.
     */
    private static DBHelper dbHelper;

    private ChooseFriendDao(Context mContext) {
        dbHelper = DBHelper.getInstance(mContext);
    }

    public static synchronized ChooseFriendDao getInstan(Context mContext) {
        if (instan == null) {
            instan = new ChooseFriendDao(mContext);
        }
        return instan;
    }

    /**
     * 插入数据
     *
     * @param fuid
     * @param fusername
     */
    public synchronized void insertChooseFriend(int fuid, String fusername) {
        SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
        // SQLite REPLACE inserts the row, first deleting any existing row that would break a
        // uniqueness constraint of the table.
        String sql = "replace into t_choosefriend(fuid,fusername)values(?,?)";
        mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(fuid), fusername});
    }

    /**
     * 判断是否存在
     *
     * @param fuid
     * @return
     */
    public synchronized boolean IsExistChooseFriend(int fuid) {
        // Returns true when at least one row has this fuid; a null cursor counts as absent.
        boolean isExist;
        SQLiteDatabase rSQLiteDatabase = dbHelper.getReadableDatabase();
        String sql = "select fuid from t_choosefriend where fuid=?";
        Cursor cursor = rSQLiteDatabase.rawQuery(sql,
                new String[]{String.valueOf(fuid)});
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                isExist = true;
            } else {
                isExist = false;
            }
            cursor.close();
        } else {
            isExist = false;
        }
        return isExist;
    }

    /**
     * 删除数据
     *
     * @param fuid
     */
    public synchronized void deleteChooseFriendByFuid(int fuid) {
        SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
        mSQLiteDatabase.delete("t_choosefriend", "fuid=?",
                new String[]{String.valueOf(fuid)});
    }

    /**
     * 删除所有数据
     */
    public synchronized void deleteChooseFriend() {
        SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
        // Null where-clause and arguments delete every row, clearing the whole selection.
        mSQLiteDatabase.delete("t_choosefriend", null, null);
    }

    /**
     * 获取所有选择的好友信息
     *
     * @return
     */
    public synchronized ArrayList<FriendInfo> getFriendList() {
        // Returns an empty list, never null, when the table has no rows.
        ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
        SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
        String sql = "select * from t_choosefriend";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    FriendInfo mFriendInfo = new FriendInfo();
                    mFriendInfo.fusername = cursor.getString(cursor
                            .getColumnIndex("fusername"));
                    mFriendInfo.fuid = cursor.getInt(cursor
                            .getColumnIndex("fuid"));
                    list.add(mFriendInfo);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 根据用户输入的文字  自动删除用户输入的好友名字
     *
     * @param eidTxt
     */
    public synchronized void choose(String eidTxt) {
        // Deleting rows is done through deleteChooseFriendByFuid on the writable database, even
        // though this query uses the readable one.
        SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
        String sql = "select * from t_choosefriend";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String fusername = cursor.getString(cursor
                            .getColumnIndex("fusername"));
                    int fuid = cursor.getInt(cursor.getColumnIndex("fuid"));
                    // A friend stays only if the text contains "@", the name and a trailing space.
                    // For "hi @Ann there", Ann stays; for "hi @Ann" at the very end, Ann is
                    // removed.
                    if (!eidTxt.contains("@" + fusername + " ")) {
                        deleteChooseFriendByFuid(fuid);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
    }

    /**
     * 获取选择的好友ID和名字
     *
     * @return
     */
    public synchronized HashMap<String, String> getUidsAndNames() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The two buffers are appended in the same row order, so the n-th uid matches the n-th
        // name.
        StringBuffer uids = new StringBuffer();
        StringBuffer names = new StringBuffer();
        SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
        String sql = "select * from t_choosefriend";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int fuid = cursor.getInt(cursor.getColumnIndex("fuid"));
                    String fusername = cursor.getString(cursor
                            .getColumnIndex("fusername"));
                    // Each entry is followed by a comma, including the last: rows (3, Ann) and (5,
                    // Bo) give "3,5," and "Ann,Bo,".
                    uids.append(fuid + ",");
                    names.append(fusername + ",");
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        // Both keys are always present; with an empty table each maps to "".
        map.put("uids", uids.toString());
        map.put("names", names.toString());
        return map;
    }
}
