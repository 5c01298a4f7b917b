/*
 * Exercises the older one-file-at-a-time upload tasks against the server. Every handler message is
 * captured, and the tests assert on each message's what code in order. Before each test, a fresh
 * user and a three-byte photo in the cache directory are made, and next() waits for the first
 * message past those already seen. The album test judges, uploads and judges the photo again, then
 * uploads a zip album file. The timeline tests cover creating a timeline and a point with its
 * photo, refusal of timeline id 0, and the music upload.
 */
package com.norrorix.album.store.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.bean.SceneInfo;
import com.norrorix.album.store.loginutil.NewLoginAsyncTaskTest;
import com.norrorix.album.store.upload.time.EndCreateTimeLineAsyncTask;
import com.norrorix.album.store.upload.time.TimeHttpMultipartPost;
import com.norrorix.album.store.upload.time.TimeHttpMusicMultipartPost;
import com.norrorix.album.store.upload.time.TimeJudgeAsyncTask;
import com.norrorix.album.store.utils.DiyData;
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

/**
 * The older uploads, one file at a time as the scene screens drive them through handler codes (209 upload it,
 * 208 on the server already or next, 203 done, 207 refused): J6 an album, J7 a timeline point.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyUploadTest {

	private static final String TIMELINE = "http://www.album-service.example:8080/jmcomicv2/v3/appclient/generalmanage.json";
	private final List<Message> messages = new ArrayList<Message>();
	/**
	 * After dispatch the message is recycled and its fields cleared, so each one is copied into a
	 * fresh Message before it is stored.
	 */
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
	private File photo;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		uid = String.valueOf(NewLoginAsyncTaskTest.newUser(activity));
		// The nanoTime suffix gives every test its own photo name, so the first judge sees a file
		// not uploaded before.
		photo = new File(activity.getCacheDir(), "p" + System.nanoTime() + ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
	}

	/**
	 * Returns the what of the first message that arrives after the call. With two messages stored,
	 * seen is 2; the wait lasts until a third arrives, and index 2 is returned.
	 */
	private int next() throws Exception {
		final int seen = messages.size();
		assertTrue(AppStart.idleUntil(() -> messages.size() > seen, 20));
		return messages.get(seen).what;
	}

	private void judge() {
		new JudgeAsyncTask(photo.getPath(), 2, 1, 0, handler, activity, null).execute(
				"http://api.service.example:8080/jmcomicv2/v1/recorder/userimageexist.json", uid, photo.getName());
	}

	@Test
	public void albumPhotoThenAlbumFileAreUploaded() throws Exception {
		SceneInfo scene = new SceneInfo();
		scene.onlineurl = "";
		// The first judge finds the photo not yet uploaded (209); the upload answers 208, and a
		// second judge then also gives 208.
		judge();
		assertEquals(209, next());
		new HttpMultipartPost(activity, 1, 0, "", 2, photo.getPath(), scene, handler).execute();
		assertEquals(208, next());
		judge();
		assertEquals(208, next());

		File album = new File(activity.getCacheDir(), "diy0.zip");
		new FileOutputStream(album).close();
		// diy_currentImage is set to 1 before the zip upload; the last message's map must then
		// carry a non-empty coverImagePath.
		DiyData.getIntance().insertIntegerData(activity, "diy_currentImage", 1);
		new HttpMultipartPost(activity, 1, 0, "", 2, album.getPath(), scene, handler).execute();
		assertEquals(208, next());
		assertTrue(String.valueOf(((Map<?, ?>) messages.get(messages.size() - 1).obj).get("coverImagePath")).length() > 0);
	}

	private void timeJudge() {
		new TimeJudgeAsyncTask(photo.getPath(), 1, handler, activity).execute(TIMELINE, uid, photo.getName(), "101");
	}

	private void endCreate(String timelineid) {
		new EndCreateTimeLineAsyncTask(handler, 1, activity).execute(TIMELINE, uid, timelineid, "point", "", "1", "0", "0", "0", "",
				"", "", "", "p.jpg;", "p.jpg", "", "2026-01-01", "300");
	}

	@Test
	public void timelinePointWithItsPhotoIsCreated() throws Exception {
		// The JSON reply carries the timelineid that the point is later ended on.
		String timelineid = new JSONObject(new RemoteManager().getRemoteData(94, TIMELINE, uid, "trip", "1", "1", "1", "200"))
				.getString("timelineid");
		timeJudge();
		assertEquals(209, next());
		new TimeHttpMultipartPost(activity, "", photo.getPath(), handler).execute();
		assertEquals(203, next());
		timeJudge();
		assertEquals(208, next());
		endCreate(timelineid);
		assertEquals(203, next());
		Map<?, ?> done = (Map<?, ?>) messages.get(messages.size() - 1).obj;
		assertEquals("p.jpg", done.get("imagepath"));
		assertTrue(String.valueOf(done.get("shareurl")).length() > 0);
	}

	@Test
	public void pointOnAnotherUsersTimelineIsRefused() throws Exception {
		// Timeline 0 is not the new user's, so ending a point on it must give 207 and nothing else
		// first.
		endCreate("0");
		assertEquals(207, next());
	}

	@Test
	public void timelineMusicUploadGoesOnToThePhotos() throws Exception {
		new TimeHttpMusicMultipartPost(activity, photo.getPath(), "5", handler).execute();
		assertEquals(202, next());
		// arg1 of the last message carries the "5" passed to the music upload.
		assertEquals(5, messages.get(messages.size() - 1).arg1);
	}
}
