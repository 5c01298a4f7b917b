/*
 * Starts the local backend and fetches the splash and home ads through GetStartActivityImgThread,
 * which hands its list to a filter callback. fetch() collects that list and waits until it is
 * non-empty. It then requires exactly one real ad and returns it for field checks. The second test
 * blanks the stored position of the splash ad. It checks that the ad still arrives with position
 * 0, then restores the old value.
 */
package com.norrorix.album.store.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.bean.AdvertisementInfo;
import com.norrorix.album.store.utils.customfilter.OneAdvertisementInfoFilter;
import com.norrorix.album.store.utils.thread.GetStartActivityImgThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** J18: the splash (aid 900009) and home (aid 900010) ads as the start and main screens fetch them. */
@RunWith(RobolectricTestRunner.class)
public class StartAdsTest {

	@Test
	public void splashAndHomeAdsAreParsed() throws Exception {
		BackendServer.start();
		AdvertisementInfo splash = fetch(GetStartActivityImgThread.mType_StartActivity);
		assertEquals("欢迎", splash.mAd_Name);
		// The message argument is the path itself, so a failed prefix or suffix check prints what
		// was received.
		assertTrue(splash.mAd_ImagePath, splash.mAd_ImagePath.startsWith("http://") && splash.mAd_ImagePath.endsWith("/ad1.png"));
		assertEquals(0, splash.mAd_Position);
		AdvertisementInfo home = fetch(GetStartActivityImgThread.mType_HomeActivity);
		assertEquals("推荐", home.mAd_Name);
		// the server gives the position as "2.0"
		assertEquals(2, home.mAd_Position);
		assertEquals(1, home.mAd_OpenType);
	}

	@Test
	public void splashAdWithEmptyPositionIsDelivered() throws Exception {
		// The store row is edited in place, so the finally block puts the old position back and
		// the blank value does not outlive this test.
		JsonObject ad = BackendServer.start().store.one("ad", "aid", "900009");
		JsonElement old = ad.get("position");
		ad.addProperty("position", "");
		try {
			assertEquals(0, fetch(GetStartActivityImgThread.mType_StartActivity).mAd_Position);
		} finally {
			ad.add("position", old);
		}
	}

	private AdvertisementInfo fetch(int type) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final ArrayList<AdvertisementInfo> ads = new ArrayList<AdvertisementInfo>();
		new GetStartActivityImgThread(context, new OneAdvertisementInfoFilter() {
			@Override
			public void oneAdvertisementInfo(ArrayList<AdvertisementInfo> infoarraylist) {
				ads.addAll(infoarraylist);
			}
		}, type).start();
		// The callback runs on the thread, so the list is polled through idleUntil rather than
		// read at once.
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return !ads.isEmpty();
			}
		}, 15));
		// Exactly one ad is expected per type, and it must be marked real.
		assertEquals(1, ads.size());
		assertTrue(ads.get(0).mAd_IsReal);
		return ads.get(0);
	}
}
