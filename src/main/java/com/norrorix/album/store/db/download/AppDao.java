/*
 * Records queued app downloads in the t_app table, one row per appid with name, description,
 * paths, sizes, cover image and package name. insertAppInfo replaces any earlier row for the same
 * appid and starts progress at zero; updateProValue then moves completesize and provalue forward
 * by appid. A separate isregular flag is set per download path through updateRegular and consumed
 * by getNotRegularVedios, which returns the flagged rows and clears their flag in the same call.
 * getCount and getAppInfoByChapterId answer how many downloads have started and what is stored for
 * one appid.
 */
package com.norrorix.album.store.db.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.album.store.bean.download.AppInfo;
import com.norrorix.album.store.db.DBHelper;

import java.util.ArrayList;

public class AppDao {
    private static AppDao mIntance;
    private static DBHelper mDBHelper;

    private AppDao(Context mContext) {
        mDBHelper = DBHelper.getInstance(mContext);
    }

    public static synchronized AppDao getInstan(Context mContext) {
        if (mIntance == null) {
            mIntance = new AppDao(mContext);
        }
        return mIntance;
    }

    //插入下载信息
    public synchronized void insertAppInfo(AppInfo mInfo) {
        // Removing the old row first keeps appid unique among rows inserted here and resets a
        // re-queued app to zero progress.
        deleteVedioInfoByChapterId(mInfo.mAppId);
        ContentValues values = new ContentValues();
        values.put("appid", mInfo.mAppId);
        values.put("appname", mInfo.mAppName);
        values.put("content", mInfo.mContent);
        // isregular is not written here; only updateRegular sets it.
        values.put("apppath", mInfo.mDownLoadPath);// 下载路径
        values.put("completesize", 0);
        values.put("provalue", 0);
        values.put("appsize", mInfo.mAppSize);
        values.put("mbcount", mInfo.mMBCount);
        values.put("coverimg", mInfo.mCoverImg);
        values.put("filepath", mInfo.mFilePath);
        values.put("packagename", mInfo.mPackgeName);
        mDBHelper.getWritableDatabase().insert("t_app", "_id", values);
    }

    /**
     * 根据appid删除队列信息
     *
     * @param mAppId int 应用id
     */
    public synchronized void deleteVedioInfoByChapterId(int mAppId) {
        // Deletes every row with that appid; an id with no row deletes nothing.
        mDBHelper.getWritableDatabase().delete("t_app", "appid=?",
                new String[]{String.valueOf(mAppId)});
    }

    /**
     * 根据appid更新进度
     *
     * @param mInfo AppInfo
     */
    public synchronized void updateProValue(AppInfo mInfo) {
        ContentValues values = new ContentValues();
        values.put("completesize", mInfo.mCompleteSize);
        values.put("provalue", mInfo.mProValue);
        // Matched by appid, so if that app was never inserted nothing is written.
        mDBHelper.getWritableDatabase().update("t_app", values, "appid=?",
                new String[]{String.valueOf(mInfo.mAppId)});
    }


    /***
     * 获取已开始下载的应用数量
     * @return 数量
     */
    public synchronized int getCount() {
        int mCount = 0;
        // Rows still at completesize 0, such as those just added by insertAppInfo, are not
        // counted.
        Cursor cursor = mDBHelper.getReadableDatabase().rawQuery("select * from t_app where completesize!=0", null);
        if (cursor != null) {
            mCount = cursor.getCount();
            cursor.close();
        }
        return mCount;
    }

    /**
     * 根据下载路径更新isregular状态
     *
     * @param mIsRegular    状态
     * @param mDownLoadPath path
     */
    public synchronized void updateRegular(int mIsRegular, String mDownLoadPath) {
        ContentValues values = new ContentValues();
        values.put("isregular", mIsRegular);
        // Matches on apppath, so every row with that download path changes, even when the rows
        // have different appids.
        mDBHelper.getWritableDatabase().update("t_app", values, "apppath=?", new String[]{mDownLoadPath});
    }

    /**
     * 获取isregular为1的应用，并将其状态重置为0
     *
     * @return list
     */
    public synchronized ArrayList<AppInfo> getNotRegularVedios() {
        ArrayList<AppInfo> list = new ArrayList<>();
        // Builds one AppInfo per flagged row; provalue is not read, so mProValue keeps its
        // default.
        Cursor cursor = mDBHelper.getReadableDatabase().rawQuery("select * from t_app where isregular=1", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AppInfo mInfo = new AppInfo();
                    mInfo.mAppId = cursor.getInt(cursor.getColumnIndex("appid"));
                    mInfo.mMBCount = cursor.getInt(cursor.getColumnIndex("mbcount"));
                    mInfo.mDownLoadPath = cursor.getString(cursor.getColumnIndex("apppath"));
                    mInfo.mAppName = cursor.getString(cursor.getColumnIndex("appname"));
                    mInfo.mContent = cursor.getString(cursor.getColumnIndex("content"));
                    mInfo.mAppSize = cursor.getLong(cursor.getColumnIndex("appsize"));
                    mInfo.mCompleteSize = cursor.getLong(cursor.getColumnIndex("completesize"));
                    mInfo.mCoverImg = cursor.getString(cursor.getColumnIndex("coverimg"));
                    mInfo.mFilePath = cursor.getString(cursor.getColumnIndex("filepath"));
                    mInfo.mPackgeName = cursor.getString(cursor.getColumnIndex("packagename"));
                    list.add(mInfo);
                    // Each row's flag is reset as it is read, so a second call returns only rows
                    // flagged again since. The nested synchronized call re-enters the monitor this
                    // thread already holds, which Java allows.
                    updateRegular(0, mInfo.mDownLoadPath);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 根据id获取info
     *
     * @param mAppId appid
     * @return AppInfo
     */
    public synchronized AppInfo getAppInfoByChapterId(int mAppId) {
        // Filtered by appid; moveToLast below takes the last matching row, which after
        // insertAppInfo is the only one.
        Cursor cursor = mDBHelper.getReadableDatabase().rawQuery("select * from t_app where appid=?", new String[]{String.valueOf(mAppId)});
        AppInfo mInfo = new AppInfo();
        // With no matching row, the method returns an AppInfo with default field values rather
        // than null.
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            mInfo.mAppId = cursor.getInt(cursor.getColumnIndex("appid"));
            mInfo.mMBCount = cursor.getInt(cursor.getColumnIndex("mbcount"));
            mInfo.mDownLoadPath = cursor.getString(cursor.getColumnIndex("apppath"));
            mInfo.mAppName = cursor.getString(cursor.getColumnIndex("appname"));
            mInfo.mContent = cursor.getString(cursor.getColumnIndex("content"));
            mInfo.mCoverImg = cursor.getString(cursor.getColumnIndex("coverimg"));
            mInfo.mAppSize = cursor.getLong(cursor.getColumnIndex("appsize"));
            mInfo.mCompleteSize = cursor.getLong(cursor.getColumnIndex("completesize"));
            mInfo.mFilePath = cursor.getString(cursor.getColumnIndex("filepath"));
            mInfo.mPackgeName = cursor.getString(cursor.getColumnIndex("packagename"));
        }
        cursor.close();
        return mInfo;
    }

}
