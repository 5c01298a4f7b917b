/*
 * Handles notification rows, which share t_info with chat rows and are told apart by any type
 * other than 4. Rows are addressed by the id column rather than _id. The three ExistBy methods
 * search on content fields and pass the id they find to deleteNotificationById, while the update
 * methods change isnew or status for an id. getNotificationList reads the rows for the uid stored
 * under loginuid, newest first. All instance methods are synchronized on the instance that
 * getInstan shares.
 */
package com.norrorix.album.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.album.store.bean.NotificationInfo;
import com.norrorix.album.store.utils.DiyData;

import java.util.ArrayList;

public class NotificationDao {

	private static NotificationDao mIntance;
	private static DBHelper mDBHelper;

	public NotificationDao(Context mContext) {
		mDBHelper = DBHelper.getInstance(mContext);
	}

	public static synchronized NotificationDao getInstan(Context mContext) {
		if (mIntance == null) {
			mIntance = new NotificationDao(mContext);
		}
		return mIntance;
	}

	/**
	 * This matches the id column, not the autoincrement _id, so every row carrying this id is
	 * removed.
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
	 * Looks for rows of this type with the same smscontent and url. If any are found, it deletes
	 * by the id of the last one the cursor yields. Nothing is returned to say whether a row was
	 * removed.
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
				// deleteNotificationById is also synchronized. The call succeeds because Java
				// monitors are reentrant and this thread already holds the lock.
				deleteNotificationById(id);
			}
			c.close();
		}
	}

	/**
	 * Uses the same lookup-then-delete steps as ExistByTypeWeb, keyed on type, uid, fuid, cpid and
	 * cptitle.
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
	 * Uses the same lookup-then-delete steps, keyed on type, uid, fuid and action.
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


	/**
	 * 登录用户的全部通知(t_info中type不是4的行), 新的在前。发送者为fuid, 接收者(本地用户)为uid
	 */
	public synchronized ArrayList<NotificationInfo> getNotificationList(Context mContext) {
		ArrayList<NotificationInfo> list = new ArrayList<NotificationInfo>();
		// The uid to match is read from DiyData under loginuid, with 0 passed as the fallback.
		// Every row whose type is not 4 is taken, which leaves the chat rows to MsgDao.
		Cursor c = mDBHelper.getReadableDatabase().rawQuery("select * from t_info where uid=? and type<>? order by _id desc",
				new String[] { String.valueOf(DiyData.getIntance().getIntegerData(mContext, "loginuid", 0)), String.valueOf(4) });
		if (c != null) {
			while (c.moveToNext()) {
				NotificationInfo info = new NotificationInfo();
				info.id = c.getInt(c.getColumnIndex("id"));
				// The sides are swapped here. The row's fuid side becomes the info's uid, username
				// and avatarimgurl, and the row's uid side fills touid, tousername and
				// toavatarimgurl. The two full avatar fields keep their column names.
				info.uid = c.getInt(c.getColumnIndex("fuid"));
				info.username = c.getString(c.getColumnIndex("fusername"));
				info.avatarimgurl = c.getString(c.getColumnIndex("favatarimgurl"));
				info.fullfavatarimgurl = c.getString(c.getColumnIndex("fullfavatarimgurl"));
				info.touid = c.getInt(c.getColumnIndex("uid"));
				info.tousername = c.getString(c.getColumnIndex("username"));
				info.toavatarimgurl = c.getString(c.getColumnIndex("avatarimgurl"));
				info.fullavatarimgurl = c.getString(c.getColumnIndex("fullavatarimgurl"));
				info.addtime = c.getString(c.getColumnIndex("addtime"));
				info.action = c.getInt(c.getColumnIndex("action"));
				info.isnew = c.getInt(c.getColumnIndex("isnew"));
				info.status = c.getInt(c.getColumnIndex("status"));
				info.type = c.getInt(c.getColumnIndex("type"));
				info.groupid = c.getInt(c.getColumnIndex("groupid"));
				info.groupname = c.getString(c.getColumnIndex("groupname"));
				info.url = c.getString(c.getColumnIndex("url"));
				info.md5 = c.getString(c.getColumnIndex("md5"));
				info.cptitle = c.getString(c.getColumnIndex("cptitle"));
				info.cpid = c.getInt(c.getColumnIndex("cpid"));
				info.content = c.getString(c.getColumnIndex("smscontent"));
				list.add(info);
			}
			c.close();
		}
		return list;
	}
}
