/*
 * Records label names as rows of t_savelabel. Callers can add a name, check whether one exists,
 * count the rows, get all names joined into one string, or remove one name or all of them. The
 * insert does no duplicate check of its own, and IsExistLabelName reports whether a name is
 * already present. Each method is synchronized on the single instance returned by getInstan.
 */
package com.norrorix.album.store.db.diy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.album.store.db.DBHelper;

/**
 * 保存修改标签
 * 
 */
public class SavelabelDao {
	private static SavelabelDao mIntance = null;
	private static DBHelper mDBHelper;

	public SavelabelDao(Context mContext) {
		mDBHelper = DBHelper.getInstance(mContext);
	}

	/**
	 * SaveLabel
	 * 
	 */
	public static synchronized SavelabelDao getInstan(Context mContext) {
		if (mIntance == null)
			mIntance = new SavelabelDao(mContext);

		return mIntance;
	}

	/**
	 * 添加修改标签
	 * 
	 */
	public synchronized void insertSaveLabelInfo(String savelabelname) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("savelabelname", savelabelname);
		mDBHelper.getWritableDatabase().insert("t_savelabel", "_id", initialValues);
	}

	/**
	 * 获取数量
	 * 
	 */
	public synchronized int getSaveLabelCount() {
		// Counts by loading all rows; a null cursor gives 0.
		String sql = "select * from t_savelabel";
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(sql, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;

	}

	/**
	 * 拼接标签名称
	 * 
	 */
	public synchronized String getSaveLabelNameInfos() {
		String sql = "select * from t_savelabel";
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(sql, null);
		StringBuffer sb = new StringBuffer();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String savelabelname = cursor.getString(cursor.getColumnIndex("savelabelname"));
					// Each name is followed by a semicolon, so "a" and "b" give "a;b;", and an
					// empty table gives "".
					sb.append(savelabelname + ";");
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return sb.toString();
	}

	/**
	 * 根据labelName删除
	 * 
	 */
	public synchronized void deleteSaveLabelByLabelname(String savelabelname) {
		// Removes every row with this name, so any duplicates are removed together.
		mDBHelper.getWritableDatabase().delete("t_savelabel", "savelabelname=?", new String[] { savelabelname });
	}

	/**
	 * 删除所有的label
	 * 
	 */
	public synchronized void deleteSaveLabel() {
		mDBHelper.getWritableDatabase().delete("t_savelabel", null, null);
	}

	/**
	 * 查验是否存在
	 * 
	 */
	public synchronized boolean IsExistLabelName(String labelName) {
		boolean result = false;
		String sql = "select * from t_savelabel where savelabelname=?";
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(sql, new String[] { labelName });
		if (cursor != null) {
			// True when at least one row has this exact name; a null cursor leaves false.
			result = cursor.getCount() > 0 ? true : false;
			cursor.close();
		}
		return result;
	}
}
