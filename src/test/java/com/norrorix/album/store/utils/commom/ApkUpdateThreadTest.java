package com.norrorix.album.store.utils.commom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.loginutil.NewLoginAsyncTaskTest;
import com.norrorix.album.store.msg.MsgService;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.customfilter.ApkCustomFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J11: the start-up update check, as the home screen runs it (type 1). */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateThreadTest {

	private Activity activity;
	private String offered;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		NewLoginAsyncTaskTest.newUser(activity);
	}

	private void check() throws Exception {
		new ApkUpdateThread(activity, new ApkCustomFilter() {
			@Override
			public void apkUpdate(String link, String description, long length, String version) {
				offered = link;
			}
		}, 1).start();
		assertTrue(AppStart.idleUntil(() -> DiyData.getIntance().getIntegerData(activity, "updatestate", 0) != 0, 20));
	}

	@Test
	public void currentVersionNeedsNoUpdateAndStartsTheChatService() throws Exception {
		check();
		assertEquals(2, DiyData.getIntance().getIntegerData(activity, "updatestate", 0));
		assertNull(offered);
		assertEquals("8891", DiyData.getIntance().getStringData(activity, "serverport", ""));
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(MsgService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void olderVersionIsOfferedTheServersApk() throws Exception {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 0;
		check();
		assertEquals(1, DiyData.getIntance().getIntegerData(activity, "updatestate", 0));
		assertTrue(offered.endsWith(".apk"));
		assertEquals(offered, DiyData.getIntance().getStringData(activity, "apkPath", ""));
	}
}
