package com.norrorix.album.store.a.lrc;

import static com.norrorix.album.store.a.diy.Diy.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.Diy;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.utils.DiyData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * An album's lyrics: the song's lyric file comes from the server, a lyric search lists matches, saving checks the text;
 * a song with no lyric file yet gets one.
 */
@RunWith(RobolectricTestRunner.class)
public class AddlrcForOtherActivityTest {

	private AddlrcForOtherActivity activity;
	private EditText lrc;

	@Before
	public void openAlbumLyrics() throws Exception {
		Diy.register();
		open(2001, 1001, "西湖春游", "春风", "chunfeng.mp3");
		loaded();
		assertTrue("lyric: " + ShadowToast.getTextOfLatestToast(), lrc.getText().toString().startsWith("[ti:春风]"));
	}

	/**
	 * Waits for the end of the lyric screen's load, its two requests, which the app's own client timeouts end (60 s
	 * connect, 10 s read each): the loading view hidden, with the lyric or the hint in place, or the reload picture.
	 */
	private void loaded() throws Exception {
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return activity.findViewById(R.id.load_view).getVisibility() == View.GONE
						|| activity.findViewById(R.id.reload_btn).getVisibility() == View.VISIBLE;
			}
		}, 180));
	}

	/** Opens the lyrics of the album as the home lists keep it (HomeJSON stores each album it shows). */
	private void open(int chapterid, int uid, String title, String songname, String songfilename) {
		Comic comic = new Comic();
		comic.chapterid = chapterid;
		comic.uid = uid;
		comic.templateid = 1;
		comic.indexno = 1;
		comic.title = title;
		comic.songname = songname;
		comic.songfilename = songfilename;
		HomeComicDao.getInstan(RuntimeEnvironment.getApplication()).insertComicInfo(comic);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddlrcForOtherActivity.class)
				.putExtra("chapterid", chapterid);
		activity = Robolectric.buildActivity(AddlrcForOtherActivity.class, intent).setup().get();
		lrc = (EditText) activity.findViewById(R.id.lrc_edit);
	}

	@Test
	public void songWithoutLyricGetsOne() throws Exception {
		// The seed's album 2003 of user 1003, signed in here, has 夜曲, which has no lyric file on the server yet.
		DiyData.getIntance().insertIntegerData(RuntimeEnvironment.getApplication(), "loginuid", 1003);
		open(2003, 1003, "外滩夜景", "夜曲", "yequ.mp3");
		loaded();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_view).getVisibility());
		assertEquals("", lrc.getText().toString());
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText("[00:01.00]Ã©tude");// Latin text, sent under /v20/ as typed, is kept as typed
		press(activity.findViewById(R.id.hint_text));// pastes the lyric into the box
		press(activity.findViewById(R.id.bottom_view));
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return "添加成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30));
		open(2003, 1003, "外滩夜景", "夜曲", "yequ.mp3");// 添加歌词 opened again shows the saved lyric
		loaded();
		assertEquals("saved lyric not shown again", "[00:01.00]Ã©tude", lrc.getText().toString());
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
	public void keyboardSearchSendsTheTypedWordAndReplacesTheMatches() throws Exception {
		final LrcResultActivity result = Robolectric.buildActivity(LrcResultActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LrcResultActivity.class).putExtra("searchword", "春风")).setup().get();
		final TextView size = (TextView) result.findViewById(R.id.size_text);
		assertTrue(AppStart.idleUntil(() -> "共1条".equals(size.getText().toString()), 30));
		EditText word = (EditText) result.findViewById(R.id.search_edit);
		word.setText("春");// the same one song
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(AppStart.idleUntil(() -> result.findViewById(R.id.load_view).getVisibility() == View.GONE, 30));
		assertEquals("共1条", size.getText().toString());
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
