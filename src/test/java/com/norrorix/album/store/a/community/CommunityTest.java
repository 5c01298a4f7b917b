package com.norrorix.album.store.a.community;

import static org.robolectric.Shadows.shadowOf;

import static com.norrorix.album.store.a.community.SocialTestSupport.open;
import static com.norrorix.album.store.a.community.SocialTestSupport.openNext;
import static com.norrorix.album.store.a.community.SocialTestSupport.says;
import static com.norrorix.album.store.a.community.SocialTestSupport.shows;
import static com.norrorix.album.store.a.community.SocialTestSupport.signIn;
import static com.norrorix.album.store.a.community.SocialTestSupport.starts;
import static com.norrorix.album.store.a.community.SocialTestSupport.texts;
import static com.norrorix.album.store.a.community.SocialTestSupport.toasts;
import static com.norrorix.album.store.a.diy.Diy.follow;
import static com.norrorix.album.store.a.diy.Diy.press;
import static com.norrorix.album.store.a.diy.Diy.shown;
import static com.norrorix.album.store.a.diy.Diy.swipe;
import static com.norrorix.album.store.a.diy.Diy.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.utils.DiyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import backend.BackendServer;

/** Community: post a thread in a theme, see it listed, reply to it; follow a theme and be among its members. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	private static final int THEME = 5001;

	private static Intent theme() {
		return new Intent().putExtra("themeid", THEME).putExtra("themetitle", "theme");
	}

	@Test
	public void postedThreadWithPhotoIsListedAndTakesAReply() throws Exception {
		AppStart.storage();
		signIn();
		String title = "T" + (System.nanoTime() % 1000000);
		// two photos chosen for the post, as the photo picker leaves them
		Context context = RuntimeEnvironment.getApplication();
		String photo = title + ".png";
		File file = new File(ConstansInfo.getDIY_FILE(context) + photo);
		for (String name : new String[] {photo, title + "b.png"}) {
			File made = new File(ConstansInfo.getDIY_FILE(context) + name);
			made.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(made);
			Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			PhotoInfo chosen = new PhotoInfo();
			chosen.mPhotoPath = "/picked/" + name;
			chosen.mSceneName = "";
			PhotoDao.getInstan(context).insertPhoto(chosen);
			PhotoDao.getInstan(context).updatePhoto(made.getPath(), "", name, 0, chosen.mPhotoPath, "");
		}

		PostBarActivity post = open(PostBarActivity.class, theme());
		// the faces show once 表情 is tapped, in the panel the screen shows and hides
		assertFalse(post.findViewById(R.id.face_viewPager).isShown());
		press(post.findViewById(R.id.addface_image));
		assertTrue(post.findViewById(R.id.face_viewPager).isShown());
		post.findViewById(R.id.addphoto_image).performClick();
		((EditText) post.findViewById(R.id.title_edit)).setText(title);
		((EditText) post.findViewById(R.id.content_edit)).setText("content of " + title);
		post.findViewById(R.id.operate_view).performClick();
		assertTrue(starts(post));
		Activity detail = openNext(post);
		assertEquals(CommunityDetailActivity.class, detail.getClass());
		assertTrue(shows(detail, title));

		// the row shows the photo, which the server now serves; a tap on it opens it over the whole page
		for (int stroke = 0; stroke < 2; stroke++) {// the theme's header is taller than one stroke
			swipe(detail.getWindow().getDecorView(), 160, 400, 360, 40);
		}
		ListView threads = (ListView) shown(detail, R.id.listView);
		AppStart.settle(0);
		View drawnRow = threads.getChildAt(0);
		for (int i = 1; !texts(drawnRow).contains(title); i++) {
			drawnRow = threads.getChildAt(i);
		}
		ViewGroup photos = (ViewGroup) drawnRow.findViewById(R.id.bottomImagelayout);
		assertEquals(top(photos.getChildAt(0)), top(photos.getChildAt(1)));// the two photos stand level, side by side
		press(photos.getChildAt(0));
		Intent scale = shadowOf(detail).peekNextStartedActivity();
		assertEquals(photo, ((String[]) scale.getSerializableExtra("arrs"))[0]);
		Activity viewer = follow(detail);
		AppStart.settle(0);
		View pager = viewer.findViewById(R.id.viewPager);
		View zoom = viewer.findViewById(R.id.zoom_image);
		assertEquals(pager.getWidth() + "x" + pager.getHeight(), zoom.getWidth() + "x" + zoom.getHeight());
		ViewGroup dots = (ViewGroup) viewer.findViewById(R.id.face_dots_container);// a dot for each photo, in a row
		assertEquals(top(dots.getChildAt(0)), top(dots.getChildAt(1)));
		HttpURLConnection served = (HttpURLConnection) new URL(scale.getStringExtra("prepath") + photo).openConnection();
		assertEquals(scale.getStringExtra("prepath") + photo, 200, served.getResponseCode());
		assertEquals(file.length(), served.getContentLengthLong());
		// the list reuses this new thread's row for 逆光怎么拍 (no photos, neither new nor hot): it keeps only its good mark
		int plain = 0;
		while (!texts(threads.getAdapter().getView(plain, null, threads)).contains("逆光怎么拍")) {
			plain++;
		}
		View reused = threads.getAdapter().getView(plain, drawnRow, threads);
		assertEquals("false false true false", reused.findViewById(R.id.newImageView).isShown() + " " + reused.findViewById(R.id.hotImageView).isShown()
				+ " " + reused.findViewById(R.id.carefulImageView).isShown() + " " + reused.findViewById(R.id.bottomImagelayout).isShown());
		// each mark has its own colour, so that two marks on one row don't read as one block
		Set<Integer> colours = new HashSet<>();
		for (int mark : new int[] {R.id.newImageView, R.id.hotImageView, R.id.carefulImageView}) {
			colours.add(((ColorDrawable) reused.findViewById(mark).getBackground()).getColor());
		}
		assertEquals(colours.toString(), 3, colours.size());

		// the row opens the thread, where the reply goes to the thread's floor
		View row = findRow(detail.getWindow().getDecorView(), title);
		row.findViewById(R.id.itemlayout).performClick();
		Activity thread = openNext(detail);
		assertTrue(shows(thread, "content of " + title));
		// the post's own row offers no 更多回复, which only the floors' rows answer
		assertFalse(texts(findRow(thread.getWindow().getDecorView(), "content of " + title)).contains("更多回复"));
		((EditText) thread.findViewById(R.id.content_edit)).setText("reply to " + title);
		thread.findViewById(R.id.comment_btn).performClick();
		assertTrue(toasts("发表回复成功"));
		Activity again = open(CommunityCommentDetailActivity.class, thread.getIntent());
		assertTrue(shows(again, "reply to " + title));
		// the post is the first floor, the first reply the second
		assertTrue(shows(again, "2楼"));

		// the community home counts the new user's topic and reply
		CommunityMainActivity main = open(CommunityMainActivity.class, new Intent());
		assertTrue(says(main.mPublishCount_Text, "1"));
		assertEquals("1", main.mJoinCount_Text.getText().toString());
	}

	@Test
	public void followingThemeMakesUserAMemberUntilUnfollowed() throws Exception {
		int uid = signIn();
		CommunityDetailActivity detail = open(CommunityDetailActivity.class, theme());
		assertTrue(shows(detail, "分享拍照技巧"));
		detail.findViewById(R.id.concernlayout).performClick();
		TextView concern = (TextView) detail.findViewById(R.id.concernTextView);
		assertTrue(says(concern, detail.getString(R.string.jm_cancelconcern_str)));
		detail.findViewById(R.id.personlayout).performClick();
		Activity members = openNext(detail);
		assertTrue(shows(members, UserDao.getInstan(members).readUser(uid).username));

		// following a member is shown as such when the members are listed again
		findRow(members.getWindow().getDecorView(), "阿梅").findViewById(R.id.operateImageView).performClick();
		assertTrue(shows(members, "已关注"));
		Activity listedAgain = open(members.getClass(), members.getIntent());
		assertTrue(shows(listedAgain, "阿梅"));
		assertEquals("已关注", ((TextView) findRow(listedAgain.getWindow().getDecorView(), "阿梅").findViewById(R.id.type_text)).getText().toString());

		// unfollowing asks first
		detail.findViewById(R.id.concernlayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
		assertTrue(says(concern, detail.getString(R.string.jm_addconcern_str)));
	}

	@Test
	public void reportOfAReplyIsTaken() throws Exception {
		signIn();
		CommunityDetailActivity detail = open(CommunityDetailActivity.class, theme());
		assertTrue(shows(detail, "逆光怎么拍"));
		// the finger pushes the theme's header up, in two strokes (it is taller than one), and the thread's row takes the tap
		View page = detail.getWindow().getDecorView();
		for (int stroke = 0; stroke < 2; stroke++) {
			long t = SystemClock.uptimeMillis();
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 400, 0));
			for (int y = 360; y > 40; y -= 40) {
				page.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 160, y, 0));
			}
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 160, 40, 0));
		}
		// the threads run on to 发表话题, which lies over the page's lower edge, with no gap above it
		View pager = detail.findViewById(R.id.stiviewPaper);
		assertEquals(top(detail.findViewById(R.id.next_buttonF)), top(pager) + pager.getHeight());
		ListView threads = (ListView) shown(detail, R.id.listView);
		// fewer threads than a page: the load-more footer is hidden and leaves no blank under the last thread
		threads.setSelection(threads.getCount() - 1);
		AppStart.settle(0);
		View last = threads.getChildAt(threads.getCount() - 2 - threads.getFirstVisiblePosition());
		assertEquals(threads.getHeight() - threads.getPaddingBottom(), last.getBottom());
		int row = 0;
		while (!texts(threads.getAdapter().getView(row, null, threads)).contains("逆光怎么拍")) {
			row++;
		}
		threads.setSelection(row);// scrolled to it, as earlier posts may stand above it
		AppStart.settle(0);
		press(threads.getChildAt(row - threads.getFirstVisiblePosition()).findViewById(R.id.itemlayout));
		Activity thread = openNext(detail);
		assertTrue(shows(thread, "用反光板补光"));
		// a post without photos shows no empty photo panel
		assertEquals(View.GONE, findRow(thread.getWindow().getDecorView(), "求教逆光人像的拍法").findViewById(R.id.imagelayout).getVisibility());
		findRow(thread.getWindow().getDecorView(), "用反光板补光").findViewById(R.id.reportImageView).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
		assertTrue(toasts("举报成功"));
	}

	@Test
	public void friendPickedBeforeTheScreenIsRebuiltIsStillChosen() throws Exception {
		BackendServer.start();
		DiyData.getIntance().insertIntegerData(RuntimeEnvironment.getApplication(), "loginuid", 1001);// 小林, a friend of 阿梅
		ActivityController<CommunityChooseFriendActivity> screen = Robolectric.buildActivity(CommunityChooseFriendActivity.class).setup();
		assertTrue(shows(screen.get(), "阿梅"));
		press(((ListView) screen.get().findViewById(R.id.listView)).getChildAt(0));
		screen.recreate();// the phone is turned
		screen.get().findViewById(R.id.operate_view).performClick();
		assertTrue(screen.get().isFinishing());
	}

	/** The list row (as the adapter makes it) that shows the text. */
	private static View findRow(View root, String text) {
		if (root instanceof ListView) {
			ListView list = (ListView) root;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (texts(row).contains(text)) {
					return row;
				}
			}
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View row = findRow(((ViewGroup) root).getChildAt(i), text);
				if (row != null) {
					return row;
				}
			}
		}
		return null;
	}
}
