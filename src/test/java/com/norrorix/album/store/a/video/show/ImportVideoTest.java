package com.norrorix.album.store.a.video.show;

import static com.norrorix.album.store.a.diy.Diy.follow;
import static com.norrorix.album.store.a.diy.Diy.item;
import static com.norrorix.album.store.a.diy.Diy.shown;
import static com.norrorix.album.store.a.diy.Diy.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.DeviceMedia;
import com.norrorix.album.store.a.video.high.VideoChooseActivity;
import com.norrorix.album.store.a.video.high.VideoInBfAfActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.db.video.VideoDao;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.view.video.VideoSelectionView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Importing a video from the device: folders holding playable videos are listed, a folder's videos open in the
 * player, and "done" cuts the chosen part with ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportVideoTest {

	@Test
	public void twoVideosAreCutToTheChosenPartAndSize() throws Exception {
		AppStart.storage();
		DeviceMedia media = DeviceMedia.install();
		File trip = video(media, "trip.mp4", "480x270", 8, 0);
		File turned = video(media, "turned.mp4", "320x240", 18, 90);// filmed upright

		// inside the page: the user drags the end of the part to the middle; scaled to 400 high
		Activity player = importVideo(R.id.in_view, trip);
		VideoSelectionView part = (VideoSelectionView) shown(player, R.id.selection_view);
		View bar = part.mVideoSelection;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, bar.getWidth() / 2, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, bar.getWidth() / 2, 5, 0));
		int chosen = part.getVideoTime();
		assertTrue(chosen > 3000 && chosen < 5000);
		VideoInfo cut = cut(player, 1);
		assertEquals("712x400", probe(cut.mVideoPath, "width,height", "v"));
		assertEquals(chosen / 1000.0, Double.parseDouble(probe(cut.mVideoPath, "duration", "v")), 0.15);

		// after the page: at most 15 s, turned upright, small enough to keep its size
		player = importVideo(R.id.after_view, turned);
		cut = cut(player, 2);
		assertEquals("240x320", probe(cut.mVideoPath, "width,height", "v"));
		assertEquals(15.0, Double.parseDouble(probe(cut.mVideoPath, "duration", "v")), 0.15);
		assertEquals(2, VideoDao.getInstan(player).getCountByViodeType(2));
	}

	@Test
	public void deviceVideosAreListedAndAFileThatIsNotAVideoIsRefused() throws Exception {
		AppStart.storage();
		DeviceMedia media = DeviceMedia.install();
		File trip = media.addVideo("DCIM/Video", "trip.mp4", 8000);// not a video, though the store lists it as one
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

	/** A phone's video made by ffmpeg from its test source, listed in the media store with what the retriever reads. */
	private static File video(DeviceMedia media, String name, String size, int seconds, int rotation) throws Exception {
		File file = media.addVideo("DCIM/Camera", name, seconds * 1000);
		mp4(file, size, seconds);
		String path = file.getPath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size.split("x")[0]);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size.split("x")[1]);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + seconds * 1000);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
		return file;
	}

	/** From the HD editor's "add a video" screen (the engine opens it), the slot, then import, its folder and the video. */
	private static Activity importVideo(int slot, File video) throws Exception {
		Activity screen = Robolectric.buildActivity(VideoInBfAfActivity.class).setup().get();
		tap(shown(screen, slot));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.okbtn));
		screen = follow(screen);
		tap(shown(screen, R.id.import_btn));
		screen = follow(screen);
		tap(item(screen, R.id.listView, 0, 0).findViewById(R.id.item_view));
		screen = follow(screen);
		for (int i = 1;; i++) {
			View cover = item(screen, R.id.gridView, -i, R.id.cover_image);
			if (video.getPath().equals(cover.findViewById(R.id.cover_image).getTag())) {
				tap(cover.findViewById(R.id.cover_image));
				Activity player = follow(screen);// the host's part: the window shows the player's texture
				TextureView view = (TextureView) shown(player, R.id.video_view);
				view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 240);
				AppStart.settle(1);
				return player;
			}
		}
	}

	/** Taps "done" and waits for the cut; returns the kept video of the slot (the thumbnail is the retriever's). */
	private static VideoInfo cut(final Activity player, int slot) throws Exception {
		File[] folders = new File(ConstansInfo.getTEMP_VIDEO(player)).listFiles();
		Arrays.sort(folders);
		ShadowMediaMetadataRetriever.addFrame(folders[folders.length - 1] + "/0.mp4", 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		tap(shown(player, R.id.operate_view));
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return player.isFinishing();
			}
		}, 60));
		assertEquals(10023, FileStorageXML.readXmlFile(player, "DiyMV", "whichActivity", 0));
		VideoInfo kept = VideoDao.getInstan(player).getVideoByScenePosition(0, slot);
		assertEquals(folders[folders.length - 1] + "/0.mp4", kept.mVideoPath);
		assertEquals("recorder/temp/videos/" + folders[folders.length - 1].getName() + "/0.mp4",
				new JSONObject(FileStorageXML.readXmlFile(player, "VIDEO", "newWidget", "")).getString("filename"));
		return kept;
	}

	/** Writes a short MP4 (H.264 and AAC) made by ffmpeg from its test source. */
	static void mp4(File file, String size, int seconds) throws Exception {
		run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=15:duration=" + seconds,
				"-f", "lavfi", "-i", "sine=duration=" + seconds, "-pix_fmt", "yuv420p", "-c:a", "aac", file.getPath());
	}

	/** The entries (comma-separated) of the file's first stream of the kind (v, a), as ffprobe gives them, joined by x. */
	static String probe(String path, String entries, String kind) throws Exception {
		return run("ffprobe", "-v", "error", "-select_streams", kind + ":0", "-show_entries", "stream=" + entries, "-of",
				"csv=s=x:p=0", path);
	}

	/** Runs ffmpeg or ffprobe; returns what it prints once it has ended well. */
	static String run(String... line) throws Exception {
		Process process = new ProcessBuilder(line).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		StringBuilder text = new StringBuilder();
		for (String read; (read = out.readLine()) != null;) {
			text.append(read);
		}
		assertEquals(0, process.waitFor());
		return text.toString().trim();
	}
}
