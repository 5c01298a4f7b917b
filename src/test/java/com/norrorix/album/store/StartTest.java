package com.norrorix.album.store;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;

import com.norrorix.album.store.bean.ConstansInfo;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
}
