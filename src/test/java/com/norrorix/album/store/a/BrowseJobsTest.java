package com.norrorix.album.store.a;

import static com.norrorix.album.store.a.HomeJourneyTest.adapter;
import static com.norrorix.album.store.a.HomeJourneyTest.loginUid;
import static com.norrorix.album.store.a.HomeJourneyTest.open;
import static com.norrorix.album.store.a.HomeJourneyTest.register;
import static com.norrorix.album.store.a.HomeJourneyTest.started;
import static com.norrorix.album.store.a.HomeJourneyTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.Diy;
import com.norrorix.album.store.a.group.GroupTest;
import com.norrorix.album.store.a.lrc.AddlrcForOtherActivity;
import com.norrorix.album.store.a.user.HotResourceActivity;
import com.norrorix.album.store.a.user.MyMagicActivity;
import com.norrorix.album.store.adapter.MainAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.SingerInfo;
import com.norrorix.album.store.display.DisplayActivity;
import com.norrorix.album.store.myui.LoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import me.maxwin.view.XListView;

import backend.BackendServer;
import backend.Store;

/** Channels, the singer and song ranking, tags and search lead to the albums they name; a priced one, from any list, to its purchase check. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	@Test
	public void channelTagOpensItsAlbums() throws Exception {
		BackendServer.start();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(2, false);
		AdapterView<?> grid = channels(home);
		// the 热门资源 banner above the channels opens the hot resources; each channel keeps to its cell
		Diy.press(home.findViewById(R.id.imageview_btn));
		assertNotNull(started(HotResourceActivity.class));
		assertTrue(grid.getChildAt(0).getRight() <= grid.getChildAt(1).getLeft());
		tap(item(grid, "旅行"));
		CategoryDetailActivity category = open(CategoryDetailActivity.class);
		assertEquals("旅行", category.getIntent().getStringExtra("keyword"));
		assertEquals("最新 beside 最热", category.findViewById(R.id.first_text).getTop(), category.findViewById(R.id.second_text).getTop());
		assertTrue(AppStart.idleUntil(shows(category, 2001), 10));
	}

	@Test
	public void musicRankLeadsFromSingerToSongToItsAlbums() throws Exception {
		BackendServer.start();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(2);
		tap(item(channels(home), "歌手"));
		MusicRankActivity singers = open(MusicRankActivity.class);
		tap(item(list(singers), "佚名"));
		MusicRankActivity songs = open(MusicRankActivity.class);
		assertEquals(1, songs.getIntent().getIntExtra("type", 0));
		tap(item(list(songs), "春风"));
		CategoryDetailActivity albums = open(CategoryDetailActivity.class);
		// Albums 2001 and 2002 are set to this song.
		assertTrue(AppStart.idleUntil(shows(albums, 2002), 10));
	}

	@Test
	public void songChannelRanksEverySongByHeat() throws Exception {
		BackendServer.start();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(2);
		tap(item(channels(home), "歌曲"));
		ListView songs = (ListView) list(open(MusicRankActivity.class));
		assertEquals(2, adapter(songs).getCount());
		assertEquals("春风", ((SingerInfo) adapter(songs).getItem(0)).songname);
	}

	@Test
	public void searchFindsAlbumsByTitle() throws Exception {
		register();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals("最新 beside 最热", search.findViewById(R.id.first_text).getTop(), search.findViewById(R.id.second_text).getTop());
		EditText edit = (EditText) search.findViewById(R.id.search_edit);
		edit.setText("外滩");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(AppStart.idleUntil(shows(search, 2003), 10));
	}

	@Test
	public void tagSearchAndAUsersPageSendAPricedAlbumToTheHotResourceScreens() throws Exception {
		register();
		// opened as a card's tag button and a fan's row open them
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagSearchActivity.class).putExtra("name", "旅行");
		TagSearchActivity tag = Robolectric.buildActivity(TagSearchActivity.class, intent).setup().get();
		playPriced(((PullToRefreshListView) tag.getSupportFragmentManager().getFragments().get(0).getView()
				.findViewById(R.id.hotlistView)).getRefreshableView(), true);
		intent = new Intent(RuntimeEnvironment.getApplication(), OtherUserChapterIdActivity.class).putExtra("otheruserid", 1001);
		final OtherUserChapterIdActivity page = Robolectric.buildActivity(OtherUserChapterIdActivity.class, intent).setup().get();
		assertTrue(AppStart.idleUntil(() -> page.getSupportFragmentManager().getFragments() != null, 10));// the pages follow the user's profile
		playPriced((ListView) page.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView), false);
		// a drag up from the MV row opens the list; 更多 on 2001, pressed at its place, lists 删除 and 添加歌词 and what its case turns on, no blank row, each line (_) right under its item
		View mv = page.findViewById(R.id.mvsTextView);
		Diy.swipe(page.getWindow().getDecorView(), 160, Diy.top(mv) + mv.getHeight() / 2, 300, 10);
		AppStart.settle(1);
		ListView list = (ListView) page.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
		int row = 0;
		while (((Comic) adapter(list).getItem(row)).chapterid != 2001) {
			row++;
		}
		list.setSelection(row + list.getHeaderViewsCount());
		AppStart.settle(0);
		Diy.press(list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.morelayout));
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		String words = "";
		for (int i = 0; i < menu.getChildCount(); i++) {
			words += menu.getChildAt(i).getVisibility() != View.VISIBLE ? "" : menu.getChildAt(i) instanceof TextView ? "[" + ((TextView) menu.getChildAt(i)).getText() + "]" : "_";
		}
		assertEquals("[删除]_[添加歌词][修改作品信息]_[更换音乐]", words);
		Diy.press(menu.findViewById(R.id.lrc_text));
		assertNotNull(started(AddlrcForOtherActivity.class));
	}

	@Test
	public void tagScreenLoadsItsNextPageByASwipeAtItsEndAndPlaysTheRowPressed() throws Exception {
		register();
		AppStart.storage();
		Store store = BackendServer.start().store;
		for (int i = 0; i < 25; i++) {// a tag with more albums than a page (20): the user's own, that other tests' lists don't show
			JsonObject album = store.byId("chapter", 2002).deepCopy();
			album.remove("chapterid");
			album.addProperty("uid", loginUid());
			album.addProperty("cpublic", 1);
			album.addProperty("taglabel", "郊游");
			album.addProperty("sharecontent", "郊游的照片");// its own intro (修改作品信息 wants one): another test's lyric upload can leave 2002's empty
			store.add("chapter", album);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagSearchActivity.class).putExtra("name", "郊游");
		TagSearchActivity tag = Robolectric.buildActivity(TagSearchActivity.class, intent).setup().get();
		final ListView list = ((PullToRefreshListView) tag.getSupportFragmentManager().getFragments().get(0).getView()
				.findViewById(R.id.hotlistView)).getRefreshableView();
		assertTrue(AppStart.idleUntil(() -> adapter(list) != null && adapter(list).getCount() == 20, 10));
		// the finger swipes the list up, stroke by stroke, until its end (the footer) is in sight
		View page = tag.getWindow().getDecorView();
		int x = page.getWidth() / 2, y = page.getHeight() - 20;
		for (int stroke = 0; stroke < 100 && list.getLastVisiblePosition() < list.getCount() - 1; stroke++) {
			Diy.swipe(page, x, y, 250, 10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
		// the other 5 albums come
		assertTrue(AppStart.idleUntil(() -> adapter(list).getCount() == 25, 10));
		// 播放 on row 22, at its place, plays that row's album once the player's files are copied, and the copy holds the files that let a later 播放 play at once
		list.setSelection(22 + list.getHeaderViewsCount());
		AppStart.settle(0);
		Diy.press(list.getChildAt(22 + list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.comicImageLayout));
		final Intent[] played = new Intent[1];
		assertTrue(AppStart.idleUntil(() -> (played[0] = started(DisplayActivity.class)) != null, 20));
		assertEquals(String.valueOf(((Comic) adapter(list).getItem(22)).chapterid), played[0].getStringExtra("chapterid"));
		for (String name : new String[] {"main.o", "main2.o", "main-play.o"}) {
			assertTrue(name, new File(ConstansInfo.getCOMIC_FILE(tag) + name).exists());
		}
		// 更多 → 修改作品信息 on that row (built without a list filter), a new title, 修改: saved (资料修改成功), no crash, the row's album takes it
		Diy.press(list.getChildAt(22 + list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.morelayout));
		Diy.press(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.changechapter_text));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.diytitle)).setText("郊游新名");
		Diy.press(ShadowDialog.getLatestDialog().findViewById(R.id.okbtn));
		assertTrue(AppStart.idleUntil(() -> "资料修改成功".equals(ShadowToast.getTextOfLatestToast()), 10));
		assertEquals("郊游新名", ((Comic) adapter(list).getItem(22)).title);
		// 更多 → 删除 → 确定 on that row (no list filter either): the server's answer (删除成功) shows, no crash, the album is gone on the server
		int gone = ((Comic) adapter(list).getItem(22)).chapterid;
		Diy.press(list.getChildAt(22 + list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.morelayout));
		Diy.press(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_text));
		Diy.press(ShadowDialog.getLatestDialog().findViewById(R.id.okbtn));
		assertTrue(AppStart.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10));
		assertEquals(null, store.byId("chapter", gone));
	}

	@Test
	public void nearbyOnTheHomePageListsTheNearestFirstWithTheirDistance() throws Exception {
		register();
		// the device's fix, and 25 albums 1.1 to 27.5 km north-east of it, the nearest put in the store first
		double lat = 58.0, lng = 11.9, step = 1100 / Math.sqrt(2) / 6370856;
		GroupTest.fix(lat, lng);
		Store store = BackendServer.start().store;
		int nearest = 0;
		for (int i = 1; i <= 25; i++) {
			double north = Math.toDegrees(step * i), east = Math.toDegrees(step * i / Math.cos(Math.toRadians(lat + north / 2)));
			JsonObject album = store.byId("chapter", 2002).deepCopy();
			album.remove("chapterid");
			album.addProperty("uid", loginUid());
			album.addProperty("cpublic", 1);
			album.addProperty("laddress", (lat + north) + "," + (lng + east));
			store.add("chapter", album);
			nearest = nearest == 0 ? Store.num(album, "chapterid") : nearest;
		}
		// 附近, pressed at its place on the Home page's second page, lists the nearest first, 1.1 km away
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1, false);
		AppStart.settle(1);
		Fragment city = home.getSupportFragmentManager().getFragments().get(1);
		Diy.press(city.getView().findViewById(R.id.second_text));
		final ListView list = (ListView) city.getChildFragmentManager().findFragmentByTag("NEARBY").getView().findViewById(R.id.listView);
		assertTrue(AppStart.idleUntil(() -> adapter(list) != null && adapter(list).getCount() == 20 && list.getLastVisiblePosition() >= list.getHeaderViewsCount(), 10));
		assertEquals(nearest, ((Comic) adapter(list).getItem(0)).chapterid);
		assertEquals("1.1km", ((TextView) list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.intanceTextView)).getText().toString());
	}

	/** Taps the priced 2001 in the list (albums uploaded by earlier tests may come first), or presses it at its place, to play it: the hot-resource screens open in its place. */
	private static void playPriced(final ListView list, boolean press) throws Exception {
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return adapter(list) != null && adapter(list).getCount() > 0;
			}
		}, 10));
		int row = 0;
		while (row < adapter(list).getCount() - 1 && ((Comic) adapter(list).getItem(row)).chapterid != 2001) {
			row++;
		}
		assertEquals(2001, ((Comic) adapter(list).getItem(row)).chapterid);
		// its cover is served from the address the list gives
		assertEquals(200, ((HttpURLConnection) new URL(((Comic) adapter(list).getItem(row)).fullcoverimg).openConnection()).getResponseCode());
		if (press) {// at its place in the laid-out list
			list.setSelection(row + list.getHeaderViewsCount());
			AppStart.settle(0);
			View shown = list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition());// its likers' pictures (up to five, and 更多) and first comments (up to three) stand on the row
			Comic album = (Comic) adapter(list).getItem(row);
			ViewGroup likers = (ViewGroup) shown.findViewById(R.id.pralayout);
			assertEquals((Math.min(album.supportcount, 5) + 1) + " " + Math.min(album.commentcount, 3), likers.getChildCount() + " " + ((ViewGroup) shown.findViewById(R.id.commentlayout)).getChildCount());
			assertEquals("the likers' pictures stand in one row", Diy.top(likers.getChildAt(0)), Diy.top(likers.getChildAt(likers.getChildCount() - 1)));
			Diy.press(shown.findViewById(R.id.comicImageLayout));
		} else {
			tap(adapter(list).getView(row, null, list).findViewById(R.id.comicImageLayout));
		}
		assertNotNull(started(HotResourceActivity.class));
	}

	private static AdapterView<?> channels(Activity home) throws InterruptedException {
		final AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gridView);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		}, 10));
		return grid;
	}

	private static AdapterView<?> list(FragmentActivity screen) throws InterruptedException {
		final ListView list = (ListView) screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return adapter(list) != null && adapter(list).getCount() > 0;
			}
		}, 10));
		return list;
	}

	/** The clickable part of the row that shows the given text. */
	private static View item(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			ArrayList<View> found = new ArrayList<View>();
			row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				return row.findViewById(row.findViewById(R.id.cover_view_id) != null ? R.id.cover_view_id : R.id.item_view);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** True once the screen's first album list holds the album. */
	private static BooleanSupplier shows(final FragmentActivity screen, final int chapterid) {
		return new BooleanSupplier() {
			public boolean getAsBoolean() {
				View view = screen.getSupportFragmentManager().getFragments().get(0).getView();
				ListView list = view == null ? null : (ListView) view.findViewById(R.id.listView);
				for (int i = 0; list != null && adapter(list) != null && i < adapter(list).getCount(); i++) {
					if (((Comic) adapter(list).getItem(i)).chapterid == chapterid) {
						return true;
					}
				}
				return false;
			}
		};
	}

	@Test
	public void cityPageShowsTheCityOnceTheLoggedOutUserHasLoggedIn() throws Exception {
		BackendServer.start();
		// logged out, the Home page's second page asks for a login
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1, false);
		AppStart.settle(1);
		assertNotNull(LoginDialog.mIntance);
		final Fragment city = home.getSupportFragmentManager().getFragments().get(1);
		// logged in, 同城 pressed at its place shows the city's albums
		register();
		Diy.press(city.getView().findViewById(R.id.first_text));
		assertTrue(AppStart.idleUntil(() -> city.getChildFragmentManager().findFragmentByTag("CITYWIDE") != null
				&& adapter((ListView) city.getChildFragmentManager().findFragmentByTag("CITYWIDE").getView().findViewById(R.id.listView)) != null, 10));
	}

	@Test
	public void searchLoadsItsNextPageByASwipeAtItsEndAfterTheScreenIsRecreated() throws Exception {
		register();
		Store store = BackendServer.start().store;
		for (int i = 0; i < 25; i++) {// a word in more album titles than a page (20)
			JsonObject album = store.byId("chapter", 2002).deepCopy();
			album.remove("chapterid");
			album.addProperty("uid", loginUid());
			album.addProperty("cpublic", 1);
			album.addProperty("title", "银杏大道" + i);
			store.add("chapter", album);
		}
		ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
		EditText edit = (EditText) screen.get().findViewById(R.id.search_edit);
		edit.setText("银杏大道");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(AppStart.idleUntil(() -> {
			ListView list = (ListView) screen.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
			return adapter(list) != null && adapter(list).getCount() == 20;
		}, 10));
		// the screen is made anew (the phone turned), then the finger swipes the list up until its end is in sight
		SearchActivity search = screen.recreate().get();
		final ListView list = (ListView) search.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
		AppStart.settle(0);
		View page = search.getWindow().getDecorView();
		int x = page.getWidth() / 2, y = page.getHeight() - 20;
		for (int stroke = 0; stroke < 100 && list.getLastVisiblePosition() < list.getCount() - 1; stroke++) {
			Diy.swipe(page, x, y, 250, 10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
		// the other 5 albums come
		assertTrue(AppStart.idleUntil(() -> adapter(list).getCount() == 25, 10));
	}

	/** 我的相册: an album's words longer than two lines show two of them and 展开, which shows them all, and 收起 folds them again. */
	@Test
	public void myAlbumsLongWordsUnfoldAndFold() throws Exception {
		register();
		Store store = BackendServer.start().store;
		JsonObject album = store.byId("chapter", 2002).deepCopy();
		album.remove("chapterid");
		album.addProperty("uid", loginUid());
		album.addProperty("sharecontent", "第一次走路\n第一次叫妈妈\n第一次吃蛋糕\n第一次看海");
		store.add("chapter", album);
		final AdapterView<?> list = list(Robolectric.buildActivity(MyMagicActivity.class).setup().get());
		int[] heights = new int[3];
		for (int i = 0; i < 3; i++) {
			final String word = i == 1 ? "收起" : "展开";
			assertTrue(word, AppStart.idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.observer).isShown()
					&& word.equals(((TextView) list.getChildAt(0).findViewById(R.id.observer)).getText().toString()), 10));
			heights[i] = list.getChildAt(0).findViewById(R.id.sharecontent).getHeight();
			Diy.press(list.getChildAt(0).findViewById(R.id.observer));
		}
		assertTrue(heights[0] + " " + heights[1] + " " + heights[2], heights[0] < heights[1] && heights[2] == heights[0]);
	}

	@Test
	public void aFeedMarkedSevenDrawsItsRowsWithoutThePraiseLine() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<Comic> comics = new ArrayList<>();
		comics.add(new Comic());
		XListView list = new XListView(screen, null);
		View row = new MainAdapter(screen, list, comics, 7, "").getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.pralayout).getVisibility());
	}
}
