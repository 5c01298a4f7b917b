package com.norrorix.album.store.a.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.MusicInfo;
import com.norrorix.album.store.db.diy.MusicDao;
import com.norrorix.album.store.utils.fileutil.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Choosing an album's music: an online song is taken and written for the template; a song from the device needs VIP. */
@RunWith(RobolectricTestRunner.class)
public class MagicMusicActivityTest {

	private MagicMusicActivity open() throws Exception {
		DiyUser.register();
		MagicMusicActivity activity = Robolectric.buildActivity(MagicMusicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MagicMusicActivity.class)).setup().get();
		// the app drops a tap that comes within half a second of the one before (FastClickUtil)
		Thread.sleep(600);
		return activity;
	}

	/** The first song row of the given page of the pager, once its list has loaded. */
	private View firstSong(final MagicMusicActivity activity, final int page) throws Exception {
		final ListView[] list = new ListView[1];
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				View root = activity.getSupportFragmentManager().getFragments().get(page).getView();
				list[0] = root == null ? null : (ListView) root.findViewById(R.id.listView);
				return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > list[0].getFooterViewsCount();
			}
		}, 15));
		return list[0].getAdapter().getView(0, null, (ViewGroup) list[0]);
	}

	@Test
	public void onlineSongIsWrittenForTheTemplate() throws Exception {
		MagicMusicActivity activity = open();
		firstSong(activity, 0).findViewById(R.id.itemlayout).performClick();
		MusicInfo chosen = MusicDao.getInstan(activity).getMusicInfo();
		assertEquals(1, chosen.ishasmusic);
		assertEquals(1, chosen.islocaloronline);

		Thread.sleep(600);
		activity.findViewById(R.id.bottom_view).performClick();
		final MagicMusicActivity screen = activity;
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return shadowOf(screen).peekNextStartedActivity() != null;
			}
		}, 10));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TemplateActivity.class.getName(), next.getComponent().getClassName());
		String soundFile = FileHelper.getIntance().readFile(new File(ConstansInfo.getMUSICSO_FILE(activity)));
		assertTrue(soundFile, soundFile.contains("musicfiles/" + new File(chosen.secondpath).getName()));
	}

	@Test
	public void deviceSongNeedsVip() throws Exception {
		DeviceMedia.install().addSong("Music", "spring.mp3", "Spring", "Someone");
		MagicMusicActivity activity = open();
		activity.findViewById(R.id.second_text).performClick();
		firstSong(activity, 1).findViewById(R.id.itemlayout).performClick();
		assertEquals(0, MusicDao.getInstan(activity).getMusicInfo().islocaloronline);

		Thread.sleep(600);
		activity.findViewById(R.id.bottom_view).performClick();
		AppStart.settle(1);
		assertNull(shadowOf(activity).getNextStartedActivity());
		android.app.Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals(activity.getString(R.string.jm_paychoose1_str),
				((android.widget.TextView) offer.getWindow().findViewById(R.id.message)).getText().toString());
	}
}
