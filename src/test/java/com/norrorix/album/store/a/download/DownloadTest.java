/*
 * Runs the partner-app download screen and the update service in Robolectric. Each outcome is
 * judged by the notifications posted and by ApkDownloadManager's count of running downloads.
 * Storage is mounted before every test. The update tests start the backend, call the settings
 * screen's apkUpdate and press the dialog's ok button. They then build ApkDownloadService by hand
 * from the intent that the button's service start recorded, since Robolectric only records such a
 * start and does not run it.
 */
package com.norrorix.album.store.a.download;

import static com.norrorix.album.store.a.diy.Diy.press;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.JMSettingActivity;
import com.norrorix.album.store.a.user.Accounts;
import com.norrorix.album.store.utils.download.ApkDownloadManager;
import com.norrorix.album.store.utils.download.ApkDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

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
		// The control button is polled for, because the app list fills after setup returns.
		assertTrue(AppStart.idleUntil(() -> screen.findViewById(R.id.control_btn) != null, 10));
		press(screen.findViewById(R.id.control_btn));
		// Completion is read from the notification text. Only after that is the row checked for
		// its install view and a hidden progress text.
		assertTrue(AppStart.idleUntil(() -> notified("下载完成"), 15));
		// the finished row offers its install and no longer says 正在下载
		assertTrue(AppStart.idleUntil(() -> screen.findViewById(R.id.download_view).isShown(), 10));
		assertFalse(screen.findViewById(R.id.provalue_text).isShown());
	}

	/** An update whose apk the server no longer has (404) lets go of its download, so 立即更新 can be tapped again (J18). */
	@Test
	public void missingUpdateApkLetsGoOfTheDownload() throws Exception {
		BackendServer.start();
		JMSettingActivity settings = Robolectric.buildActivity(JMSettingActivity.class).setup().get();
		// The URL is the part that matters to the checks below: it points at a file the backend
		// does not serve, so the download ends on a 404.
		settings.apkUpdate("http://downloads.example:8080/app/gone.apk", "新版本", 4, "2.0");
		press(ShadowDialog.getLatestDialog().findViewById(R.id.okbtn));
		Intent start = shadowOf(settings.getApplication()).getNextStartedService();
		// create() and startCommand with flags 0 and start id 1 run the service on the recorded
		// intent.
		Robolectric.buildService(ApkDownloadService.class, start).create().startCommand(0, 1);
		// Both conditions must hold: no download counted as running, and no notification
		// mentioning 下载. A stop that leaves its notification behind fails here.
		assertTrue(AppStart.idleUntil(() -> ApkDownloadManager.getInstantce().getdownCount() == 0 && !notified("下载"), 10));
	}

	/** An update whose server can't be reached (its name doesn't resolve) ends its download, and its service is not started again and again. */
	@Test
	public void unreachableUpdateEndsTheDownload() throws Exception {
		BackendServer.start();
		JMSettingActivity settings = Robolectric.buildActivity(JMSettingActivity.class).setup().get();
		settings.apkUpdate("http://mirror.example/app/new.apk", "新版本", 4, "2.0");
		press(ShadowDialog.getLatestDialog().findViewById(R.id.okbtn));
		Intent start = shadowOf(settings.getApplication()).getNextStartedService();
		Robolectric.buildService(ApkDownloadService.class, start).create().startCommand(0, 1);
		assertTrue(AppStart.idleUntil(() -> ApkDownloadManager.getInstantce().getdownCount() == 0 && !notified("下载"), 10));
		// Null means that after the failure nothing asked for the service to be started again.
		assertNull(shadowOf(settings.getApplication()).getNextStartedService());
	}

	/**
	 * Joins each notification's title and text, where a missing extra becomes the text null, and
	 * reports whether any joined string contains the given text. With no notifications posted it
	 * returns false.
	 */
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
