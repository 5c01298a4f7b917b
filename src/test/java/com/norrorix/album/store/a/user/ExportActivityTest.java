package com.norrorix.album.store.a.user;

import static com.norrorix.album.store.a.diy.Diy.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.download.DownloadActivity;
import com.norrorix.album.store.a.vip.VipMainActivity;
import com.norrorix.album.store.alipay.AlipyActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.db.download.Mp4Dao;
import com.norrorix.album.store.utils.download.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Exporting an album costs coins: with too few the export is not applied and the user is sent to buy coins (where a
 * tap at 会员中心 opens the VIP centre); with enough, the video is made, can be exported again and is downloaded from the downloads list.
 */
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
		Activity coins = Robolectric.buildActivity(AlipyActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertTrue(AppStart.idleUntil(() -> coins.findViewById(R.id.load_view).getVisibility() == View.GONE, 10));
		press(coins.findViewById(R.id.clearImageView));// 会员中心, at the foot of the coins page
		assertEquals(VipMainActivity.class.getName(), shadowOf(coins).getNextStartedActivity().getComponent().getClassName());

		// the server holds no export for it: the screen still offers the export
		Activity again = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
		assertTrue(status(again, "导出MP4文件"));
	}

	@Test
	public void exportedAlbumIsExportedAgainAndDownloaded() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppStart.storage();
		int uid = Accounts.register("secret1");
		BackendServer.start().store.byId("user", uid).addProperty("wealth", 20);// the coins one export costs, given by the test
		Intent intent = new Intent(context, ExportActivity.class).putExtra("chapterid", 2001);
		Activity screen = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
		assertTrue(status(screen, "导出MP4文件"));
		Thread.sleep(600);
		screen.findViewById(R.id.bottom_view).performClick();
		assertTrue(status(screen, "官方正在处理中"));

		// the server has made the video: the screen offers it in the downloads list
		Activity ready = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
		assertTrue(status(ready, "下载MP4文件"));
		Thread.sleep(600);
		ready.findViewById(R.id.bottom_view).performClick();
		Activity downloads = Robolectric.buildActivity(DownloadActivity.class, shadowOf(ready).getNextStartedActivity()).setup().get();
		assertTrue(button(downloads, "下载"));

		// the row of a downloaded video offers to export it again (the Intent that row makes)
		Activity again = Robolectric.buildActivity(ExportAgainActivity.class, new Intent(context, ExportAgainActivity.class)
				.putExtra("uid", uid).putExtra("chapterid", 2001).putExtra("title", "西湖春游")).setup().get();
		final ListView reasons = (ListView) again.findViewById(R.id.reasonlist);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return reasons.getAdapter() != null && reasons.getAdapter().getCount() > 0;
			}
		}, 10));
		reasons.performItemClick(null, 0, 0);
		((EditText) again.findViewById(R.id.infotext)).setText("画面再清晰些");
		again.findViewById(R.id.confirmbtn).performClick();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return "已重新申请导出".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10));

		// the download fetches the whole video; the download manager lets go of it once the app has handled its end
		Thread.sleep(600);
		downloads.findViewById(R.id.download_btn).performClick();
		final Comic video = Mp4Dao.getInstan(context).getMp4InfoByChapterId(2001);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return !DownloadManager.getInstantce().isExist(video.vediourl);
			}
		}, 15));
		assertTrue(video.vedioSize > 0);
		assertEquals(video.vedioSize, new File(video.filepath).length());
	}

	@Test
	public void feedbackOnAWorkOpenedAgainAsksForAReason() throws Exception {
		final int uid = Accounts.register("secret1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExportAgainActivity.class).putExtra("uid", uid).putExtra("chapterid", 2001);
		Activity first = Robolectric.buildActivity(ExportAgainActivity.class, intent).setup().get();
		final ListView reasons = (ListView) first.findViewById(R.id.reasonlist);
		assertTrue(AppStart.idleUntil(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() > 0, 10));
		reasons.performItemClick(null, 0, 0);// chosen, then left without sending
		first.finish();
		Activity again = Robolectric.buildActivity(ExportAgainActivity.class, intent).setup().get();
		assertTrue(AppStart.idleUntil(() -> ((ListView) again.findViewById(R.id.reasonlist)).getAdapter() != null, 10));
		((EditText) again.findViewById(R.id.infotext)).setText("画面再清晰些");
		again.findViewById(R.id.confirmbtn).performClick();
		assertFalse(AppStart.idleUntil(() -> BackendServer.start().store.one("advice", "uid", uid) != null, 5));// nothing sent
	}

	/** A video whose size the server doesn't give yet (0, as nothing is downloaded either) is downloaded at 下载, not sent to be exported again. */
	@Test
	public void videoOfUnknownSizeIsDownloaded() throws Exception {
		AppStart.storage();
		int uid = export();
		BackendServer.start().store.one("export", "uid", uid).addProperty("vediosize", 0);
		Activity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		assertTrue(button(downloads, "下载"));
		press(downloads.findViewById(R.id.download_btn));
		assertNull(shadowOf(downloads).getNextStartedActivity());
		final Comic video = Mp4Dao.getInstan(downloads).getMp4InfoByChapterId(2001);
		assertTrue(AppStart.idleUntil(() -> !DownloadManager.getInstantce().isExist(video.vediourl) && new File(video.filepath).length() > 0, 15));
	}

	/** A downloaded video sent to be exported again shows 正在导出... on its row when the user comes back to the list. */
	@Test
	public void videoExportedAgainShowsItIsExporting() throws Exception {
		AppStart.storage();
		export();
		ActivityController<DownloadActivity> list = Robolectric.buildActivity(DownloadActivity.class).setup();
		Activity downloads = list.get();
		assertTrue(button(downloads, "下载"));
		press(downloads.findViewById(R.id.download_btn));
		assertTrue(button(downloads, "重新导出"));
		press(downloads.findViewById(R.id.download_btn));
		Activity again = Robolectric.buildActivity(ExportAgainActivity.class, shadowOf(downloads).getNextStartedActivity()).setup().get();
		final ListView reasons = (ListView) again.findViewById(R.id.reasonlist);
		assertTrue(AppStart.idleUntil(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() > 0, 10));
		reasons.performItemClick(null, 0, 0);
		((EditText) again.findViewById(R.id.infotext)).setText("画面再清晰些");
		again.findViewById(R.id.confirmbtn).performClick();
		assertTrue(AppStart.idleUntil(again::isFinishing, 10));
		list.pause().stop().restart().start().resume();
		assertTrue(button(downloads, "下载"));
		assertTrue(downloads.findViewById(R.id.exportstatus_text).isShown());
	}

	/** A new user exports album 2001 through the export screen, with the coins it costs given by the test; returns the uid. */
	private static int export() throws Exception {
		int uid = Accounts.register("secret1");
		BackendServer.start().store.byId("user", uid).addProperty("wealth", 20);
		Activity screen = Robolectric.buildActivity(ExportActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExportActivity.class).putExtra("chapterid", 2001)).setup().get();
		assertTrue(status(screen, "导出MP4文件"));
		Thread.sleep(600);
		screen.findViewById(R.id.bottom_view).performClick();
		assertTrue(status(screen, "官方正在处理中"));
		return uid;
	}

	/** Runs the app until the downloads list's row button says the text. */
	private static boolean button(final Activity downloads, final String text) throws Exception {
		return AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				View root = downloads.getWindow().getDecorView();// the list's rows are made when it is laid out
				root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
				root.layout(0, 0, 1080, 1920);
				TextView button = (TextView) downloads.findViewById(R.id.download_btn);
				return button != null && button.getText().toString().equals(text);
			}
		}, 20);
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
