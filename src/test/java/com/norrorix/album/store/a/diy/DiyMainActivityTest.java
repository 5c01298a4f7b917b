package com.norrorix.album.store.a.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.view.button.CheckSwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** The DIY tab: a user without VIP can't switch HD photos on, and is offered membership. */
@RunWith(RobolectricTestRunner.class)
public class DiyMainActivityTest {

	@Test
	public void hdStaysOffWithoutVip() throws Exception {
		final int uid = Diy.register();
		final DiyMainActivity activity = Robolectric.buildActivity(DiyMainActivity.class).setup().get();
		// the user's info comes back from the server, and the screen keeps whether HD may be chosen
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return !DiyData.getIntance().getBoolean(activity, "mCanChoose" + uid, true);
			}
		}, 30));

		CheckSwitchButton hd = (CheckSwitchButton) activity.findViewById(R.id.switch_button);
		hd.setChecked(true);
		assertFalse(hd.isChecked());
		assertFalse(DiyData.getIntance().getBoolean(activity, "HighDefi" + uid, true));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals("    抱歉！您当前不是会员，不支持上传高清照片功能。",
				((TextView) offer.getWindow().findViewById(R.id.message)).getText().toString());
	}
}
