package com.norrorix.album.store.a.video.show;

import static com.norrorix.album.store.a.diy.Diy.follow;
import static com.norrorix.album.store.a.diy.Diy.item;
import static com.norrorix.album.store.a.diy.Diy.press;
import static com.norrorix.album.store.a.diy.Diy.shown;
import static com.norrorix.album.store.a.diy.Diy.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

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
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.video.MediaRecorderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The DIY tab's show tile: a video template from the server is recorded over, after photos and captions for a
 * template that takes them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowTemplateTest {

	@Test
	public void aShowRecordedOverATemplateGetsItsTwoSoundEffectsForTheUpload() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();// the phone's camera
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Activity display = template("秀场自拍");
		DiyHelper.getIntance().initMkdir(display);// the app's folders, as JMApplication makes them on a later start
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
		Activity upload = follow(display);
		assertEquals(MediaUploadActivity.class, upload.getClass());
		VideoInfo show = VideoDao.getInstan(upload).getVideoByType(1);// the video that the upload sends
		assertEquals(ConstansInfo.getTEMP_VIDEO_MP4(upload), show.mVideoPath);
		assertEquals("h264x334x250", ImportVideoTest.probe(show.mVideoPath, "codec_name,width,height", "v"));
		assertEquals(3.0, Double.parseDouble(ImportVideoTest.probe(show.mVideoPath, "duration", "a")), 0.2);
		assertTrue(new File(ConstansInfo.getEFFECT_LOCAL(upload) + "clap.wav").exists());// the template's sound effects, fetched
		assertTrue(new File(ConstansInfo.getEFFECT_LOCAL(upload) + "laugh.wav").exists());
	}

	@Test
	@Config(shadows = ServedInput.class)
	public void captionsEditedBesidePhotosAreKept() throws Exception {
		DeviceMedia media = DeviceMedia.install();
		for (int i = 0; i < 8; i++) {
			media.addPhoto("DCIM/Camera", "p" + i + ".jpg", Color.rgb(30 * i, 100, 200));
		}
		Activity screen = template("秀场写真");// photos: the camera folder (after the "take a photo" row), eight ticks
		tap(item(screen, R.id.listView, 1, 0).findViewById(R.id.item_view));
		for (int i = 0; i < 8; i++) {
			tap(item(screen, R.id.gridView, -1 - i, R.id.choose_view).findViewById(R.id.choose_view));
		}
		tap(shown(screen, R.id.second_text));// captions: the template's one, edited; then "next"
		RecyclerView captions = (RecyclerView) shown(screen, R.id.recycler_view);
		captions.measure(0, 0);
		captions.layout(0, 0, 480, 800);
		EditText caption = (EditText) captions.getChildAt(0).findViewById(R.id.editText);
		tap(caption);
		caption.setText("大周的春天");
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
		AppStart.storage();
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
