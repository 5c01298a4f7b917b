/*
 * Keeps a local record of uploaded works and their last saved number in t_diy, and marks every row
 * of t_photoischooseinfo as copied. The constructor creates t_diy if absent, so any DiyDao, from
 * getInstan or new, can use it at once. Every public instance method is synchronized, so calls
 * through one instance run one at a time.
 */
package com.norrorix.album.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.album.store.bean.DiyInfo;

/**
 * 已上传作品的序号(表t_diy, 不在DBHelper中, 第一次使用时创建), 以及制作图片的复制状态(t_photoischooseinfo)
 */
public class DiyDao {

	private static DiyDao mIntance;
	private DBHelper mDBHelper;

	public DiyDao(Context mContext) {
		mDBHelper = DBHelper.getInstance(mContext);
		// create table if not exists makes this repeatable on every construction without losing
		// rows.
		mDBHelper.getWritableDatabase().execSQL(
				"create table if not exists t_diy(_id integer PRIMARY KEY AUTOINCREMENT,chapterid text,uid text,indexno text)");
	}

	public static synchronized DiyDao getInstan(Context mContext) {
		if (mIntance == null) {
			mIntance = new DiyDao(mContext);
		}
		return mIntance;
	}

	/**
	 * There is no uniqueness check: saving a chapter again adds a row, and getDiyIndexno then
	 * returns the newest one.
	 */
	public synchronized void insertDiyInfo(DiyInfo diyInfo) {
		ContentValues cv = new ContentValues();
		cv.put("chapterid", diyInfo.chapterid);
		cv.put("uid", diyInfo.uid);
		cv.put("indexno", diyInfo.indexno);
		mDBHelper.getWritableDatabase().insert("t_diy", null, cv);
	}

	/** 该作品是否已有本地记录 **/
	public synchronized boolean diyIsFirstExist(String chapterid) {
		return getDiyIndexno(chapterid) != null;
	}

	/** 该作品最后保存的序号, 没有记录时为null **/
	public synchronized String getDiyIndexno(String chapterid) {
		String indexno = null;
		// Ordering by _id desc with limit 1 picks the latest insert, e.g. rows for one chapter
		// with _id 2 (indexno "1") and _id 5 (indexno "3") give "3".
		Cursor c = mDBHelper.getReadableDatabase().rawQuery(
				"select indexno from t_diy where chapterid=? order by _id desc limit 1", new String[] { chapterid });
		if (c != null) {
			if (c.moveToFirst()) {
				indexno = c.getString(0);
			}
			c.close();
		}
		return indexno;
	}

	/** 全部制作图片标记为已复制 **/
	public synchronized void updateAllDiyPhotoChooseInfo() {
		ContentValues cv = new ContentValues();
		cv.put("iscopy", String.valueOf(true));
		// A null where clause updates every row; the stored value is the string "true".
		mDBHelper.getWritableDatabase().update("t_photoischooseinfo", cv, null, null);
	}
}
