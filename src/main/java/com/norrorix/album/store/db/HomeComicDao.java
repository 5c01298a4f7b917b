/*
 * Caches works shown in lists in the t_home table of the DBHelper database, one row per saved copy
 * of a work. Rows are grouped by comictype and markid, so the same chapterid can sit in several
 * lists at once, and updates keyed by chapterid or uid change every copy. Inserts do not check for
 * duplicates; readers take all matches in insertion order or, for a single work, the last one.
 * Every public instance method is synchronized, so calls through the instance from getInstan run
 * one at a time.
 */
package com.norrorix.album.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.diy.MusicInfo;

import java.util.ArrayList;

/**
 * 首页等列表中作品的本地缓存, 表t_home。comictype为列表类型, markid为页面标识(0为临时数据)。
 * t_home没有ismvortime/islineorpoint列, 这两个参数不参与查询。
 */
public class HomeComicDao {

	private static HomeComicDao mIntance;
	private DBHelper mDBHelper;

	public HomeComicDao(Context mContext) {
		mDBHelper = DBHelper.getInstance(mContext);
	}

	public static synchronized HomeComicDao getInstan(Context mContext) {
		if (mIntance == null) {
			mIntance = new HomeComicDao(mContext);
		}
		return mIntance;
	}

	/**
	 * Writes each cached field as its own column. readComic reads the same names back, so a field
	 * added to Comic must go into both methods and exist as a t_home column. _id is left to the
	 * database and gives the order used by query.
	 */
	public synchronized void insertComicInfo(Comic comic) {
		ContentValues cv = new ContentValues();
		cv.put("comictype", comic.comictype);
		cv.put("markid", comic.markid);
		cv.put("uid", comic.uid);
		cv.put("title", comic.title);
		cv.put("sharecontent", comic.sharecontent);
		cv.put("fullcoverimg", comic.fullcoverimg);
		cv.put("smallfullcoverimg", comic.smallfullcoverimg);
		cv.put("templateid", comic.templateid);
		cv.put("indexno", comic.indexno);
		cv.put("chapterid", comic.chapterid);
		cv.put("shareurl", comic.shareurl);
		cv.put("coverimgwidth", comic.coverimgwidth);
		cv.put("coverimgheight", comic.coverimgheight);
		cv.put("addtime", comic.addtime);
		cv.put("taglabel", comic.taglabel);
		cv.put("songname", comic.songname);
		cv.put("ycname", comic.ycname);
		cv.put("fcname", comic.fcname);
		cv.put("songfilename", comic.songfilename);
		cv.put("lrceditstatus", comic.lrceditstatus);
		cv.put("supportcount", comic.supportcount);
		cv.put("commentcount", comic.commentcount);
		cv.put("cpublic", comic.cpublic);
		cv.put("fansstatus", comic.fansstatus);
		cv.put("concernstatus", comic.concernstatus);
		cv.put("supportstatus", comic.supportstatus);
		cv.put("hvflag", comic.hvflag);
		cv.put("version", comic.version);
		cv.put("recorderpath", comic.recorderpath);
		cv.put("downloadurl", comic.downloadurl);
		cv.put("imagesroot", comic.imagesroot);
		cv.put("username", comic.username);
		cv.put("laddress", comic.laddress);
		cv.put("avatarimgurl", comic.avatarimgurl);
		cv.put("male", comic.male);
		cv.put("timelinecount", comic.timelinecount);
		cv.put("fullheadimg", comic.fullheadimg);
		mDBHelper.getWritableDatabase().insert("t_home", null, cv);
	}

