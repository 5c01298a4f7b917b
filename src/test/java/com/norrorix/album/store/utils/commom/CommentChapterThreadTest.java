package com.norrorix.album.store.utils.commom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.bean.CommentInfo;
import com.norrorix.album.store.loginutil.NewLoginAsyncTaskTest;
import com.norrorix.album.store.utils.RemoteDataManager;
import com.norrorix.album.store.utils.customfilter.CommentCustomFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J16: a comment on an album is posted and then listed with the album's comments; an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
public class CommentChapterThreadTest {

	private Activity activity;
	private CommentInfo posted;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		NewLoginAsyncTaskTest.newUser(activity);
	}

	private void comment(String content) {
		new CommentChapterThread(activity, new CommentCustomFilter() {
			@Override
			public void commentSuccess(CommentInfo info) {
				posted = info;
			}
		}, 2001, "", "", content).start();
	}

	@Test
	public void commentIsListedWithTheAlbum() throws Exception {
		String content = "nice " + System.nanoTime();
		comment(content);
		assertTrue(AppStart.idleUntil(() -> posted != null, 20));
		assertEquals(content, posted.content);
		String list = new RemoteDataManager().getRemoteData(22, "http://www.mvshare.example:8080/jmcomicv2/v1/comic/comments.json",
				"2001", "0");
		assertTrue(list.contains(content));
	}

	@Test
	public void emptyCommentIsRefusedWithTheServersMessage() throws Exception {
		comment(" ");
		assertTrue(AppStart.idleUntil(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()), 20));
		assertNull(posted);
	}
}
