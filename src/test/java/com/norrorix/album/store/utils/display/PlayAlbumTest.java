/*
 * Plays albums through CheckLocalVersionThread, which copies the engine files and starts
 * DisplayActivity or PortraitActivity. It also drives those players. Each test starts the backend
 * and sets the base directory under the files directory. play() returns the intent the thread
 * starts, and comic() builds a minimal album. Other tests like an album from the player, write and
 * upload a lyric offset, fetch the lyrics back, play with the server stopped, and check the toast
 * shown when no lyrics are stored.
 */
package com.norrorix.album.store.utils.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.display.DisplayActivity;
import com.norrorix.album.store.display.PortraitActivity;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.commom.UserRegisterThread;
import com.norrorix.album.store.utils.customfilter.GetLrcResultFilter;
import com.norrorix.album.store.utils.customfilter.UserRegisterCustomFilter;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.thread.CheckAndDownLrcThread;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * J12 plays an album in the engine player; J13 likes it and times its lyrics from inside the player; J15 fetches
 * the timed lyrics back.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayAlbumTest {

	private Context context;

	@Before
	public void setUp() {
		BackendServer.start();
		context = RuntimeEnvironment.getApplication();
		// The base directory is set before any ConstansInfo path is read in these tests.
		ConstansInfo.setmAllPath_Dir(context, context.getFilesDir().getPath());
	}

	@Test
	public void playCopiesEngineFilesAndOpensPlayer() throws Exception {
		Intent shown = play(comic(2003, 0), 1);
		assertEquals(DisplayActivity.class.getName(), shown.getComponent().getClassName());
		// A non-empty main3.o in the comic folder shows that the engine files were copied.
		assertTrue(new File(ConstansInfo.getCOMIC_FILE(context) + "main3.o").length() > 0);
		Robolectric.buildActivity(DisplayActivity.class, shown).setup();
		// The player leaves chapterid and scenepath in the engine's local storage, read back here
		// from jsb.sqlite.
		Cocos2dxLocalStorage.initByContent("jsb.sqlite", "data", context);
		assertEquals("2003", Cocos2dxLocalStorage.getItem("chapterid"));
		assertEquals(ConstansInfo.getCOMIC_FILE(context), Cocos2dxLocalStorage.getItem("scenepath"));
	}

	@Test
	public void staleEngineVersionDownloadsUpdateFirst() throws Exception {
		play(comic(2003, 0), 1);
		// Forcing versionso to 0 after a first play makes the stored engine version stale. The
		// next play updates first; afterwards versionso equals version.txt and the update file is
		// gone.
		DiyData.getIntance().insertStringData(context, "versionso", "0");
		Intent shown = play(comic(2002, 1), 1);
		assertEquals(PortraitActivity.class.getName(), shown.getComponent().getClassName());
		File version = new File(ConstansInfo.getCOMIC_FILE(context) + "version.txt");
		assertEquals(FileHelper.getIntance().readFile(version).trim(),
				DiyData.getIntance().getStringData(context, "versionso", ""));
		assertFalse(new File(ConstansInfo.getUPDATE_FILE(context)).exists());
	}

	@Test
	public void portraitPlayerShowsTheLikeCommentFollowBar() throws Exception {
		// The album is put into the home comic table before the portrait player opens on it.
		HomeComicDao.getInstan(context).insertComicInfo(comic(2002, 1));
		Intent shown = play(comic(2002, 1), 1);
		Activity player = Robolectric.buildActivity(PortraitActivity.class, shown).setup().get();
		assertEquals(View.VISIBLE, player.findViewById(R.id.homewatch_view).getVisibility());
	}

	@Test
	public void likeFromPlayerIsStored() throws Exception {
		// loginuid is cleared so the wait below ends only when registration stores the new user's
		// uid.
		DiyData.getIntance().insertIntegerData(context, "loginuid", 0);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new UserRegisterThread(host, new UserRegisterCustomFilter() {
			@Override
			public void userRegisterSuccess() {
			}
		}, "139" + (System.nanoTime() % 100000000L), "player", "123456").start();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return DiyData.getIntance().getIntegerData(context, "loginuid", 0) != 0;
			}
		}, 15));
		HomeComicDao.getInstan(context).insertComicInfo(comic(2002, 0));
		// The player is built with chapterid 2002 and flag 1 already in stored data.
		DiyData.getIntance().insertIntegerData(context, "chapterid", 2002);
		DiyData.getIntance().insertIntegerData(context, "flag", 1);
		Activity player = Robolectric.buildActivity(DisplayActivity.class,
				new Intent(context, DisplayActivity.class).putExtra("comic", comic(2002, 0))).setup().get();
		final Button pra = (Button) player.findViewById(R.id.addpra_btn);
		// Waits just over half a second before the click, as click() does.
		Thread.sleep(510);
		pra.performClick();
		// The button's like count reads 1 once the like is done; the stored supportstatus must
		// then be 1 as well.
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return pra.getText().toString().equals("1");
			}
		}, 15));
		assertEquals(1, HomeComicDao.getInstan(context).getSimpleComicInfoByChapterId(context, 2002).supportstatus);
	}

	@Test
	public void lyricOffsetIsWrittenAndUploaded() throws Exception {
		// With no offset tag in the file, one add_view press and then bottom_view write
		// [offset:500] at the top; adjustLrc turns non-empty once the upload is done.
		File lrc = lyrics("[00:01.00]hello\n");
		Activity player = openLyricTiming();
		click(player, R.id.add_view);
		click(player, R.id.bottom_view);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return DiyData.getIntance().getStringData(context, "adjustLrc", "").length() > 0;
			}
		}, 15));
		assertEquals("[offset:500]\n[00:01.00]hello\n", FileHelper.getIntance().readFile(lrc));
		// the lyrics screen fetches the owner's edited lyrics of the album's song (yequ.mp3) back
		final String[] fetched = new String[1];
		// getlrcresult receives the fetched text, which must equal the offset-tagged file just
		// written.
		new CheckAndDownLrcThread(context, "yequ.lrc", new GetLrcResultFilter() {
			@Override
			public void getlrcresult(String haserror) {
				fetched[0] = haserror;
			}
		}, "yequ.mp3").start();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return fetched[0] != null;
			}
		}, 15));
		assertEquals("[offset:500]\n[00:01.00]hello\n", fetched[0]);
	}

	@Test
	public void lyricOffsetReplacesTheOldTag() throws Exception {
		// Starting from [offset:200], one decrement gives -500, not -300, so the step replaces the
		// old tag; no trace of 200 may remain.
		final File lrc = lyrics("[offset:200]\n[00:01.00]hello\n");
		Activity player = openLyricTiming();
		click(player, R.id.decrement_view);
		click(player, R.id.bottom_view);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return FileHelper.getIntance().readFile(lrc).startsWith("[offset:-500]\n[00:01.00]");
			}
		}, 15));
		assertFalse(FileHelper.getIntance().readFile(lrc).contains("[offset:200]"));
	}

	@Test
	public void offlinePlayUsesTheCopiedEngineFiles() throws Exception {
		// With the server stopped, play must still reach DisplayActivity; the finally block
		// restarts the server for the tests after this one.
		BackendServer.stop();
		try {
			Intent shown = play(comic(2003, 0), 1);
			assertEquals(DisplayActivity.class.getName(), shown.getComponent().getClassName());
		} finally {
			BackendServer.start();
		}
	}

	@Test
	public void lyricTimingWithoutStoredLyricsSaysTheyAreMissing() throws Exception {
		DiyHelper.getIntance().initMkdir(context);
		// An empty lrcName leaves no lyrics file to time, so bottom_view only shows the
		// missing-lyrics toast.
		DiyData.getIntance().insertStringData(context, "lrcName", "");
		Activity player = openLyricTiming();
		click(player, R.id.bottom_view);
		assertEquals("LRC歌词还未下载,等下载完成才能进行调节", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Starts the thread from a plain host activity and polls that host's started activities until
	 * one appears, returning its intent; type is passed through unchanged.
	 */
	private Intent play(Comic comic, int type) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final ShadowActivity shadow = shadowOf(host);
		final Intent[] next = new Intent[1];
		new CheckLocalVersionThread(host, comic, type).start();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// getNextStartedActivity removes the intent it returns, so it is kept in next[0]
				// rather than read a second time.
				next[0] = shadow.getNextStartedActivity();
				return next[0] != null;
			}
		}, 20));
		return next[0];
	}

	/**
	 * Writes the text as song.lrc in the music folder and records that name under lrcName, so the
	 * timing screen works on this file.
	 */
	private File lyrics(String text) throws Exception {
		DiyData.getIntance().insertStringData(context, "lrcName", "song.lrc");
		File lrc = new File(ConstansInfo.getMUSIC_FILE(context) + "song.lrc");
		lrc.getParentFile().mkdirs();
		FileHelper.getIntance().write(text, lrc);
		return lrc;
	}

	private Activity openLyricTiming() {
		// the album's owner times the lyrics of album 2003 (seed user 1003)
		DiyData.getIntance().insertIntegerData(context, "loginuid", 1003);
		DiyData.getIntance().insertIntegerData(context, "chapterid", 2003);
		DiyData.getIntance().insertIntegerData(context, "flag", 4);
		DiyData.getIntance().insertStringData(context, "adjustLrc", "");
		return Robolectric.buildActivity(PortraitActivity.class,
				new Intent(context, PortraitActivity.class).putExtra("comic", comic(2003, 1))).setup().get();
	}

	/**
	 * Each click waits just over half a second, then idles the main looper so work posted by the
	 * click runs before the caller checks.
	 */
	private void click(Activity activity, int id) throws InterruptedException {
		Thread.sleep(510);
		activity.findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Only the chapter id, hvflag, title and song file name are set; every other field keeps
	 * Comic's defaults.
	 */
	private Comic comic(int chapterid, int hvflag) {
		Comic comic = new Comic();
		comic.chapterid = chapterid;
		comic.hvflag = hvflag;
		comic.title = "album";
		comic.songfilename = "song.mp3";
		return comic;
	}
}
