/*
 * Drives two of the older account screens under Robolectric. One test checks that the back view
 * finishes the login activity. The other creates a user, types the same password into both fields
 * and saves, then checks that the screen finishes and its last dialog is no longer showing.
 */
package com.norrorix.album.store.oauth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.loginutil.NewLoginAsyncTaskTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Legacy login and password screens (oauth/): leaving the login screen, setting a password. */
@RunWith(RobolectricTestRunner.class)
public class LegacyLoginTest {

	@Test
	public void backLeavesTheLoginScreenWhenNoOneIsLoggedIn() throws Exception {
		// setup() takes the activity through create, start and resume, so its views are laid out
		// and take clicks.
		Activity screen = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		screen.findViewById(R.id.back_view).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void settingAPasswordClosesTheWaitDialog() throws Exception {
		// The password screen works on a logged-in user, so one is created first through the
		// shared test helper.
		NewLoginAsyncTaskTest.newUser(RuntimeEnvironment.getApplication());
		final Activity screen = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.newpwd)).setText("secret7");
		((EditText) screen.findViewById(R.id.secondpwd)).setText("secret7");
		screen.findViewById(R.id.operatbtn).performClick();
		// assertTrue fails if idleUntil gives up, so the test fails rather than hangs when the
		// screen never finishes.
		assertTrue(AppStart.idleUntil(() -> screen.isFinishing(), 10));// 密码设置成功
		// getLatestDialog returns the last dialog shown; once the screen has finished it must no
		// longer be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
