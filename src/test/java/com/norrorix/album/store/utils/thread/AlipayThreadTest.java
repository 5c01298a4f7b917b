/*
 * Runs AlipayThread after BackendServer.start() for a combo costing 6 that gives 60 coins plus 5
 * extra, and expects the callback to return an order text with a total fee of 6.0, a 32-character
 * signature and 65 coins.
 */
package com.norrorix.album.store.utils.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.bean.ComboInfo;
import com.norrorix.album.store.utils.allinterface.TwoStringOneIntFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** J17: a coin order is signed by the server before it goes to the payment SDK. */
@RunWith(RobolectricTestRunner.class)
public class AlipayThreadTest {

	private String order, sign;
	/**
	 * -1 means the callback has not run yet, and the wait below polls for a change from it.
	 */
	private int coins = -1;

	@Test
	public void orderIsSignedForTheComboPrice() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BackendServer.start();
		ComboInfo combo = new ComboInfo();
		combo.spendmoney = 6;
		combo.magiccoin = 60;
		combo.extracoin = 5;
		new AlipayThread(activity, new TwoStringOneIntFilter() {
			@Override
			public void twoStringOneIntFilter(String first, String second, int third) {
				order = first;
				sign = second;
				coins = third;
			}
		}, combo).start();
		// The thread reports on its own, so the test waits, with a limit of 20, until the callback
		// has set coins.
		assertTrue(AppStart.idleUntil(() -> coins != -1, 20));
		// 65 = magiccoin 60 + extracoin 5, so the callback's int is expected to be the combo's
		// coins in all.
		assertEquals(65, coins);
		assertTrue(order.contains("total_fee=\"6.0\""));
		// 32 characters is the length of an MD5 digest written in hex, the form the expected sign
		// takes.
		assertEquals(32, sign.length());
	}
}
