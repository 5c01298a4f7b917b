/*
 * Seeds chats for a fresh uid, stores that uid as loginuid, then opens MainMessageActivity and
 * switches to its messages fragment to inspect the list. The first test checks the rows and the
 * menu shown by holding a row. The second releases a held row and checks that no activity was
 * started. Both wait on the adapter with idleUntil, then idle the main looper for a second and
 * call Crop.screen before touching rows.
 */
package com.norrorix.album.store.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainMessageActivity;
import com.norrorix.album.store.a.diy.Diy;
import com.norrorix.album.store.a.user.Crop;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.db.InfoDao;
import com.norrorix.album.store.utils.DiyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The messages list shows one row a chat partner, with the latest message, newest first. */
@RunWith(RobolectricTestRunner.class)
public class MsgFragmentTest {

	@Test
	public void listsEachPartnerOnceWithTheLatestMessage() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The database outlives a test in one JVM: a user of its own keeps the rows apart.
		int me = 500000 + (int) (System.nanoTime() % 400000);
		// This is stored before the activity is built, so the fragment lists this user's chats.
		DiyData.getIntance().insertIntegerData(app, "loginuid", me);
		// Two chats with 1002 and one with 1003 must collapse to two rows, each carrying its
		// partner's last message. All three share one addtime, so the order seen can't come from
		// that field alone.
		chat(app, me, 1002, "hello");
		chat(app, me, 1003, "hi there");
		chat(app, me, 1002, "see you");
		final MainMessageActivity screen = Robolectric.buildActivity(MainMessageActivity.class).setup().get();
		screen.findViewById(R.id.msgtextView).performClick();
		final ListView list = (ListView) screen.msgFragment.getView().findViewById(R.id.listView);
		// The adapter fills asynchronously; assertTrue fails the test if no row appears within
		// idleUntil's limit of 5.
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		}, 5));
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("see you", ((MessageInfo) rows.getItem(0)).smscontent);
		assertEquals("hi there", ((MessageInfo) rows.getItem(1)).smscontent);
		// holding a row: its menu shows its 删除 and none of the chat menu's rows, which do nothing here
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Crop.screen(screen);// the pages slide to 消息
		View row = list.getChildAt(0);
		Diy.hold(row);
		// The menu is the latest dialog, so its decor view is searched for the rows it shows.
		View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// isShown is true only when the view and all its ancestors are visible, so this checks
		// what the user actually sees.
		assertTrue(menu.findViewById(R.id.deletelayout).isShown() && !menu.findViewById(R.id.send_view).isShown() && !menu.findViewById(R.id.underline_view).isShown() && !menu.findViewById(R.id.delete_view).isShown());
	}

	@Test
	public void holdingARowToDeleteItOpensNoChat() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		int me = 500000 + (int) (System.nanoTime() % 400000);
		DiyData.getIntance().insertIntegerData(app, "loginuid", me);
		chat(app, me, 1002, "hello");
		MainMessageActivity screen = Robolectric.buildActivity(MainMessageActivity.class).setup().get();
		screen.findViewById(R.id.msgtextView).performClick();
		final ListView list = (ListView) screen.msgFragment.getView().findViewById(R.id.listView);
		assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Crop.screen(screen);
		View row = list.getChildAt(0);
		Diy.hold(row);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// The up event lands at the row's centre in window coordinates: a row at (0, 120) sized
		// 480 by 96 gets (240, 168).
		row.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0));// let go
		AppStart.settle(1);
		// Null means the release started no activity, so no chat screen opened.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	private static void chat(Context app, int uid, int fuid, String text) {
		MessageInfo info = new MessageInfo();
		info.uid = uid;
		info.fuid = fuid;
		info.type = 4;
		info.smscontent = text;
		info.addtime = "2026-03-10 10:00:00";
		// The md5 is the uid plus the text, e.g. 512345hello, so each seeded chat gets its own
		// md5.
		info.md5 = uid + text;
		info.username = info.fusername = info.avatarimgurl = info.favatarimgurl = info.fullavatarimgurl = info.fullfavatarimgurl = "";
		InfoDao.getInstan(app).insertInfo(app, info);
	}
}