	/**
	 * Reads the row at the cursor's current position by column name; the caller moves the cursor.
	 */
	private Comic readComic(Cursor c) {
		Comic comic = new Comic();
		comic.comictype = c.getInt(c.getColumnIndex("comictype"));
		comic.markid = c.getInt(c.getColumnIndex("markid"));
		comic.uid = c.getInt(c.getColumnIndex("uid"));
		comic.title = c.getString(c.getColumnIndex("title"));
		comic.sharecontent = c.getString(c.getColumnIndex("sharecontent"));
		comic.fullcoverimg = c.getString(c.getColumnIndex("fullcoverimg"));
		comic.smallfullcoverimg = c.getString(c.getColumnIndex("smallfullcoverimg"));
		comic.templateid = c.getInt(c.getColumnIndex("templateid"));
		comic.indexno = c.getInt(c.getColumnIndex("indexno"));
		comic.chapterid = c.getInt(c.getColumnIndex("chapterid"));
		comic.shareurl = c.getString(c.getColumnIndex("shareurl"));
		comic.coverimgwidth = c.getInt(c.getColumnIndex("coverimgwidth"));
		comic.coverimgheight = c.getInt(c.getColumnIndex("coverimgheight"));
		comic.addtime = c.getString(c.getColumnIndex("addtime"));
		comic.taglabel = c.getString(c.getColumnIndex("taglabel"));
		comic.songname = c.getString(c.getColumnIndex("songname"));
		comic.ycname = c.getString(c.getColumnIndex("ycname"));
		comic.fcname = c.getString(c.getColumnIndex("fcname"));
		comic.songfilename = c.getString(c.getColumnIndex("songfilename"));
		comic.lrceditstatus = c.getInt(c.getColumnIndex("lrceditstatus"));
		comic.supportcount = c.getInt(c.getColumnIndex("supportcount"));
		comic.commentcount = c.getInt(c.getColumnIndex("commentcount"));
		comic.cpublic = c.getInt(c.getColumnIndex("cpublic"));
		comic.fansstatus = c.getInt(c.getColumnIndex("fansstatus"));
		comic.concernstatus = c.getInt(c.getColumnIndex("concernstatus"));
		comic.supportstatus = c.getInt(c.getColumnIndex("supportstatus"));
		comic.hvflag = c.getInt(c.getColumnIndex("hvflag"));
		comic.version = c.getInt(c.getColumnIndex("version"));
		comic.recorderpath = c.getString(c.getColumnIndex("recorderpath"));
		comic.downloadurl = c.getString(c.getColumnIndex("downloadurl"));
		comic.imagesroot = c.getString(c.getColumnIndex("imagesroot"));
		comic.username = c.getString(c.getColumnIndex("username"));
		comic.laddress = c.getString(c.getColumnIndex("laddress"));
		comic.avatarimgurl = c.getString(c.getColumnIndex("avatarimgurl"));
		comic.male = c.getInt(c.getColumnIndex("male"));
		comic.timelinecount = c.getInt(c.getColumnIndex("timelinecount"));
		comic.fullheadimg = c.getString(c.getColumnIndex("fullheadimg"));
		return comic;
	}

	/**
	 * A null column list returns every column, and ordering by _id asc gives rows in insertion
	 * order; no match gives an empty list, not null.
	 */
	private ArrayList<Comic> query(String selection, String[] args) {
		ArrayList<Comic> list = new ArrayList<Comic>();
		Cursor c = mDBHelper.getReadableDatabase().query("t_home", null, selection, args, null, null, "_id asc");
		if (c != null) {
			while (c.moveToNext()) {
				list.add(readComic(c));
			}
			c.close();
		}
		return list;
	}

	/** 某页面某类型的全部作品, 按保存顺序 **/
	public synchronized ArrayList<Comic> getComicInfos(int type, int markid, int ismvortime, int islineorpoint, Context context) {
		return getComicInfos(context, type, markid);
	}

	public synchronized ArrayList<Comic> getComicInfos(Context context, int type, int markid) {
		return query("comictype=? and markid=?", new String[] { String.valueOf(type), String.valueOf(markid) });
	}

	/** 按作品id取一条(最后保存的), 没有时为空的Comic **/
	public synchronized Comic getSimpleComicInfoByChapterId(Context context, int chapterid) {
		ArrayList<Comic> list = query("chapterid=?", new String[] { String.valueOf(chapterid) });
		// The list is in _id order, so the last element is the newest copy, e.g. copies saved as
		// _id 3 and 7 return the one with _id 7.
		return list.size() == 0 ? new Comic() : list.get(list.size() - 1);
	}

	public synchronized Comic getSimpleComicInfo(int chapterid, int ismvortime, int islineorpoint, Context context) {
		return getSimpleComicInfoByChapterId(context, chapterid);
	}

	public synchronized boolean isExistChapter(int type, int chapterid, int markid, int ismvortime, int islineorpoint) {
		// Loads full rows only to count them; all three keys must match, so the same chapter saved
		// under another list or page does not count.
		return query("comictype=? and chapterid=? and markid=?", new String[] { String.valueOf(type),
				String.valueOf(chapterid), String.valueOf(markid) }).size() > 0;
	}

