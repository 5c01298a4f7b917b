package com.norrorix.album.store.a.user;

import static com.norrorix.album.store.a.diy.Diy.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.HomeDiyInfoDetailActivity;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.a.diy.Diy;
import com.norrorix.album.store.utils.DiyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * A user's page counts the albums its viewer can see (1001's private one for 1001 alone); following the user from
 * it (a tap at 加关注 on the laid-out page) makes the server count the fan, and unfollowing (after the confirm) takes
 * it back.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherUserChapterIdActivityTest {

	@Test
	public void albumsAsSeenAndFollowAndUnfollowChangeTheFansOnTheServer() throws Exception {
		BackendServer.start();
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.socialid_edit)).setText("13800000001");
		((EditText) login.findViewById(R.id.pwd_edit)).setText("123456");
		Thread.sleep(600);// FastClickUtil drops a tap within 500 ms of the last one
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(AppStart.idleUntil(() -> Accounts.loginUid() == 1001, 10));
		assertTrue(shows(page(1001), R.id.mv_btn, "2"));
		int b = Accounts.register("secret2");
		assertTrue(Accounts.register("secret1") > 0);
		assertTrue(shows(page(1001), R.id.mv_btn, "1"));
		Activity page = open(b, "0");
		press(page.findViewById(R.id.addconcern_view));
		assertTrue(fans(page, "1"));
		page = open(b, "1");

		press(page.findViewById(R.id.addconcern_view));
		ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
		assertTrue(fans(page, "0"));
		open(b, "0");
	}

	/** A follow stays on the page when the user comes back to it from another screen. */
	@Test
	public void followStaysWhenTheUserComesBack() throws Exception {
		int b = Accounts.register("secret2");
		assertTrue(Accounts.register("secret1") > 0);
		ActivityController<OtherUserChapterIdActivity> page = Robolectric.buildActivity(OtherUserChapterIdActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OtherUserChapterIdActivity.class).putExtra("otheruserid", b)).setup();
		assertTrue(fans(page.get(), "0") && loaded(page.get()));
		press(page.get().findViewById(R.id.addconcern_view));
		assertTrue(fans(page.get(), "1"));
		page.pause().stop().restart().start().resume();
		assertEquals("1", ((Button) page.get().findViewById(R.id.fan_btn)).getText().toString());
	}

	/**
	 * The older page: a tap at each count or word under the user's header lists, chats, follows or asks friendship;
	 * once the other took the request, 加好友 ends the friendship after the confirm, and then asks again; a drag up
	 * from the middle of the MV row opens the album list.
	 */
	@Test
	public void olderPageTakesTheTapsUnderItsHeader() throws Exception {
		int b = Accounts.register("secret2");
		int a = Accounts.register("secret1");
		assertTrue(a > 0);
		Activity page = older(b);
		assertTrue(shows(page, R.id.fansbtn, "0"));
		assertTrue(loaded(page));
		press(page.findViewById(R.id.fansbtn));// the count, which the pages' tabs covered
		assertEquals(3, shadowOf(page).getNextStartedActivity().getIntExtra("type", 0));
		press(page.findViewById(R.id.concernview));
		assertEquals(2, shadowOf(page).getNextStartedActivity().getIntExtra("type", 0));
		press(page.findViewById(R.id.sendemaillayout));
		assertEquals(b, shadowOf(page).getNextStartedActivity().getIntExtra("fuid", 0));
		press(page.findViewById(R.id.addconcernlayout));
		assertTrue(shows(page, R.id.fansbtn, "1"));
		assertTrue(toasts(page.findViewById(R.id.addfriendlayout), "添加好友请求已发送"));
		DiyData.getIntance().insertIntegerData(RuntimeEnvironment.getApplication(), "loginuid", b);
		page = older(a);
		assertTrue(loaded(page));
		assertTrue(toasts(page.findViewById(R.id.addfriendlayout), "添加好友请求已发送"));// b asks back: friends
		DiyData.getIntance().insertIntegerData(RuntimeEnvironment.getApplication(), "loginuid", a);
		page = older(b);
		assertTrue(shows(page, R.id.friendbtn, "1"));
		press(page.findViewById(R.id.addfriendlayout));
		assertTrue(toasts(ShadowDialog.getLatestDialog().findViewById(R.id.okbtn), "取消好友成功"));
		assertTrue(toasts(page.findViewById(R.id.addfriendlayout), "添加好友请求已发送"));// no longer friends: it asks again
		page = older(b);
		assertTrue(shows(page, R.id.friendbtn, "0"));
		AppStart.settle(1);
		View row = page.findViewById(R.id.mvsTextView);
		int y = Diy.top(row) + row.getHeight() / 2;
		for (int i = 0; i <= 11; i++) {// a finger's drag up from the middle of the MV row opens the album list
			long t = SystemClock.uptimeMillis();
			page.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 160, y - 30 * i, 0));
		}
		AppStart.settle(1);
		assertEquals(Diy.top(page.findViewById(R.id.drag_layout)), Diy.top(row));
	}

	/** The older page's 轨迹 tab: a like on the seed's timeline row and a comment sent from its detail are listed when the detail is reopened. */
	@Test
	public void olderPagesTimelineDetailListsItsCommentAndLikerReopened() throws Exception {
		assertTrue(Accounts.register("secret1") > 0);
		FragmentActivity page = (FragmentActivity) older(1002);
		assertTrue(loaded(page));
		View tab = page.findViewById(R.id.timesTextView);
		press(tab);
		for (int i = 0; i < 10; i++) {// the pages slide to 轨迹, frame by frame
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Crop.screen(page);
		}
		Diy.swipe(page.getWindow().getDecorView(), 160, Diy.top(tab) + tab.getHeight() / 2, 300, 16);// a drag up opens the list
		final ListView list = (ListView) page.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listView);
		assertTrue(AppStart.idleUntil(() -> list.getChildCount() > 0, 10));
		press(list.findViewById(R.id.addpralayout));
		press(list.findViewById(R.id.addcommentlayout));
		Intent intent = shadowOf(page).getNextStartedActivity();
		final Activity detail = Robolectric.buildActivity(HomeDiyInfoDetailActivity.class, intent).setup().get();
		assertTrue(AppStart.idleUntil(() -> ((ListView) detail.findViewById(R.id.listview)).getAdapter() != null, 10));
		final EditText field = (EditText) detail.findViewById(R.id.comment_edittext);
		field.setText("轨迹评论甲");
		press(detail.findViewById(R.id.comment_button));
		assertTrue(AppStart.idleUntil(() -> field.getText().length() == 0, 10));
		Activity again = Robolectric.buildActivity(HomeDiyInfoDetailActivity.class, intent).setup().get();
		final ListView reread = (ListView) again.findViewById(R.id.listview);
		assertTrue(AppStart.idleUntil(() -> reread.getAdapter() != null && reread.getAdapter().getCount() > 2, 10));// header, the comment, footer
		assertEquals("轨迹评论甲", ((TextView) reread.getAdapter().getView(1, null, reread).findViewById(R.id.comment_content)).getText().toString());
		press(((ViewGroup) again.findViewById(R.id.pralayout)).getChildAt(0));// its liker is the viewer: a tap goes to the own page
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		FragmentActivity reopened = (FragmentActivity) older(1002);// the page opened again: the row shows its liker's picture (and 更多) and the comment
		assertTrue(loaded(reopened));
		press(reopened.findViewById(R.id.timesTextView));
		final ListView relisted = (ListView) reopened.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listView);
		assertTrue(AppStart.idleUntil(() -> relisted.getChildCount() > relisted.getHeaderViewsCount(), 10));
		View line = relisted.getChildAt(relisted.getHeaderViewsCount());
		assertEquals("2 1", ((ViewGroup) line.findViewById(R.id.pralayout)).getChildCount() + " " + ((ViewGroup) line.findViewById(R.id.commentlayout)).getChildCount());
	}

	private static Activity older(int uid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.norrorix.album.store.a.OtherUserChapterIdActivity.class).putExtra("otheruserid", uid);
		return Robolectric.buildActivity(com.norrorix.album.store.a.OtherUserChapterIdActivity.class, intent).setup().get();
	}

	/** Presses the view and runs the app until it shows a new toast with the text. */
	private static boolean toasts(View view, final String text) throws Exception {
		final Toast before = ShadowToast.getLatestToast();
		press(view);
		return AppStart.idleUntil(() -> ShadowToast.getLatestToast() != before && text.equals(ShadowToast.getTextOfLatestToast()), 10);
	}

	/** Opens the user's page and waits until it shows the given fan count from the server. */
	private static Activity open(int uid, String fans) throws Exception {
		Activity page = page(uid);
		assertTrue(fans(page, fans));
		assertTrue(loaded(page));
		return page;
	}

	private static Activity page(int uid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherUserChapterIdActivity.class).putExtra("otheruserid", uid);
		return Robolectric.buildActivity(OtherUserChapterIdActivity.class, intent).setup().get();
	}

	/** Runs the app until the load's end, which follows the counts, takes its panel away. */
	private static boolean loaded(final Activity page) throws Exception {
		return AppStart.idleUntil(() -> page.findViewById(R.id.load_view).getVisibility() == View.GONE, 10);
	}

	private static boolean fans(Activity page, String count) throws Exception {
		return shows(page, R.id.fan_btn, count);
	}

	/** Runs the app until the page's button shows the count from the server. */
	private static boolean shows(final Activity page, final int button, final String count) throws Exception {
		return AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ((Button) page.findViewById(button)).getText().toString().equals(count);
			}
		}, 10);
	}
}
