package com.norrorix.album.store.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.Diy;
import com.norrorix.album.store.a.user.HotResourceActivity;
import com.norrorix.album.store.a.user.HotUserChapterIdActivity;
import com.norrorix.album.store.a.user.MyActivity;
import com.norrorix.album.store.a.user.UserLoginActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.CommentInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.utils.DiyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Register, log in with phone and password, see the home feed, open an album (comments, like, comment), feedback. */
@RunWith(RobolectricTestRunner.class)
public class HomeJourneyTest {

	@Test
	public void registeredUserLogsInSeesFeedAndOpensAlbumWithComments() throws Exception {
		String socialid = register("小林注册");
		final int uid = loginUid();
		AppStart.start(20);
		// the My tab shows the Chinese name given at 注册
		touch(MainActivity.intance.findViewById(R.id.mycomic_btn));
		ShadowTabHost.ShadowTabSpec tab = Shadow.extract(shadowOf(MainActivity.intance.getTabHost()).getCurrentTabSpec());
		final Activity my = Robolectric.buildActivity(MyActivity.class, tab.getContentAsIntent()).setup().get();// as AppStart starts a tab's screen
		AppStart.idleUntil(() -> "小林注册".equals(((TextView) my.findViewById(R.id.username_text)).getText().toString()), 10);
		assertEquals("小林注册", ((TextView) my.findViewById(R.id.username_text)).getText().toString());
		// Log out in the settings, then log in again with the account and its password.
		click(HomeActivity.intance, R.id.set_view);
		Activity settings = open(JMSettingActivity.class);
		click(settings, R.id.ll_logout);
		assertEquals(0, loginUid());
		assertFalse(UserDao.getInstan(settings).isExistUser(uid));
		click(HomeActivity.intance, R.id.set_view);
		click(open(JMSettingActivity.class), R.id.loginlayout);
		Activity login = open(UserLoginActivity.class);
		((EditText) login.findViewById(R.id.socialid_edit)).setText(socialid);
		((EditText) login.findViewById(R.id.pwd_edit)).setText("secret1");
		click(login, R.id.login_btn);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return loginUid() == uid;
			}
		}, 10));
		assertNotNull(started(MainActivity.class));

		// The recommended feed shows albums with their owner's name, avatar and cover.
		final ListView feed = (ListView) HomeActivity.intance.mHotFragment.getView().findViewById(R.id.listView);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return adapter(feed) != null && adapter(feed).getCount() > 0;
			}
		}, 10));
		// the loading circle goes with its panel once the feed is in
		final View circle = HomeActivity.intance.mHotFragment.getView().findViewById(R.id.loadImage);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !circle.isShown();
			}
		}, 10));
		int row = -1, priced = -1;
		for (int i = 0; i < adapter(feed).getCount(); i++) {
			Comic comic = (Comic) adapter(feed).getItem(i);
			priced = comic.chapterid == 2001 ? i : priced;
			row = row < 0 && !comic.mAdvertisementInfo.mAd_IsReal && comic.chapterid != 2001 ? i : row;
		}
		View card = adapter(feed).getView(priced, null, feed);
		assertEquals("小林", ((TextView) card.findViewById(R.id.usernameTextView)).getText().toString());
		assertEquals(200, ((HttpURLConnection) new URL(((Comic) adapter(feed).getItem(priced)).avatarimgurl).openConnection()).getResponseCode());
		assertEquals(200, ((HttpURLConnection) new URL(((Comic) adapter(feed).getItem(priced)).fullcoverimg).openConnection()).getResponseCode());
		// the small covers, which shares show, are served too
		for (int i : new int[] { priced, row }) {
			assertEquals(200, ((HttpURLConnection) new URL(((Comic) adapter(feed).getItem(i)).smallfullcoverimg).openConnection()).getResponseCode());
		}
		// The priced album 2001 leads to the hot-resource screens: a hot user's tile, laid out on the screen, opens
		// that user's albums, and the priced one its detail, which checks the purchase before playing.
		tap(card.findViewById(R.id.coverImageView));
		final RecyclerView tiles = (RecyclerView) open(HotResourceActivity.class).findViewById(R.id.recycler_view);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return tiles.getChildCount() > 1 && tiles.getChildAt(0).getHeight() > 0;
			}
		}, 10));
		ArrayList<View> names = new ArrayList<View>();
		tiles.findViewsWithText(names, "小林", View.FIND_VIEWS_WITH_TEXT);
		touch(names.get(0));
		final HotUserChapterIdActivity user = open(HotUserChapterIdActivity.class);
		assertTrue(AppStart.idleUntil(() -> user.getSupportFragmentManager().getFragments() != null, 10));// the pages follow the user's profile
		final ListView albums = (ListView) user.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return adapter(albums) != null && albums.getLastVisiblePosition() >= albums.getHeaderViewsCount();
			}
		}, 10));
		int hot = -1;
		for (int i = 0; i < adapter(albums).getCount(); i++) {
			hot = ((Comic) adapter(albums).getItem(i)).chapterid == 2001 ? i : hot;
		}
		// the user's header moves up out of the way as the finger pushes the page up
		View page = albums.getRootView();
		long down = SystemClock.uptimeMillis();
		int x = page.getWidth() / 2, y = page.getHeight() - 10;
		page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; y > 0; i++) {
			y -= 40;
			page.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x, y, 0));
		touch(albums.getChildAt(albums.getHeaderViewsCount() + hot - albums.getFirstVisiblePosition()).findViewById(R.id.coverImageView));
		final Activity detail = open(HotChapterDetailActivity.class);
		assertEquals(2001, detail.getIntent().getIntExtra("chapterid", 0));
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return adapter((ListView) detail.findViewById(R.id.listView)) != null;
			}
		}, 10));
		// Not bought: playing offers the combos, and Alipay leaves the album unpaid.
		touch(detail.findViewById(R.id.display_view));
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		}, 10));
		// each combo's name stands right above its own 购买
		int[] order = { R.id.name_first, R.id.buy_btn1, R.id.name_second, R.id.buy_btn2 };
		for (int i = 1; i < order.length; i++) {
			assertEquals(ShadowDialog.getLatestDialog().findViewById(order[i - 1]).getBottom(), ShadowDialog.getLatestDialog().findViewById(order[i]).getTop());
		}
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.buy_btn1));
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return "支付失败".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10));
		// A free album opens its page with its comments.
		final Comic comic = (Comic) adapter(feed).getItem(row);
		tap(adapter(feed).getView(row, null, feed).findViewById(R.id.coverImageView));
		Activity album = open(ChapterDetailActivity.class);
		assertEquals(comic.chapterid, album.getIntent().getIntExtra("chapterid", 0));
		final ListView comments = (ListView) album.findViewById(R.id.listView);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return adapter(comments) != null && adapter(comments).getCount() == Math.min(comic.commentcount, 20);
			}
		}, 10));

		// Offline, a pull on the feed shows its stored cards; the priced one still leads to the hot-resource screens.
		final ListAdapter online = adapter(feed);
		BackendServer.stop();
		HomeActivity.intance.mHotFragment.onRefresh();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return adapter(feed) != online;
			}
		}, 10));
		for (int i = 0; i < adapter(feed).getCount(); i++) {
			priced = ((Comic) adapter(feed).getItem(i)).chapterid == 2001 ? i : priced;
		}
		tap(adapter(feed).getView(priced, null, feed).findViewById(R.id.coverImageView));
		BackendServer.start();
		assertNotNull(started(HotResourceActivity.class));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		BackendServer.start();
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.socialid_edit)).setText("13800000002");
		((EditText) login.findViewById(R.id.pwd_edit)).setText("654321");
		click(login, R.id.login_btn);
		assertTrue(AppStart.idleUntil(toastShown(), 10));
		assertEquals(0, loginUid());
		assertNull(started(MainActivity.class));
	}

	@Test
	public void takenAccountIsRefusedAtRegistration() throws Exception {
		BackendServer.start();
		click(fillRegister("13800000001", "taken"), R.id.regist_btn);
		assertTrue(AppStart.idleUntil(toastShown(), 10));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("服务器错误"));
		assertEquals(0, loginUid());
	}

	@Test
	public void likeIsCountedAndListsTheUserThenUnlikeTakesItBack() throws Exception {
		final String name = register();
		// The album cache outlives a test in one JVM; this device has not shown the album yet.
		HomeComicDao.getInstan(RuntimeEnvironment.getApplication()).deleteSimpleComicInfo(2003);
		final Activity album = openAlbum(ChapterDetailActivity.class, 2003);
		assertFalse("the comment box goes with bottom_view", album.findViewById(R.id.comment_btn).isShown());
		final TextView count = (TextView) album.findViewById(R.id.pracount_text);
		final String before = count.getText().toString();
		final int n = Integer.parseInt(before.replaceAll("\\D", ""));
		click(album, R.id.pra_view);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return count.getText().toString().equals("(" + (n + 1) + ")");
			}
		}, 10));
		// The likers list, read back from the server, holds the user.
		click(album, R.id.allpra_view);
		assertTrue(AppStart.idleUntil(listHolds(open(UserListActivity.class), name), 10));

		click(album, R.id.pra_view);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return count.getText().toString().equals(before);
			}
		}, 10));
	}

	@Test
	public void postedCommentIsShownAndReadBackByAnotherScreen() throws Exception {
		String name = register();
		final Activity hot = openAlbum(HotChapterDetailActivity.class, 2003);
		final String text = "nice " + System.nanoTime();
		((EditText) hot.findViewById(R.id.content_edit)).setText(text);
		click(hot, R.id.comment_btn);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				ListView list = (ListView) hot.findViewById(R.id.listView);
				return adapter(list).getCount() > 0 && text.equals(((CommentInfo) adapter(list).getItem(0)).content);
			}
		}, 10));
		assertEquals("", ((EditText) hot.findViewById(R.id.content_edit)).getText().toString());
		ListView posted = (ListView) hot.findViewById(R.id.listView);
		assertEquals(name, ((TextView) adapter(posted).getView(0, null, posted).findViewById(R.id.usernameTextView)).getText().toString());

		final Activity album = openAlbum(ChapterDetailActivity.class, 2003);
		final ListView list = (ListView) album.findViewById(R.id.listView);
		assertEquals(text, ((CommentInfo) adapter(list).getItem(0)).content);
	}

	@Test
	public void diyAlbumCommentRowShowsItsOwnHalfAndATapAnswersItsAuthor() throws Exception {
		register();
		UserInfo head = new UserInfo();// the head image uploaded before, which a comment asks for
		head.uid = loginUid();
		head.avatarimgurl = "head.png";
		UserDao.getInstan(RuntimeEnvironment.getApplication()).updatePhoto(head);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeDiyInfoDetailActivity.class)
				.putExtra("chapterid", 2001).putExtra("isfrommessage", 1);// as the messages screen opens it
		Activity album = Robolectric.buildActivity(HomeDiyInfoDetailActivity.class, intent).setup().get();
		final ListView list = (ListView) album.findViewById(R.id.listview);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return adapter(list) != null && adapter(list).getCount() > 0;
			}
		}, 10));
		assertTrue("the comments have room", list.getHeight() > 0);
		// the header shows its owner's picture, which the album keeps in the local table, not the default
		final ImageView owner = (ImageView) album.findViewById(R.id.user_imageView);
		assertTrue(AppStart.idleUntil(() -> shadowOf(owner.getDrawable()).getCreatedFromResId() != R.drawable.jm_image_bg_default, 10));
		View cover = album.findViewById(R.id.cover_imageView);
		assertTrue("the cover stands above the comments", Diy.top(album.findViewById(R.id.commentcounttext)) >= Diy.top(cover) + cover.getHeight());
		// the album's two likers (seed: 1002, 1003) stand side by side in one row
		final ViewGroup likers = (ViewGroup) album.findViewById(R.id.pralayout);
		assertTrue(AppStart.idleUntil(() -> likers.getChildCount() > 1 && likers.getChildAt(1).getHeight() > 0, 10));
		assertEquals(Diy.top(likers.getChildAt(0)), Diy.top(likers.getChildAt(1)));
		View row = adapter(list).getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.itemlayout).getVisibility());// the album screens' half
		assertEquals("谢谢", ((TextView) row.findViewById(R.id.comment_content)).getText().toString());
		// two comments in a row, sent with the button at its place, each show as a row and clear the field
		final EditText field = (EditText) album.findViewById(R.id.comment_edittext);
		for (String text : new String[] { "小林评论甲", "second" }) {
			final int before = adapter(list).getCount();
			field.setText(text);
			Diy.press(album.findViewById(R.id.comment_button));
			assertTrue(AppStart.idleUntil(new BooleanSupplier() {
				public boolean getAsBoolean() {
					return adapter(list).getCount() == before + 1 && field.getText().length() == 0;
				}
			}, 10));
		}
		row = adapter(list).getView(2, null, list);// 谢谢, now below the two
		tap(row.findViewById(R.id.item_layout));
		assertEquals("回复:小林", ((EditText) album.findViewById(R.id.comment_edittext)).getHint().toString());
		final int n = adapter(list).getCount() + 1;
		field.setText("不客气");
		Diy.press(album.findViewById(R.id.comment_button));
		assertTrue(AppStart.idleUntil(() -> adapter(list).getCount() == n, 10));
		// reopened, the detail reads the Chinese comment and reply back as typed
		Activity again = Robolectric.buildActivity(HomeDiyInfoDetailActivity.class, intent).setup().get();
		final ListView reread = (ListView) again.findViewById(R.id.listview);
		assertTrue(AppStart.idleUntil(() -> adapter(reread) != null && adapter(reread).getCount() == n, 10));
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			texts.add(((TextView) adapter(reread).getView(i, null, reread).findViewById(R.id.comment_content)).getText().toString());
		}
		assertTrue(texts.toString(), texts.contains("小林评论甲") && texts.contains("不客气"));
		// the reply's name line draws 回复 in a colour that reads on its pale panel (contrast at least 4.5:1)
		View reply = adapter(reread).getView(texts.indexOf("不客气"), null, reread);
		TextView names = (TextView) reply.findViewById(R.id.comment_username);
		float ink = Color.luminance(names.getCurrentTextColor()), panel = Color.luminance(((ColorDrawable) reply.findViewById(R.id.item_layout).getBackground()).getColor());
		assertTrue(names.getText() + ": " + Integer.toHexString(names.getCurrentTextColor()), names.getText().toString().contains("回复") && (panel + .05f) / (ink + .05f) >= 4.5f);
	}

	@Test
	public void messageAboutADeletedAlbumClosesItsDetail() throws Exception {
		BackendServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeDiyInfoDetailActivity.class)
				.putExtra("chapterid", 2999).putExtra("isfrommessage", 1);
		Activity album = Robolectric.buildActivity(HomeDiyInfoDetailActivity.class, intent).setup().get();
		assertTrue(AppStart.idleUntil(() -> album.isFinishing(), 10));
		AppStart.idleUntil(() -> false, 3);// no like or comment load follows, which would read the missing album
		assertEquals("该作品已经被删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sentFeedbackClearsTheForm() throws Exception {
		BackendServer.start();
		Activity idea = Robolectric.buildActivity(JMIdeaActivity.class).setup().get();
		final EditText text = (EditText) idea.findViewById(R.id.idea_edit);
		text.setText("more templates please");
		((EditText) idea.findViewById(R.id.contact_edit)).setText("13800009999");
		click(idea, R.id.operate_view);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return text.getText().length() == 0;
			}
		}, 10));
		assertEquals("", ((EditText) idea.findViewById(R.id.contact_edit)).getText().toString());
	}

	/** Opens an album screen as the feed does and waits for its comments to load. */
	private static Activity openAlbum(Class<? extends Activity> type, int chapterid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra("chapterid", chapterid);
		intent.putExtra("title", "");
		final Activity album = Robolectric.buildActivity(type, intent).setup().get();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return adapter((ListView) album.findViewById(R.id.listView)) != null;
			}
		}, 10));
		return album;
	}

	private static BooleanSupplier listHolds(final Activity screen, final String username) {
		return new BooleanSupplier() {
			public boolean getAsBoolean() {
				ListView list = (ListView) screen.findViewById(R.id.listView);
				for (int i = 0; adapter(list) != null && i < adapter(list).getCount(); i++) {
					if (username.equals(((UserInfo) adapter(list).getItem(i)).username)) {
						return true;
					}
				}
				return false;
			}
		};
	}

	/** Registers a new account (its id is also its name) through the registration screen; it is then logged in. */
	static String register() throws Exception {
		return register(null);
	}

	/** Registers a new account with the given name (null: its id) through the registration screen; it is then logged in. */
	static String register(String name) throws Exception {
		BackendServer.start();
		String socialid = Long.toString(System.nanoTime(), 36);
		socialid = "u" + socialid.substring(socialid.length() - 7);
		click(fillRegister(socialid, name == null ? socialid : name), R.id.regist_btn);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return loginUid() != 0;
			}
		}, 10));
		return socialid;
	}

	private static Activity fillRegister(String socialid, String name) {
		Activity regist = Robolectric.buildActivity(JMRegistActivity.class).setup().get();
		assertEquals("title bar at the top", 0, Diy.top(regist.findViewById(R.id.back_view)));
		((EditText) regist.findViewById(R.id.scolid_editText)).setText(socialid);
		((EditText) regist.findViewById(R.id.name_editText)).setText(name);
		((EditText) regist.findViewById(R.id.pwd_editText)).setText("secret1");
		((EditText) regist.findViewById(R.id.confirm_editText)).setText("secret1");
		return regist;
	}

	private static BooleanSupplier toastShown() {
		return new BooleanSupplier() {
			public boolean getAsBoolean() {
				return ShadowToast.getLatestToast() != null;
			}
		};
	}

	static int loginUid() {
		return DiyData.getIntance().getIntegerData(RuntimeEnvironment.getApplication(), "loginuid", 0);
	}

	static void click(Activity activity, int id) throws InterruptedException {
		tap(activity.findViewById(id));
	}

	/** Taps the part of a laid-out view that shows on the screen, at its place, once the double-tap guard has passed. */
	static void touch(View view) throws InterruptedException {
		Rect seen = new Rect();
		assertTrue("on screen", view.getGlobalVisibleRect(seen));
		Thread.sleep(510);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, seen.exactCenterX(), seen.exactCenterY(), 0));
		}
		AppStart.settle(0);
	}

	/** Taps a view as a user does, once the app's guard against double taps (500 ms) has passed. */
	static void tap(View view) throws InterruptedException {
		Thread.sleep(510);
		view.performClick();
		AppStart.settle(0);
	}

	/** The last start of the given screen (other starts the test does not follow are passed over). */
	static Intent started(Class<? extends Activity> type) {
		Intent last = null;
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent i = app.getNextStartedActivity(); i != null; i = app.getNextStartedActivity()) {
			last = type.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()) ? i : last;
		}
		return last;
	}

	static <T extends Activity> T open(Class<T> type) {
		Intent intent = started(type);
		assertNotNull(type.getSimpleName() + " started", intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static ListAdapter adapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}
}
