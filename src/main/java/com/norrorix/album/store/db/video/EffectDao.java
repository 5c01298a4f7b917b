/*
 * Stores sound-effect entries in the t_effect table and lists them ordered by dytime, sharing the
 * DBHelper database through a lazily created instance. On insert, the stored effectpath is built
 * from a server path resolved by Util.GetRightUrl, with the effect's filename appended.
 */
package com.norrorix.album.store.db.video;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.album.store.bean.video.EffectInfo;
import com.norrorix.album.store.db.DBHelper;
import com.norrorix.album.store.utils.Util;

import java.util.ArrayList;

public class EffectDao {

    private static EffectDao mIntance;

    private static DBHelper mDBHelper;

    /**
     * Kept for insertEffect, which needs it to resolve the URL prefix.
     */
    private Context context;

    public EffectDao(Context mContext) {
        mDBHelper = DBHelper.getInstance(mContext);
        this.context = mContext;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The constructor is
     * public as well, and each construction reassigns the static mDBHelper.
     */
    public static synchronized EffectDao getInstan(Context mContext) {
        if (mIntance == null) {
            mIntance = new EffectDao(mContext);
        }
        return mIntance;
    }

    public synchronized void insertEffect(EffectInfo mEffectInfo) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("name", mEffectInfo.name);
        mContentValues.put("filename", mEffectInfo.filename);
        // The filename goes straight after the resolved prefix with no separator added; for
        // example, filename a.mp3 gives the prefix followed by a.mp3.
        mContentValues.put("effectpath", Util.GetRightUrl("com_norrorix_Server/servlet/SoundEffectRead?filename=", context) + mEffectInfo.filename);
        mContentValues.put("dytime", mEffectInfo.dytime);
        mContentValues.put("vol", mEffectInfo.vol);
        mDBHelper.getWritableDatabase().insert("t_effect", "_id", mContentValues);
    }

    /**
     * A null where clause deletes all rows in t_effect.
     */
    public synchronized void deleteEffects() {
        mDBHelper.getWritableDatabase().delete("t_effect", null, null);
    }

    /**
     * Rows come back in ascending dytime, and an empty list is returned if there are none. The
     * stored effectpath is not read into the EffectInfo objects.
     */
    public synchronized ArrayList<EffectInfo> getEffectsList() {
        ArrayList<EffectInfo> mEffecList = new ArrayList<EffectInfo>();
        Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(
                "select * from t_effect order by dytime asc", null);
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                while (mCursor.isAfterLast() != true) {
                    EffectInfo mEffectInfo = new EffectInfo();
                    mEffectInfo.name = mCursor.getString(mCursor
                            .getColumnIndex("name"));
                    mEffectInfo.dytime = mCursor.getDouble(mCursor
                            .getColumnIndex("dytime"));
                    mEffectInfo.filename = mCursor.getString(mCursor
                            .getColumnIndex("filename"));
                    mEffectInfo.vol = mCursor.getInt(mCursor
                            .getColumnIndex("vol"));
                    mEffecList.add(mEffectInfo);
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }
        return mEffecList;
    }
}
