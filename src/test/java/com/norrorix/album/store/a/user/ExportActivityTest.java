package com.norrorix.album.store.a.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.alipay.AlipyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Exporting an album costs coins: with too few the export is not applied and the user is sent to buy coins. */
@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {

	@Test
	public void exportWithoutCoinsLeadsToRecharge() throws Exception {
		Accounts.register("secret1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExportActivity.class).putExtra("chapterid", 2001);
		final Activity screen = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
		assertTrue(status(screen, "导出MP4文件"));
		Thread.sleep(600);
		screen.findViewById(R.id.bottom_view).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
		assertEquals(AlipyActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// the server holds no export for it: the screen still offers the export
		Activity again = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
		assertTrue(status(again, "导出MP4文件"));
	}

	private static boolean status(final Activity screen, final String text) throws Exception {
		return AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ((Button) screen.findViewById(R.id.next_buttonF)).getText().toString().equals(text);
			}
		}, 10);
	}
}
