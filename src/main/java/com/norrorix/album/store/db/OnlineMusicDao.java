/*
 * Keeps a table of online-music records in SQLite, reached through one shared instance whose
 * methods each open the database from a shared DBHelper. Callers insert a record, test or delete
 * rows by song file name, clear the table, or read every row back as OnlineMusicInfo objects.
 * getInstan must be called first, since the constructor is where the helper is set. Every method
 * is synchronized on that instance, so calls from different threads run one at a time.
 */
package com.norrorix.album.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.album.store.bean.OnlineMusicInfo;

import java.util.ArrayList;

/**
 * 在线音乐类
 */
public class OnlineMusicDao {

	/**
	 * Static and set by the constructor, so it holds the helper obtained from the context that
	 * built the instance.
	 */
	private static DBHelper dbHelper;
	private static OnlineMusicDao instan = null;

	private OnlineMusicDao(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * Lazily creates the single instance; the context is used only on the first call and ignored
	 * afterwards.
	 */
	public static synchronized OnlineMusicDao getInstan(Context context)// 单例模式
	{
		if (instan == null) {
			instan = new OnlineMusicDao(context);
		}
		return instan;
	}

	public synchronized long insertOnlineMusic(OnlineMusicInfo monlinemusicinfo) {
		long i = 0;
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put("addtime", monlinemusicinfo.addtime);
		initialValues.put("ycname", monlinemusicinfo.ycname);
		initialValues.put("songname", monlinemusicinfo.songname);
		initialValues.put("fcname", monlinemusicinfo.fcname);
		initialValues.put("songfilename", monlinemusicinfo.songfilename);
		// Returns the new row ID, or -1 if the insert failed; "_id" is the column SQLite may fill
		// with NULL when the values are empty.
		i = mSQLiteDatabase.insert("t_onlinemusic", "_id",
				initialValues);
		return i;
	}

	public synchronized boolean isExistOnlineMusic(String songfilename) {
		boolean isexist = false;
		SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
		String sql = "select * from t_onlinemusic where songfilename = ?";
		// This is an exact match on the stored file name.
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { songfilename });
		// Any matching row counts, so several rows with one file name still give true.
		if (cursor.getCount() > 0) {
			isexist = true;
		}
		cursor.close();
		return isexist;
	}
	
	public synchronized boolean deleteSimpleOnlineMusic(String songfilename)
	{
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		// Uses the same exact-match rule, so only rows with this file name are deleted. Returns
		// true if at least one row was removed.
		return mSQLiteDatabase.delete("t_onlinemusic",
				"songfilename = ?", new String[] { songfilename }) > 0;
	}
	
	public synchronized boolean deleteOnlineMusics() {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		// An empty where clause adds no WHERE, so every row in the table is removed.
		return mSQLiteDatabase.delete("t_onlinemusic", "", null) > 0;
	}
	
	/**
	 * 获取在线音乐数据
	 */
	public synchronized ArrayList<OnlineMusicInfo> getOnlineMusics() {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
		ArrayList<OnlineMusicInfo> onlinemusics = new ArrayList<OnlineMusicInfo>();
		OnlineMusicInfo onlinemusicinfo = null;
		String sql = "select addtime,ycname,songname,fcname,songfilename from t_onlinemusic";
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		// On an empty table isAfterLast is already true, so the loop is skipped and an empty list
		// is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			try {
				// A fresh object per row is needed; reusing one would fill the list with the same
				// reference.
				onlinemusicinfo = new OnlineMusicInfo();
				onlinemusicinfo.addtime = cursor.getString(cursor.getColumnIndex("addtime"));
				onlinemusicinfo.ycname = cursor.getString(cursor.getColumnIndex("ycname"));
				onlinemusicinfo.songname = cursor.getString(cursor.getColumnIndex("songname"));
				onlinemusicinfo.fcname = cursor.getString(cursor.getColumnIndex("fcname"));
				onlinemusicinfo.songfilename = cursor.getString(cursor.getColumnIndex("songfilename"));
				onlinemusics.add(onlinemusicinfo);
				cursor.moveToNext();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return onlinemusics;
	}
}
