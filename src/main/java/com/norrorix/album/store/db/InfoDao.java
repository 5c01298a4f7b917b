/*
 * Keeps chat messages and notifications as rows of the single SQLite table t_info, reached through
 * the DBHelper singleton: insertInfo writes a MessageInfo field by field, and every query turns
 * its rows back into MessageInfo objects through readInfo. Chat history is paged newest-first,
 * using the size of the caller's list as the offset, so that list also marks how far loading has
 * got. The two copy methods work on a database and cursor handed in by the caller and close that
 * cursor when they finish.
 */
package com.norrorix.album.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.album.store.bean.MessageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 聊天消息(type 4)和通知(其他type)都存放在t_info中, uid为本地用户, fuid为对方。
 */
public class InfoDao {

	/** 聊天记录每次加载的条数 **/
	private static final int PAGE_SIZE = 15;
	/**
	 * The t_info columns that copyInsert will take from an old table; _id is not listed, so copied
	 * rows never carry over the old table's _id values.
	 */
	private static final List<String> COLUMNS = Arrays.asList("id", "uid", "fuid", "type", "groupid", "groupname",
			"username", "fusername", "addtime", "smscontent", "favatarimgurl", "avatarimgurl", "fullavatarimgurl",
			"fullfavatarimgurl", "msgtype", "issuccess", "isnew", "md5", "action", "cpid", "cptitle", "url", "status",
			"islastnew");

	/**
	 * Created lazily by getInstan; the constructor is public as well, and synchronized methods
	 * only serialize calls made on the same instance.
	 */
	private static InfoDao mIntance;
	private DBHelper mDBHelper;

	public InfoDao(Context mContext) {
		mDBHelper = DBHelper.getInstance(mContext);
	}

	/**
	 * Static synchronized, so concurrent first calls still build one instance; mContext is used
	 * only on that first call.
	 */
	public static synchronized InfoDao getInstan(Context mContext) {
		if (mIntance == null) {
			mIntance = new InfoDao(mContext);
		}
		return mIntance;
	}

	/**
	 * mContext is unused; each MessageInfo field goes to the column of the same name, and the row
	 * id that insert returns is dropped.
	 */
	public synchronized void insertInfo(Context mContext, MessageInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("id", info.id);
		cv.put("uid", info.uid);
		cv.put("fuid", info.fuid);
		cv.put("type", info.type);
		cv.put("groupid", info.groupid);
		cv.put("groupname", info.groupname);
		cv.put("username", info.username);
		cv.put("fusername", info.fusername);
		cv.put("addtime", info.addtime);
		cv.put("smscontent", info.smscontent);
		cv.put("favatarimgurl", info.favatarimgurl);
		cv.put("avatarimgurl", info.avatarimgurl);
		cv.put("fullavatarimgurl", info.fullavatarimgurl);
		cv.put("fullfavatarimgurl", info.fullfavatarimgurl);
		cv.put("msgtype", info.msgtype);
		cv.put("issuccess", info.issuccess);
		cv.put("isnew", info.isnew);
		cv.put("md5", info.md5);
		cv.put("action", info.action);
		cv.put("cpid", info.cpid);
		cv.put("cptitle", info.cptitle);
		cv.put("url", info.url);
		cv.put("status", info.status);
		cv.put("islastnew", info.islastnew);
		mDBHelper.getWritableDatabase().insert("t_info", null, cv);
	}

	/**
	 * The cursor must already sit on a row that has every t_info column, including _id, as the
	 * select * queries here give.
	 */
	private MessageInfo readInfo(Cursor c) {
		MessageInfo info = new MessageInfo();
		info._id = c.getInt(c.getColumnIndex("_id"));
		info.id = c.getInt(c.getColumnIndex("id"));
		info.uid = c.getInt(c.getColumnIndex("uid"));
		info.fuid = c.getInt(c.getColumnIndex("fuid"));
		info.type = c.getInt(c.getColumnIndex("type"));
		info.groupid = c.getInt(c.getColumnIndex("groupid"));
		info.groupname = c.getString(c.getColumnIndex("groupname"));
		info.username = c.getString(c.getColumnIndex("username"));
		info.fusername = c.getString(c.getColumnIndex("fusername"));
		info.addtime = c.getString(c.getColumnIndex("addtime"));
		info.smscontent = c.getString(c.getColumnIndex("smscontent"));
		info.favatarimgurl = c.getString(c.getColumnIndex("favatarimgurl"));
		info.avatarimgurl = c.getString(c.getColumnIndex("avatarimgurl"));
		info.fullavatarimgurl = c.getString(c.getColumnIndex("fullavatarimgurl"));
		info.fullfavatarimgurl = c.getString(c.getColumnIndex("fullfavatarimgurl"));
		info.msgtype = c.getInt(c.getColumnIndex("msgtype"));
		info.issuccess = c.getInt(c.getColumnIndex("issuccess"));
		info.isnew = c.getInt(c.getColumnIndex("isnew"));
		info.md5 = c.getString(c.getColumnIndex("md5"));
		info.action = c.getInt(c.getColumnIndex("action"));
		info.cpid = c.getInt(c.getColumnIndex("cpid"));
		info.cptitle = c.getString(c.getColumnIndex("cptitle"));
		info.url = c.getString(c.getColumnIndex("url"));
		info.status = c.getInt(c.getColumnIndex("status"));
		info.islastnew = c.getInt(c.getColumnIndex("islastnew"));
		return info;
	}

