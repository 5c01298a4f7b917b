/*
 * Keeps the photos chosen for a DIY project in t_photoischooseinfo and the chosen chapter ids in
 * t_choosepic. A photo is identified by the triple photoposition, parentposition and
 * islocaloronline. insertDiyPhotoChooseInfo adds a photo, while hasDiyPhotoChooseInfo and
 * deleteDiyPhotoChooseInfo look up or remove it by that triple. The getters rebuild PhotoInfo
 * objects or single columns from the rows. Every method is synchronized on the one instance from
 * getInstan and takes its database from the shared DBHelper without closing it.
 */
package com.norrorix.album.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.album.store.bean.PhotoInfo;

import java.util.ArrayList;

/**
 * t_photoischooseinfo / t_choosepic
 * 
 */
public class ComicDao {
	/* 单例模式 */
	private static ComicDao instan;

	/* db对象 */
	private static DBHelper dbHelper;

	/**
	 * Each construction replaces the static DBHelper used by all instances; getInstan builds the
	 * object only once.
	 */
	public ComicDao(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	public static synchronized ComicDao getInstan(Context context) {
		if (instan == null) {
			instan = new ComicDao(context);
		}
		return instan;
	}

	/**
	 * 保存diy选择图片的信息
	 * 
	 * @param photoposition
	 * @param parentposition
	 * @param photopath
	 * @param md5fileName
	 * @param islocaloronline
	 * @return
	 */
	public synchronized long insertDiyPhotoChooseInfo(int photoposition, int parentposition,
			String photopath, String md5fileName, int islocaloronline) {
		// New rows start with angle "0" and iscover 0. secondpath is the fixed image folder plus
		// md5fileName, so the name must match the file in that folder. Returns the new row id, or
		// -1 if the insert fails.
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();

		ContentValues initialValues = new ContentValues();
		initialValues.put("photoposition", photoposition);
		initialValues.put("parentposition", parentposition);
		initialValues.put("photopath", photopath);
		initialValues.put("secondpath", "/mnt/sdcard/9man/mcomics/recorder/temp/images1/"
				+ md5fileName);
		initialValues.put("leftangle", "0");
		initialValues.put("md5filename", md5fileName);
		initialValues.put("islocaloronline", islocaloronline);
		initialValues.put("iscover", 0);
		long rowId = mSQLiteDatabase.insert("t_photoischooseinfo", "",
				initialValues);
		return rowId;
	}

	/**
	 * 获得所有制作的图片
	 * 
	 * @return
	 */
	public synchronized ArrayList<PhotoInfo> getDiyPhotoChooseInfo() {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
		String sql = "select photopath,secondpath,md5filename,leftangle,islocaloronline,iscover from "
				+ "t_photoischooseinfo";

		ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		// On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.path = cursor.getString(cursor.getColumnIndex("photopath"));
			photoInfo.secondpath = cursor.getString(cursor.getColumnIndex("secondpath"));
			photoInfo.md5filename = cursor.getString(cursor.getColumnIndex("md5filename"));
			photoInfo.leftangle = cursor.getString(cursor.getColumnIndex("leftangle"));
			photoInfo.islocaloronline = cursor.getInt(cursor.getColumnIndex("islocaloronline"));
			photoInfo.iscover = cursor.getInt(cursor.getColumnIndex("iscover"));
			list.add(photoInfo);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * 改变制作图片截屏用到的信息
	 * 
	 * @param photoposition
	 * @param leftangle
	 * @return
	 */
	public synchronized long updateDiyPhotoChooseInfo(int photoposition, int leftangle) {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();

		ContentValues initialValues = new ContentValues();
		// The angle is stored as text. The WHERE clause matches photoposition alone, so every row
		// at that position changes whatever its parentposition or source. The result is the count
		// of changed rows, not a row id.
		initialValues.put("leftangle", leftangle + "");

		long rowId = mSQLiteDatabase.update("t_photoischooseinfo",
				initialValues, "photoposition" + "=" + photoposition, null);
		return rowId;
	}

	/**
	 * 获得某个图片的角度
	 * 
	 * @param photoposition
	 * @return
	 */
	public synchronized String getDiyPhotoLeftangle(int photoposition) {
		String leftangle = "";
		try {
			SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
			String sql = "select leftangle from " + "t_photoischooseinfo"
					+ " where " + "photoposition" + "=" + photoposition + " and "
					+ "islocaloronline" + "=1";
			// If no local row (islocaloronline=1) exists at this position, getString on the empty
			// cursor throws, and the catch returns "0" as the default angle.
			Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
			try {
				cursor.moveToFirst();
				leftangle = cursor.getString(cursor.getColumnIndex("leftangle"));
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			leftangle = "0";
		}
		return leftangle;
	}

	/**
	 * 获得制作用到的封面图片路径
	 * 
	 * @return
	 */
	public synchronized String getCoverpath() {
		String str = "";
		SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
		String sql = "select secondpath from " + "t_photoischooseinfo"
				+ " where " + "iscover" + "=1";
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			// With several cover rows the last one in cursor order wins; with none, the empty
			// string is returned.
			cursor.moveToLast();
			str = cursor.getString(cursor.getColumnIndex("secondpath"));
		}
		cursor.close();
		return str;
	}

	/**
	 * 获得所有的本地选择的文件信息
	 */
	public synchronized ArrayList<PhotoInfo> getLocalPhotoInfos() {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
		String sql = "select photopath,secondpath,md5filename,leftangle,islocaloronline,iscover  from "
				+ "t_photoischooseinfo" + " where "
				+ "islocaloronline" + "=1";

		ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		// Same row-to-PhotoInfo mapping as getDiyPhotoChooseInfo, limited to rows with
		// islocaloronline=1; an empty result gives an empty list.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.path = cursor.getString(cursor.getColumnIndex("photopath"));
			photoInfo.secondpath = cursor.getString(cursor.getColumnIndex("secondpath"));
			photoInfo.md5filename = cursor.getString(cursor.getColumnIndex("md5filename"));
			photoInfo.leftangle = cursor.getString(cursor.getColumnIndex("leftangle"));
			photoInfo.islocaloronline = cursor.getInt(cursor.getColumnIndex("islocaloronline"));
			photoInfo.iscover = cursor.getInt(cursor.getColumnIndex("iscover"));
			list.add(photoInfo);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * 查询图片信息是否存在
	 */
	public synchronized boolean hasDiyPhotoChooseInfo(int photoposition, int parentposition,
			int islocaloronline) {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
		String sql = "select * from " + "t_photoischooseinfo" + " where "
				+ "photoposition" + "=" + photoposition + " and "
				+ "parentposition" + "=" + parentposition + " and "
				+ "islocaloronline" + "=" + islocaloronline;
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		boolean has = false;
		// True as soon as one row matches all three keys; duplicate rows count the same as one.
		if (cursor.getCount() > 0) {
			has = true;
		} else {
			has = false;
		}
		cursor.close();
		return has;
	}

	/**
	 * 清空制作的图片
	 */
	public synchronized void deleteAllDiyPhotoChooseInfo() {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		mSQLiteDatabase.beginTransaction();
		// An empty where clause deletes every row, and the clear runs inside its own transaction.
		mSQLiteDatabase.delete("t_photoischooseinfo", "", null);
		mSQLiteDatabase.setTransactionSuccessful();
		mSQLiteDatabase.endTransaction();
	}

	/**
	 * 删除某一张或者几章图片
	 */
	public synchronized void deleteDiyPhotoChooseInfo(int photoposition, int parentposition,
			int islocaloronline) {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		mSQLiteDatabase.beginTransaction();
		try {
			// The three ints are passed as bound string arguments, and every row matching the
			// whole triple is removed.
			mSQLiteDatabase.delete("t_photoischooseinfo",
					"photoposition" + "=? and " + "parentposition"
							+ "=? and " + "islocaloronline" + "=?", new String[] {
							String.valueOf(photoposition), String.valueOf(parentposition),
							String.valueOf(islocaloronline) });
			mSQLiteDatabase.setTransactionSuccessful();
		} finally {
			mSQLiteDatabase.endTransaction();
		}
	}

	/**
	 * 记录选择的时间轴ID
	 */
	public synchronized long insertChooseTimeLine(String chapterid) {
		SQLiteDatabase mSqLiteDatabase = dbHelper.getWritableDatabase();

		ContentValues initialValues = new ContentValues();
		// Each call appends a row without checking for an existing one, so the same chapter id can
		// be stored more than once; deleteChooseTimeLine then removes every copy.
		initialValues.put("choseids", chapterid);
		long rowId = mSqLiteDatabase.insert("t_choosepic", "", initialValues);
		return rowId;
	}

	/**
	 * 删除时间轴ID
	 */
	public synchronized void deleteChooseTimeLine(String chapterid) {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		mSQLiteDatabase.beginTransaction();
		mSQLiteDatabase.execSQL("delete from " + "t_choosepic" + " where "
				+ "choseids" + "=?", new Object[] { chapterid });
		mSQLiteDatabase.setTransactionSuccessful();
		mSQLiteDatabase.endTransaction();
	}

	public synchronized void deleteChooseTimeLineAll() {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		mSQLiteDatabase.beginTransaction();
		// Clears t_choosepic the same way deleteAllDiyPhotoChooseInfo clears the photo table.
		mSQLiteDatabase.delete("t_choosepic", "", null);
		mSQLiteDatabase.setTransactionSuccessful();
		mSQLiteDatabase.endTransaction();
	}

	/**
	 * 获得记录的时间轴ID（ids）
	 */
	public synchronized String getChooseTimeLime() {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		String sql = "select * from " + "t_choosepic";
		
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		String idsfile = "";
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Each id is put in front with a trailing comma. Rows "a" then "b" give "a," and then
			// "b,a,", so ids come out in reverse order and end with a comma. An empty table gives
			// the empty string.
			idsfile = cursor.getString(cursor.getColumnIndex("choseids")) + "," + idsfile;
			cursor.moveToNext();
		}
		cursor.close();
		return idsfile;
	}
}
