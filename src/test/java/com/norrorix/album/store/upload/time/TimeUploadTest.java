package com.norrorix.album.store.upload.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.loginutil.NewLoginAsyncTaskTest;
import com.norrorix.album.store.utils.RemoteManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J7: a timeline point's photo goes up (101 check, 100 upload) and the point is created (300). */
@RunWith(RobolectricTestRunner.class)
public class TimeUploadTest {

	private static final String URL = "http://www.album-service.example:8080/jmcomicv2/v3/appclient/generalmanage.json";
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Message copy = Message.obtain();
			copy.copyFrom(msg);
			messages.add(copy);
		}
	};
	private Activity activity;
	private String uid;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		uid = String.valueOf(NewLoginAsyncTaskTest.newUser(activity));
	}

	private Message next() throws Exception {
		final int seen = messages.size();
		assertTrue(AppStart.idleUntil(() -> messages.size() > seen, 20));
		return messages.get(seen);
	}

	private void endCreate(String timelineid) {
		new EndCreateTimeLineAsyncTask(handler, 1, activity).execute(URL, uid, timelineid, "point", "", "1", "0", "0", "0", "", "", "",
				"", "p.jpg;", "p.jpg", "", "2026-01-01", "300");
	}

	@Test
	public void pointWithItsPhotoIsCreated() throws Exception {
		String timelineid = new JSONObject(new RemoteManager().getRemoteData(94, URL, uid, "trip", "1", "1", "1", "200"))
				.getString("timelineid");
		File photo = new File(activity.getCacheDir(), "p" + System.nanoTime() + ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] { 1, 2, 3 });
		out.close();

		new TimeJudgeAsyncTask(photo.getPath(), 1, handler, activity).execute(URL, uid, photo.getName(), "101");
		assertEquals(209, next().what);
		new TimeHttpMultipartPost(activity, "", photo.getPath(), handler).execute();
		assertEquals(203, next().what);
		new TimeJudgeAsyncTask(photo.getPath(), 1, handler, activity).execute(URL, uid, photo.getName(), "101");
		assertEquals(208, next().what);

		endCreate(timelineid);
		Message done = next();
		assertEquals(203, done.what);
		assertEquals("p.jpg", ((Map<?, ?>) done.obj).get("imagepath"));
		assertTrue(String.valueOf(((Map<?, ?>) done.obj).get("shareurl")).length() > 0);
	}

	@Test
	public void pointOnAnotherUsersTimelineIsRefused() throws Exception {
		endCreate("0");
		assertEquals(207, next().what);
	}
}
