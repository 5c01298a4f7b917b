package com.norrorix.album.store.a.video.show;

import static com.norrorix.album.store.a.diy.Diy.drawn;
import static com.norrorix.album.store.a.diy.Diy.follow;
import static com.norrorix.album.store.a.diy.Diy.item;
import static com.norrorix.album.store.a.diy.Diy.press;
import static com.norrorix.album.store.a.diy.Diy.shown;
import static com.norrorix.album.store.a.diy.Diy.tap;
import static com.norrorix.album.store.a.diy.Diy.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.DeviceMedia;
import com.norrorix.album.store.a.diy.Diy;
import com.norrorix.album.store.a.diy.DiyMainActivity;
import com.norrorix.album.store.a.diy.media.MediaUploadActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.db.diy.SightDao;
import com.norrorix.album.store.db.video.VideoDao;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.video.MediaRecorderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;

/**
 * The DIY tab's show tile: a video template from the server is recorded over, after photos and captions for a
 * template that takes them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowTemplateTest {

	@Test
	public void aShowRecordedOverATemplateGetsItsTwoSoundEffectsAndReachesTheServer() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();// the phone's camera
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		AppStart.start(20);// a fresh start: the app's folders are made under the storage root that StartActivity sets
		DeviceMedia.install().addPhoto("DCIM/Camera", "cover.jpg", Color.rgb(200, 80, 40));
		Activity display = template("秀场自拍");
		press(shown(display, R.id.recorder_image));// the template starts playing, a 3 s countdown, then the camera records
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				return MediaRecorderHelper.getIntance().mRecording;
			}
		}, 10));
		// the phone's recorder leaves its take
		ImportVideoTest.mp4(new File(MediaRecorderHelper.getIntance().getOutputDirectory(), "0.mp4"), "334x250", 3);
		press(shown(display, R.id.recorder_image));// stop
		press(shown(display, R.id.upload_view));
		final Activity upload = follow(display);
		assertEquals(MediaUploadActivity.class, upload.getClass());
		VideoInfo show = VideoDao.getInstan(upload).getVideoByType(1);// the video that the upload sends
		assertEquals(ConstansInfo.getTEMP_VIDEO_MP4(upload), show.mVideoPath);
		assertEquals("h264x334x250", ImportVideoTest.probe(show.mVideoPath, "codec_name,width,height", "v"));
		assertEquals(3.0, Double.parseDouble(ImportVideoTest.probe(show.mVideoPath, "duration", "a")), 0.2);
		assertTrue(new File(ConstansInfo.getEFFECT_LOCAL(upload) + "clap.wav").exists());// the template's sound effects, fetched
		assertTrue(new File(ConstansInfo.getEFFECT_LOCAL(upload) + "laugh.wav").exists());

		// a title, a cover from the device's photos (the camera folder, after the "take a photo" row), then upload
		((EditText) shown(upload, R.id.title_edit)).setText("我的秀");
		tap(shown(upload, R.id.cover_image));
		Activity photos = follow(upload);
		tap(item(photos, R.id.listView, 1, 0).findViewById(R.id.item_view));
		tap(item(photos, R.id.gridView, -1, R.id.item_view).findViewById(R.id.item_view));
		assertTrue(photos.isFinishing());
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(upload);// back on the upload screen
		tap(shown(upload, R.id.bottom_view));
		uploaded(upload);
		// the server keeps the show with its MP4 and its cover
		Store store = BackendServer.start().store;
		int uid = DiyData.getIntance().getIntegerData(upload, "loginuid", 0);
		JsonObject stored = store.one("chapter", "uid", uid, "title", "我的秀");
		String dir = "jmcomicv2/recorder/" + uid + "/" + Store.num(stored, "templateid") + "/" + Store.num(stored, "indexno") + "/";
		assertEquals(1, Store.num(stored, "hasvideo"));
		assertEquals("comicimg_bh", Store.str(stored, "coverimg"));
		assertTrue(BitmapFactory.decodeByteArray(store.files.get(dir + "comicimg_bh"), 0, store.files.get(dir + "comicimg_bh").length) != null);
		byte[] mp4 = store.files.get("jmcomicv2/video/" + uid + "/" + VideoDao.getInstan(upload).getVideoByType(1).mVideoFileName);
		assertEquals("ftyp", new String(mp4, 4, 4, "US-ASCII"));
	}

	@Test
	@Config(shadows = ServedInput.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)// the photos as the app started draws them
	public void captionsEditedBesidePhotosAreKept() throws Exception {
		AppStart.storage();
		DeviceMedia media = DeviceMedia.install();
		for (int i = 0; i < 8; i++) {
			media.addPhoto("DCIM/Camera", "p" + i + ".jpg", Color.rgb(30 * i, 100, 200));
		}
		Activity screen = template("秀场写真");// photos: the camera folder (after the "take a photo" row), eight ticks
		tap(item(screen, R.id.listView, 1, 0).findViewById(R.id.item_view));
		press(drawn(screen, R.id.gridView, R.id.choose_view).findViewById(R.id.choose_view));// a finger on the first photo drawn
		for (int i = 1; i < 8; i++) {
			tap(item(screen, R.id.gridView, -1 - i, R.id.choose_view).findViewById(R.id.choose_view));
		}
		assertEquals("文字 beside 图片", shown(screen, R.id.first_text).getTop(), shown(screen, R.id.second_text).getTop());
		press(shown(screen, R.id.second_text));// captions: the template's one, edited; then "next"
		RecyclerView captions = (RecyclerView) shown(screen, R.id.recycler_view);
		captions.measure(0, 0);
		captions.layout(0, 0, 480, 800);
		EditText caption = (EditText) captions.getChildAt(0).findViewById(R.id.editText);
		tap(caption);
		caption.setText("大周的春天");
		ViewGroup page = (ViewGroup) shown(screen, R.id.content_view).getParent();// the screen's own layout, not its fragments'
		for (int i = 0; i < page.getChildCount(); i++) {// one 下一步: the one the screen listens on
			assertTrue(page.getChildAt(i).getId() != R.id.operate_view || page.getChildAt(i).getVisibility() == View.GONE);
		}
		tap(shown(screen, R.id.bottom_view));
		follow(screen);// the display to record on
		assertEquals("大周的春天", SightDao.getInstan(screen).getChildLists().get(0).childtext);
		assertTrue(FileHelper.getIntance().readFile(new File(ConstansInfo.getTEMP_FILE(screen) + "s1.so")).contains("大周的春天"));
	}

	/** The input method serves the field that has the focus, as on a phone (Robolectric's serves none). */
	@Implements(InputMethodManager.class)
	public static class ServedInput extends ShadowInputMethodManager {
		@Implementation
		protected boolean isActive(View view) {
			return view.hasFocus();
		}
	}

	/** Signs up and picks the show template with the title (the tile lists the stand-in's video templates). */
	private static Activity template(String title) throws Exception {
		Diy.register();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
		Activity screen = Robolectric.buildActivity(DiyMainActivity.class).setup().get();
		tap(shown(screen, R.id.show_view));
		screen = follow(screen);
		for (int i = 0;; i++) {
			View template = item(screen, R.id.gridView, i, 0);
			if (title.equals(((TextView) template.findViewById(R.id.scene_name_textView)).getText().toString())) {
				tap(template.findViewById(R.id.layout));
				break;
			}
		}
		tap(shown(screen, R.id.bottom_view));
		return follow(screen);
	}
}
