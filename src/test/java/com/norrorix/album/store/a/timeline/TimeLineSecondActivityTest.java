package com.norrorix.album.store.a.timeline;

import static com.norrorix.album.store.a.diy.Diy.follow;
import static com.norrorix.album.store.a.diy.Diy.item;
import static com.norrorix.album.store.a.diy.Diy.press;
import static com.norrorix.album.store.a.diy.Diy.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.Diy;
import com.norrorix.album.store.a.user.Accounts;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.RemoteManager;
import com.norrorix.album.store.view.timeline.CreatePopupWindthView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;

/**
 * Creating a timeline: title and gender in the create dialog, a template, then the server creates it and lists it as mine;
 * its 属性 dialog starts from its title and gender and keeps them, and offers 我的粉丝 once 不公开 is chosen. A time point
 * takes an online song, and photos from an MV.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLineSecondActivityTest {

	@Test
	public void createdTimelineIsListed() throws Exception {
		AppStart.storage();
		Accounts.register("secret1");
		Activity main = Robolectric.buildActivity(TimeLineMainActivity.class).setup().get();
		ViewGroup popup = (ViewGroup) new CreatePopupWindthView(main, 300, ViewGroup.LayoutParams.WRAP_CONTENT).getContentView();
		int shown = 0;
		for (int i = 0; i < popup.getChildCount(); i++) {
			shown += popup.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(2, shown);// 新建轨迹 and 合并轨迹, not the album actions of the layout it shares
		popup.findViewById(R.id.report).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		final String title = "baby" + (System.nanoTime() % 100000);
		((EditText) create.findViewById(R.id.et_name)).setText(title);
		((CheckBox) create.findViewById(R.id.cb_girl)).setChecked(true);
		create.findViewById(R.id.btn_createStart).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TimeLineSecondActivity.class.getName(), next.getComponent().getClassName());

		final TimeLineSecondActivity second = Robolectric.buildActivity(TimeLineSecondActivity.class, next).setup().get();
		final GridView templates = (GridView) second.findViewById(R.id.scene_gridView);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return templates.getAdapter() != null && templates.getAdapter().getCount() > 0;
			}
		}, 10));
		// 更多 → 按使用最热排序 draws the templates too, and the kept order draws them on a later visit
		press(second.findViewById(R.id.choose_view));
		press(((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.selectView)).getChildAt(1));
		assertTrue(AppStart.idleUntil(() -> !second.findViewById(R.id.load_view).isShown() && templates.getChildCount() > 0, 10));
		Diy.drawn(Robolectric.buildActivity(TimeLineSecondActivity.class, next).setup().get(), R.id.scene_gridView, R.id.layout);
		templates.getAdapter().getView(0, null, templates).findViewById(R.id.layout).performClick();
		second.findViewById(R.id.next_buttonF).performClick();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return second.isFinishing();
			}
		}, 10));
		assertEquals(TimeLineThirdActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

		// my timelines, as the main timeline screen lists them from the server
		final Activity again = Robolectric.buildActivity(TimeLineMainActivity.class).setup().get();
		final ListView lines = ((PullToRefreshListView) again.findViewById(R.id.hotlistView)).getRefreshableView();
		final int[] row = { -1 };
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				ListAdapter list = lines.getAdapter();
				for (int i = 0; list != null && i < list.getCount(); i++) {
					if (list.getItem(i) instanceof Comic && title.equals(((Comic) list.getItem(i)).title)) {
						row[0] = i;
						return true;
					}
				}
				return false;
			}
		}, 10));

		// its 属性 starts from the timeline's own name and sex (girl), and 确定 keeps them on the server
		lines.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lines.layout(0, 0, 480, 4000);
		press(lines.getChildAt(row[0] - lines.getFirstVisiblePosition()).findViewById(R.id.addcommentlayout));
		// 编辑's popup shows its three actions and no blank button
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		String words = "";
		for (int i = 0; i < menu.getChildCount(); i++) {
			words += menu.getChildAt(i).getVisibility() == View.VISIBLE ? "[" + ((TextView) menu.getChildAt(i)).getText() + "]" : "";
		}
		assertEquals("[记录][属性][模版]", words);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popu_btn2).performClick();
		Dialog amend = ShadowDialog.getLatestDialog();
		assertEquals(title, ((EditText) amend.findViewById(R.id.et_name)).getText().toString());
		assertNull(((ImageView) amend.findViewById(R.id.cb_boy)).getDrawable());
		assertEquals(R.drawable.aaa_checkbox_checked2, shadowOf(((ImageView) amend.findViewById(R.id.cb_girl)).getDrawable()).getCreatedFromResId());
		// 我的粉丝 is hidden while 公开 is chosen; 不公开 shows it, and a tap on it picks the fans
		assertFalse(amend.findViewById(R.id.rl_fans).isShown());
		press(amend.findViewById(R.id.rl_person));
		press(amend.findViewById(R.id.rl_fans));
		amend.findViewById(R.id.btn_OK).performClick();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return "更新成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10));
		JsonObject line = BackendServer.start().store.byId("timeline", ((Comic) lines.getAdapter().getItem(row[0])).chapterid);
		assertEquals(title, line.get("timelinetitle").getAsString());
		assertEquals("2", line.get("timelinesex").getAsString());
		assertEquals("12", line.get("timelinepublic").getAsString());// not public, shown to fans
	}

	@Test
	public void timePointTakesAnOnlineSong() throws Exception {
		AppStart.storage();
		BackendServer server = BackendServer.start();
		DiyData.getIntance().insertIntegerData(RuntimeEnvironment.getApplication(), "loginuid", 1002);// 阿梅, whose seed time point 9101 has no song
		// her time point's music, as its edit opens it: 春风 among the online songs, "完成", the song's details
		TimeLineMusicRankAcitvity music = Robolectric.buildActivity(TimeLineMusicRankAcitvity.class,
				new Intent(RuntimeEnvironment.getApplication(), TimeLineMusicRankAcitvity.class).putExtra("from", 2).putExtra("chapterid", 9101))
				.setup().get();
		View online = music.getSupportFragmentManager().getFragments().get(0).getView();
		item(online, R.id.listview, 2, 0);// the search row and both songs
		assertEquals(View.GONE, online.findViewById(R.id.search_view).getVisibility());// only the list's own search row
		ListView songs = (ListView) online.findViewById(R.id.listview);
		assertEquals(0, online.findViewById(R.id.listView).getHeight());// the list this screen doesn't use takes no room
		View spring = null;
		for (int i = 0; i < songs.getAdapter().getCount(); i++) {
			View row = songs.getAdapter().getView(i, null, songs);
			TextView name = (TextView) row.findViewById(R.id.songname_textView);
			if (name != null && name.getText().toString().equals("春风")) {
				spring = row;
			}
		}
		tap(spring.findViewById(R.id.item_layout));
		assertEquals(0, Diy.top(music.findViewById(R.id.back_view)));// 返回 first, the button that goes on under the songs
		press(music.findViewById(R.id.next_buttonF));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.okbtn));
		// the server has the song's file, so only the time point's music is sent
		assertTrue("music: " + ShadowToast.getTextOfLatestToast(), AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return "音乐更新成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30));
		assertEquals("chunfeng.mp3", Store.str(server.store.byId("timepoint", 9101), "timepointsongfilename"));
		// a second visit shows the songs kept from the first, with no loading circle left over
		View kept = Robolectric.buildActivity(TimeLineMusicRankAcitvity.class, music.getIntent()).setup().get().getSupportFragmentManager().getFragments().get(0).getView();
		item(kept, R.id.listview, 2, 0);
		assertFalse(kept.findViewById(R.id.load_view).isShown());
	}

	@Test
	public void timePointTakesPhotosFromAnMv() throws Exception {
		AppStart.storage();
		BackendServer.start();
		DiyData.getIntance().insertIntegerData(RuntimeEnvironment.getApplication(), "loginuid", 1002);// 阿梅, whose MV 宝宝周岁 has two photos
		// her new time point's 从MV中选择照片, as the timeline's row opens it: her MV, then its photos
		Activity mvs = Robolectric.buildActivity(TimeLineThirdActivity.class).setup().get();
		final GridView albums = (GridView) mvs.findViewById(R.id.scene_gridView);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return albums.getChildCount() > 0;
			}
		}, 10));
		press(albums.getChildAt(0).findViewById(R.id.layout));
		Activity photos = follow(mvs);
		assertEquals(ServerPictureShowActivity.class, photos.getClass());
		assertEquals(2, ((GridView) photos.findViewById(R.id.scene_gridView)).getAdapter().getCount());
		// no loading circle, 更多 or blank button left over on the photos
		for (int id : new int[] { R.id.load_view, R.id.choose_view, R.id.Right_btn }) {
			assertFalse(photos.findViewById(id).isShown());
		}
	}

	@Test
	public void timelineAndItsPointDrawTheirPhotos() throws Exception {
		AppStart.storage();
		int uid = Accounts.register("secret1");
		Store st = BackendServer.start().store;
		new RemoteManager().getRemoteData(RemoteManager.TIMELINE_CREATE, "http://api.example:8080/jmcomicv2/v3/appclient/generalmanage.json", "" + uid, "周岁", "1", "1", "0", "200");
		// a point with two photos, as the app uploads it: the photos under the user's folder, the first its image
		for (String f : new String[] { "zhousui1.png", "zhousui2.png" }) {
			st.files.put("jmcomicv2/recorder/" + uid + "/" + f, st.files.get("jmcomicv2/recorder/1002/" + f));
		}
		st.add("timepoint", JsonParser.parseString("{timelineid:" + Store.num(st.one("timeline", "uid", uid), "timelineid") + ",uid:" + uid
				+ ",timepointtitle:'周岁',timepointimgname:'zhousui1.png',timepointresimages:'zhousui1.png,zhousui2.png',addtime:'2026-02-01 10:00:00'}").getAsJsonObject());
		// the timeline's row draws the point's image as its cover, and 分享 → 微信好友 takes it to WeChat
		Activity main = Robolectric.buildActivity(TimeLineMainActivity.class).setup().get();
		AppStart.settle(1);// the list is set from the server twice (its first show and onResume each ask): the row is taken from the last
		View row = Diy.drawn(main, android.R.id.list, R.id.sharelayout);
		assertTrue(AppStart.idleUntil(() -> !drawsDefault(row, R.id.comicImage), 10));
		press(row.findViewById(R.id.sharelayout));
		press(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popu_btn1));
		press(((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView)).getChildAt(2));// 微信好友
		assertTrue(AppStart.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv) != null
				&& "请先安装微信".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv)).getText().toString()), 10));
		// 编辑 → 记录 draws the point's image, and its 修改 → 照片 draws both its photos
		press(row.findViewById(R.id.addcommentlayout));
		press(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popu_btn1));
		Activity points = follow(main);
		View point = Diy.drawn(points, R.id.change_lv, R.id.change_rel);
		assertTrue(AppStart.idleUntil(() -> !drawsDefault(point, R.id.sence_img), 10));
		press(point.findViewById(R.id.change_rel));
		press(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popu_btn1));
		Activity amend = follow(points);
		GridView photos = (GridView) amend.findViewById(R.id.photo_GridView);
		assertTrue(AppStart.idleUntil(() -> photos.getChildCount() == 2 && !drawsDefault(photos.getChildAt(0), R.id.scene_cover_imageView)
				&& !drawsDefault(photos.getChildAt(1), R.id.scene_cover_imageView), 10));
		// there the white 导入 stands on the #d03b00 its button names
		TextView button = (TextView) amend.findViewById(R.id.edit_btn);
		assertEquals("导入 ffffffff on ffd03b00", button.getText() + " " + Integer.toHexString(button.getCurrentTextColor()) + " on "
				+ Integer.toHexString(((GradientDrawable) button.getBackground()).getColor().getDefaultColor()));
	}

	@Test
	public void deviceSignInListsItsTimelines() throws Exception {
		AppStart.storage();
		Store st = BackendServer.start().store;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000" + (System.nanoTime() % 1000));
		// the phone's first visit makes its device account, which then keeps a timeline
		Robolectric.buildActivity(TimeLineMainActivity.class).setup();
		assertTrue(AppStart.idleUntil(() -> Accounts.loginUid() != 0, 10));
		int uid = Accounts.loginUid();
		new RemoteManager().getRemoteData(RemoteManager.TIMELINE_CREATE, "http://api.example:8080/jmcomicv2/v3/appclient/generalmanage.json", "" + uid, "满月", "1", "1", "0", "200");
		assertEquals(1, st.find("timeline", "uid", uid).size());
		// the app's data is cleared; signing in with the device account again lists that timeline
		DiyData.getIntance().insertIntegerData(app, "loginuid", 0);
		Activity main = Robolectric.buildActivity(TimeLineMainActivity.class).setup().get();
		final ListView lines = ((PullToRefreshListView) main.findViewById(R.id.hotlistView)).getRefreshableView();
		assertTrue(AppStart.idleUntil(() -> {
			for (int i = 0; lines.getAdapter() != null && i < lines.getAdapter().getCount(); i++) {
				if (lines.getAdapter().getItem(i) instanceof Comic && "满月".equals(((Comic) lines.getAdapter().getItem(i)).title)) {
					return true;
				}
			}
			return false;
		}, 10));
		assertEquals(uid, Accounts.loginUid());
	}

	@Test
	public void pointKeepsItsPhotosOffScreenWhenOneIsTakenOut() throws Exception {
		AppStart.storage();
		int uid = Accounts.register("secret1");
		Store st = BackendServer.start().store;
		new RemoteManager().getRemoteData(RemoteManager.TIMELINE_CREATE, "http://api.example:8080/jmcomicv2/v3/appclient/generalmanage.json", "" + uid, "周岁", "1", "1", "0", "200");
		// a point with thirty photos, more than its photo grid shows at once
		String names = "";
		for (int i = 0; i < 30; i++) {
			st.files.put("jmcomicv2/recorder/" + uid + "/p" + i + ".png", st.files.get("jmcomicv2/recorder/1002/zhousui1.png"));
			names += (i == 0 ? "" : ",") + "p" + i + ".png";
		}
		int id = Store.num(st.add("timepoint", JsonParser.parseString("{timelineid:" + Store.num(st.one("timeline", "uid", uid), "timelineid") + ",uid:" + uid
				+ ",timepointtitle:'周岁',timepointimgname:'p0.png',timepointresimages:'" + names + "',addtime:'2026-02-01 10:00:00'}").getAsJsonObject()), "timepointid");
		// its 修改 → 照片: the first photo is taken out, and 完成 keeps the other twenty-nine
		Activity amend = Robolectric.buildActivity(AmendPictureShowActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AmendPictureShowActivity.class).putExtra("chapterid", id)).setup().get();
		GridView photos = (GridView) amend.findViewById(R.id.photo_GridView);
		assertTrue(AppStart.idleUntil(() -> photos.getChildCount() > 0, 10));
		assertTrue(photos.getChildCount() < 30);
		press(photos.getChildAt(0).findViewById(R.id.scene_cover_imageView));
		press(amend.findViewById(R.id.next_buttonF));
		assertTrue(AppStart.idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 30));
		String kept = "," + Store.str(st.byId("timepoint", id), "timepointresimages");
		assertEquals(29, kept.split(",").length - 1);
		assertFalse(kept.contains(",p0.png,"));
	}

	@Test
	public void createDialogOffersRelationsWithoutNetwork() throws Exception {
		AppStart.storage();
		Accounts.register("secret1");
		Activity main = Robolectric.buildActivity(TimeLineMainActivity.class).setup().get();
		BackendServer.stop();// the network is gone
		try {
			new CreatePopupWindthView(main, 300, ViewGroup.LayoutParams.WRAP_CONTENT).getContentView().findViewById(R.id.report).performClick();
			final Spinner relation = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.sp_relation);
			assertTrue(AppStart.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && relation.getAdapter() != null, 10));
			assertEquals(main.getResources().getStringArray(R.array.relationShip).length, relation.getAdapter().getCount());
		} finally {
			BackendServer.start();
		}
	}

	private static boolean drawsDefault(View row, int image) {
		return shadowOf(((ImageView) row.findViewById(image)).getDrawable()).getCreatedFromResId() == R.drawable.jm_image_bg_default;
	}
}
