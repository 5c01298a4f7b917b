/*
 * Stores which photos have been chosen for each segment of a frame animation, one row per photo in
 * a single SQLite table, and tracks which of them is the cover. Rows are found and deleted by the
 * triple of photo position, parent position and the local-or-online flag, while the cover is
 * chosen by secondpath. Cover changes go through updateAllIsCover, which clears the flag on every
 * row before setting it on the chosen path, and getCoverpath reads it back. All methods are
 * synchronized on the instance and reach the database through a static DBHelper.
 */
package com.norrorix.album.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.album.store.bean.PhotoInfo;

import java.util.ArrayList;

/**
 * 图片类
 */
public class PhotoDao {
	/**
	 * Static, and reassigned each time a PhotoDao is built, whether through getInstan or the
	 * public constructor.
	 */
	private static DBHelper dbHelper;
	private static PhotoDao instan = null;

	public PhotoDao(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	public static synchronized PhotoDao getInstan(Context context) {
		if (instan == null) {
			instan = new PhotoDao(context);
		}
		return instan;
	}

	// 增加
	public synchronized long insertDiyPhotoChooseInfo(PhotoInfo photoinfo) {
		long i = 0;
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put("photoposition", photoinfo.photoposition);
		initialValues.put("parentposition", photoinfo.parentposition);
		// The bean field path is stored in the photopath column; the read methods map it back the
		// same way.
		initialValues.put("photopath", photoinfo.path);
		initialValues.put("secondpath", photoinfo.secondpath);
		initialValues.put("md5filename", photoinfo.md5filename);
		initialValues.put("islocaloronline", photoinfo.islocaloronline);
		initialValues.put("iscover", photoinfo.iscover);
		initialValues.put("degree", photoinfo.degree);
		i = mSQLiteDatabase.insert("t_photoischooseinfo", "",
				initialValues);
		return i;
	}

	/**
	 * 获取所有的Diy图片选择信息
	 */
	public synchronized ArrayList<PhotoInfo> getDiyPhotoChooseInfo() {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
		String sql = "select * from t_photoischooseinfo";
		ArrayList<PhotoInfo> photoinfos = new ArrayList<PhotoInfo>();
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Only path, secondpath, md5filename, the flag, cover and degree are read back;
			// photoposition and parentposition stay as a new PhotoInfo sets them.
			PhotoInfo nphoto = new PhotoInfo();
			nphoto.path = cursor.getString(cursor.getColumnIndex("photopath"));
			nphoto.secondpath = cursor.getString(cursor.getColumnIndex("secondpath"));
			nphoto.md5filename = cursor.getString(cursor.getColumnIndex("md5filename"));
			nphoto.islocaloronline = cursor.getInt(cursor.getColumnIndex("islocaloronline"));
			nphoto.iscover = cursor.getInt(cursor.getColumnIndex("iscover"));
			nphoto.degree = cursor.getInt(cursor.getColumnIndex("degree"));
			photoinfos.add(nphoto);
			cursor.moveToNext();
		}
		cursor.close();
		return photoinfos;
	}
	
	/**
	 * 更新所有的图片无封面
	 * @param secondpath 封面path
	 */
	public synchronized void updateAllIsCover(String secondpath) {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("iscover", 0);
		// The clear must come before updateIsCover; in the other order the new cover would be
		// reset to 0 too. For example, with row A marked as cover and row B not, calling this with
		// B's secondpath leaves A at 0 and B at 1.
		mSQLiteDatabase.update("t_photoischooseinfo", contentvalues, null, null);
		// Calling another synchronized method here is allowed, since this thread already holds the
		// same monitor.
		updateIsCover(secondpath);
	}
	
	/**
	 * 设置该图片为封面
	 */
	public synchronized void updateIsCover(String secondpath) {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("iscover", 1);
		// Every row sharing this secondpath gets the flag, so several rows can be marked at once.
		mSQLiteDatabase.update("t_photoischooseinfo", contentvalues, "secondpath=?",
				new String[] { String.valueOf(secondpath) });
	}
	

