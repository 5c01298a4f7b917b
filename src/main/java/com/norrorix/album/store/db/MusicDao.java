/*
 * Keeps the current music selection as a row in t_music. insertMusic empties the table first and
 * writes one new row. The two update methods change columns in every row, and getMusicInfo reads
 * the last row back into a MusicInfo, filling defaults when the table is empty. The constructor is
 * private, so getInstan is the only way to get the object. All methods are synchronized on that
 * instance and share the DBHelper.
 */
package com.norrorix.album.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.album.store.bean.MusicInfo;

public class MusicDao {
	/* 单例模式 */
	private static MusicDao instan;

	/* db对象 */
	private static DBHelper dbHelper;

	private MusicDao(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	public static synchronized MusicDao getInstan(Context context) {
		if (instan == null) {
			instan = new MusicDao(context);
		}
		return instan;
	}

	/**
	 * 保存音乐
	 * 
	 * @param musicInfo
	 * @return
	 */
	public synchronized long insertMusic(MusicInfo musicInfo) {
		// Clearing first leaves at most the new row in the table, which lets the update methods
		// match every row and getMusicInfo read the last one.
		deleteMusic();
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();

		ContentValues initialValues = new ContentValues();
		// Null strings are stored as empty text, so getMusicInfo reads no null from these columns
		// for rows written here.
		initialValues.put("musicname", musicInfo.musicname == null ? "" : musicInfo.musicname);
		initialValues.put("ycname", musicInfo.ycname == null ? "" : musicInfo.ycname);
		initialValues.put("resingername", musicInfo.resingername == null ? "" : musicInfo.resingername);
		initialValues.put("issingslef", musicInfo.issingslef);
		initialValues.put("islocaloronline", musicInfo.islocaloronline);
		initialValues.put("ishasmusic", musicInfo.ishasmusic);
		// musicpath must not be null here, because length() is called on it. A non-empty path that
		// does not contain the temp recording folder is treated as a bare file name and put under
		// the music files folder: "a.mp3" becomes that folder plus "a.mp3". The caller's MusicInfo
		// is changed too.
		if (musicInfo.musicpath.length() > 0&&!musicInfo.musicpath.contains("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/")) {
			musicInfo.musicpath = "/mnt/sdcard/9man/mcomics/musicfiles/" + musicInfo.musicpath;
		}
		initialValues.put("musicpath", musicInfo.musicpath == null ? "" : musicInfo.musicpath);
		initialValues.put("isrecorder", musicInfo.isrecorder);
		initialValues.put("localpath", musicInfo.localpath == null ? "" : musicInfo.localpath);

		long rowId = mSQLiteDatabase.insert("t_music", "_id", initialValues);
		return rowId;
	}

	/**
	 * 改变保存的text与 song信息(仅仅限于 musicname,ycname,resingername,issingslef四个)
	 * 
	 * @param musicInfo
	 * @return
	 */
	public synchronized long updateMusicInfo(MusicInfo musicInfo) {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put("issingslef", musicInfo.issingslef);
		// Unlike insertMusic, these values are not replaced by "" when null. The null where clause
		// updates every row, and the return is the number of rows changed.
		initialValues.put("musicname", musicInfo.musicname);
		initialValues.put("resingername", musicInfo.resingername);
		initialValues.put("ycname", musicInfo.ycname);
		long rowId = mSQLiteDatabase.update("t_music", initialValues, null, null);
		return rowId;
	}

	/**
	 * 获得音乐主体信息
	 * 
	 * @return
	 */
	public synchronized MusicInfo getMusicInfo() {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
		String sql = "select " + "musicname" + ","
								+ "ycname" + ","
								+ "resingername" + ","
								+ "issingslef" + ","
								+ "islocaloronline" + ","
								+ "ishasmusic" + ","
								+ "musicpath" + ","
								+ "isrecorder" + ","
								+ "localpath"
								+ " from "
								+ "t_music";

		MusicInfo musicInfo = new MusicInfo();
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		
		// moveToLast picks the final row in cursor order. On an empty cursor it fails and the else
		// branch fills empty strings and zeros, so a non-null MusicInfo comes back either way.
		cursor.moveToLast();
		if (cursor.getCount() > 0) {
			musicInfo.musicname = cursor.getString(cursor.getColumnIndex("musicname")) == null ? "" : cursor.getString(cursor.getColumnIndex("musicname"));
			musicInfo.ycname = cursor.getString(cursor.getColumnIndex("ycname")) == null ? "" : cursor.getString(cursor.getColumnIndex("ycname"));
			musicInfo.resingername = cursor.getString(cursor.getColumnIndex("resingername")) == null ? "" : cursor.getString(cursor.getColumnIndex("resingername"));
			musicInfo.issingslef = cursor.getInt(cursor.getColumnIndex("issingslef"));
			musicInfo.islocaloronline = cursor.getInt(cursor.getColumnIndex("islocaloronline"));
			musicInfo.ishasmusic = cursor.getInt(cursor.getColumnIndex("ishasmusic"));
			musicInfo.musicpath = cursor.getString(cursor.getColumnIndex("musicpath")) == null ? "" : cursor.getString(cursor.getColumnIndex("musicpath"));
			musicInfo.isrecorder = cursor.getInt(cursor.getColumnIndex("isrecorder"));
			musicInfo.localpath = cursor.getString(cursor.getColumnIndex("localpath")) == null ? "" : cursor.getString(cursor.getColumnIndex("localpath"));
		}else {
			musicInfo.musicname = "";
			musicInfo.ycname = "";
			musicInfo.resingername = "";
			musicInfo.issingslef = 0;
			musicInfo.islocaloronline = 0;
			musicInfo.ishasmusic = 0;
			musicInfo.musicpath = "";
			musicInfo.isrecorder = 0;
			musicInfo.localpath = "";
		}

		cursor.close();
		return musicInfo;
	}

	/**
	 * 改变录音状态
	 */
	public synchronized long updateMusicRecorderState(int isreocrder) {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		// The new state applies to every row in t_music; the return is how many rows changed.
		initialValues.put("isrecorder", isreocrder);
		long rowId = mSQLiteDatabase.update("t_music", initialValues, null, null);
		return rowId;
	}

	/**
	 * 清空音乐
	 */
	public synchronized void deleteMusic() {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		mSQLiteDatabase.beginTransaction();
		// Runs in its own transaction. insertMusic calls this while already holding the instance
		// lock, which Java's reentrant synchronized allows.
		mSQLiteDatabase.execSQL("delete from "+"t_music");
		mSQLiteDatabase.setTransactionSuccessful();
		mSQLiteDatabase.endTransaction();
	}
}
