/*
 * Stores DIY cartoon entries as name/message string pairs in t_diycartoon, where the message is a
 * parameter string already formatted by the caller. Callers save with insertDiyCartoon, read all
 * messages or one by name, and remove one entry or all of them. Every method is synchronized on
 * the instance from getInstan and uses the shared DBHelper without closing the database.
 */
package com.norrorix.album.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DiyCartoonDao {
	/* 单例模式 */
	private static DiyCartoonDao instan;

	/* db对象 */
	private static DBHelper dbHelper;

	public DiyCartoonDao(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	public static synchronized DiyCartoonDao getInstan(Context context) {
		if (instan == null) {
			instan = new DiyCartoonDao(context);
		}
		return instan;
	}

	/**
	 * 保存选择过后的数据：存成带参数格式
	 * 
	 * @param cartoonname
	 * @param cartoonmessage
	 * @return
	 */
	public synchronized long insertDiyCartoon(String cartoonname, String cartoonmessage) {
		// No check for an existing name is made, so repeated saves add rows. Returns the new row
		// id, or -1 on failure.
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();

		ContentValues initialValues = new ContentValues();
		initialValues.put("cartoonname", cartoonname);
		initialValues.put("cartoonmessage", cartoonmessage);
		long rowId = mSQLiteDatabase.insert("t_diycartoon", "", initialValues);
		return rowId;
	}

	/**
	 * 获得所有DIY的数据
	 * 
	 * @return
	 */
	public synchronized ArrayList<String> getDiyCartoonAll() {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
		String sql = "select * from " + "t_diycartoon";

		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		// Only the message column is collected, in cursor order, and names are dropped. An empty
		// table gives an empty list because isAfterLast is true at once.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String diyCartoonInfo = cursor.getString(cursor
							.getColumnIndex("cartoonmessage"));
			list.add(diyCartoonInfo);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * 获得某一条数据
	 * 
	 * @param cartoonname
	 * @return
	 */
	public synchronized String getDiyCartoonByName(String cartoonname) {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
		String sql = "select " + "cartoonmessage" + " from " + "t_diycartoon"
				+ " where " + "cartoonname" + " =?";
		// String.valueOf turns a null name into the text "null". When no row matches, the empty
		// string is returned; with duplicate names, the first row in cursor order is used.
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(cartoonname) });
		String diyCartoonInfo = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			diyCartoonInfo = cursor.getString(cursor.getColumnIndex("cartoonmessage"));
		}
		cursor.close();
		return diyCartoonInfo;
	}

	/**
	 * 清空DIY卡通信息
	 */
	public synchronized void deleteDiyCartoonAll() {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		mSQLiteDatabase.beginTransaction();
		mSQLiteDatabase.delete("t_diycartoon", "", null);
		mSQLiteDatabase.setTransactionSuccessful();
		mSQLiteDatabase.endTransaction();
	}
	
	/**
	 * 删除某条diy
	 * @param cartoonname
	 */
	public synchronized void deleteDiyCartoonSingle(String cartoonname){
		 SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		 mSQLiteDatabase.beginTransaction();
		 // Removes every row carrying this name, inside its own transaction.
		 mSQLiteDatabase.delete("t_diycartoon", "cartoonname" + " = ?", new String[] { String.valueOf(cartoonname) });
		 mSQLiteDatabase.setTransactionSuccessful();
		 mSQLiteDatabase.endTransaction();
	}
}
