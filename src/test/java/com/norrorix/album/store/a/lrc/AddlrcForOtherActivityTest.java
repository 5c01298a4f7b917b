package com.norrorix.album.store.a.lrc;

import static com.norrorix.album.store.a.diy.Diy.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.Diy;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.db.HomeComicDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** An album's lyrics: the song's lyric file comes from the server, a lyric search lists matches, saving checks the text. */
@RunWith(RobolectricTestRunner.class)
public class AddlrcForOtherActivityTest {

	private AddlrcForOtherActivity activity;
	private EditText lrc;

	@Before
	public void openAlbumLyrics() throws Exception {
		Diy.register();
		// The album as the home lists keep it (HomeJSON stores each album it shows): the seed's album 2001.
		Comic comic = new Comic();
		comic.chapterid = 2001;
		comic.uid = 1001;
		comic.templateid = 1;
		comic.indexno = 1;
		comic.title = "西湖春游";
		comic.songname = "春风";
		comic.songfilename = "chunfeng.mp3";
		HomeComicDao.getInstan(RuntimeEnvironment.getApplication()).insertComicInfo(comic);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddlrcForOtherActivity.class)
				.putExtra("chapterid", 2001);
		activity = Robolectric.buildActivity(AddlrcForOtherActivity.class, intent).setup().get();
		lrc = (EditText) activity.findViewById(R.id.lrc_edit);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return lrc.getText().toString().startsWith("[ti:春风]");
			}
		}, 30));
	}

	@Test
	public void lyricSearchListsMatches() throws Exception {
		press(activity.findViewById(R.id.search_view));// the song-name field and its buttons
		((EditText) activity.findViewById(R.id.searchcontent_edit)).setText("春风");
		press(activity.findViewById(R.id.native_btn));
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals("春风", search.getStringExtra("searchword"));
		final LrcResultActivity result = Robolectric.buildActivity(LrcResultActivity.class, search).setup().get();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				TextView first = (TextView) result.findViewById(R.id.textView);// the first match's page
				return first != null && first.getText().toString().contains("春风吹过");
			}
		}, 30));
	}

	@Test
	public void lyricWithoutTimestampIsRefused() throws Exception {
		lrc.setText("春风又绿江南岸");
		press(activity.findViewById(R.id.bottom_view));
		assertEquals("歌词格式有误,请参考'帮助'", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverRefusalIsShown() throws Exception {
		// Album 2001 is another user's: the server answers code 0 and its message is shown.
		lrc.setText("[00:01.00]春风又绿江南岸");
		press(activity.findViewById(R.id.bottom_view));
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return "只能修改自己作品的歌词".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30));
	}
}
