/*
 * Stores named templates as rows of t_diycartoon, each pairing a cartoonname with its
 * cartoonmessage text, in the database shared through DBHelper. Callers get the single instance
 * from getInstan, then insert a template, read back one message by name or all messages, and
 * delete one name or the whole table. Every data method is synchronized on that one instance, so
 * calls made through it run one at a time.
 */
package com.norrorix.album.store.db.diy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.album.store.db.DBHelper;

import java.util.ArrayList;

/**
 * Diy升级封装数据库
 * 
 */
public class DiyCartoonDao {
	private static DiyCartoonDao mIntance = null;
	private static DBHelper mDBHelper;

	public DiyCartoonDao(Context mContext) {
		mDBHelper = DBHelper.getInstance(mContext);
	}

	/**
	 * Diy实例化
	 * 
	 */
	public static synchronized DiyCartoonDao getInstan(Context mContext) {
		if (mIntance == null)
			mIntance = new DiyCartoonDao(mContext);

		return mIntance;
	}

	/**
	 * cartoonname 模板名称 cartoonmessage 模板信息
	 * 
	 */
	public synchronized long insertDiyCartoon(String cartoonname, String cartoonmessage) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("cartoonname", cartoonname);
		initialValues.put("cartoonmessage", cartoonmessage);

		// Returns the new row id, or -1 when SQLite rejects the insert.
		long i = mDBHelper.getWritableDatabase().insert("t_diycartoon", "", initialValues);
		return i;
	}

	/**
	 * 获取表中所有的信息
	 * 
	 */
	public synchronized ArrayList<String> getDiyCartoonAll() {
		String sql = "select * from t_diycartoon";
		ArrayList<String> mList = new ArrayList<String>();
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Only the message column is collected, in the table's row order, so the names
					// are dropped; an empty table gives an empty list.
					String cartoonmessage = cursor.getString(cursor.getColumnIndex("cartoonmessage"));
					mList.add(cartoonmessage);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return mList;
	}

	/**
	 * 查询单一数据
	 * 
	 * @param cartoonname
	 */
	public synchronized String getDiyCartoonByName(String cartoonname) {
		String cartoonmessage = "";
		String sql = "select cartoonmessage from t_diycartoon where cartoonname =?";
		// String.valueOf turns a null name into the text "null". With duplicate names the first
		// row wins, and no match leaves the empty string.
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(cartoonname) });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				cartoonmessage = cursor.getString(cursor.getColumnIndex("cartoonmessage"));
			}
			cursor.close();
		}
		return cartoonmessage;
	}

	/**
	 * 删除表中所有信息
	 * 
	 */
	public synchronized void deleteDiyCartoonAll() {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
		mSQLiteDatabase.beginTransaction();
		// The empty where clause adds no filter, so every row is removed inside the transaction,
		// which commits once marked successful.
		mSQLiteDatabase.delete("t_diycartoon", "", null);
		mSQLiteDatabase.setTransactionSuccessful();
		mSQLiteDatabase.endTransaction();
	}

	/**
	 * 删除单一信息
	 * 
	 */
	public synchronized void deleteDiyCartoonSingle(String cartoonname) {
		SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
		mSQLiteDatabase.beginTransaction();
		mSQLiteDatabase.delete("t_diycartoon", "cartoonname = ?", new String[] { String.valueOf(cartoonname) });
		mSQLiteDatabase.setTransactionSuccessful();
		mSQLiteDatabase.endTransaction();
	}
}
