/*
 * Keeps DIY picture entries as name/message string pairs in t_diypicture, mirroring the cartoon
 * store. insertDiyPicture adds a pair, and getDiypictureAll and getDiypictureByName read messages
 * back. The two delete methods remove one name or the whole table. All calls go through the single
 * instance from getInstan, are synchronized on it, and share the DBHelper without closing the
 * database.
 */
package com.norrorix.album.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DiyPictureDao {
	/* 单例模式 */
	private static DiyPictureDao instan;

	/* db对象 */
	private static DBHelper dbHelper;

	public DiyPictureDao(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	public static synchronized DiyPictureDao getInstan(Context context) {
		if (instan == null) {
			instan = new DiyPictureDao(context);
		}
		return instan;
	}

	/**
	 * 保存选择过后的数据：存成带参数格式
	 * 
	 * @param picname
	 * @param picmessage
	 * @return
	 */
	public synchronized long insertDiyPicture(String picname, String picmessage) {
		// Duplicate names are not rejected, so saving the same name twice leaves two rows. The
		// return is the row id, or -1 on failure.
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();

		ContentValues initialValues = new ContentValues();
		initialValues.put("picname", picname);
		initialValues.put("picmessage", picmessage);
		long rowId = mSQLiteDatabase.insert("t_diypicture", "", initialValues);
		return rowId;
	}

	/**
	 * 获得所有DIY的数据
	 * 
	 * @return
	 */
	public synchronized ArrayList<String> getDiypictureAll() {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
		String sql = "select * from " + "t_diypicture";

		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		// Collects only picmessage values in cursor order; with no rows the loop never runs and
		// the list is empty.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String diyCartoonInfo = cursor.getString(cursor
							.getColumnIndex("picmessage"));
			list.add(diyCartoonInfo);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * 获得某一条数据
	 * 
	 * @param picname
	 * @return
	 */
	public synchronized String getDiypictureByName(String picname) {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
		String sql = "select " + "picmessage" + " from "
				+ "t_diypicture" + " where " + "picname"
				+ " =?";
		// A name with no match yields the empty string; with several matches, only the first row's
		// message is returned.
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(picname) });
		String diyCartoonInfo = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			diyCartoonInfo = cursor.getString(cursor.getColumnIndex("picmessage"));
		}
		cursor.close();
		return diyCartoonInfo;
	}

	/**
	 * 清空DIY
	 */
	public synchronized void deleteDiyPictureAll() {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		mSQLiteDatabase.beginTransaction();
		// The empty where clause removes all rows, done within a transaction of its own.
		mSQLiteDatabase.delete("t_diypicture", "", null);
		mSQLiteDatabase.setTransactionSuccessful();
		mSQLiteDatabase.endTransaction();
	}

	/**
	 * 删除某条diy
	 * 
	 * @param picname
	 */
	public synchronized void deleteDiyPictureSingle(String picname) {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		mSQLiteDatabase.beginTransaction();
		// All rows with this name are deleted, so duplicates left by insertDiyPicture go together.
		mSQLiteDatabase.delete("t_diypicture", "picname"
				+ " = ?", new String[] { String.valueOf(picname) });
		mSQLiteDatabase.setTransactionSuccessful();
		mSQLiteDatabase.endTransaction();
	}
}
