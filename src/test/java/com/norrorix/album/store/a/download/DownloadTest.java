package com.norrorix.album.store.a.download;

import static com.norrorix.album.store.a.diy.Diy.press;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A partner app's download runs to its end (J16); ExportActivityTest downloads an exported MP4. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Before
	public void mount() {
		AppStart.storage();
	}

	@Test
	public void partnerAppIsDownloaded() throws Exception {
		Accounts.register("secret1");
		Activity screen = Robolectric.buildActivity(DownloadAppActivity.class).setup().get();
		assertTrue(AppStart.idleUntil(() -> screen.findViewById(R.id.control_btn) != null, 10));
		press(screen.findViewById(R.id.control_btn));
		assertTrue(AppStart.idleUntil(() -> notified("下载完成"), 15));
		// the finished row offers its install and no longer says 正在下载
		assertTrue(AppStart.idleUntil(() -> screen.findViewById(R.id.download_view).isShown(), 10));
		assertFalse(screen.findViewById(R.id.provalue_text).isShown());
	}

	private static boolean notified(String text) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			if (("" + n.extras.get(Notification.EXTRA_TITLE) + n.extras.get(Notification.EXTRA_TEXT)).contains(text)) {
				return true;
			}
		}
		return false;
	}
}
