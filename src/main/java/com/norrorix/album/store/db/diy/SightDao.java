/*
 * Stores the text items of a shooting screen as rows of the t_text table, each row pairing a child
 * name with its text and two background image fields. Callers get one shared instance through
 * getInstan, then insert rows, read them back whole or as a list of full backgrounds with
 * consecutive repeats removed, rewrite texts by child name, blank every text, or empty the table.
 * Every public method is synchronized on that instance, and all of them go through the DBHelper
 * held in a static field.
 */
package com.norrorix.album.store.db.diy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.norrorix.album.store.bean.diy.ChildSoInfo;
import com.norrorix.album.store.db.DBHelper;

import java.util.ArrayList;

public class SightDao {
    /**
     * Created on the first getInstan call and returned by every later one.
     */
    private static SightDao mIntance;
    /**
     * Static and set by the constructor; because getInstan constructs only once, it is normally
     * assigned a single time and then shared by every method.
     */
    private static DBHelper mDBHelper;

    public SightDao(Context mContext) {
        mDBHelper = DBHelper.getInstance(mContext);
    }

    /**
     * Synchronized on the class so two threads calling at the same moment cannot both see null and
     * build two instances.
     */
    public static synchronized SightDao getInstan(Context mContext) {
        if (mIntance == null) {
            mIntance = new SightDao(mContext);
        }
        return mIntance;
    }

    public synchronized void insertSightInfo(ChildSoInfo mInfo) {
        ContentValues values = new ContentValues();
        values.put("childtext", mInfo.childtext);
        values.put("childname", mInfo.childname);
        values.put("bgface", mInfo.bgface);
        values.put("fullbgface", mInfo.fullbgface);
        // "_id" is passed as the null column hack, so even a ContentValues whose values are all
        // null still produces a row.
        mDBHelper.getWritableDatabase().insert("t_text", "_id", values);
    }

    /**
     * The where clause is null, so every row is removed.
     */
    public synchronized void deleteSinghtInfos() {
        mDBHelper.getWritableDatabase().delete("t_text", null, null);
    }

    /**
     * 获取摄影界面的item文本
     *
     * @return list
     */
    public synchronized ArrayList<ChildSoInfo> getChildLists() {
        ArrayList<ChildSoInfo> list = new ArrayList<>();
        // No ORDER BY is given, so the list follows the database's default row order.
        Cursor cursor = mDBHelper.getReadableDatabase().rawQuery("select * from t_text", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ChildSoInfo mInfo = new ChildSoInfo();
                    mInfo.bgface = cursor.getString(cursor.getColumnIndex("bgface"));
                    mInfo.childtext = cursor.getString(cursor.getColumnIndex("childtext"));
                    mInfo.childname = cursor.getString(cursor.getColumnIndex("childname"));
                    mInfo.fullbgface = cursor.getString(cursor.getColumnIndex("fullbgface"));
                    list.add(mInfo);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Only rows whose childname matches the argument exactly are changed; if none match, nothing
     * is written.
     */
    public synchronized void updateChildTextByChildName(String childName, String childText) {
        ContentValues values = new ContentValues();
        values.put("childtext", childText);
        mDBHelper.getWritableDatabase().update("t_text", values, "childname=?", new String[]{childName});
    }

    /**
     * 清楚文本
     */
    public synchronized void clearChildText() {
        ContentValues values = new ContentValues();
        values.put("childtext", "");
        // The null where clause makes this touch every row, while names and background fields stay
        // as they were.
        mDBHelper.getWritableDatabase().update("t_text", values, null, null);
    }

    /**
     * 获取当前场景有几个背景图
     */
    public synchronized ArrayList<ChildSoInfo> getBgFaces() {
        ArrayList<ChildSoInfo> list = new ArrayList<>();
        Cursor cursor = mDBHelper.getReadableDatabase().rawQuery("select * from t_text", null);
        // Holds the last value added to the list, so only consecutive duplicates are dropped: rows
        // with fullbgface A, A, B, A give the list A, B, A.
        String compare = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Only fullbgface is filled in on the returned items; the other fields stay at
                    // ChildSoInfo's defaults.
                    ChildSoInfo mInfo = new ChildSoInfo();
                    mInfo.fullbgface = cursor.getString(cursor.getColumnIndex("fullbgface"));
                    // Logs each value as read, including null, under the "xinxi" tag.
                    Log.i("xinxi", String.valueOf(mInfo.fullbgface));
                    if (TextUtils.equals(compare, mInfo.fullbgface)) {
                        cursor.moveToNext();
                        continue;
                    } else {
                        compare = mInfo.fullbgface;
                        list.add(mInfo);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }
}
