/*
 * Stores chapter comments in two tables of the shared DBHelper database. t_comment keeps comments
 * with reply targets, and t_tempcomment holds queued comments with an avatar and a comment id.
 * getTempCommentInfos merges the queued rows into a caller's list and then empties t_tempcomment,
 * so each queued row is read once. The other methods insert from CommentInfo or
 * ConcernCircleCommentInfo objects, delete by chapter, or update the comment count held in t_home.
 * Every method is synchronized on the single instance and fetches the helper's database per call.
 */
package com.norrorix.album.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.album.store.bean.CommentInfo;
import com.norrorix.album.store.bean.ConcernCircleCommentInfo;

import java.util.ArrayList;

public class CommentDao {
	/**
	 * Static, and set by the private constructor, which only getInstan runs, and only once.
	 */
	private static DBHelper mDBHelper;
	private static CommentDao mIntance = null;

	private CommentDao(Context mContext) {
		mDBHelper = DBHelper.getInstance(mContext);
	}

	/**
	 * Lazy singleton, so the first context wins.
	 */
	public static synchronized CommentDao getInstan(Context mContext) {
		if (mIntance == null) {
			mIntance = new CommentDao(mContext);
		}
		return mIntance;
	}

	/**
	 * Adds one t_comment row; the chapter's earlier comments stay.
	 */
	public synchronized void insertCommentInfo(CommentInfo mCommentInfo) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("chapterid", mCommentInfo.chapterid);
		cv.put("content", mCommentInfo.content);
		cv.put("uid", mCommentInfo.uid);
		cv.put("touid", mCommentInfo.touid);
		cv.put("addtime", mCommentInfo.addtime);
		cv.put("username", mCommentInfo.username);
		cv.put("tousername", mCommentInfo.tousername);
		db.insert("t_comment", "_id", cv);
	}

	/**
	 * Unlike insertCommentInfo, stores avatarimgurl and commentid but no touid or tousername,
	 * matching the t_tempcomment columns.
	 */
	public synchronized void insertTempCommentInfo(CommentInfo mCommentInfo) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("chapterid", mCommentInfo.chapterid);
		cv.put("content", mCommentInfo.content);
		cv.put("uid", mCommentInfo.uid);
		cv.put("addtime", mCommentInfo.addtime);
		cv.put("username", mCommentInfo.username);
		cv.put("avatarimgurl", mCommentInfo.avatarimgurl);
		cv.put("commentid", mCommentInfo.commentid);
		db.insert("t_tempcomment", "_id", cv);
	}

	/**
	 * Returns the chapter's t_comment rows newest first by addtime, or an empty list when the
	 * chapter has none.
	 */
	public synchronized ArrayList<CommentInfo> getCommentInfos(int chapterid) {
		ArrayList<CommentInfo> mList = new ArrayList<CommentInfo>();
		String sql = "select * from t_comment where chapterid=? order by addtime desc";
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor mCursor = db.rawQuery(sql,
				new String[] { String.valueOf(chapterid) });
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					CommentInfo mCommentInfo = new CommentInfo();
					mCommentInfo.chapterid = mCursor.getInt(mCursor
							.getColumnIndex("chapterid"));
					mCommentInfo.content = mCursor.getString(mCursor
							.getColumnIndex("content"));
					mCommentInfo.uid = mCursor.getInt(mCursor
							.getColumnIndex("uid"));
					mCommentInfo.touid = mCursor.getInt(mCursor
							.getColumnIndex("touid"));
					mCommentInfo.addtime = mCursor.getString(mCursor
							.getColumnIndex("addtime"));
					mCommentInfo.username = mCursor.getString(mCursor
							.getColumnIndex("username"));
					mCommentInfo.tousername = mCursor.getString(mCursor
							.getColumnIndex("tousername"));
					mList.add(mCommentInfo);
					mCursor.moveToNext();
				}
			}
			mCursor.close();
		}

		return mList;
	}

	/**
	 * Nothing is appended at the end. Each row, read in ascending addtime order, is inserted at
	 * index 0, so it lands before the caller's items and the newest row ends up first. For caller
	 * list [X] and rows t1 then t2 the result is [t2, t1, X], and the same list object is
	 * returned.
	 */
	public synchronized ArrayList<CommentInfo> getTempCommentInfos(
			int chapterid, ArrayList<CommentInfo> mList) {
		String sql = "select * from t_tempcomment where chapterid=? order by addtime asc";
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(chapterid) });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CommentInfo mCommentInfo = new CommentInfo();
				mCommentInfo.chapterid = cursor.getInt((cursor
						.getColumnIndex("chapterid")));
				mCommentInfo.content = cursor.getString((cursor
						.getColumnIndex("content")));
				mCommentInfo.uid = cursor.getInt((cursor.getColumnIndex("uid")));
				mCommentInfo.addtime = cursor.getString((cursor
						.getColumnIndex("addtime")));
				mCommentInfo.username = cursor.getString((cursor
						.getColumnIndex("username")));
				mCommentInfo.avatarimgurl = cursor.getString((cursor
						.getColumnIndex("avatarimgurl")));
				mCommentInfo.commentid = cursor.getString((cursor
						.getColumnIndex("commentid")));
				mList.add(0, mCommentInfo);
				cursor.moveToNext();
			}
		}
		cursor.close();
		// Clears every t_tempcomment row, not only this chapter's, after reading, so a second call
		// finds none.
		deleteTempComments();
		return mList;
	}

	public synchronized void deleteCommentByChapterId(int chapterid) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// Removes only this chapter's t_comment rows; t_tempcomment is cleared separately by
		// deleteTempComments.
		db.delete("t_comment", "chapterid=?",
				new String[] { String.valueOf(chapterid) });
	}

	public synchronized void deleteTempComments() {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.delete("t_tempcomment", null, null);
	}

	/** 旧接口的评论存入t_comment: 评论者fsusername, 被回复者fstousername/fctouid **/
	public synchronized void insertCommentInfoOnline(ConcernCircleCommentInfo info, int chapterid, int type, int markid) {
		ContentValues cv = new ContentValues();
		cv.put("chapterid", chapterid);
		cv.put("content", info.content);
		cv.put("uid", info.uid);
		cv.put("addtime", info.addtime);
		cv.put("username", info.fsusername);
		cv.put("tousername", info.fstousername);
		cv.put("touid", info.fctouid);
		mDBHelper.getWritableDatabase().insert("t_comment", "_id", cv);
	}

	/** 本地发表的评论 **/
	public synchronized void insertCommentInfoLocal(ConcernCircleCommentInfo info, Integer chapterid, int ismvortime, int islineorpoint) {
		// Reuses the t_comment insert, with 0 for type and markid.
		insertCommentInfoOnline(info, chapterid, 0, 0);
	}

	/** 作品的评论数(t_home) **/
	public synchronized void updateCommentCount(Integer chapterid, int ismvortime, int islineorpoint, int commentcount) {
		ContentValues cv = new ContentValues();
		cv.put("commentcount", commentcount);
		// Changes commentcount on every t_home row with this chapterid; with no such row nothing
		// changes.
		mDBHelper.getWritableDatabase().update("t_home", cv, "chapterid=?", new String[] { String.valueOf(chapterid) });
	}
}
