/*
 * Drives the VIP recharge screen under Robolectric. It waits for the package list to fill, picks
 * the second package and checks that the open button's text follows it. It then presses fast-open
 * and waits for the 支付失败 toast. Finally it reads the stored user to show that neither vipid nor
 * wealth moved from 0.
 */
package com.norrorix.album.store.a.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.Accounts;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Buying VIP with Alipay: the chosen package names the button; the payment is not made, so no VIP and no coins are granted. */
@RunWith(RobolectricTestRunner.class)
public class VipRechargeActivityTest {

	@Test
	public void unpaidOrderGrantsNoVip() throws Exception {
		// The uid is kept so the user row can be read back from UserDao once payment has failed.
		int uid = Accounts.register("secret1");
		final Activity screen = Robolectric.buildActivity(VipRechargeActivity.class).setup().get();
		// The package rows arrive asynchronously; idleUntil returns false, failing the test, if
		// recharge_view still has no children within its limit of 10.
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ((ViewGroup) screen.findViewById(R.id.recharge_view)).getChildCount() > 0;
			}
		}, 10));
		assertEquals("1个月立即开通", ((TextView) screen.findViewById(R.id.open_text)).getText().toString());
		((ViewGroup) screen.findViewById(R.id.recharge_view)).getChildAt(1).findViewById(R.id.item_view).performClick();
		assertEquals("12个月立即开通", ((TextView) screen.findViewById(R.id.open_text)).getText().toString());
		Thread.sleep(600);
		screen.findViewById(R.id.fastopen_view).performClick();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return "支付失败".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10));
		// This reads from the local database, not the screen, so the check covers what was stored.
		UserInfo user = UserDao.getInstan(RuntimeEnvironment.getApplication()).readUser(uid);
		assertEquals(0, user.vipid);
		assertEquals(0, user.wealth);
	}
}
