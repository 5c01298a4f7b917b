package com.norrorix.album.store.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.bean.SceneInfo;
import com.norrorix.album.store.loginutil.NewLoginAsyncTaskTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** J6: the older album upload, one photo at a time as the scene screen drives it (what 209 upload, 208 next). */
@RunWith(RobolectricTestRunner.class)
public class JudgeAsyncTaskTest {

	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Message copy = Message.obtain();
			copy.copyFrom(msg);
			messages.add(copy);
		}
	};

	private Message next() throws Exception {
		final int seen = messages.size();
		assertTrue(AppStart.idleUntil(() -> messages.size() > seen, 20));
		return messages.get(seen);
	}

	private void judge(Activity activity, int uid, File file) throws Exception {
		new JudgeAsyncTask(file.getPath(), 2, 1, 0, handler, activity, null).execute(
				"http://api.service.example:8080/jmcomicv2/v1/recorder/userimageexist.json", String.valueOf(uid), file.getName());
	}

	@Test
	public void missingPhotoIsUploadedAndThenFoundOnTheServer() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int uid = NewLoginAsyncTaskTest.newUser(activity);
		File photo = new File(activity.getCacheDir(), "scene1.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		SceneInfo scene = new SceneInfo();
		scene.onlineurl = "";

		judge(activity, uid, photo);
		assertEquals(209, next().what);
		new HttpMultipartPost(activity, 1, 0, "", 2, photo.getPath(), scene, handler).execute();
		assertEquals(208, next().what);
		judge(activity, uid, photo);
		assertEquals(208, next().what);
	}
}
