package com.norrorix.album.store.a.video.show;

import static com.norrorix.album.store.a.diy.Diy.follow;
import static com.norrorix.album.store.a.diy.Diy.item;
import static com.norrorix.album.store.a.diy.Diy.shown;
import static com.norrorix.album.store.a.diy.Diy.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.Diy;
import com.norrorix.album.store.a.diy.DiyMainActivity;
import com.norrorix.album.store.utils.video.MediaRecorderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The DIY tab's show tile: a video template from the server is recorded over, after photos and captions for a
 * template that takes them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowTemplateTest {

	@Test
	public void recordingOverATemplateStarts() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();// the phone's camera
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Activity display = template(1);
		tap(shown(display, R.id.recorder_image));// the template starts playing, a 3 s countdown, then the camera records
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				return MediaRecorderHelper.getIntance().mRecording;
			}
		}, 10));
	}

	/** Signs up, lists a show template of the class on the spring template's files (the seed has none), picks it. */
	private static Activity template(int tplclass) throws Exception {
		Diy.register();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
		JsonObject show = BackendServer.start().store.byId("template", 1).deepCopy();
		BackendServer.start().store.remove("template", "group", "video");
		show.addProperty("templateid", 90 + tplclass);
		show.addProperty("group", "video");
		show.addProperty("tplclass", tplclass);
		BackendServer.start().store.add("template", show);

		Activity screen = Robolectric.buildActivity(DiyMainActivity.class).setup().get();
		tap(shown(screen, R.id.show_view));
		screen = follow(screen);
		tap(item(screen, R.id.gridView, 0, 0).findViewById(R.id.layout));
		tap(shown(screen, R.id.bottom_view));
		return follow(screen);
	}
}
