/*
 * Exercises the local SQLite store and preferences under Robolectric, through the DAO singletons
 * from getInstan and the DBHelper instance. Chats are paged into a list the caller owns, and an
 * upgrade from version 126 to 127 folds an older t_msg table into the message store. Comments come
 * back newest first, and ClearSharedPreferences.clean() empties the DIY draft's preferences,
 * photos and temp files. The tests share one database within a JVM, so each keys its rows by a uid
 * of its own.
 */
package com.norrorix.album.store.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.CommentInfo;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.cache.ClearSharedPreferences;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.fileutil.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** J19: the local database and preferences: chats stored and paged, an upgrade that keeps them, a reset draft. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The last six digits of nanoTime are shifted up by 10000, so a nanoTime ending in 123456
	 * gives 133456 and one test's rows rarely meet another's.
	 */
	private final int uid = (int) (System.nanoTime() % 1000000) + 10000;

	@Test
	public void chatsAreStoredAndPagedOldestFirst() {
		// With seventeen chats, the first read fills a page of 15, m3 to m17, oldest first. The
		// second read on the same list puts the remaining m1 and m2 ahead of them.
		for (int i = 1; i <= 17; i++) {
			InfoDao.getInstan(context).insertInfo(context, chat(uid, 7, "m" + i));
		}
		ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
		InfoDao.getInstan(context).getMsgList(context, uid, 7, list);
		assertEquals(15, list.size());
		assertEquals("m3", list.get(0).smscontent);
		assertEquals("m17", list.get(14).smscontent);
		InfoDao.getInstan(context).getMsgList(context, uid, 7, list);
		assertEquals(17, list.size());
		assertEquals("m1", list.get(0).smscontent);
		// The main list's entry for this user carries the latest chat, m17.
		assertEquals("m17", InfoDao.getInstan(context).getMainMsgList(context, uid).get(0).smscontent);
	}

	@Test
	public void upgradeKeepsMessagesAndTakesInTheOldChatTable() {
		InfoDao.getInstan(context).insertInfo(context, chat(uid, 8, "kept"));
		Comic comic = new Comic();
		comic.chapterid = uid;
		HomeComicDao.getInstan(context).insertComicInfo(comic);
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		// A table in the older chat layout, holding one row, is built on the live database before
		// onUpgrade runs on it.
		db.execSQL("create table t_msg(_id integer PRIMARY KEY AUTOINCREMENT,uid integer,fuid integer,smscontent text,addtime text)");
		db.execSQL("insert into t_msg(uid,fuid,smscontent,addtime) values(?,?,?,?)",
				new Object[] {uid, 8, "old", "2020-01-01 10:00:00"});
		// After the upgrade, the kept message precedes the imported one and t_msg is gone from
		// sqlite_master. The comic lookup returns an object whose chapterid is 0 rather than the
		// inserted one.
		DBHelper.getInstance(context).onUpgrade(db, 126, 127);

		ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
		InfoDao.getInstan(context).getMsgList(context, uid, 8, list);
		assertEquals(2, list.size());
		assertEquals("kept", list.get(0).smscontent);
		assertEquals("old", list.get(1).smscontent);
		Cursor old = db.rawQuery("select name from sqlite_master where name='t_msg'", null);
		assertEquals(0, old.getCount());
		old.close();
		assertEquals(0, HomeComicDao.getInstan(context).getSimpleComicInfoByChapterId(context, uid).chapterid);
	}

	@Test
	public void chapterKeepsEveryStoredComment() {
		// c2 gets the later addtime, so it leads the list, since comments come back newest first.
		for (int i = 1; i <= 2; i++) {
			CommentInfo comment = new CommentInfo();
			comment.chapterid = uid;
			comment.content = "c" + i;
			comment.addtime = "2020-01-0" + i + " 10:00:00";
			CommentDao.getInstan(context).insertCommentInfo(comment);
		}
		ArrayList<CommentInfo> list = CommentDao.getInstan(context).getCommentInfos(uid);
		assertEquals(2, list.size());
		assertEquals("c2", list.get(0).content);
	}

	@Test
	public void cleanResetsTheDiyDraft() {
		// Points the base directory at the app's files dir, so the temp image written below lands
		// under getTEMP_FILE, where clean() removes it.
		ConstansInfo.setmAllPath_Dir(context, context.getFilesDir().getPath());
		DiyData.getIntance().insertStringData(context, "diy_title", "draft");
		DiyData.getIntance().insertIntegerData(context, "templateid", 5);
		PhotoInfo photo = new PhotoInfo();
		photo.mPhotoPath = "/photos/a.jpg";
		photo.mSceneName = "s1";
		PhotoDao.getInstan(context).insertPhoto(photo);
		File temp = new File(ConstansInfo.getTEMP_FILE(context) + "images1/a.png");
		temp.getParentFile().mkdirs();
		FileHelper.getIntance().write("x", temp);

		new ClearSharedPreferences(context).clean();

		// The default unset is not returned, so clean() leaves diy_title as an empty string rather
		// than removing it. It also sets templateid to -1.
		assertEquals("", DiyData.getIntance().getStringData(context, "diy_title", "unset"));
		assertEquals(-1, DiyData.getIntance().getIntegerData(context, "templateid", 0));
		assertEquals(0, PhotoDao.getInstan(context).getPhotoCount());
		assertFalse(temp.exists());
	}

	private MessageInfo chat(int uid, int fuid, String text) {
		MessageInfo info = new MessageInfo();
		info.type = 4;
		info.uid = uid;
		info.fuid = fuid;
		info.smscontent = text;
		return info;
	}
}
