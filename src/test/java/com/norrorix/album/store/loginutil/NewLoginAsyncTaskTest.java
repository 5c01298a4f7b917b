/*
 * Logs a device in through NewLoginAsyncTask against the local test backend. The device id is set
 * on Robolectric's TelephonyManager shadow, and the result is read from the Handler message's
 * what. Other tests call newUser to get a fresh logged-in uid from the loginuid preference. The
 * test here logs one device id in twice, clearing loginuid in between, and expects code 100 and
 * the same uid both times.
 */
package com.norrorix.album.store.loginutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.utils.DiyData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

/** J9: the device account is registered on first start and logged in on the next. */
@RunWith(RobolectricTestRunner.class)
public class NewLoginAsyncTaskTest {

	private Application app;

	@Before
	public void setUp() {
		BackendServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Logs this device in as the group screens do (a new account on first use); returns the handler's what. */
	public static int deviceLogin(Context context, String imei) throws Exception {
		shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		final AtomicInteger what = new AtomicInteger(-1);
		// A no-argument Handler binds to the calling thread's looper, so handleMessage runs while
		// idleUntil idles it.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				what.set(msg.what);
			}
		};
		new NewLoginAsyncTask(handler, context, 1).execute("http://api.comics.example:8080/jmcomicv2/v1/user/login.json",
				imei + "@mail.example", imei);
		// The wait's result isn't checked here; if no message arrives within 20, -1 is returned to
		// the caller.
		AppStart.idleUntil(() -> what.get() != -1, 20);
		return what.get();
	}

	/** Gives a new logged-in user for tests of other jobs; returns its uid. */
	public static int newUser(Context context) throws Exception {
		BackendServer.start();
		// "86" plus nanoTime gives a device id not used before, so the backend registers a new
		// account.
		deviceLogin(context, "86" + System.nanoTime());
		return DiyData.getIntance().getIntegerData(context, "loginuid", 0);
	}

	@Test
	public void newDeviceRegistersThenLogsInToTheSameAccount() throws Exception {
		String imei = "35" + System.nanoTime();
		assertEquals(100, deviceLogin(app, imei));
		int uid = DiyData.getIntance().getIntegerData(app, "loginuid", 0);
		assertTrue(uid > 0);
		assertEquals(imei + "@mail.example", UserDao.getInstan(app).readUser(uid).useremail);

		// Clearing loginuid makes the second login write it again, so matching uids show the
		// existing account was found rather than a new one made.
		DiyData.getIntance().insertIntegerData(app, "loginuid", 0);
		assertEquals(100, deviceLogin(app, imei));
		assertEquals(uid, DiyData.getIntance().getIntegerData(app, "loginuid", 0));
	}
}
