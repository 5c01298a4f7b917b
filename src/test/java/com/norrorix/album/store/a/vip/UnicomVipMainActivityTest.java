/*
 * Registers an account first, then builds the carrier VIP activity through Robolectric's full
 * setup. It checks that the no-VIP text is visible, the VIP view is gone, and Diy.top of the back
 * view is 0.
 */
package com.norrorix.album.store.a.vip;

import static com.norrorix.album.store.a.diy.Diy.top;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The carrier VIP screen opens for a user without VIP and says so. */
@RunWith(RobolectricTestRunner.class)
public class UnicomVipMainActivityTest {

	@Test
	public void userWithoutVipSeesNoVip() throws Exception {
		// This runs before the activity is built, so the account already exists when setup()
		// creates and resumes the screen.
		Accounts.register("secret1");
		Activity screen = Robolectric.buildActivity(UnicomVipMainActivity.class).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.novip_text).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.yesvip_view).getVisibility());
		assertEquals(0, top(screen.findViewById(R.id.back_view)));// 返回 and 会员中心 first
	}
}
