package com.norrorix.album.store.a.lrc;

import static com.norrorix.album.store.a.diy.Diy.tap;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.utils.DiyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The owner changes the lyrics of a seed album (阿梅's 2002, with 春风): the album's sound file comes from the server, and saving uploads it naming the new lyric. */
@RunWith(RobolectricTestRunner.class)
public class AddLrcActivityTest {

	@Test
	public void seedAlbumLyricChangeSaves() throws Exception {
		AppStart.storage();
		final BackendServer server = BackendServer.start();
		DiyData.getIntance().insertIntegerData(RuntimeEnvironment.getApplication(), "loginuid", 1002);
		Comic comic = new Comic();// as the home lists keep it
		comic.chapterid = 2002;
		comic.uid = 1002;
		comic.templateid = 1;
		comic.indexno = 1;
		comic.title = "宝宝周岁";
		comic.songname = "春风";
		comic.songfilename = "chunfeng.mp3";
		HomeComicDao.getInstan(RuntimeEnvironment.getApplication()).insertComicInfo(comic);
		AddLrcActivity activity = Robolectric.buildActivity(AddLrcActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddLrcActivity.class).putExtra("chapterid", 2002)).setup().get();
		final EditText lrc = (EditText) activity.findViewById(R.id.lrc_edit);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return lrc.getText().toString().startsWith("[ti:春风]");
			}
		}, 30));
		lrc.setText("[00:01.00]一岁啦");
		tap(activity.findViewById(R.id.bottom_view));
		assertTrue("save: " + ShadowToast.getTextOfLatestToast(), AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return "上传成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30));
		// the album's sound file on the server now names the user's lyric file
		assertTrue(new String(server.store.files.get("jmcomicv2/recorder/1002/1/1/modifysoundarray.so"), StandardCharsets.UTF_8)
				.contains("lrcfilename='musicfiles/chunfeng_1002.lrc'"));
	}
}
