/*
 * Drives the music-picking screen in Robolectric, with one song placed in the device's media store
 * and a user from Diy.register. The second tab lists that song. A tap on its row writes the pick
 * into MusicDao's music info, and a second tap takes it off. Each test mounts fresh storage and
 * adds the song and the user before the activity is built, so the list has its row as soon as
 * setup returns.
 */
package com.norrorix.album.store.a.diy;

import static com.norrorix.album.store.a.diy.Diy.item;
import static com.norrorix.album.store.a.diy.Diy.shown;
import static com.norrorix.album.store.a.diy.Diy.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.db.diy.MusicDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An album's music may be a song from the device only for a VIP: without VIP "next" offers membership instead. */
@RunWith(RobolectricTestRunner.class)
public class MagicMusicActivityTest {

	/**
	 * Picks the device song, then taps next. Two things show the user is held back: no activity
	 * start is recorded, and the latest dialog's message is the jm_paychoose1_str text.
	 */
	@Test
	public void deviceSongNeedsVip() throws Exception {
		AppStart.storage();
		DeviceMedia.install().addSong("Music", "spring.mp3", "Spring", "Someone");
		Diy.register();
		MagicMusicActivity activity = Robolectric.buildActivity(MagicMusicActivity.class).setup().get();
		tap(shown(activity, R.id.second_text));
		// Fragment 1 is taken as the tab that the second_text tap brought up. Row 0, child 0 of
		// its list is the one installed song.
		View local = activity.getSupportFragmentManager().getFragments().get(1).getView();
		tap(item(local, R.id.listView, 0, 0).findViewById(R.id.itemlayout));
		// An islocaloronline of 0 in the stored music info shows that the tap saved a device song
		// before next is tried.
		assertEquals(0, MusicDao.getInstan(activity).getMusicInfo().islocaloronline);

		tap(shown(activity, R.id.bottom_view));
		// Null means next started no other screen, and the dialog checks below confirm what came
		// up instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals(activity.getString(R.string.jm_paychoose1_str),
				((TextView) offer.getWindow().findViewById(R.id.message)).getText().toString());
	}

	/**
	 * Two taps on the same row toggle the choice: the check mark appears, then goes again, and
	 * ishasmusic falls to 0.
	 */
	@Test
	public void aSecondTapTakesTheSongOff() throws Exception {
		AppStart.storage();
		DeviceMedia.install().addSong("Music", "spring.mp3", "Spring", "Someone");
		Diy.register();
		MagicMusicActivity activity = Robolectric.buildActivity(MagicMusicActivity.class).setup().get();
		tap(shown(activity, R.id.second_text));
		View local = activity.getSupportFragmentManager().getFragments().get(1).getView();
		tap(item(local, R.id.listView, 0, 0).findViewById(R.id.itemlayout));
		// The check mark is read from the row looked up again after the tap, not from a view kept
		// from before it.
		assertEquals(View.VISIBLE, item(local, R.id.listView, 0, 0).findViewById(R.id.chooseImageView).getVisibility());
		tap(item(local, R.id.listView, 0, 0).findViewById(R.id.itemlayout));
		assertEquals(0, MusicDao.getInstan(activity).getMusicInfo().ishasmusic);
		assertEquals(View.GONE, item(local, R.id.listView, 0, 0).findViewById(R.id.chooseImageView).getVisibility());
	}
}
