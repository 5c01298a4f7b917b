/*
 * Keeps a local SQLite copy of user profiles in table t_unicomuser, keyed by uid, and reaches it
 * through one shared instance. insertUser swaps in a whole row and then passes the new avatar and
 * name to MsgDao. readUser maps a row back into a UserInfo. The other methods rewrite chosen
 * columns for one uid, or shift a counter in place. Every instance method is synchronized on the
 * single instance, so calls from different threads run one at a time. getInstan must run once
 * before the one-argument insertUser, because that overload uses the Context stored by the
 * constructor.
 */
package com.norrorix.album.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.album.store.bean.UserInfo;

public class UserDao {
    /**
     * Created on the first getInstan call and reused afterwards; the Context passed on later calls
     * is ignored.
     */
    private static UserDao mIntance;
    /**
     * Static, yet assigned only in the private constructor, so it stays null until getInstan has
     * run once.
     */
    private static DBHelper mDBHelper;
    /**
     * Holds the Context from the first getInstan call; the one-argument insertUser relies on it.
     */
    private static Context mAppContext;

    private UserDao(Context mContext) {
        mDBHelper = DBHelper.getInstance(mContext);
        mAppContext = mContext;
    }

    /**
     * Lazily builds the single instance under the class lock, so two threads calling at once still
     * create only one.
     */
    public static synchronized UserDao getInstan(Context mContext) {
        if (mIntance == null) {
            mIntance = new UserDao(mContext);
        }
        return mIntance;
    }

    /**
     * 插入用户
     *
     * @param userInfo
     */
    public synchronized void insertUser(Context mContext, UserInfo userInfo) {
        // Any existing row for this uid is deleted first, so this insert acts as a replace and
        // leaves one row per uid for callers that only use this method.
        deleteUser(userInfo.uid);
        ContentValues initialValues = new ContentValues();
        initialValues.put("uid", userInfo.uid);
        initialValues.put("avatarimgurl", userInfo.avatarimgurl);
        initialValues.put("useremail", userInfo.useremail);
        initialValues.put("username", userInfo.username);
        initialValues.put("address", userInfo.address);
        initialValues.put("usay", userInfo.usay);
        initialValues.put("male", userInfo.male);
        initialValues.put("birthday", userInfo.birthday);
        initialValues.put("emstatus", userInfo.emstatus);
        initialValues.put("chapterscount", userInfo.chapterscount);
        initialValues.put("followscount", userInfo.followscount);
        initialValues.put("fanscount", userInfo.fanscount);

        initialValues.put("socialid", userInfo.socialid);
        initialValues.put("qqbindid", userInfo.qqbindid);
        initialValues.put("sinawbbindid", userInfo.sinawbbindid);
        initialValues.put("wxbindid", userInfo.wxbindid);
        initialValues.put("userpwd", userInfo.userpwd);

        initialValues.put("fansstatus", userInfo.fansstatus);
        initialValues.put("concernstatus", userInfo.concernstatus);

        initialValues.put("wealth", userInfo.wealth);
        initialValues.put("vipdeadline", userInfo.vipdeadline);
        initialValues.put("vipid", userInfo.vipid);
        initialValues.put("viptotaltime", userInfo.viptotaltime);
        initialValues.put("orderflag", userInfo.orderflag);
        initialValues.put("ordertime", userInfo.ordertime);
        initialValues.put("cancletime", userInfo.cancletime);
        initialValues.put("mobile", userInfo.mobile);

        // The "_id" argument is SQLite's null-column hack, which only matters for an empty
        // ContentValues; here the values are never empty.
        mDBHelper.getWritableDatabase().insert("t_unicomuser", "_id",
                initialValues);

        // After the row is stored, the cached messages of this uid get the same avatar URL and
        // name, so they match the profile just saved.
        MsgDao.getInstan(mContext).updateMessageByUid(userInfo.uid,
                userInfo.avatarimgurl, userInfo.username);
    }

    /**
     * Same as the two-argument form, using the Context captured when the singleton was first
     * built.
     */
    public synchronized void insertUser(UserInfo userInfo) {
        insertUser(mAppContext, userInfo);
    }

