/*
 * Keeps a list of saved label names in one SQLite table, accessed through a shared instance whose
 * synchronized methods open the database via a static DBHelper. Callers can add a name, list all
 * names, test whether a name exists, delete one name or clear the table.
 */
package com.norrorix.album.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 保存标签类
 */
public class SavelabelDao {
	private static DBHelper dbHelper;
	private static SavelabelDao instan = null;

	public SavelabelDao(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	public static synchronized SavelabelDao getInstan(Context context) {
		if (instan == null) {
			instan = new SavelabelDao(context);
		}
		return instan;
	}

	/**
	 * No duplicate check is made here, so the same name can be stored twice; IsExistLabelName can
	 * be called first. Returns the row ID, or -1 on failure.
	 */
	public synchronized long insertSaveLabelInfo(String savelabelname) {
		long i = 0;
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put("savelabelname", savelabelname);
		i = mSQLiteDatabase.insert("t_savelabel", "_id",
				initialValues);
		return i;
	}
	
	/**
	 * Names come back in cursor order, duplicates included; an empty table yields an empty list,
	 * since isAfterLast is true at once.
	 */
	public synchronized ArrayList<String> getSaveLabelNameInfos() {
		SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
		String sql = "select * from t_savelabel";
		ArrayList<String> labelinfos = new ArrayList<String>();
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			labelinfos.add(cursor.getString(cursor
					.getColumnIndex("savelabelname")));
			cursor.moveToNext();
		}
		cursor.close();
		return labelinfos;
	}
	
	public synchronized void deleteSaveLabelByLabelname(String labelname)
	{
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		// The delete runs in a transaction that is marked successful before it ends, so it
		// commits.
		mSQLiteDatabase.beginTransaction();
		// Deletes only the label whose name equals labelname exactly.
		mSQLiteDatabase.execSQL("delete from t_savelabel where savelabelname = ?", new Object[] { labelname });
		mSQLiteDatabase.setTransactionSuccessful();
		mSQLiteDatabase.endTransaction();
	}
	
	public synchronized void deleteSaveLabel()
	{
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		mSQLiteDatabase.beginTransaction();
		// An empty where clause removes every saved label.
		mSQLiteDatabase.delete("t_savelabel", "", null);
		mSQLiteDatabase.setTransactionSuccessful();
		mSQLiteDatabase.endTransaction();
	}
	
	public synchronized boolean IsExistLabelName(String labelname)
	{
		boolean isexist = false;
		SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();
		String sql = "select * from t_savelabel where savelabelname = ?";
		// Returns true only if a saved label matches labelname exactly.
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { labelname });
		if (cursor.getCount() > 0) {
			isexist = true;
		}
		cursor.close();
		return isexist;
	}
}
