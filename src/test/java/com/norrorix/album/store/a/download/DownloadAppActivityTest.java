package com.norrorix.album.store.a.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.Accounts;
import com.norrorix.album.store.bean.download.AppInfo;
import com.norrorix.album.store.db.download.AppDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Partner apps that earn coins: the list comes from the server and a tapped app is downloaded in full. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAppActivityTest {

	@Test
	public void listedAppIsDownloaded() throws Exception {
		Accounts.register("secret1");
		Activity screen = Robolectric.buildActivity(DownloadAppActivity.class).setup().get();
		final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return list.getAdapter() != null && list.getAdapter().getItemCount() > 1 && list.getChildCount() > 0;
			}
		}, 10));
		Thread.sleep(600);
		list.getChildAt(0).findViewById(R.id.control_btn).performClick();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				AppInfo app = AppDao.getInstan(RuntimeEnvironment.getApplication()).getAppInfoByChapterId(1);
				return app.mAppSize > 0 && app.mCompleteSize == app.mAppSize;
			}
		}, 10));
		AppInfo app = AppDao.getInstan(RuntimeEnvironment.getApplication()).getAppInfoByChapterId(1);
		assertEquals(app.mAppSize, new File(app.mFilePath).length());
	}
}
