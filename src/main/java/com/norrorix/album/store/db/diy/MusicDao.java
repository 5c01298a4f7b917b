/*
 * Keeps the current audio settings as rows of t_music, read and written through MusicInfo.
 * insertMusic clears the table before inserting, so the table holds one row afterwards.
 * getMusicInfo reads the last row and stores a default row when there is none. The two update
 * methods have no where clause and change whatever rows exist, so they have an effect only after
 * getMusicInfo or insertMusic has left a row in place.
 */
package com.norrorix.album.store.db.diy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.album.store.bean.diy.MusicInfo;
import com.norrorix.album.store.db.DBHelper;

/**
 * 音乐部分信息
 * 
 */
public class MusicDao {
	private static MusicDao mIntance = null;
	private static DBHelper mDBHelper;

	/**
	 * Private, so getInstan is the only way to obtain the instance.
	 */
	private MusicDao(Context mContext) {
		mDBHelper = DBHelper.getInstance(mContext);
	}

	/**
	 * Music实例化
	 * 
	 */
	public static synchronized MusicDao getInstan(Context mContext) {
		if (mIntance == null)
			mIntance = new MusicDao(mContext);

		return mIntance;
	}

	/**
	 * 插入新的音乐
	 * 
	 */
	public synchronized void insertMusic(MusicInfo mMusicInfo) {
		// Clearing first leaves a single settings row, so getMusicInfo and the table-wide updates
		// all act on that same row.
		deleteMusic();
		ContentValues initialValues = new ContentValues();
		initialValues.put("songname", mMusicInfo.songname);
		initialValues.put("ycname", mMusicInfo.ycname);
		initialValues.put("fcname", mMusicInfo.fcname);
		initialValues.put("islocaloronline", mMusicInfo.islocaloronline);
		initialValues.put("ishasmusic", mMusicInfo.ishasmusic);
		initialValues.put("secondpath", mMusicInfo.secondpath);
		initialValues.put("bmpath", mMusicInfo.bmpath);

		mDBHelper.getWritableDatabase().insert("t_music", "_id", initialValues);
	}

	/**
	 * 修改音乐部分信息
	 * 
	 */
	public synchronized void updateMusicInfo(MusicInfo mMusicInfo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("songname", mMusicInfo.songname);
		initialValues.put("fcname", mMusicInfo.fcname);
		initialValues.put("ycname", mMusicInfo.ycname);
		// Changes only the three name fields and leaves the recording fields as they are;
		// updateRecorder writes those.
		mDBHelper.getWritableDatabase().update("t_music", initialValues, null, null);
	}

	/**
	 * 获取音乐信息
	 * 
	 */
	public synchronized MusicInfo getMusicInfo() {
		MusicInfo mMusicInfo = new MusicInfo();
		String sql = "select * from t_music";
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// Reads the last row, which after insertMusic is the only one.
				cursor.moveToLast();
				mMusicInfo.songname = cursor.getString(cursor.getColumnIndex("songname"));
				mMusicInfo.ycname = cursor.getString(cursor.getColumnIndex("ycname"));
				mMusicInfo.fcname = cursor.getString(cursor.getColumnIndex("fcname"));
				mMusicInfo.islocaloronline = cursor.getInt(cursor.getColumnIndex("islocaloronline"));
				mMusicInfo.ishasmusic = cursor.getInt(cursor.getColumnIndex("ishasmusic"));
				mMusicInfo.secondpath = cursor.getString(cursor.getColumnIndex("secondpath"));
				mMusicInfo.bmpath = cursor.getString(cursor.getColumnIndex("bmpath"));
			} else {
				// With no row yet, a default MusicInfo is stored so that later updates have a row
				// to change. The caller still gets the fresh default object built above.
				insertMusic(new MusicInfo());
			}
			cursor.close();
		}
		return mMusicInfo;
	}

	/**
	 * 录音部分数据
	 * 
	 * @param mMusicInfo
	 */
	public synchronized void updateRecorder(MusicInfo mMusicInfo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("secondpath", mMusicInfo.secondpath);
		initialValues.put("ishasmusic", mMusicInfo.ishasmusic);
		initialValues.put("islocaloronline", mMusicInfo.islocaloronline);
		// Writes the recording path and the two flags, leaving the song names unchanged.
		mDBHelper.getWritableDatabase().update("t_music", initialValues, null, null);
	}

	/**
	 * 删除所有的音频信息
	 * 
	 */
	public synchronized void deleteMusic() {
		mDBHelper.getWritableDatabase().delete("t_music", null, null);
	}
}