	/**
	 * 获取封面图片
	 * 
	 * @return 返回封面图片的path
	 */
	public synchronized String getCoverpath() {
		String coverpath = "";
		SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
		String sql = "select secondpath from t_photoischooseinfo where iscover=1";
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		// With no marked row the empty string is returned; with several, moveToLast takes the last
		// row the query returns.
		if (cursor.getCount() > 0) {
			cursor.moveToLast();
			coverpath = cursor.getString(cursor.getColumnIndex("secondpath"));
		}
		cursor.close();
		return coverpath;
	}
	
	// 获取本地图片
	public synchronized ArrayList<PhotoInfo> getLocalPhotoInfos() {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
		// Only rows whose islocaloronline is 1 are returned; unlike getDiyPhotoChooseInfo this
		// reads leftangle and not degree.
		String sql = "select photopath,secondpath,md5filename,leftangle,islocaloronline,iscover "
				+ " from t_photoischooseinfo"
				+ " where islocaloronline=1";
		ArrayList<PhotoInfo> photoinfos = new ArrayList<PhotoInfo>();
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			PhotoInfo nphoto = new PhotoInfo();
			nphoto.path = cursor.getString(cursor
					.getColumnIndex("photopath"));
			nphoto.secondpath = cursor.getString(cursor
					.getColumnIndex("secondpath"));
			nphoto.md5filename = cursor.getString(cursor
					.getColumnIndex("md5filename"));
			nphoto.leftangle = cursor.getString(cursor
					.getColumnIndex("leftangle"));
			nphoto.islocaloronline = cursor.getInt(cursor
					.getColumnIndex("islocaloronline"));
			nphoto.iscover = cursor.getInt(cursor
					.getColumnIndex("iscover"));
			photoinfos.add(nphoto);
			cursor.moveToNext();
		}
		cursor.close();
		return photoinfos;
	}
	
	/**
	 * 帧动漫某段是否已经配置过
	 * @param position		 帧动漫段数里的每段
	 * @param parentposition 帧动漫的段数
	 * @return  		  true 该段已经配置过   false 该段未配置过
	 */
	public synchronized boolean hasDiyPhotoChooseInfo(int position, int parentposition,int islocaloronline) {
		boolean othersectionhasphotosetting = false;
		SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
		// The three arguments are ints, so concatenation yields numeric comparisons; a row matches
		// only when all three are equal.
		String sql = "select * from t_photoischooseinfo "
				+ "where photoposition=" + position + " and "
				+ "parentposition=" + parentposition + " and "
				+ "islocaloronline=" + islocaloronline;
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			othersectionhasphotosetting = true;
		}
		cursor.close();
		return othersectionhasphotosetting;
	}
	
	// 删除所有
	public synchronized void deleteAllDiyPhotoChooseInfo() {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		// An empty where clause removes every row; the transaction is marked successful and then
		// ended, so it commits.
		mSQLiteDatabase.beginTransaction();
		mSQLiteDatabase.delete("t_photoischooseinfo", "", null);
		mSQLiteDatabase.setTransactionSuccessful();
		mSQLiteDatabase.endTransaction();
	}
	
	/**
	 * 删除Diy图片选择信息
	 * @param position		 帧动漫段数里的每段
	 * @param parentposition 帧动漫的段数
	 */
	public synchronized void deleteDiyPhotoChooseInfo(int position,
			int parentposition,int islocaloronline) {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		mSQLiteDatabase.beginTransaction();
		// The finally block ends the transaction even if delete throws; setTransactionSuccessful
		// is then skipped, so the delete is rolled back.
		try {
			mSQLiteDatabase.delete("t_photoischooseinfo",
					"photoposition=? and parentposition=? and islocaloronline=?",
					new String[] { String.valueOf(position),
							String.valueOf(parentposition) ,String.valueOf(islocaloronline)});
			mSQLiteDatabase.setTransactionSuccessful();
		} finally {
			mSQLiteDatabase.endTransaction();
		}
	}

}