	/**
	 * Removes only the copies in that list and page; other copies of the chapter remain.
	 */
	public synchronized void deleteSimpleComicInfo(int type, int chapterid, int markid, int ismvortime, int islineorpoint) {
		mDBHelper.getWritableDatabase().delete("t_home", "comictype=? and chapterid=? and markid=?",
				new String[] { String.valueOf(type), String.valueOf(chapterid), String.valueOf(markid) });
	}

	/** 删除该作品的全部缓存 **/
	public synchronized void deleteSimpleComicInfo(int chapterid) {
		mDBHelper.getWritableDatabase().delete("t_home", "chapterid=?", new String[] { String.valueOf(chapterid) });
	}

	public synchronized void deleteByMarkId(int markid) {
		mDBHelper.getWritableDatabase().delete("t_home", "markid=?", new String[] { String.valueOf(markid) });
	}

	public synchronized void deleteByMarkIdAndComicType(int markid, int type) {
		mDBHelper.getWritableDatabase().delete("t_home", "markid=? and comictype=?",
				new String[] { String.valueOf(markid), String.valueOf(type) });
	}

	/**
	 * Same delete with the arguments in the other order; both are plain ints, so mind the order
	 * when calling either one.
	 */
	public synchronized void deleteByComicTypeAndMarkId(int type, int markid) {
		deleteByMarkIdAndComicType(markid, type);
	}

	/** 删除临时数据(markid为0) **/
	public synchronized void deleteComicsByMarkid() {
		deleteByMarkId(0);
	}

	/**
	 * The selection must hold exactly one ? placeholder, which is bound to id as a string; every
	 * matching row in every list is changed.
	 */
	private void update(ContentValues cv, String selection, int id) {
		mDBHelper.getWritableDatabase().update("t_home", cv, selection, new String[] { String.valueOf(id) });
	}

	/** 对作者的关注状态 **/
	public synchronized void updateConcernStatus(int uid, int concernstatus) {
		ContentValues cv = new ContentValues();
		cv.put("concernstatus", concernstatus);
		// Keyed by uid, so every cached work by that author in every list gets the new status.
		update(cv, "uid=?", uid);
	}

	public synchronized void updateFanStatus(int uid, int fansstatus) {
		ContentValues cv = new ContentValues();
		cv.put("fansstatus", fansstatus);
		update(cv, "uid=?", uid);
	}

	/**
	 * Sets the support status and count together on every cached copy of the chapter; the count is
	 * stored as passed, not incremented here.
	 */
	public synchronized void updatePraStatus(int chapterid, int supportstatus, int supportcount) {
		ContentValues cv = new ContentValues();
		cv.put("supportstatus", supportstatus);
		cv.put("supportcount", supportcount);
		update(cv, "chapterid=?", chapterid);
	}

	public synchronized void updatePraStatus(int chapterid, int ismvortime, int islineorpoint, int supportstatus, int supportcount) {
		updatePraStatus(chapterid, supportstatus, supportcount);
	}

	/**
	 * Stores the given count as is on all copies of the chapter.
	 */
	public synchronized void updateCommentCount(int chapterid, int commentcount) {
		ContentValues cv = new ContentValues();
		cv.put("commentcount", commentcount);
		update(cv, "chapterid=?", chapterid);
	}

	/** 修改标题, 心得, 公开范围 **/
	public synchronized void updateComicInfo(Comic comic) {
		// Only title, sharecontent and cpublic change; counts, music fields and other columns keep
		// their values.
		ContentValues cv = new ContentValues();
		cv.put("title", comic.title);
		cv.put("sharecontent", comic.sharecontent);
		cv.put("cpublic", comic.cpublic);
		update(cv, "chapterid=?", comic.chapterid);
	}

	public synchronized void updateComicInfo(Comic comic, int ismvortime, int islineorpoint) {
		updateComicInfo(comic);
	}

	/**
	 * Copies the four music fields onto every cached row of the chapter; other columns stay
	 * unchanged.
	 */
	public synchronized void updateComicMusicInfo(MusicInfo musicInfo, int chapterid) {
		ContentValues cv = new ContentValues();
		cv.put("songname", musicInfo.songname);
		cv.put("ycname", musicInfo.ycname);
		cv.put("fcname", musicInfo.fcname);
		cv.put("songfilename", musicInfo.songfilename);
		update(cv, "chapterid=?", chapterid);
	}
}
