/*
 * Tests the timeline merge screen under Robolectric against the backend test server. The first
 * test creates two timelines for a new account by calling RemoteManager directly. It reaches the
 * merge screen from the main screen's popup, picks both timelines, and names the merge in the
 * create dialog. It then reopens the screen and expects one timeline in their place. The second
 * test writes the picks straight into ComicDao and stops the server before confirming. It then
 * checks that the screen stays open and the picks are still stored.
 */
package com.norrorix.album.store.a.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.Accounts;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.db.ComicDao;
import com.norrorix.album.store.utils.RemoteManager;
import com.norrorix.album.store.view.timeline.CreatePopupWindthView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Merging timelines: two of mine are picked in the merge grid and become one new timeline. */
@RunWith(RobolectricTestRunner.class)
public class AergeTimeLineActivityTest {

	@Test
	public void twoPickedTimelinesAreMergedIntoOne() throws Exception {
		int uid = Accounts.register("secret1");
		for (String title : new String[] { "春游", "秋游" }) {
			new RemoteManager().getRemoteData(RemoteManager.TIMELINE_CREATE, "http://api.example:8080/jmcomicv2/v3/appclient/generalmanage.json",
					"" + uid, title, "1", "1", "0", "200");
		}
		Activity main = Robolectric.buildActivity(TimeLineMainActivity.class).setup().get();
		// A click on the popup's lrc view is what starts the merge screen; 357 builds that screen
		// from the intent main recorded.
		new CreatePopupWindthView(main, 300, ViewGroup.LayoutParams.WRAP_CONTENT).getContentView().findViewById(R.id.lrc).performClick();
		AergeTimeLineActivity merge = Robolectric.buildActivity(AergeTimeLineActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final GridView grid = (GridView) merge.findViewById(R.id.gridView);
		// Waiting for exactly two entries ensures the loop below has a row for each created
		// timeline.
		assertTrue(AppStart.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 10));
		for (int i = 0; i < 2; i++) {
			// Each row is built through the adapter rather than taken from layout, and the click
			// on its cover is what picks that timeline.
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.cover_view_id).performClick();
		}
		merge.findViewById(R.id.btn_ok).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		((EditText) create.findViewById(R.id.et_name)).setText("全年");
		((CheckBox) create.findViewById(R.id.cb_boy)).setChecked(true);
		create.findViewById(R.id.btn_createStart).performClick();
		// The merge screen finishing is the only success signal the test waits for.
		assertTrue(AppStart.idleUntil(merge::isFinishing, 10));

		// This is a fresh instance with no intent. Its single entry, titled 全年, shows that the two
		// picked timelines were replaced by the merged one.
		AergeTimeLineActivity again = Robolectric.buildActivity(AergeTimeLineActivity.class).setup().get();
		final GridView mine = (GridView) again.findViewById(R.id.gridView);
		assertTrue(AppStart.idleUntil(() -> mine.getAdapter() != null, 10));
		assertEquals(1, mine.getAdapter().getCount());
		assertEquals("全年", ((Comic) mine.getAdapter().getItem(0)).title);
	}

	@Test
	public void failedMergeKeepsThePicksForAnotherTry() throws Exception {
		Accounts.register("secret1");
		Robolectric.buildActivity(TimeLineMainActivity.class).setup();
		AergeTimeLineActivity merge = Robolectric.buildActivity(AergeTimeLineActivity.class).setup().get();
		final GridView grid = (GridView) merge.findViewById(R.id.gridView);
		assertTrue(AppStart.idleUntil(() -> grid.getAdapter() != null, 10));
		ComicDao picks = ComicDao.getInstan(merge);
		// Inserting the picks directly skips tapping the grid; the order matters for the check at
		// 397.
		picks.insertChooseTimeLine("1");
		picks.insertChooseTimeLine("2");
		merge.findViewById(R.id.btn_ok).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		((EditText) create.findViewById(R.id.et_name)).setText("全年");
		((CheckBox) create.findViewById(R.id.cb_boy)).setChecked(true);
		// The server is stopped after the dialog is filled, so only the create request meets the
		// missing network.
		BackendServer.stop();// the network is gone
		try {
			// Clearing toasts means the wait at 395 can only end on a toast raised by this click.
			ShadowToast.reset();
			create.findViewById(R.id.btn_createStart).performClick();
			assertTrue(AppStart.idleUntil(() -> merge.isFinishing() || ShadowToast.getTextOfLatestToast() != null, 10));
			assertFalse(merge.isFinishing());
			// Picks inserted as "1" then "2" read back newest first, each followed by a comma:
			// "2,1,".
			assertEquals("2,1,", picks.getChooseTimeLime());
		} finally {
			// Restarting in finally leaves the server running for later tests even when an
			// assertion fails.
			BackendServer.start();
		}
	}
}
