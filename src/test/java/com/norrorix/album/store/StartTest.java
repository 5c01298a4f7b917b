package com.norrorix.album.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Environment;

import com.norrorix.album.store.a.StartActivity;
import com.norrorix.album.store.bean.ConstansInfo;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The app starts as Android starts it and reaches its main screen; leaves target/start/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/** Frees the ports for the backend of the tests in the other (non-native) sandbox, some of which set its store. */
	@AfterClass
	public static void stopBackend() {
		BackendServer.stop();
	}

	@Test
	public void startReachesMainActivity() throws Exception {
		Activity reached = AppStart.start(20);
		assertEquals("com.norrorix.album.store.a.MainActivity", reached.getClass().getName());
		assertEquals(Environment.getExternalStorageDirectory().toString(), ConstansInfo.getmAllPath_Dir(reached));
		assertEquals(String.join("\n", reached.getString(R.string.jm_agreement_content_str),
				reached.getString(R.string.jm_agreement_str), reached.getString(R.string.jm_policy_str),
				reached.getString(R.string.jm_disagree_str), reached.getString(R.string.jm_agree_str)) + "\n", AppStart.agreement);
	}

	@Test
	public void agreementIsShownOnTheTurnedScreen() throws Exception {
		BackendServer.start();
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		start.recreate();// the screen turns while the first-run agreement is open
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertSame(start.get(), ((ContextWrapper) shown.getContext()).getBaseContext());
	}
}