    /**
     * 查询用户
     *
     * @param uid
     */
    public synchronized UserInfo readUser(int uid) throws RuntimeException {

        SQLiteDatabase rSQLiteDatabase = mDBHelper.getReadableDatabase();
        String sql = "select * from t_unicomuser where uid=?";
        Cursor cursor = rSQLiteDatabase.rawQuery(sql,
                new String[]{String.valueOf(uid)});
        // A fresh UserInfo is returned even when no row matches, so callers receive default field
        // values rather than null for an unknown uid.
        UserInfo userInfo = new UserInfo();
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                // Only the first matching row is read; insertUser keeps one row per uid, so there
                // is normally no second row.
                cursor.moveToFirst();
                userInfo.uid = cursor.getInt(cursor.getColumnIndex("uid"));
                userInfo.avatarimgurl = cursor.getString(cursor
                        .getColumnIndex("avatarimgurl"));
                userInfo.useremail = cursor.getString(cursor
                        .getColumnIndex("useremail"));
                userInfo.username = cursor.getString(cursor
                        .getColumnIndex("username"));
                userInfo.address = cursor.getString(cursor
                        .getColumnIndex("address"));
                userInfo.usay = cursor.getString(cursor.getColumnIndex("usay"));
                userInfo.male = cursor.getInt(cursor.getColumnIndex("male"));
                userInfo.birthday = cursor.getString(cursor
                        .getColumnIndex("birthday"));
                userInfo.emstatus = cursor.getString(cursor
                        .getColumnIndex("emstatus"));
                userInfo.chapterscount = cursor.getInt(cursor
                        .getColumnIndex("chapterscount"));
                userInfo.followscount = cursor.getInt(cursor
                        .getColumnIndex("followscount"));
                userInfo.fanscount = cursor.getInt(cursor
                        .getColumnIndex("fanscount"));

                userInfo.socialid = cursor.getString(cursor
                        .getColumnIndex("socialid"));
                userInfo.qqbindid = cursor.getString(cursor
                        .getColumnIndex("qqbindid"));
                userInfo.sinawbbindid = cursor.getString(cursor
                        .getColumnIndex("sinawbbindid"));
                userInfo.wxbindid = cursor.getString(cursor
                        .getColumnIndex("wxbindid"));
                userInfo.userpwd = cursor.getString(cursor
                        .getColumnIndex("userpwd"));
                userInfo.fansstatus = cursor.getInt(cursor
                        .getColumnIndex("fansstatus"));
                userInfo.concernstatus = cursor.getInt(cursor
                        .getColumnIndex("concernstatus"));

                userInfo.wealth = cursor.getInt(cursor
                        .getColumnIndex("wealth"));
                userInfo.vipdeadline = cursor.getString(cursor
                        .getColumnIndex("vipdeadline"));
                userInfo.vipid = cursor.getInt(cursor
                        .getColumnIndex("vipid"));
                userInfo.viptotaltime = cursor.getInt(cursor
                        .getColumnIndex("viptotaltime"));
                userInfo.orderflag = cursor.getInt(cursor
                        .getColumnIndex("orderflag"));
                userInfo.ordertime = cursor.getString(cursor
                        .getColumnIndex("ordertime"));
                userInfo.cancletime = cursor.getString(cursor
                        .getColumnIndex("cancletime"));
                userInfo.mobile = cursor.getString(cursor
                        .getColumnIndex("mobile"));

            }
            // The cursor is closed whether or not a row was found, but only after every column has
            // been copied out.
            cursor.close();
        }
        return userInfo;
    }

    /**
     * 更新作品个数
     *
     * @param type 1:增加 2:减少
     * @param uid
     */
    public synchronized void updateMVCount(int type, int uid) {
        // Any type other than 1 decrements, not just 2. For example, type 0 for uid 7 lowers
        // chapterscount by one.
        if (type == 1) {
            // The arithmetic happens inside SQL, so no read-modify-write happens in Java and the
            // count changes even if the caller never loaded it.
            String sql = "update t_unicomuser set chapterscount=chapterscount+1 where uid=?";
            mDBHelper.getWritableDatabase().execSQL(sql,
                    new String[]{String.valueOf(uid)});
        } else {
            String sql = "update t_unicomuser set chapterscount=chapterscount-1 where uid=?";
            mDBHelper.getWritableDatabase().execSQL(sql,
                    new String[]{String.valueOf(uid)});
        }
    }

    /**
     * 更新关注个数
     *
     * @param type 1:增加 2:减少
     * @param uid
     */
    public synchronized void updateFollowCount(int type, int uid) {
        // As in updateMVCount, only 1 increments and every other value decrements followscount.
        if (type == 1) {
            String sql = "update t_unicomuser set followscount=followscount+1 where uid=?";
            mDBHelper.getWritableDatabase().execSQL(sql,
                    new String[]{String.valueOf(uid)});
        } else {
            String sql = "update t_unicomuser set followscount=followscount-1 where uid=?";
            mDBHelper.getWritableDatabase().execSQL(sql,
                    new String[]{String.valueOf(uid)});
        }
    }

    /**
     * 更新余币和Vip(联通)
     *
     * @param wealth
     * @param status
     * @param viptoatltime
     * @param deadline
     * @param uid
     * @param ordertime
     * @param cantime
     * @param mobile
     */
    public synchronized void updateUnicomWealthAndVip(int wealth, int status,
                                                      int viptoatltime, String deadline, int uid, String ordertime,
                                                      String cantime, String mobile) {
        ContentValues cv = new ContentValues();
        cv.put("wealth", wealth);
        cv.put("orderflag", status);
        cv.put("viptotaltime", viptoatltime);
        cv.put("vipdeadline", deadline);
        // ordertime and cancletime are written only when non-null and non-empty. Passing "" keeps
        // the stored value, so a wealth refresh does not wipe an existing order time.
        if (null != ordertime && !ordertime.equals("")) {
            cv.put("ordertime", ordertime);
        }
        if (null != cantime && !cantime.equals("")) {
            cv.put("cancletime", cantime);
        }
        // Unlike the two time fields, mobile is always written, so a null argument clears the
        // stored number.
        cv.put("mobile", mobile);
        mDBHelper.getWritableDatabase().update("t_unicomuser", cv, "uid=?",
                new String[]{String.valueOf(uid)});
    }

    /**
     * 删除用户
     *
     * @param uid
     */
    public synchronized void deleteUser(int uid) {
        // Removes every row with this uid. insertUser calls it before inserting, which is how
        // duplicates are avoided.
        mDBHelper.getWritableDatabase().delete("t_unicomuser", "uid=?",
                new String[]{String.valueOf(uid)});
    }

    /**
     * 更新联通会员状态
     *
     * @param status
     * @param cantime  取消订购时间
     * @param uid
     */
    public synchronized void updateUnicomVipData(int status, String cantime,
                                                 int uid) {
        ContentValues cv = new ContentValues();
        cv.put("orderflag", status);
        // cantime is written unconditionally here, so null or "" overwrites the stored cancel
        // time, unlike in updateUnicomWealthAndVip.
        cv.put("cancletime", cantime);
        mDBHelper.getWritableDatabase().update("t_unicomuser", cv, "uid=?",
                new String[]{String.valueOf(uid)});
    }

    /**
     * 更新余币
     *
     * @param wealth
     * @param uid
     */
    public synchronized void updateWealth(int wealth, int uid) {
        ContentValues cv = new ContentValues();
        cv.put("wealth", wealth);
        mDBHelper.getWritableDatabase().update("t_unicomuser", cv, "uid=?",
                new String[]{String.valueOf(uid)});
    }

    /**
     * 修改余币和Vip
     *
     * @param wealth
     * @param vipid
     * @param viptotaltime
     * @param vipdeadline
     * @param _id
     */
    public synchronized void updateWealthAndVip(int wealth, int vipid,
                                                int viptotaltime, String vipdeadline, int _id) {
        ContentValues cv = new ContentValues();
        cv.put("wealth", wealth);
        cv.put("vipid", vipid);
        cv.put("viptotaltime", viptotaltime);
        cv.put("vipdeadline", vipdeadline);
        // The _id argument is matched against the uid column, not the _id column, so callers must
        // pass the user's uid.
        mDBHelper.getWritableDatabase().update("t_unicomuser", cv, "uid=?",
                new String[]{String.valueOf(_id)});
    }

    public synchronized boolean isExistUser(int uid) {
        Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(
                "select uid from t_unicomuser where uid=?", new String[]{String.valueOf(uid)});
        // Only the row count matters; the selected uid column is never read.
        boolean exist = cursor.getCount() > 0;
        cursor.close();
        return exist;
    }

    /**
     * 更新用户资料
     */
    public synchronized void updateUser(UserInfo userInfo) {
        // Only profile-text fields plus male and socialid are written; counters, bind ids, wealth
        // and VIP columns stay as stored.
        ContentValues cv = new ContentValues();
        cv.put("username", userInfo.username);
        cv.put("useremail", userInfo.useremail);
        cv.put("address", userInfo.address);
        cv.put("usay", userInfo.usay);
        cv.put("birthday", userInfo.birthday);
        cv.put("male", userInfo.male);
        cv.put("emstatus", userInfo.emstatus);
        cv.put("socialid", userInfo.socialid);
        mDBHelper.getWritableDatabase().update("t_unicomuser", cv, "uid=?",
                new String[]{String.valueOf(userInfo.uid)});
    }

    /**
     * 更新头像
     */
    public synchronized void updatePhoto(UserInfo userInfo) {
        ContentValues cv = new ContentValues();
        cv.put("avatarimgurl", userInfo.avatarimgurl);
        mDBHelper.getWritableDatabase().update("t_unicomuser", cv, "uid=?",
                new String[]{String.valueOf(userInfo.uid)});
    }

    /**
     * 第三方绑定后更新昵称, 地址, 性别和头像
     */
    public synchronized void updateOauthUser(UserInfo userInfo) {
        // Writes the four fields taken from the third-party account and leaves the rest of the row
        // untouched.
        ContentValues cv = new ContentValues();
        cv.put("username", userInfo.username);
        cv.put("address", userInfo.address);
        cv.put("male", userInfo.male);
        cv.put("avatarimgurl", userInfo.avatarimgurl);
        mDBHelper.getWritableDatabase().update("t_unicomuser", cv, "uid=?",
                new String[]{String.valueOf(userInfo.uid)});
    }

    public synchronized void updateUserqqbindId(String qqbindid, int uid) {
        ContentValues cv = new ContentValues();
        cv.put("qqbindid", qqbindid);
        mDBHelper.getWritableDatabase().update("t_unicomuser", cv, "uid=?",
                new String[]{String.valueOf(uid)});
    }

    public synchronized void updateUsersinabindId(String sinawbbindid, int uid) {
        ContentValues cv = new ContentValues();
        cv.put("sinawbbindid", sinawbbindid);
        mDBHelper.getWritableDatabase().update("t_unicomuser", cv, "uid=?",
                new String[]{String.valueOf(uid)});
    }

    /**
     * 更新他人的粉丝状态和粉丝数
     */
    public synchronized void updateOtherUserFansStatusAndCount(int uid, int fansstatus, int fanscount) {
        // fanscount is stored as given, not adjusted relative to the stored count, so the caller
        // must supply the final number.
        ContentValues cv = new ContentValues();
        cv.put("fansstatus", fansstatus);
        cv.put("fanscount", fanscount);
        mDBHelper.getWritableDatabase().update("t_unicomuser", cv, "uid=?",
                new String[]{String.valueOf(uid)});
    }

    /**
     * 好友数: t_unicomuser没有好友列, 不保存
     */
    public synchronized void updateFriendCount(int friendscount, int uid) {
    }

    /**
     * 他人的好友状态和好友数: t_unicomuser没有好友列, 不保存
     */
    public synchronized void updateOtherUserFrinendStatusAndCount(int uid, int friendsstatus, int friendscount) {
    }
}
