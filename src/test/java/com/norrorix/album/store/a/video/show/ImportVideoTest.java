package com.norrorix.album.store.a.video.show;

import static com.norrorix.album.store.a.diy.Diy.follow;
import static com.norrorix.album.store.a.diy.Diy.item;
import static com.norrorix.album.store.a.diy.Diy.shown;
import static com.norrorix.album.store.a.diy.Diy.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.DeviceMedia;
import com.norrorix.album.store.a.video.high.VideoChooseActivity;
import com.norrorix.album.store.db.video.VideoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Importing a video from the device: folders holding playable videos are listed, a folder's videos open in the
 * player, and "done" cuts the chosen part. The VCamera stand-in runs no ffmpeg, so the cut fails and nothing is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportVideoTest {

	@Test
	public void deviceVideosAreListedAndAFailedCutKeepsNothing() throws Exception {
		AppStart.storage();
		DeviceMedia media = DeviceMedia.install();
		File trip = media.addVideo("DCIM/Video", "trip.mp4", 8000);
		// the newest video comes first; a video without length is left out
		media.addVideo("DCIM/Video", "party.mp4", 5000).setLastModified(trip.lastModified() - 3600000L);
		media.addVideo("Movies", "broken.mp4", 0);
		ShadowMediaMetadataRetriever.addMetadata(trip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
		ShadowMediaMetadataRetriever.addMetadata(trip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
		ShadowMediaMetadataRetriever.addMetadata(trip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");

		Activity screen = Robolectric.buildActivity(VideoChooseActivity.class).setup().get();
		tap(shown(screen, R.id.import_btn));
		screen = follow(screen);
		View folder = item(screen, R.id.listView, 0, 0);
		assertEquals(1, ((android.widget.ListView) shown(screen, R.id.listView)).getAdapter().getCount());
		assertEquals("Video(2)", ((TextView) folder.findViewById(R.id.folderName_text)).getText().toString());
		tap(folder.findViewById(R.id.item_view));

		screen = follow(screen);
		item(screen, R.id.gridView, -2, R.id.cover_image);// both videos are shown
		tap(item(screen, R.id.gridView, -1, R.id.cover_image).findViewById(R.id.cover_image));

		Activity player = follow(screen);
		tap(shown(player, R.id.operate_view));
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		}, 30));
		assertEquals(player.getString(R.string.jm_cut_video_error_str), ShadowToast.getTextOfLatestToast());
		assertEquals(trip.getPath(), player.getIntent().getStringExtra("videopath"));
		assertEquals(0, VideoDao.getInstan(player).getCountByViodeType(0));
	}
}
