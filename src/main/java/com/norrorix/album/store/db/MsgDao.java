/*
 * Reads and writes chat rows in the SQLite table t_info, which NotificationDao also uses. Chat
 * rows are the ones with type 4, and single-message updates and deletes find their rows by the md5
 * column. Callers get the shared object from getInstan, and every method reaches the database
 * through the static helper taken from DBHelper. Reads copy cursor columns by name into
 * MessageInfo objects. Instance methods are synchronized, so calls through the shared instance run
 * one at a time.
 */
package com.norrorix.album.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.album.store.bean.MessageInfo;

import java.util.ArrayList;

public class MsgDao {

	private static MsgDao mIntance;
	/**
	 * This field is static, and the public constructor reassigns it each time it runs. Every
	 * MsgDao object therefore uses whichever helper DBHelper.getInstance returned most recently.
	 */
	private static DBHelper mDBHelper;

	public MsgDao(Context mContext) {
		mDBHelper = DBHelper.getInstance(mContext);
	}

	/**
	 * The instance is built on the first call only; later calls return it and ignore their
	 * Context. The class lock makes sure that two threads making the first call at the same time
	 * still create a single object.
	 */
	public static synchronized MsgDao getInstan(Context mContext) {
		if (mIntance == null) {
			mIntance = new MsgDao(mContext);
		}
		return mIntance;
	}

	public synchronized MessageInfo getMsgByIsSuccess(String md5) {
		MessageInfo temp = null;
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor c = db.rawQuery("select * from t_info where issuccess=? and md5=?", new String[] {
				String.valueOf(0), md5 });
		// The object is created before the cursor is checked, so this method never returns null.
		// When no row matches, the caller gets a MessageInfo whose fields are left as MessageInfo
		// sets them.
		temp = new MessageInfo();
		if (c != null) {
			if (c.getCount() > 0) {
				// When several rows match, only the last row the cursor yields is copied. The
				// query has no order by, so no column decides which row that is.
				c.moveToLast();
				temp.fusername = c
						.getString(c.getColumnIndex("fusername"));
				temp.uid = c.getInt(c.getColumnIndex("uid"));
				temp.username = c.getString(c.getColumnIndex("username"));
				temp.addtime = c.getString(c.getColumnIndex("addtime"));
				temp.smscontent = c
						.getString(c.getColumnIndex("smscontent"));
				temp.favatarimgurl = c.getString(c
						.getColumnIndex("favatarimgurl"));
				temp.avatarimgurl = c.getString(c
						.getColumnIndex("avatarimgurl"));
				temp.fullavatarimgurl = c.getString(c
						.getColumnIndex("fullavatarimgurl"));
				temp.fullfavatarimgurl = c.getString(c
						.getColumnIndex("fullfavatarimgurl"));
				temp.fuid = c.getInt(c.getColumnIndex("fuid"));
				temp.msgtype = c.getInt(c.getColumnIndex("msgtype"));
				temp.isnew = c.getInt(c.getColumnIndex("isnew"));
				temp.md5 = c.getString(c.getColumnIndex("md5"));
				temp.issuccess = c.getInt(c.getColumnIndex("issuccess"));
				temp.islastnew = c.getInt(c.getColumnIndex("islastnew"));
				// The type is set to 4 whatever the row holds, because the type column is not read
				// here. 4 is the value that getMsgList filters on and that NotificationDao
				// excludes.
				temp.type = 4;
			}
			c.close();
		}
		return temp;
	}

	public synchronized void deleteMsgByMd5(String md5) {
		mDBHelper.getWritableDatabase().delete("t_info", "md5=?",
				new String[] { md5 });
	}

	public synchronized void deleteMsgByFuid(int fuid) {
		mDBHelper.getWritableDatabase().delete("t_info", "fuid=?",
				new String[] { String.valueOf(fuid) });
	}

	public synchronized void updateIssuccess(int issuccess, String md5) {
		ContentValues cv = new ContentValues();
		cv.put("issuccess", issuccess);
		mDBHelper.getWritableDatabase().update("t_info", cv, "md5=?",
				new String[] { md5 });
	}

	public synchronized void updateMsgNew(String md5, int isnew) {
		ContentValues cv = new ContentValues();
		cv.put("isnew", isnew);
		mDBHelper.getWritableDatabase().update("t_info", cv, "md5=?",
				new String[] { md5 });
	}

	public synchronized void updateMsgNewByFuid(int isnew, int otheruserid) {
		ContentValues cv = new ContentValues();
		cv.put("isnew", isnew);
		// The type=4 condition keeps notification rows from the same fuid out of this update;
		// otheruserid is matched against fuid.
		mDBHelper.getWritableDatabase().update(
				"t_info",
				cv,
				"fuid=? and type=?",
				new String[] { String.valueOf(otheruserid),
						String.valueOf(4) });
	}

