package com.norrorix.album.store.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.JMApplication;
import com.norrorix.album.store.a.group.GroupInviteActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.db.InfoDao;
import com.norrorix.album.store.db.MsgDao;
import com.norrorix.album.store.loginutil.NewLoginAsyncTaskTest;
import com.norrorix.album.store.msg.thread.SendDataThread;
import com.norrorix.album.store.utils.commom.AddOrCancelConcernThread;
import com.norrorix.album.store.utils.commom.AddOrCancelPraThread;
import com.norrorix.album.store.utils.customfilter.ConcernCustomFilter;
import com.norrorix.album.store.utils.customfilter.PraCustomFilter;
import com.norrorix.album.store.utils.DiyData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

/** J1/J2: the chat service logs in over UDP; chats sent and received and notices are stored with their delivery state. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private Application app;
	/**
	 * This holds the logged-in uid from setUp; one test replaces it with 1001.
	 */
	private int me;
	/** The other user, played by the test over its own socket. */
	private DatagramSocket peer;
	/**
	 * The uid is 900000 plus a remainder below 90000, e.g. 900000 + 12345 = 912345, so each test
	 * talks to a peer uid of its own.
	 */
	private int peerUid;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		me = NewLoginAsyncTaskTest.newUser(app);
		peerUid = 900000 + (int) (System.nanoTime() % 90000);
		peer = new DatagramSocket();
		// A 10000 ms timeout makes a missing reply throw SocketTimeoutException instead of hanging
		// the test.
		peer.setSoTimeout(10000);
	}

	@After
	public void tearDown() {
		peer.close();
	}

	private void startService() throws Exception {
		ServiceHelper.getIntance().isServiceStart(app, "127.0.0.1", "8891");
		// Robolectric records a started service without running it, so the test builds and creates
		// MsgService from that same intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MsgService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(MsgService.class, started).create();
		// Waits until the service has set login_type to 6 in preferences, giving up after 10.
		assertTrue(AppStart.idleUntil(() -> DiyData.getIntance().getIntegerData(app, "login_type", -1) == 6, 10));
	}

	private JSONObject peerSend(String json) throws Exception {
		byte[] b = json.getBytes("UTF-8");
		// The packet goes to the relay's port, and the same socket then waits for the relay's
		// single reply.
		peer.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), 8891));
		return peerReceive();
	}

	/** A chat from uid (named na) to me, with an md5 of its own, sent to the relay; returns the relay's answer. */
	private JSONObject peerChat(int uid, String na, String sms) throws Exception {
		// The md5 is "m" plus nanoTime, so no two chats share one.
		return peerSend("{\"id\":0,\"type\":2,\"md5\":\"m" + System.nanoTime() + "\",\"uid\":" + uid + ",\"fuid\":" + me
				+ ",\"na\":\"" + na + "\",\"fna\":\"me\",\"img\":\"\",\"fimg\":\"\",\"sms\":\"" + sms + "\",\"time\":\"\"}");
	}

	private JSONObject peerReceive() throws Exception {
		// A 65535-byte buffer holds any UDP payload; only getLength() bytes are decoded.
		DatagramPacket in = new DatagramPacket(new byte[65535], 65535);
		peer.receive(in);
		return new JSONObject(new String(in.getData(), 0, in.getLength(), "UTF-8"));
	}

	@Test
	public void sentMessageIsAcknowledgedAndForwarded() throws Exception {
		startService();
		// The peer announces its uid with type 6 first, and the forwarded chat is later read from
		// this same socket.
		peerSend("{\"type\":6,\"uid\":" + peerUid + ",\"md5\":\"p\"}");
		final MessageInfo sent = MessageHelper.getIntance().getSendMessageInfo(app, peerUid, "peer", "", "hello peer", 0, 0);
		new SendDataThread(app, 2, sent, null).start();
		// Delivery state 1 in MsgDao marks the chat as acknowledged, and only then is the forward
		// read.
		assertTrue(AppStart.idleUntil(() -> MsgDao.getInstan(app).getIsSuccess(sent.md5) == 1, 10));
		JSONObject forwarded = peerReceive();
		assertEquals(2, forwarded.getInt("type"));
		assertEquals(me, forwarded.getInt("uid"));
		assertEquals("hello peer", forwarded.getString("sms"));
	}

	@Test
	public void receivedMessageIsStoredInTheConversation() throws Exception {
		// the peer's chat, then a later one from another sender, wait for me while the group invite screen loads 最近联系人
		JSONObject ack = peerChat(peerUid, "peer", "hello me");
		// The relay answers a chat with type 3.
		assertEquals(3, ack.getInt("type"));
		peerChat(peerUid + 1, "other", "later");
		// Building this screen lets its loading finish while both chats wait at the relay, before
		// any service exists.
		final View loading = Robolectric.buildActivity(GroupInviteActivity.class).setup().get().findViewById(R.id.load_view);
		assertTrue(AppStart.idleUntil(() -> loading.getVisibility() == View.GONE, 10));
		startService();
		final ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
		assertTrue(AppStart.idleUntil(() -> {
			list.clear();
			InfoDao.getInstan(app).getMsgList(app, me, peerUid, list);
			return list.size() > 0;
		}, 10));
		assertEquals("hello me", list.get(0).smscontent);
		// A received chat is stored with msgtype 1 and sets the hasnewmsg preference.
		assertEquals(1, list.get(0).msgtype);
		assertTrue(DiyData.getIntance().getBoolean(app, "hasnewmsg", false));
		// handed over oldest first, so the 消息 page lists the later chat's sender first
		assertTrue(AppStart.idleUntil(() -> InfoDao.getInstan(app).getMainMsgList(app, me).size() == 2, 10));
		assertEquals(peerUid + 1, InfoDao.getInstan(app).getMainMsgList(app, me).get(0).fuid);
		// 退出登录 (loginuid 0) leaves the chat service running: 九 and 十 arrive then; signed in and started again, each is listed once
		DiyData.getIntance().insertIntegerData(app, "loginuid", 0);
		for (String sms : new String[] { "九", "十" }) {
			peerChat(peerUid, "peer", sms);
		}
		// settle lets the service take in both chats while loginuid is 0. The count of 3
		// afterwards shows the restart neither dropped nor duplicated them.
		AppStart.settle(2);
		DiyData.getIntance().insertIntegerData(app, "loginuid", me);
		startService();
		AppStart.settle(2);
		list.clear();
		InfoDao.getInstan(app).getMsgList(app, me, peerUid, list);
		assertEquals("hello me, 九 and 十, each once", 3, list.size());
	}

	@Test
	public void newFollowerAndLikeArriveAsNotices() throws Exception {
		me = 1001;// 小林, whose album 西湖春游 (2001) the new follower also likes
		// newUser leaves the follower's uid in loginuid, so the follow of 1001 and the like of
		// album 2001 are made as the follower. loginuid is switched to 1001 only afterwards,
		// before the service starts.
		int follower = NewLoginAsyncTaskTest.newUser(app);
		// Index 0 is set by the follow callback and index 1 by the like callback.
		final boolean[] followed = new boolean[2];
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		new AddOrCancelConcernThread(screen, new ConcernCustomFilter() {
			@Override
			public void concernSuccess(int groupPosition, int itemPosition) {
				followed[0] = true;
			}
		}, 0, 1, me).start();
		Comic album = new Comic();
		album.chapterid = 2001;
		new AddOrCancelPraThread(screen, new PraCustomFilter() {
			@Override
			public void praSuccess(int groupPosition, int itemPosition) {
				followed[1] = true;
			}
		}, album, 0, 1).start();
		assertTrue(AppStart.idleUntil(() -> followed[0] && followed[1], 20));
		DiyData.getIntance().insertIntegerData(app, "loginuid", me);
		startService();
		final ArrayList<String> texts = new ArrayList<String>();
		assertTrue(AppStart.idleUntil(() -> {
			texts.clear();
			for (MessageInfo info : InfoDao.getInstan(app).getMainMsgList(app, me)) {
				if (info.fuid == follower) {
					// The type is prefixed to the text, so 7关注了您 is a type 7 follow notice and
					// 3赞了您的作品 is a type 3 like.
					texts.add(info.type + info.smscontent);
				}
			}
			return texts.contains("7关注了您") && texts.contains("3赞了您的作品");
		}, 10));
	}

	@Test
	public void messageWithoutAckIsMarkedFailed() throws Exception {
		// No service is started, so no ack can arrive. The wait of 40 expects delivery state 2
		// both in MsgDao and on the list's own MessageInfo.
		ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
		final MessageInfo sent = MessageHelper.getIntance().getSendMessageInfo(app, peerUid, "peer", "", "never sent", 0, 0);
		list.add(sent);
		ImageView loading = new ImageView(app);
		new DLThread(app, null, loading, new AnimationDrawable(), list, 0).start();
		assertTrue(AppStart.idleUntil(() -> MsgDao.getInstan(app).getIsSuccess(sent.md5) == 2, 40));
		assertEquals(2, list.get(0).issuccess);
	}

	@Test
	public void eachChatNotificationOpensItsSendersConversation() throws Exception {
		startService();
		peerChat(peerUid, "peer", "one");
		peerChat(peerUid + 1, "other", "two");
		final ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Notifications use tag 4 and the sender's uid as id, so two senders get two
		// notifications; the wait is on the second sender's.
		assertTrue(AppStart.idleUntil(() -> shown.getNotification("4", peerUid + 1) != null, 10));
		// Each content intent carries the fuid of its own sender.
		assertEquals(peerUid, shadowOf(shown.getNotification("4", peerUid).contentIntent).getSavedIntent().getIntExtra("fuid", 0));
		assertEquals(peerUid + 1, shadowOf(shown.getNotification("4", peerUid + 1).contentIntent).getSavedIntent().getIntExtra("fuid", 0));
	}

	@Test
	public void chatInANoticeBatchIsStoredInTheConversation() throws Exception {
		startService();
		// A type 5 notice batch holding one type 4 entry from the peer to me.
		byte[] b = ("{\"type\":5,\"code\":1,\"md5\":\"b" + System.nanoTime() + "\",\"lasttime\":0,\"userimgpath\":\"\",\"datas\":[{\"id\":0,"
				+ "\"action\":0,\"addtime\":\"\",\"touid\":" + me + ",\"uid\":" + peerUid + ",\"toavatarimgurl\":\"\",\"avatarimgurl\":\"\","
				+ "\"type\":4,\"content\":\"while you were away\",\"cpid\":0,\"cptitle\":\"\",\"groupid\":0,\"tousername\":\"me\","
				+ "\"username\":\"peer\",\"url\":\"\"}]}").getBytes("UTF-8");
		// The batch is sent straight to the app's own socket port rather than to the relay, so no
		// reply is awaited.
		peer.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), ((JMApplication) app).getSocket().getLocalPort()));
		final ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
		assertTrue(AppStart.idleUntil(() -> {
			list.clear();
			InfoDao.getInstan(app).getMsgList(app, me, peerUid, list);
			return list.size() > 0;
		}, 10));
		assertEquals("while you were away", list.get(0).smscontent);
		assertEquals("peer", list.get(0).fusername);
	}

	@Test
	public void chatSentBeforeTheServiceStartsIsDelivered() throws Exception {
		// the server is known and the service asked for, but not yet running: no socket
		ServiceHelper.getIntance().isServiceStart(app, "127.0.0.1", "8891");
		// The peer announces itself, then the chat is sent while no service socket exists; the
		// forward still reaches the peer.
		peerSend("{\"type\":6,\"uid\":" + peerUid + ",\"md5\":\"p\"}");
		MessageInfo sent = MessageHelper.getIntance().getSendMessageInfo(app, peerUid, "peer", "", "first words", 0, 0);
		new SendDataThread(app, 2, sent, null).start();
		JSONObject forwarded = peerReceive();
		assertEquals(2, forwarded.getInt("type"));
		assertEquals("first words", forwarded.getString("sms"));
	}
}
