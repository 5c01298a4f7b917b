package com.norrorix.album.store.a.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.view.button.CheckSwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** The DIY tab: a user without VIP can't switch HD photos on; the ordinary tile starts picking photos. */
@RunWith(RobolectricTestRunner.class)
public class DiyMainActivityTest {

	@Test
	public void hdStaysOffWithoutVip() throws Exception {
		final int uid = DiyUser.register();
		final DiyMainActivity activity = Robolectric.buildActivity(DiyMainActivity.class).setup().get();
		final CheckSwitchButton hd = (CheckSwitchButton) activity.findViewById(R.id.switch_button);
		// the user's info comes back from the server, and the screen keeps whether HD may be chosen
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return !DiyData.getIntance().getBoolean(activity, "mCanChoose" + uid, true);
			}
		}, 10));

		hd.setChecked(true);
		assertFalse(hd.isChecked());
		assertFalse(DiyData.getIntance().getBoolean(activity, "HighDefi" + uid, true));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals("    抱歉！您当前不是会员，不支持上传高清照片功能。",
				((TextView) offer.getWindow().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void ordinaryTileStartsPhotoChoice() throws Exception {
		DiyUser.register();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		final DiyMainActivity activity = Robolectric.buildActivity(DiyMainActivity.class).setup().get();
		// the app drops a tap that comes within half a second of the one before (FastClickUtil)
		Thread.sleep(600);
		activity.findViewById(R.id.ordinary_view).performClick();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		}, 10));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isFirstChoose", false));
		assertEquals(0, DiyData.getIntance().getIntegerData(activity, "channeltype", -1));
	}
}
