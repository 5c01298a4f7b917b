package com.norrorix.album.store.a.video.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.ListAdapter;
import android.widget.ListView;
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
		DeviceMedia media = DeviceMedia.install();
		File first = media.addVideo("DCIM/Video", "trip.mp4", 8000);
		// the newest video comes first
		media.addVideo("DCIM/Video", "party.mp4", 5000).setLastModified(first.lastModified() - 3600000L);
		media.addVideo("Movies", "broken.mp4", 0);
		ShadowMediaMetadataRetriever.addMetadata(first.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
		ShadowMediaMetadataRetriever.addMetadata(first.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
		ShadowMediaMetadataRetriever.addMetadata(first.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");

		VideoChooseActivity choose = Robolectric.buildActivity(VideoChooseActivity.class).setup().get();
		choose.findViewById(R.id.import_btn).performClick();
		final ImportVideoCategoryActivity folders = Robolectric.buildActivity(ImportVideoCategoryActivity.class,
				shadowOf(choose).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) folders.findViewById(R.id.listView);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return list.getAdapter() != null;
			}
		}, 10));
		// the folder whose only video has no length is left out
		ListAdapter rows = list.getAdapter();
		assertEquals(1, rows.getCount());
		android.view.View row = rows.getView(0, null, list);
		assertEquals("Video(2)", ((TextView) row.findViewById(R.id.folderName_text)).getText().toString());
		// the app drops a tap that comes within half a second of the one before (FastClickUtil)
		Thread.sleep(600);
		row.findViewById(R.id.item_view).performClick();

		Intent open = shadowOf(folders).getNextStartedActivity();
		assertEquals(first.getParent(), open.getStringExtra("currentFolderName"));
		final ImportVideoShowActivity videos = Robolectric.buildActivity(ImportVideoShowActivity.class, open).setup().get();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return videos.findViewById(R.id.gridView).getVisibility() == android.view.View.VISIBLE;
			}
		}, 10));

		android.widget.GridView grid = (android.widget.GridView) videos.findViewById(R.id.gridView);
		int cells = 0;
		android.view.View cover = null;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			android.view.View cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.cover_image);
			if (cell != null) {
				cells++;
				cover = cover == null ? cell : cover;
			}
		}
		assertEquals(2, cells);
		Thread.sleep(600);
		cover.performClick();
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(first.getPath(), play.getStringExtra("videopath"));
		ImportVideoPlayActivity player = Robolectric.buildActivity(ImportVideoPlayActivity.class, play).setup().get();
		assertFalse(player.isFinishing());
		Thread.sleep(600);
		player.findViewById(R.id.operate_view).performClick();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		}, 10));
		assertEquals(player.getString(R.string.jm_cut_video_error_str), ShadowToast.getTextOfLatestToast());
		assertEquals(0, VideoDao.getInstan(player).getCountByViodeType(0));
	}
}