	/** 未读的消息和通知条数 **/
	public synchronized int getMSgNew() {
		int count = 0;
		// No uid or type filter, so unread chat messages and notifications of every stored user
		// are all counted; count stays 0 when the cursor is null or empty.
		Cursor c = mDBHelper.getReadableDatabase().rawQuery("select count(*) from t_info where isnew=?",
				new String[] { String.valueOf(1) });
		if (c != null) {
			if (c.moveToFirst()) {
				count = c.getInt(0);
			}
			c.close();
		}
		return count;
	}

	/**
	 * 与fuid的聊天记录: 在list前面加入已有条数之前的下一页(15条), list按时间先后排列
	 */
	public synchronized void getMsgList(Context mContext, int loginuid, int fuid, ArrayList<MessageInfo> list) {
		// Example with chat rows _id 1..40: an empty list gives offset 0, rows 40..26 come back
		// newest first, and adding each at index 0 leaves 26..40; the next call uses offset 15 and
		// gets 25..11, so the list becomes 11..40. The offset is only right while the list holds
		// nothing but rows from this query.
		Cursor c = mDBHelper.getReadableDatabase().rawQuery(
				"select * from t_info where type=? and uid=? and fuid=? order by _id desc limit ? offset ?",
				new String[] { String.valueOf(4), String.valueOf(loginuid), String.valueOf(fuid),
						String.valueOf(PAGE_SIZE), String.valueOf(list.size()) });
		if (c != null) {
			while (c.moveToNext()) {
				list.add(0, readInfo(c));
			}
			c.close();
		}
	}

	/**
	 * 消息首页: 全部通知, 每个聊天对象只取最后一条消息, 新的在前
	 */
	public synchronized ArrayList<MessageInfo> getMainMsgList(Context mContext, int loginuid) {
		ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
		String uid = String.valueOf(loginuid);
		String type = String.valueOf(4);
		// The subquery keeps the highest _id per fuid among this user's type 4 rows; the outer
		// query adds all of the user's other-type rows. Example: chats with fuid 7 at _id 3 and 9
		// plus a notification at _id 5 give rows 9, then 5.
		Cursor c = mDBHelper.getReadableDatabase().rawQuery(
				"select * from t_info where uid=? and (type<>? or _id in (select max(_id) from t_info where uid=? and type=? group by fuid)) order by _id desc",
				new String[] { uid, type, uid, type });
		if (c != null) {
			while (c.moveToNext()) {
				list.add(readInfo(c));
			}
			c.close();
		}
		return list;
	}

	/** 升级时把旧表t_msg的聊天记录复制到t_info **/
	public void copyInsertMessage(Cursor cursor, SQLiteDatabase db) {
		copyInsert(cursor, db, 4);
	}

	/** 升级时把旧表t_notification的通知复制到t_info **/
	public void copyInsertNotification(Cursor cursor, SQLiteDatabase db) {
		// With -1, copyInsert never sets type, so a copied notification only has the type its old
		// table supplied.
		copyInsert(cursor, db, -1);
	}

	/** 复制同名列; 旧表没有type列且type不为-1时写入type **/
	private void copyInsert(Cursor cursor, SQLiteDatabase db, int type) {
		// Every value is read with getString, so each copied column is handed to insert as text.
		String[] names = cursor.getColumnNames();
		while (cursor.moveToNext()) {
			ContentValues cv = new ContentValues();
			for (int i = 0; i < names.length; i++) {
				if (COLUMNS.contains(names[i])) {
					cv.put(names[i], cursor.getString(i));
				}
			}
			if (type != -1 && !cv.containsKey("type")) {
				cv.put("type", type);
			}
			// Writes to the db passed in, not to mDBHelper, so it can run while that database is
			// still being opened.
			db.insert("t_info", null, cv);
		}
		// Closes the caller's cursor after the last row; the caller must not use it again.
		cursor.close();
	}
}
