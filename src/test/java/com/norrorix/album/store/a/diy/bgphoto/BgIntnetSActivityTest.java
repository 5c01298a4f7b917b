package com.norrorix.album.store.a.diy.bgphoto;

import static com.norrorix.album.store.a.diy.Diy.follow;
import static com.norrorix.album.store.a.diy.Diy.item;
import static com.norrorix.album.store.a.diy.Diy.shown;
import static com.norrorix.album.store.a.diy.Diy.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.UserPhotoScaleActivity;
import com.norrorix.album.store.utils.DiyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.BackendServer;

/** J7 from the network: the background picked on the server's list is downloaded into the scene's folder for cropping. */
@RunWith(RobolectricTestRunner.class)
public class BgIntnetSActivityTest {

	@Test
	public void pickAfterADoneWithNothingChosenIsDownloaded() throws Exception {
		AppStart.storage();
		BackendServer.start();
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
	}
}
