/*
 * Tracks one APK download in the t_apk table: its path, total size, completed bytes and a progress
 * value. insertApkInfo wipes the table and starts a new row at zero progress, updateProValue
 * advances it, getApkInfo reads the last row back, and isExistApkInfo reports whether the first
 * row has a nonzero size. All methods are synchronized on the single instance handed out by
 * getInstan.
 */
package com.norrorix.album.store.db.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.album.store.bean.download.ApkInfo;
import com.norrorix.album.store.db.DBHelper;

public class ApkDao {
    private static ApkDao mIntance;
    private static DBHelper mDBHelper;

    private ApkDao(Context mContext) {
        mDBHelper = DBHelper.getInstance(mContext);
    }

    public static synchronized ApkDao getInstan(Context mContext) {
        if (mIntance == null) {
            mIntance = new ApkDao(mContext);
        }
        return mIntance;
    }

    // 插入下载信息
    public synchronized void insertApkInfo(ApkInfo mApkInfo) {
        // Deleting first keeps a single row, so the unfiltered update and the moveToLast read both
        // address the current download.
        deleteApkInfo();
        ContentValues mValues = new ContentValues();
        mValues.put("apkpath", mApkInfo.apkPath);
        // A new record starts at zero completed bytes and zero progress, whatever the ApkInfo
        // holds.
        mValues.put("completesize", 0);
        mValues.put("provalue", 0);
        mValues.put("apksize", mApkInfo.apkSize);
        mDBHelper.getWritableDatabase().insert("t_apk", "_id", mValues);
    }

    /**
     * 删除apk信息
     */
    public synchronized void deleteApkInfo() {
        mDBHelper.getWritableDatabase().delete("t_apk", null, null);
    }

    public synchronized ApkInfo getApkInfo() {
        ApkInfo mApkInfo = new ApkInfo();
        Cursor cursor = mDBHelper.getReadableDatabase().rawQuery("select * from t_apk", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // With an empty table no field is set, and the returned ApkInfo keeps its
                // defaults.
                cursor.moveToLast();
                mApkInfo.apkPath = cursor.getString(cursor.getColumnIndex("apkpath"));
                mApkInfo.apkSize = cursor.getLong(cursor.getColumnIndex("apksize"));
                mApkInfo.proValue = cursor.getInt(cursor.getColumnIndex("provalue"));
                mApkInfo.completeSize = cursor.getLong(cursor.getColumnIndex("completesize"));
            }
            cursor.close();
        }
        return mApkInfo;
    }

    public synchronized void updateProValue(long completeSize, int proValue) {
        ContentValues values = new ContentValues();
        values.put("completesize", completeSize);
        values.put("provalue", proValue);
        // No where clause, so every row gets the new completed size and progress.
        mDBHelper.getWritableDatabase().update("t_apk", values, null, null);
    }

    /**
     * @return true if exist
     */
    public synchronized boolean isExistApkInfo() {
        boolean isExist = false;
        Cursor cursor = mDBHelper.getReadableDatabase().rawQuery("select * from t_apk", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only the first row's apksize decides: 0 gives false and 1048576 gives true,
                // while an empty table or a null cursor also leaves false.
                long mApkSize = cursor.getLong(cursor.getColumnIndex("apksize"));
                if (mApkSize == 0) {
                    isExist = false;
                } else {
                    isExist = true;
                }
            } else {
                isExist = false;
            }
            cursor.close();
        }

        return isExist;
    }

}
