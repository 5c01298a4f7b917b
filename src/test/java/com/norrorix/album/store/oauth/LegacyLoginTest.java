package com.norrorix.album.store.oauth;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norrorix.album.store.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Legacy login and password screens (oauth/). */
@RunWith(RobolectricTestRunner.class)
public class LegacyLoginTest {

	@Test
	public void backLeavesTheLoginScreenWhenNoOneIsLoggedIn() throws Exception {
		Activity screen = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		screen.findViewById(R.id.back_view).performClick();
		assertTrue(screen.isFinishing());
	}
}