	/**
	 * There are three results: the issuccess of the last matching row, -1 when no row has this
	 * md5, and 0 only when rawQuery returns a null cursor. For example, if two rows match with
	 * issuccess 0 and then 1 in cursor order, the result is 1.
	 */
	public synchronized int getIsSuccess(String md5) {
		int issuccess = 0;
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor c = db.rawQuery("select issuccess from t_info where md5=?",
				new String[] { md5 });
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToLast();
				issuccess = c.getInt(c.getColumnIndex("issuccess"));
			} else {
				issuccess = -1;
			}
			c.close();
		}
		return issuccess;
	}

	/**
	 * Counts every row with this md5; issuccess is not part of the filter.
	 */
	public synchronized int getMd5ContainsByIsSuccessAndMd5(String md5) {
		int count = 0;
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor c = db.rawQuery("select * from t_info where md5=?",
				new String[] { md5 });
		if (c != null) {
			count = c.getCount();
			c.close();
		}
		return count;
	}

	public synchronized void updateMessageByUid(int uid, String imgPath,
			String userName) {
		ContentValues cv = new ContentValues();
		cv.put("avatarimgurl", imgPath);
		cv.put("fullavatarimgurl", imgPath);
		cv.put("username", userName);
		mDBHelper.getWritableDatabase().update("t_info", cv, "uid=?",
				new String[] { String.valueOf(uid) });
		// Next, the f-side columns are updated on rows where the same id sits in fuid. A user's
		// new name and avatar then show on both sides of the t_info rows.
		updateMessageByFuid(uid, imgPath, userName);
	}

	public synchronized void updateMessageByFuid(int fuid, String imgPath,
			String userName) {
		ContentValues cv = new ContentValues();
		cv.put("favatarimgurl", imgPath);
		cv.put("fullfavatarimgurl", imgPath);
		cv.put("fusername", userName);
		mDBHelper.getWritableDatabase().update("t_info", cv, "fuid=?",
				new String[] { String.valueOf(fuid) });
	}

	public synchronized void updateLastNew(int islastnew) {
		ContentValues cv = new ContentValues();
		cv.put("islastnew", islastnew);
		// Passing null for the where clause and its arguments updates every row in t_info, chat
		// rows and notification rows alike.
		mDBHelper.getWritableDatabase().update("t_info", cv, null, null);
	}


	/**
	 * 聊天列表: uid的每个聊天对象只取最后一条消息
	 */
	public synchronized ArrayList<MessageInfo> getMsgList(int uid) {
		ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
		// The inner query groups the uid's type 4 rows by fuid and keeps the largest _id in each
		// group, which relies on the autoincrement _id growing with each insert. The outer query
		// then loads those rows newest first. For example, rows with _id 3 (fuid 7), 5 (fuid 9)
		// and 8 (fuid 7) give 8, then 5.
		Cursor c = mDBHelper.getReadableDatabase().rawQuery(
				"select * from t_info where _id in (select max(_id) from t_info where uid=? and type=? group by fuid) order by _id desc",
				new String[] { String.valueOf(uid), String.valueOf(4) });
		if (c != null) {
			while (c.moveToNext()) {
				MessageInfo temp = new MessageInfo();
				temp._id = c.getInt(c.getColumnIndex("_id"));
				temp.uid = c.getInt(c.getColumnIndex("uid"));
				temp.fuid = c.getInt(c.getColumnIndex("fuid"));
				temp.username = c.getString(c.getColumnIndex("username"));
				temp.fusername = c.getString(c.getColumnIndex("fusername"));
				temp.addtime = c.getString(c.getColumnIndex("addtime"));
				temp.smscontent = c.getString(c.getColumnIndex("smscontent"));
				temp.avatarimgurl = c.getString(c.getColumnIndex("avatarimgurl"));
				temp.favatarimgurl = c.getString(c.getColumnIndex("favatarimgurl"));
				temp.fullavatarimgurl = c.getString(c.getColumnIndex("fullavatarimgurl"));
				temp.fullfavatarimgurl = c.getString(c.getColumnIndex("fullfavatarimgurl"));
				temp.msgtype = c.getInt(c.getColumnIndex("msgtype"));
				temp.isnew = c.getInt(c.getColumnIndex("isnew"));
				temp.md5 = c.getString(c.getColumnIndex("md5"));
				temp.issuccess = c.getInt(c.getColumnIndex("issuccess"));
				temp.islastnew = c.getInt(c.getColumnIndex("islastnew"));
				temp.type = 4;
				list.add(temp);
			}
			c.close();
		}
		return list;
	}
}
