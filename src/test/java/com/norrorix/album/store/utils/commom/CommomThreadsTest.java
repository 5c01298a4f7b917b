/*
 * Runs single-request worker threads against the local backend: registering then logging in by
 * social id and password, the type 1 update check, and a comment on album 2001. Each thread
 * reports through a filter callback that sets a field of the test. waitFor blocks on that field,
 * on a stored value or on toast text. Refusals show up only as toasts and unchanged stored data,
 * so those are what the failure tests check.
 */
package com.norrorix.album.store.utils.commom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.bean.CommentInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.loginutil.NewLoginAsyncTaskTest;
import com.norrorix.album.store.msg.MsgService;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.RemoteDataManager;
import com.norrorix.album.store.utils.customfilter.ApkCustomFilter;
import com.norrorix.album.store.utils.customfilter.CommentCustomFilter;
import com.norrorix.album.store.utils.customfilter.OauthLoginCustomFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * One-request threads: J9 account login by social id and password, J11 the start-up update check (type 1, as the
 * home screen runs it), J16 a comment on an album.
 */
@RunWith(RobolectricTestRunner.class)
public class CommomThreadsTest {

	private Activity activity;
	private boolean loggedIn;
	private String offered;
	private CommentInfo posted;

	@Before
	public void setUp() {
		BackendServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void waitFor(BooleanSupplier done) throws Exception {
		assertTrue(AppStart.idleUntil(done, 20));
	}

	/** Registers a new account as the register screen does and logs in with the given password. */
	private String registerAndLogin(String password) throws Exception {
		// nanoTime modulo 10^11 gives a fresh social id of at most eleven digits after the u.
		String socialid = "u" + System.nanoTime() % 100000000000L;
		final boolean[] registered = new boolean[1];
		new UserRegisterThread(activity, () -> registered[0] = true, socialid, "reg", "secret1").start();
		waitFor(() -> registered[0]);
		// Registering stores the new uid under loginuid; resetting it to 0 means a non-zero value
		// afterwards can only come from the login, and a refused login leaves 0.
		DiyData.getIntance().insertIntegerData(activity, "loginuid", 0);
		// The login thread is started without waiting; callers wait on loggedIn or on the toast.
		new OauthLoginThread(activity, new OauthLoginCustomFilter() {
			@Override
			public void oauthLoginSuccess() {
				loggedIn = true;
			}
		}, socialid, password, 4, new WaitDialog(activity)).start();
		return socialid;
	}

	@Test
	public void registeredAccountLogsInWithItsPassword() throws Exception {
		String socialid = registerAndLogin("secret1");
		waitFor(() -> loggedIn);
		// The stored loginuid must point at a user row whose socialid is the one just registered.
		int uid = DiyData.getIntance().getIntegerData(activity, "loginuid", 0);
		assertEquals(socialid, UserDao.getInstan(activity).readUser(uid).socialid);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		registerAndLogin("secret2");
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loggedIn);
		assertEquals(0, DiyData.getIntance().getIntegerData(activity, "loginuid", 0));
	}

	private void checkVersion() throws Exception {
		NewLoginAsyncTaskTest.newUser(activity);
		new ApkUpdateThread(activity, new ApkCustomFilter() {
			@Override
			public void apkUpdate(String link, String description, long length, String version) {
				offered = link;
			}
		}, 1).start();
		// updatestate stays 0 until the check ends; the tests then expect 2 for no update and 1
		// for an offered update.
		waitFor(() -> DiyData.getIntance().getIntegerData(activity, "updatestate", 0) != 0);
	}

	@Test
	public void currentVersionNeedsNoUpdateAndStartsTheChatService() throws Exception {
		checkVersion();
		assertEquals(2, DiyData.getIntance().getIntegerData(activity, "updatestate", 0));
		assertNull(offered);
		// A check that finds no update also stores the chat server port and starts MsgService.
		assertEquals("8891", DiyData.getIntance().getStringData(activity, "serverport", ""));
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(MsgService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void olderVersionIsOfferedTheServersApk() throws Exception {
		// With the installed versionCode lowered to 0, the server's version is newer, so an apk
		// link is offered and saved under apkPath.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 0;
		checkVersion();
		assertEquals(1, DiyData.getIntance().getIntegerData(activity, "updatestate", 0));
		assertTrue(offered.endsWith(".apk"));
		assertEquals(offered, DiyData.getIntance().getStringData(activity, "apkPath", ""));
	}

	private void comment(String content) throws Exception {
		NewLoginAsyncTaskTest.newUser(activity);
		new CommentChapterThread(activity, new CommentCustomFilter() {
			@Override
			public void commentSuccess(CommentInfo info) {
				posted = info;
			}
		}, 2001, "", "", content).start();
	}

	@Test
	public void commentIsListedWithTheAlbum() throws Exception {
		// nanoTime makes the content unique, so the list check cannot match a comment left by
		// another test.
		String content = "nice " + System.nanoTime();
		comment(content);
		waitFor(() -> posted != null);
		assertEquals(content, posted.content);
		// The album's comment list is fetched directly to confirm that the server kept the
		// comment.
		String list = new RemoteDataManager().getRemoteData(22, "http://www.mvshare.example:8080/jmcomicv2/v1/comic/comments.json",
				"2001", "0");
		assertTrue(list.contains(content));
	}

	@Test
	public void emptyCommentIsRefusedWithTheServersMessage() throws Exception {
		// A lone space is refused: the server's message appears as a toast and commentSuccess is
		// never called.
		comment(" ");
		waitFor(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(posted);
	}
}
