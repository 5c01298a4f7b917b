package com.norrorix.album.store.a.user;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Following another user from that user's page: the server counts the fan, and unfollowing (after the confirm) takes it back. */
@RunWith(RobolectricTestRunner.class)
public class OtherUserChapterIdActivityTest {

	@Test
	public void followAndUnfollowChangeTheFansOnTheServer() throws Exception {
		int b = Accounts.register("secret2");
		assertTrue(Accounts.register("secret1") > 0);
		Activity page = open(b, "0");
		Thread.sleep(600);
		page.findViewById(R.id.addconcern_view).performClick();
		assertTrue(fans(page, "1"));
		page = open(b, "1");

		Thread.sleep(600);
		page.findViewById(R.id.addconcern_view).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
		assertTrue(fans(page, "0"));
		open(b, "0");
	}

	/** Opens the user's page and waits until it shows the given fan count from the server. */
	private static Activity open(int uid, String fans) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherUserChapterIdActivity.class).putExtra("otheruserid", uid);
		Activity page = Robolectric.buildActivity(OtherUserChapterIdActivity.class, intent).setup().get();
		assertTrue(fans(page, fans));
		return page;
	}

	private static boolean fans(final Activity page, final String count) throws Exception {
		return AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ((Button) page.findViewById(R.id.fan_btn)).getText().toString().equals(count);
			}
		}, 10);
	}
}
