package com.norrorix.album.store.a.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.Accounts;
import com.norrorix.album.store.adapter.download.DowningAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.db.download.Mp4Dao;
import com.norrorix.album.store.utils.download.DownloadManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Downloads run to their end: an exported MP4 of mine (J12) and a partner app (J16). */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the app's root folder, as StartActivity sets it
		ConstansInfo.setmAllPath_Dir(RuntimeEnvironment.getApplication(), Environment.getExternalStorageDirectory().toString());
	}

	@Test
	public void exportedMp4IsDownloaded() throws Exception {
		int uid = Accounts.register("secret1");
		// the finished export on the server (the stand-in makes none itself): a video file put there
		RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("uid", "" + uid)
				.addFormDataPart("videofilename", "2001.mp4")
				.addFormDataPart("videofile", "2001.mp4", RequestBody.create(MediaType.parse("video/mp4"), new byte[5000])).build();
		Response answer = new OkHttpClient().newCall(new Request.Builder().url("http://api.albumstore.example:8080/AlbumServer/upload/video").post(body).build()).execute();

		// the row of my downloads as DownloadFragment keeps it for the export the server lists
		DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		Comic export = new Comic();
		export.uid = uid;
		export.chapterid = 2001;
		export.mStatus = 1;
		export.vediourl = new JSONObject(answer.body().string()).getString("fileurl");
		export.filepath = ConstansInfo.getEXPORTTO_FILE(screen) + "2001.mp4";
		export.vedioSize = 5000;
		Mp4Dao.getInstan(screen).insertMp4Info(export);
		ArrayList<Comic> mine = new ArrayList<Comic>();
		mine.add(export);
		DowningAdapter adapter = new DowningAdapter(screen, mine);
		DowningAdapter.MyViewHolder row = adapter.createViewHolder((RecyclerView) screen.mViewList.get(0).getView().findViewById(R.id.recycler_view), 0);
		adapter.bindViewHolder(row, 0);
		row.itemView.findViewById(R.id.download_btn).performClick();
		// the download manager lets go of it once the app has handled the end of the download
		assertTrue(AppStart.idleUntil(() -> !DownloadManager.getInstantce().isExist(export.vediourl), 15));
		assertEquals(5000, new File(export.filepath).length());
	}

	@Test
	public void partnerAppIsDownloaded() throws Exception {
		Accounts.register("secret1");
		Activity screen = Robolectric.buildActivity(DownloadAppActivity.class).setup().get();
		assertTrue(AppStart.idleUntil(() -> screen.findViewById(R.id.control_btn) != null, 10));
		Thread.sleep(600);// FastClickUtil drops a tap within 500 ms of the last one
		screen.findViewById(R.id.control_btn).performClick();
		assertTrue(AppStart.idleUntil(() -> notified("下载完成"), 15));
	}

	private static boolean notified(String text) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			if (("" + n.extras.get(Notification.EXTRA_TITLE) + n.extras.get(Notification.EXTRA_TEXT)).contains(text)) {
				return true;
			}
		}
		return false;
	}
}
