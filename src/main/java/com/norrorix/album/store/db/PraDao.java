/*
 * Keeps t_pra rows keyed by chapterid and writes supportstatus and supportcount into t_home.
 * insertPraInfo replaces all of a chapter's rows with one row, while insertPraByLocal and
 * insertPraInfoByOnline add a row without deleting any. getPraInfos reads a chapter's rows newest
 * first.
 */
package com.norrorix.album.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.album.store.bean.PraInfo;

import java.util.ArrayList;

public class PraDao {

	private static PraDao mIntance;
	private static DBHelper mDBHelper;

	/**
	 * The constructor is private, so getInstan is the only way to get an object.
	 */
	private PraDao(Context mContext) {
		mDBHelper = DBHelper.getInstance(mContext);
	}

	public static synchronized PraDao getInstan(Context mContext) {
		if (mIntance == null) {
			mIntance = new PraDao(mContext);
		}
		return mIntance;
	}

	// 存放赞列表
	public synchronized void insertPraInfo(PraInfo mPraInfo) {
		// Every row of the chapter is cleared first, so afterwards t_pra holds only this row for
		// that chapter.
		deletePraInfoByChapterId(mPraInfo.chapterid);
		ContentValues cv = new ContentValues();
		cv.put("chapterid", mPraInfo.chapterid);
		cv.put("uid", mPraInfo.uid);
		cv.put("avatarimgurl", mPraInfo.avatarimgurl);
		mDBHelper.getWritableDatabase().insert("t_pra", "_id", cv);
	}

	// 读取赞列表
	public synchronized ArrayList<PraInfo> getPraInfos(int chapterid) {
		ArrayList<PraInfo> temps = new ArrayList<PraInfo>();
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor c = db.rawQuery("select * from t_pra where chapterid=? order by _id desc", new String[] { String.valueOf(chapterid) });
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				for (; !c.isAfterLast(); c.moveToNext()) {
					PraInfo temp = new PraInfo();
					temp.chapterid = c.getInt(c.getColumnIndex("chapterid"));
					temp.uid = c.getInt(c.getColumnIndex("uid"));
					// username is not read, so the returned objects never carry it, even when
					// insertPraByLocal stored one.
					temp.avatarimgurl = c.getString(c.getColumnIndex("avatarimgurl"));
					temps.add(temp);
				}
			}
			c.close();
		}
		return temps;
	}

	public synchronized void deletePraInfoByChapterId(int chapterid) {
		mDBHelper.getWritableDatabase().delete("t_pra", "chapterid=?", new String[] { String.valueOf(chapterid) });
	}

	// 取消一个赞
	public synchronized void deletePraByChapterId(int chapteid, int uid) {
		mDBHelper.getWritableDatabase().delete("t_pra", "chapterid=? and uid=?", new String[] { String.valueOf(chapteid), String.valueOf(uid) });
	}


	/** 本地点赞 **/
	public synchronized void insertPraByLocal(PraInfo mPraInfo, int chapterid) {
		ContentValues cv = new ContentValues();
		cv.put("chapterid", chapterid);
		cv.put("uid", mPraInfo.uid);
		// The name is taken from the fsusername field and stored in the username column.
		cv.put("username", mPraInfo.fsusername);
		cv.put("avatarimgurl", mPraInfo.avatarimgurl);
		mDBHelper.getWritableDatabase().insert("t_pra", "_id", cv);
	}

	/** 旧接口返回的赞存入t_pra **/
	public synchronized void insertPraInfoByOnline(PraInfo mPraInfo, int type, int markid) {
		// type and markid are ignored. The chapter id comes from mPraInfo, and the row is
		// appended.
		insertPraByLocal(mPraInfo, mPraInfo.chapterid);
	}

	/** 作品的点赞状态和点赞数(t_home) **/
	public synchronized void updatePraStatus(int chapterid, int ismvortime, int islineorpoint, int supportstatus, int supportcount) {
		ContentValues cv = new ContentValues();
		cv.put("supportstatus", supportstatus);
		cv.put("supportcount", supportcount);
		// Only chapterid selects the t_home rows; ismvortime and islineorpoint are unused.
		mDBHelper.getWritableDatabase().update("t_home", cv, "chapterid=?", new String[] { String.valueOf(chapterid) });
	}

	public synchronized void deletePraByChapterId(int chapteid, int ismvortime, int islineorpoint, int uid) {
		// Delegates to the two-argument overload and drops the middle two arguments.
		deletePraByChapterId(chapteid, uid);
	}
}
