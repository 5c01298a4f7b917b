package com.norrorix.album.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Notification rows in the same t_info table MsgDao uses. "id" here is a stored column, separate
 * from the autoincrement _id.
 */
public class NotificationDao {

	private static NotificationDao mIntance;
	private static DBHelper mDBHelper;

	public NotificationDao(Context mContext) {
		mDBHelper = DBHelper.getInstance(mContext);
	}

	public static NotificationDao getInstan(Context mContext) {
		if (mIntance == null) {
			mIntance = new NotificationDao(mContext);
		}
		return mIntance;
	}

	/**
	 * Removes every row carrying this id, not just one.
	 */
	public synchronized void deleteNotificationById(int id) {
		mDBHelper.getWritableDatabase().delete("t_info", "id=?",
				new String[] { String.valueOf(id) });
	}

	public synchronized void updateNewNotification(int id, int isnew) {
		ContentValues cv = new ContentValues();
		cv.put("isnew", isnew);
		mDBHelper.getWritableDatabase().update("t_info", cv, "id=?",
				new String[] { String.valueOf(id) });
	}

	public synchronized void updateStatus(int id, int status) {
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		mDBHelper.getWritableDatabase().update("t_info", cv, "id=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Returns nothing. If rows match type, text and url, the rows sharing the last match's id are
	 * deleted. Matches with a different id stay.
	 */
	public synchronized void ExistByTypeWeb(int type, String smscontent,
			String url) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor c = db
				.rawQuery(
						"select * from t_info where type=? and smscontent=? and url=?",
						new String[] { String.valueOf(type), smscontent, url });
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToLast();
				int id = c.getInt(c.getColumnIndex("id"));
				deleteNotificationById(id);
			}
			c.close();
		}
	}

	/**
	 * Same lookup-and-delete pattern, keyed on type, both user ids, cpid and cptitle.
	 */
	public synchronized void ExistByTypeCommentAndPra(int type, int uid,
			int fuid, int cpid, String cptitle) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor c = db
				.rawQuery(
						"select * from t_info where type=? and uid=? and fuid=? and cpid=? and cptitle=?",
						new String[] { String.valueOf(type), String.valueOf(uid),
								String.valueOf(fuid), String.valueOf(cpid),
								cptitle });
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToLast();
				int id = c.getInt(c.getColumnIndex("id"));
				deleteNotificationById(id);
			}
			c.close();
		}
	}

	/**
	 * Same lookup-and-delete pattern, keyed on type, both user ids and action.
	 */
	public synchronized void ExistByTypeConcernAndFriend(int type, int uid,
			int fuid, int action) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor c = db
				.rawQuery(
						"select * from t_info where type=? and uid=? and fuid=? and action=?",
						new String[] { String.valueOf(type), String.valueOf(uid),
								String.valueOf(fuid), String.valueOf(action) });
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToLast();
				int id = c.getInt(c.getColumnIndex("id"));
				deleteNotificationById(id);
			}
			c.close();
		}
	}

}
