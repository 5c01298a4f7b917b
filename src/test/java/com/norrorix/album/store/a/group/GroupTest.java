package com.norrorix.album.store.a.group;

import static com.norrorix.album.store.a.community.SocialTestSupport.open;
import static com.norrorix.album.store.a.community.SocialTestSupport.openNext;
import static com.norrorix.album.store.a.community.SocialTestSupport.shows;
import static com.norrorix.album.store.a.community.SocialTestSupport.signIn;
import static com.norrorix.album.store.a.community.SocialTestSupport.starts;
import static com.norrorix.album.store.a.community.SocialTestSupport.switchTo;
import static com.norrorix.album.store.a.community.SocialTestSupport.texts;
import static com.norrorix.album.store.a.community.SocialTestSupport.toasts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.HomeDiyInfoDetailActivity;
import com.norrorix.album.store.a.MainMessageActivity;
import com.norrorix.album.store.a.diy.Diy;
import com.norrorix.album.store.a.user.Accounts;
import com.norrorix.album.store.bean.group.Grouptag;
import com.norrorix.album.store.bean.NotificationInfo;
import com.norrorix.album.store.db.NotificationDao;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.msg.MsgService;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Groups: create one in four steps and find it among my groups and the groups near the fix; nearby without a fix; the city of the fix in the social hub, and none without one; the owner edits the description; invitations and applications answered on the message screen; people by name and by sex. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	/** Android knows where the device is: the last known GPS location (BrowseJobsTest gives 附近 its fix here too). */
	public static void fix(double latitude, double longitude) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	@Test
	public void groupCreatedInFourStepsIsMineAndNearby() throws Exception {
		Accounts.register("secret1");
		fix(41.5 + Math.random(), 8.5 + Math.random());
		final String name = "G" + System.nanoTime() % 100000000;

		GroupActivity groups = open(GroupActivity.class, new Intent());
		AppStart.settle(1);
		assertEquals("我的群组 beside 附近的群组", groups.findViewById(R.id.my_group_radioButton).getTop(),
				groups.findViewById(R.id.near_group_radioButton).getTop());
		groups.findViewById(R.id.group_main_more_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.creategroup_tv).performClick();
		assertTrue(starts(groups));
		Activity step1 = openNext(groups);
		assertEquals(GroupCreate.class, step1.getClass());
		((EditText) step1.findViewById(R.id.create_groupname_et)).setText(name);
		step1.findViewById(R.id.group_main_more_btn).performClick();

		// step 2: the icon is picked from the gallery and cropped
		Activity step2 = openNext(step1);
		step2.findViewById(R.id.groupicon_ib).performClick();
		Intent pick = shadowOf(step2).getNextStartedActivityForResult().intent;
		shadowOf(step2).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(step2).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(step2).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		step2.findViewById(R.id.group_main_more_btn).performClick();

		Activity step3 = openNext(step2);
		step3.findViewById(R.id.travel_group_cb).performClick();
		step3.findViewById(R.id.group_main_more_btn).performClick();

		// step 4 locates the device and sends the group
		Activity step4 = openNext(step3);
		assertEquals(GroupCreateForthActivity.class, step4.getClass());
		assertTrue(shows(step4, name));
		step4.findViewById(R.id.invite_friend_rl).performClick();
		Intent invite = shadowOf(step4).getNextStartedActivity();
		assertTrue(invite.getIntExtra("groupID", 0) > 0);
		// 返回 on the invite screen goes back to the groups while no group's works or page has been opened since the
		// app started (earlier tests here may have opened them)
		ConcernCircleGroupActivity.concernCircleGroupActivity = null;
		GroupMessageActivity.groupMessageActivity = null;
		Activity inviting = open(GroupInviteActivity.class, invite);
		Diy.press(inviting.findViewById(R.id.group_main_more_btn));
		assertEquals(GroupActivity.class.getName(), shadowOf(inviting).getNextStartedActivity().getComponent().getClassName());

		// my groups and the groups near the fix each list it
		final GroupActivity again = open(GroupActivity.class, new Intent());
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				String shown = texts(again);
				return shown.indexOf(name) != shown.lastIndexOf(name);
			}
		}, 15));
	}

	@Test
	public void nearbyFixGivesTheCityOfSameCitySearch() throws Exception {
		signIn();
		SocialHubActivity hub = open(SocialHubActivity.class, new Intent());
		// no fix (4.9E-324,4.9E-324): no city there, so none is taken and the same-city list names nobody
		hub.findViewById(R.id.near_man_rl).performClick();
		openNext(hub);
		assertTrue(toasts("获取定位信息失败，请检查您的网络!"));
		hub.findViewById(R.id.same_city_rl).performClick();
		Activity nowhere = openNext(hub);
		AppStart.settle(3);
		assertFalse(texts(nowhere).contains("小林") || texts(nowhere).contains("阿梅"));

		fix(31.22, 121.48);
		hub.findViewById(R.id.near_man_rl).performClick();
		Activity near = openNext(hub);
		assertTrue(shows(near, "大周"));
		assertTrue(toasts("已获取您的地理位置"));
		hub.findViewById(R.id.same_city_rl).performClick();
		Activity city = openNext(hub);
		assertTrue(shows(city, "大周"));
		assertFalse(texts(city).contains("小林"));
	}

	@Test
	public void ownerSavesTheDescriptionWithoutANewIcon() throws Exception {
		int owner = signIn();
		int groupId = createGroup(owner);
		GroupMessageActivity group = open(GroupMessageActivity.class, new Intent().putExtra("id", groupId).putExtra("roletype", 2));
		assertTrue(shows(group, "G" + owner));
		// the description field, under the member slots, is reached by a finger on the small screen
		Diy.press(group.findViewById(R.id.group_jieshao));
		assertTrue(group.findViewById(R.id.group_jieshao).hasFocus());
		((EditText) group.findViewById(R.id.group_jieshao)).setText("周末去爬山");
		group.findViewById(R.id.back_view).performClick();
		assertTrue(shows(open(GroupMessageActivity.class, new Intent().putExtra("id", groupId).putExtra("roletype", 3)), "周末去爬山"));
	}

	@Test
	public void ownerSavesANewIcon() throws Exception {
		int owner = signIn();
		int groupId = createGroup(owner);
		GroupMessageActivity group = open(GroupMessageActivity.class, new Intent().putExtra("id", groupId).putExtra("roletype", 2));
		assertTrue(shows(group, "G" + owner));
		group.findViewById(R.id.group_icon).performClick();
		shadowOf(group).receiveResult(shadowOf(group).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		shadowOf(group).receiveResult(shadowOf(group).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		group.findViewById(R.id.back_view).performClick();
		assertTrue(AppStart.idleUntil(() -> BackendServer.start().store.byId("group", groupId).has("coverimg"), 10));
	}

	@Test
	public void nearbyGroupsAreThoseNearTheFix() throws Exception {
		signIn();
		fix(30.27, 120.15);
		GroupMainActivity main = open(GroupMainActivity.class, new Intent());
		main.findViewById(R.id.second_text).performClick();
		assertTrue(shows(main, "杭州摄影"));
	}

	@Test
	public void nearbyGroupsWithoutFixOfferReload() throws Exception {
		signIn();
		GroupMainActivity main = open(GroupMainActivity.class, new Intent());
		main.findViewById(R.id.second_text).performClick();
		final View nearby = main.getSupportFragmentManager().getFragments().get(1).getView();
		// the reload picture starts hidden; the failed fix shows it
		assertTrue(AppStart.idleUntil(() -> nearby.findViewById(R.id.reload_btn).getVisibility() == View.VISIBLE, 10));
		assertFalse(nearby.findViewById(R.id.load_view).getVisibility() == View.VISIBLE);
	}

	@Test
	public void outsiderAppliesToJoinOnce() throws Exception {
		signIn();
		GroupMessageActivity group = open(GroupMessageActivity.class, new Intent().putExtra("id", 8001).putExtra("roletype", 3));
		assertTrue(shows(group, "杭州摄影"));
		apply(group, "申请信息已发送，等待群主审核！");
		apply(group, "对不起！您已在该群中，不可重复加入！");
	}

	@Test
	public void invitationAcceptedAndApplicationRejectedOnTheMessageScreen() throws Exception {
		int stranger = Accounts.register("secret1");
		int friend = Accounts.register("secret1");
		int owner = Accounts.register("secret1");
		String friendName = UserDao.getInstan(RuntimeEnvironment.getApplication()).readUser(friend).username;
		int groupId = createGroup(owner);
		Robolectric.buildService(MsgService.class).create();

		GroupInviteActivity invite = open(GroupInviteActivity.class, new Intent().putExtra("groupID", groupId));
		((EditText) invite.findViewById(R.id.group_invite_et)).setText(friendName);
		invite.findViewById(R.id.group_invite_ib).performClick();
		assertTrue(starts(invite));
		Activity found = openNext(invite);
		ListView list = (ListView) found.findViewById(R.id.search_list_show);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
		assertTrue(toasts("邀请成功"));

		// the pending invitation leaves the invited user free to apply; accepting it makes a member
		switchTo(friend);
		GroupMessageActivity group = open(GroupMessageActivity.class, new Intent().putExtra("id", groupId).putExtra("roletype", 3));
		assertTrue(shows(group, "G" + owner));
		apply(group, "申请信息已发送，等待群主审核！");
		String ownerName = UserDao.getInstan(RuntimeEnvironment.getApplication()).readUser(owner).username;
		answer(ownerName + "邀请您加入G" + owner + "群", R.id.green_btn, "已同意" + ownerName + "的邀请");
		// the group is among the member's, whose page offers to quit it
		GroupActivity mine = open(GroupActivity.class, new Intent());
		ListView groups = (ListView) mine.findViewById(R.id.group_main_listview);
		assertTrue(shows(mine, "G" + owner));
		groups.getAdapter().getView(0, null, groups).performClick();
		Activity circle = openNext(mine);
		circle.findViewById(R.id.more_iv).performClick();
		Activity page = openNext(circle);
		page.findViewById(R.id.group_main_more_btn).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.quit_group) != null);

		// the owner rejects an application: the applicant is no member and may apply again
		switchTo(stranger);
		apply(open(GroupMessageActivity.class, new Intent().putExtra("id", groupId).putExtra("roletype", 3)), "申请信息已发送，等待群主审核！");
		String strangerName = UserDao.getInstan(RuntimeEnvironment.getApplication()).readUser(stranger).username;
		switchTo(owner);
		Thread.sleep(2500);// heartbeats go on while the owner's phone is busy: the applications come again before its receipt leaves
		answer(strangerName + "申请加入G" + owner + "群", R.id.disgreen_btn, "已拒绝" + strangerName + "的申请");
		// each application is listed once, though the busy phone was handed it more than once
		String listed = texts(open(MainMessageActivity.class, new Intent()));
		for (String applicant : new String[] { strangerName, friendName })
			assertEquals(applicant, 1, listed.split("\n" + applicant + "申请加入G" + owner + "群\n", -1).length - 1);
		switchTo(stranger);
		apply(open(GroupMessageActivity.class, new Intent().putExtra("id", groupId).putExtra("roletype", 3)), "申请信息已发送，等待群主审核！");
		// the same phone's older message screen lists the signed-in user's notices, not the owner's
		MainMessageActivity messages = open(MainMessageActivity.class, new Intent());
		assertFalse(texts(messages).contains(strangerName + "申请加入G" + owner + "群"));
		// 通知 and 消息 stand level; 消息 starts where the half-width underline slides for page 1, and pressed there turns to it
		View notices = messages.findViewById(R.id.notificationtextView), chats = messages.findViewById(R.id.msgtextView);
		assertEquals(Diy.top(notices), Diy.top(chats));
		int[] at = new int[2];
		chats.getLocationInWindow(at);
		assertEquals(messages.findViewById(R.id.underlineView).getWidth(), at[0]);
		Diy.press(chats);
		assertEquals(1, ((ViewPager) messages.findViewById(R.id.viewpager)).getCurrentItem());
	}

	@Test
	public void aSecondSearchFindsThePersonAgain() throws Exception {
		int friend = signIn();
		String name = UserDao.getInstan(RuntimeEnvironment.getApplication()).readUser(friend).username;
		GroupInviteActivity invite = open(GroupInviteActivity.class, new Intent().putExtra("groupID", createGroup(signIn())));
		((EditText) invite.findViewById(R.id.group_invite_et)).setText(name);
		for (int i = 0; i < 2; i++) {
			invite.findViewById(R.id.group_invite_ib).performClick();
			assertTrue(starts(invite));
			ListView list = (ListView) openNext(invite).findViewById(R.id.search_list_show);
			assertTrue(texts(list.getAdapter().getView(0, null, list)).contains(name));
		}
	}

	/** Once the relay has handed the signed-in user the group notice, the older message screen answers it with the button. */
	private static void answer(final String notice, int button, String toast) throws Exception {
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				for (NotificationInfo info : NotificationDao.getInstan(RuntimeEnvironment.getApplication()).getNotificationList(RuntimeEnvironment.getApplication())) {
					if (notice.equals(info.username + info.content + info.groupname + "群")) return true;
				}
				return false;
			}
		}, 15));
		MainMessageActivity screen = open(MainMessageActivity.class, new Intent());
		ListView rows = (ListView) screen.notificationFragment.getView().findViewById(R.id.listView);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (texts(row).contains(notice)) {
				row.findViewById(button).performClick();
				break;
			}
		}
		assertTrue(toasts(toast));
	}

	@Test
	public void peopleAreFoundByName() throws Exception {
		int other = signIn();
		String name = UserDao.getInstan(RuntimeEnvironment.getApplication()).readUser(other).username;
		signIn();
		SocialHubActivity hub = open(SocialHubActivity.class, new Intent());
		hub.findViewById(R.id.choose_view).performClick();
		Activity search = openNext(hub);
		assertEquals(0, search.findViewById(R.id.tittle_back_iv).getTop());// 返回 at the top
		((EditText) search.findViewById(R.id.search_man_et)).setText(name);
		search.findViewById(R.id.search_man_btn).performClick();
		Activity found = openNext(search);
		assertTrue(shows(found, name));
		// the title bar stands above the results
		assertTrue(found.findViewById(R.id.serial_title_layout).getBottom() <= found.findViewById(R.id.my_listView).getTop());
	}

	@Test
	public void womenAreFoundBySex() throws Exception {
		signIn();
		SocialHubActivity hub = open(SocialHubActivity.class, new Intent());
		hub.findViewById(R.id.choose_view).performClick();
		Activity search = openNext(hub);
		search.findViewById(R.id.search_sex_woman).performClick();
		search.findViewById(R.id.search_man_btn).performClick();
		Activity found = openNext(search);
		assertTrue(shows(found, "阿梅"));
		assertFalse(texts(found).contains("大周"));
	}

	@Test
	public void groupWorksPageTurnsToPopular() throws Exception {
		signIn();
		ConcernCircleGroupActivity works = open(ConcernCircleGroupActivity.class,
				new Intent().putExtra("id", 8001).putExtra("roletype", 3).putExtra("groupname", "杭州摄影"));
		((ViewPager) works.findViewById(R.id.container_viewPager)).setCurrentItem(2);
		// while the 最热 works load, their loading panel shows the loading picture
		View loading = works.loadViews.get(2).findViewById(R.id.loadImage);
		assertTrue("no loading picture", loading instanceof ImageView && loading.isShown() && ((ImageView) loading).getDrawable() != null);
		assertTrue(((RadioButton) works.findViewById(R.id.hot_radioButton)).isChecked());
		assertTrue(shows(works, "西湖春游"));
		// the works pager has room on the screen below the title bar and tabs
		assertTrue(works.findViewById(R.id.container_viewPager).getHeight() > 0);
	}

	@Test
	public void groupWorksPageLoadsItsNextPageByASwipeAtItsEnd() throws Exception {
		int owner = signIn();
		int groupId = createGroup(owner);
		int[] ids = new int[26];
		for (int i = 1; i <= 25; i++) {// the owner's 25 works 作品01..作品25, more than a page (20), private so other tests' lists don't show them
			JsonObject work = BackendServer.start().store.byId("chapter", 2002).deepCopy();
			work.remove("chapterid");
			work.addProperty("uid", owner);
			work.addProperty("cpublic", 1);
			work.addProperty("title", String.format("作品%02d", i));
			ids[i] = BackendServer.start().store.add("chapter", work).get("chapterid").getAsInt();
		}
		ConcernCircleGroupActivity works = open(ConcernCircleGroupActivity.class,
				new Intent().putExtra("id", groupId).putExtra("roletype", 2).putExtra("groupname", "G" + owner));
		final ListView list = works.lvs.get(0);
		assertTrue(AppStart.idleUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 20, 10));
		// the finger flicks the 全部 page up from its foot, stroke after stroke, and stops at its end with a slow stroke
		View page = works.getWindow().getDecorView();
		int x = page.getWidth() / 2, y = Diy.top(list) + list.getHeight() - 10;
		for (int stroke = 0; stroke < 50 && list.getLastVisiblePosition() < list.getCount() - 1; stroke++) {
			Diy.swipe(page, x, y, 250, 10);
		}
		Diy.swipe(page, x, y, 250, 100);
		// the 20th work stands right above the footer, and the footer closes the list: no blank under it
		View footer = works.footerViews.get(0), last = list.getChildAt(20 - list.getFirstVisiblePosition());
		assertEquals(last.getBottom() + list.getDividerHeight(), footer.getTop());
		assertTrue(list.getHeight() - footer.getBottom() <= list.getDividerHeight());
		// the other 5 works come
		assertTrue(AppStart.idleUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 25, 10));
		// with the loading view hidden, the list reaches the page's foot: no band left under it
		View pager = works.findViewById(R.id.container_viewPager);
		assertFalse(works.loadViews.get(0).isShown());
		assertEquals(Diy.top(pager) + pager.getHeight(), Diy.top(list) + list.getHeight());
		// a press on the title of the last work, of page 2, opens that work's detail
		for (int stroke = 0; stroke < 50 && list.getLastVisiblePosition() < list.getCount() - 1; stroke++) {
			Diy.swipe(page, x, y, 250, 10);
		}
		TextView title = (TextView) list.getChildAt(25 - list.getFirstVisiblePosition()).findViewById(R.id.title_text);
		Diy.press(title);
		assertTrue("nothing opens", starts(works));
		Activity detail = openNext(works);
		assertEquals(HomeDiyInfoDetailActivity.class, detail.getClass());
		assertEquals(ids[Integer.parseInt(title.getText().toString().substring(2))], detail.getIntent().getIntExtra("chapterid", 0));
		assertTrue(shows(detail, title.getText().toString()));
	}

	/** The owner's group G<owner>, made as the last creation step sends it; its id. */
	private static int createGroup(int owner) throws Exception {
		String answer = new RemoteManager().getRemoteData(RemoteManager.CREATE_GROUP, new File("none"), "1",
				"http://api.example:8080/jmcomicv2/v2/appclient/generalupload.json", "" + owner, "G" + owner, "旅游", "30,120", "杭州", "无");
		return new JSONObject(answer).getJSONArray("datas").getJSONObject(0).getInt("groupid");
	}

	private static void apply(Activity group, String answer) throws Exception {
		group.findViewById(R.id.group_main_more_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.apply_group_btn)
				.performClick();
		assertTrue(toasts(answer));
	}

	@Test
	public void hubSignsItselfInAndStopsLoading() throws Exception {
		BackendServer.start();
		GetNormalInfo.getIntance().setUidAndUsernameAndscolidToLocal(RuntimeEnvironment.getApplication(), "0", "", "");// a new device: the hub signs it in first
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("86" + System.nanoTime());
		SocialHubActivity hub = open(SocialHubActivity.class, new Intent());
		assertTrue(AppStart.idleUntil(() -> !hub.findViewById(R.id.load_view).isShown(), 15));
		assertTrue(GetNormalInfo.getIntance().getUserUid(hub) != 0);
	}

	@Test
	public void inviteSignsItselfInAndStopsLoading() throws Exception {
		BackendServer.start();
		GetNormalInfo.getIntance().setUidAndUsernameAndscolidToLocal(RuntimeEnvironment.getApplication(), "0", "", "");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("86" + System.nanoTime());
		GroupInviteActivity invite = open(GroupInviteActivity.class, new Intent().putExtra("groupID", 1));
		assertTrue(AppStart.idleUntil(() -> !invite.findViewById(R.id.load_view).isShown(), 15));
	}

	@Test
	public void groupOfANewDeviceIsSentOnceItHasSignedIn() throws Exception {
		final BackendServer backend = BackendServer.start();
		GetNormalInfo.getIntance().setUidAndUsernameAndscolidToLocal(RuntimeEnvironment.getApplication(), "0", "", "");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("86" + System.nanoTime());
		fix(30.25, 120.17);
		final String name = "N" + System.nanoTime() % 100000000;
		FileStorageXML.saveXmlFile(RuntimeEnvironment.getApplication(), "group", "groupname", name);
		open(GroupCreateForthActivity.class, new Intent().putExtra("tag", new Grouptag()));
		assertTrue(AppStart.idleUntil(() -> backend.store.one("group", "name", name) != null, 15));
	}

	@Test
	public void myGroupsStayWhenTheScreenIsRebuilt() throws Exception {
		int me = signIn();
		JsonObject member = BackendServer.start().store.one("groupmember", "uid", 1002).deepCopy();
		member.addProperty("uid", me);
		BackendServer.start().store.add("groupmember", member);
		ActivityController<GroupMainActivity> main = Robolectric.buildActivity(GroupMainActivity.class).setup();
		assertTrue(shows(main.get(), "杭州摄影"));
		main.recreate();
		assertTrue(shows(main.get(), "杭州摄影"));
	}
}
