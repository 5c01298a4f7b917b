/*
 * Registers and logs in a new user, opens the daily-task screen and waits until the server's tasks
 * fill its list with at least two rows. It finds the invite and partner-download rows by their
 * intro text, checks that the invite row starts at 0/30, and taps each row's action icon to check
 * which screen it starts.
 */
package com.norrorix.album.store.a.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.download.DownloadAppActivity;
import com.norrorix.album.store.a.invited.InvitedSinglePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Daily tasks that earn coins: the server's tasks are listed with the coins earned today against the cap (3 times x 10), and a task opens its page (the partner apps' too). */
@RunWith(RobolectricTestRunner.class)
public class DaliyTaskActivityTest {

	@Test
	public void tasksAreListedWithTheirCounts() throws Exception {
		Accounts.register("secret1");
		Activity screen = Robolectric.buildActivity(DaliyTaskActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= 2;
			}
		}, 10));
		View invite = null, download = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position, so rows
			// are read without the list being laid out.
			View row = list.getAdapter().getView(i, null, list);
			TextView intro = (TextView) row.findViewById(R.id.introTextView);
			if (intro != null && intro.getText().toString().equals("邀请好友注册")) {
				invite = row;
			}
			if (intro != null && intro.getText().toString().equals("下载合作应用")) {
				download = row;
			}
		}
		assertEquals("0/30", ((TextView) invite.findViewById(R.id.countTextView)).getText().toString());
		// Keeps the taps more than 500 ms apart, so neither is dropped.
		Thread.sleep(600);
		invite.findViewById(R.id.operImageView).performClick();
		assertEquals(InvitedSinglePage.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		Thread.sleep(600);
		download.findViewById(R.id.operImageView).performClick();
		assertEquals(DownloadAppActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
