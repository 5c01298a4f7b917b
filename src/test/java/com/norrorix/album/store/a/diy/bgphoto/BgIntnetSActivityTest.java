package com.norrorix.album.store.a.diy.bgphoto;

import static com.norrorix.album.store.a.diy.Diy.follow;
import static com.norrorix.album.store.a.diy.Diy.item;
import static com.norrorix.album.store.a.diy.Diy.press;
import static com.norrorix.album.store.a.diy.Diy.shown;
import static com.norrorix.album.store.a.diy.Diy.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.Crop;
import com.norrorix.album.store.a.user.UserPhotoScaleActivity;
import com.norrorix.album.store.cache.FileCache;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * J7 from the network: the background picked on the server's list is downloaded into the scene's folder for cropping, and
 * cropped; a failed download leaves the screen with the pick, for another try.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BgIntnetSActivityTest {

	/** Frees the ports for the backend of the tests in the other (non-native) sandbox. */
	@AfterClass
	public static void stopBackend() {
		BackendServer.stop();
	}

	@Test
	public void pickAfterADoneWithNothingChosenIsDownloaded() throws Exception {
		AppStart.storage();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Crop.photo(600, 300).compress(Bitmap.CompressFormat.PNG, 100, png);
		BackendServer.start().store.files.put("jmcomicv2/moban/bgimg/bg1.png", png.toByteArray());// the listed background, wider than the frame
		// opened as ChangeBgActivity.goIntnetIntent opens it
		String scene = Environment.getExternalStorageDirectory() + "/scene/";
		DiyData.getIntance().insertBooleanData(RuntimeEnvironment.getApplication(), "intentToUserScale", true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BgIntnetSActivity.class).putExtra("mrecorderpath", scene);
		Activity screen = Robolectric.buildActivity(BgIntnetSActivity.class, intent).setup().get();
		tap(shown(screen, R.id.operate_view));// 完成 before picking
		tap(item(screen, R.id.gridView, 0, 0));
		tap(shown(screen, R.id.operate_view));
		Activity scale = follow(screen);
		assertEquals(UserPhotoScaleActivity.class, scale.getClass());
		assertTrue(new File(scale.getIntent().getStringExtra("imgpath")).isFile());
		// a finger drags the photo left and up, then 裁剪: the saved background is the photo inside the wide frame, as the screen shows it
		AppStart.settle(1);
		View window = scale.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 280, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 240, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 240, 0));
		AppStart.settle(1);
		Bitmap shown = Crop.screen(scale);
		press(shown(scale, R.id.operate_view));
		Bitmap saved = BitmapFactory.decodeFile(FileCache.getIntance().getfilepath(scale) + "bgphoto/" + FileStorageXML.readXmlFile(scale, "BGPHOTO", "bgphoto_time", ""));
		assertEquals(1024, saved.getWidth());
		Crop.savedAsShown(shown, saved);
	}

	@Test
	public void noBackgroundCategoriesLeaveTheScreenUp() throws Exception {
		AppStart.storage();
		List<JsonObject> kinds = BackendServer.start().store.all("bkimgdict");
		List<JsonObject> seed = new ArrayList<JsonObject>(kinds);
		kinds.clear();// the server lists no categories
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), BgIntnetSActivity.class).putExtra("mrecorderpath", Environment.getExternalStorageDirectory() + "/scene/");
			final Activity screen = Robolectric.buildActivity(BgIntnetSActivity.class, intent).setup().get();
			assertTrue(AppStart.idleUntil(() -> screen.findViewById(R.id.load_view).getVisibility() == View.GONE, 10));
		} finally {
			kinds.addAll(seed);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)// beside the other classes' backend, which serves the file it changes
	public void aFailedDownloadKeepsTheScreenAndThePick() throws Exception {
		AppStart.storage();
		ShadowBitmapFactory.setAllowInvalidImageData(false);// as a phone, which makes no picture of bytes that aren't one
		Map<String, byte[]> files = BackendServer.start().store.files;
		byte[] bg = files.put("jmcomicv2/moban/bgimg/bg1.png", "not found".getBytes());// the listed background's reply is no picture
		try {
			DiyData.getIntance().insertBooleanData(RuntimeEnvironment.getApplication(), "intentToUserScale", true);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), BgIntnetSActivity.class).putExtra("mrecorderpath", Environment.getExternalStorageDirectory() + "/scene/");
			final Activity screen = Robolectric.buildActivity(BgIntnetSActivity.class, intent).setup().get();
			tap(item(screen, R.id.gridView, 0, 0));
			tap(shown(screen, R.id.operate_view));
			assertTrue(AppStart.idleUntil(() -> "图片读取失败".equals(ShadowToast.getTextOfLatestToast()), 30));
			assertFalse(screen.isFinishing());
			files.put("jmcomicv2/moban/bgimg/bg1.png", bg);
			tap(shown(screen, R.id.operate_view));// 完成 again, the pick still chosen
			assertEquals(UserPhotoScaleActivity.class, follow(screen).getClass());
		} finally {
			files.put("jmcomicv2/moban/bgimg/bg1.png", bg);
		}
	}

	@Test
	public void aPickTappedAgainIsNotDownloaded() throws Exception {
		AppStart.storage();
		BackendServer.start();
		DiyData.getIntance().insertBooleanData(RuntimeEnvironment.getApplication(), "intentToUserScale", true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BgIntnetSActivity.class).putExtra("mrecorderpath", Environment.getExternalStorageDirectory() + "/scene/");
		final Activity screen = Robolectric.buildActivity(BgIntnetSActivity.class, intent).setup().get();
		tap(item(screen, R.id.gridView, 0, 0));// picked
		tap(item(screen, R.id.gridView, 0, 0));// and unpicked
		tap(shown(screen, R.id.operate_view));
		assertFalse(AppStart.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 5));
	}
}
