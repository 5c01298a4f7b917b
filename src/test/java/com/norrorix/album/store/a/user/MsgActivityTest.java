package com.norrorix.album.store.a.user;

import static com.norrorix.album.store.a.diy.Diy.follow;
import static com.norrorix.album.store.a.diy.Diy.hold;
import static com.norrorix.album.store.a.diy.Diy.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.db.InfoDao;
import com.norrorix.album.store.db.MsgDao;
import com.norrorix.album.store.msg.MessageHelper;
import com.norrorix.album.store.msg.MsgService;
import com.norrorix.album.store.utils.DiyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Private chat and notices over the UDP relay: user A follows B and, from B's page, sends B a message; the relay
 * hands both to B when B logs in on this device (the app keeps one socket and one logged-in user, so B's session
 * follows A's here), and B's inbox lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {

	@Test
	public void chatMessageReachesTheSecondUser() throws Exception {
		final int b = Accounts.register("secret2");
		final int a = Accounts.register("secret1");
		assertTrue(a > 0 && b > 0);
		Robolectric.buildService(MsgService.class).create();
		// A follows B: the server records a notice for B
		Activity page = Robolectric.buildActivity(OtherUserChapterIdActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OtherUserChapterIdActivity.class).putExtra("otheruserid", b)).setup().get();
		AppStart.settle(2);
		page.findViewById(R.id.addconcern_view).performClick();
		AppStart.settle(2);

		// A starts the chat with 消息 on B's page
		press(page.findViewById(R.id.sendemail_view));
		final MsgActivity screen = (MsgActivity) follow(page);
		AppStart.settle(1);
		assertEquals(0, screen.findViewById(R.id.back_view).getTop());// 返回 at the top, the field and 发送 under the list
		final String text = "hi b " + a;
		((EditText) screen.findViewById(R.id.comment_edittext)).setText(text);
		press(screen.findViewById(R.id.comment_button));
		assertEquals(text, screen.mMessageList.get(screen.mMessageList.size() - 1).smscontent);
		// the relay's acknowledgement marks A's copy as sent
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				MessageInfo last = messages(a, b);
				return last != null && last.issuccess == 1;
			}
		}, 10));

		// B logs in on this device: the next heartbeat carries B's uid and the relay delivers
		DiyData.getIntance().insertIntegerData(RuntimeEnvironment.getApplication(), "loginuid", b);
		Thread.sleep(2500);// heartbeats go on while B's phone has not yet handled the chat, nor sent its receipt
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return messages(b, a) != null;
			}
		}, 10));
		MessageInfo got = messages(b, a);
		assertEquals(text, got.smscontent);
		assertEquals(1, got.msgtype);

		// B's inbox: the follow notice (type 7) from A and the conversation with A (type 4)
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return InfoDao.getInstan(RuntimeEnvironment.getApplication()).getMainMsgList(RuntimeEnvironment.getApplication(), b).size() == 2;
			}
		}, 10));
		ListView inbox = (ListView) Robolectric.buildActivity(MainMessageActivity.class).setup().get().findViewById(R.id.listView);
		ArrayList<Integer> types = new ArrayList<Integer>();
		for (int i = 0; i < inbox.getAdapter().getCount(); i++) {
			MessageInfo row = (MessageInfo) inbox.getAdapter().getItem(i);
			assertEquals(a, row.fuid);
			types.add(row.type);
		}
		assertTrue(types.contains(4) && types.contains(7));
		// B's chat with A: the received message shows neither a sending circle nor a failure mark
		ListView rows = chatWith(a);
		assertEquals("A's one chat is listed once", 1, rows.getCount() - rows.getHeaderViewsCount());
		View received = rows.getChildAt(rows.getChildCount() - 1);
		assertFalse(received.findViewById(R.id.loadImage).isShown() || received.findViewById(R.id.warnImage).isShown());
		// holding it: its menu shows its 删除 and none of the 消息 menu's rows, which do nothing here
		View content = received.findViewById(R.id.tv_chatcontent);
		hold(content);
		View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(menu.findViewById(R.id.delete_view).isShown() && !menu.findViewById(R.id.title).isShown() && !menu.findViewById(R.id.sendlayout).isShown() && !menu.findViewById(R.id.sendview).isShown() && !menu.findViewById(R.id.deletelayout).isShown());
		// B's reply that the relay never acknowledged, stored as failed (2) as DLThread leaves it: its mark is the warning red
		MsgDao.getInstan(RuntimeEnvironment.getApplication()).updateIssuccess(2, MessageHelper.getIntance().getSendMessageInfo(RuntimeEnvironment.getApplication(), a, "al", "", "lost", 0, 0).md5);
		rows = chatWith(a);
		View warn = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.warnImage);
		assertTrue("发送失败的标记应为警示红色", warn.isShown() && ((ColorDrawable) warn.getBackground()).getColor() == warn.getResources().getColor(R.color.color_normal_red));
	}

	@Test
	public void messageSentWhileTheChatLoadsIsListedOnce() throws Exception {
		int b = Accounts.register("secret4");
		Accounts.register("secret3");
		MsgActivity screen;
		synchronized (InfoDao.getInstan(RuntimeEnvironment.getApplication())) {// the stored chat is still being read
			screen = Robolectric.buildActivity(MsgActivity.class, new Intent(RuntimeEnvironment.getApplication(), MsgActivity.class)
					.putExtra("fuid", b).putExtra("fusername", "bo").putExtra("favatarimgurl", "")).setup().get();
			((EditText) screen.findViewById(R.id.comment_edittext)).setText("hello");
			press(screen.findViewById(R.id.comment_button));
		}
		AppStart.settle(1);
		ListView rows = (ListView) screen.findViewById(R.id.listView);
		assertEquals(1, rows.getCount() - rows.getHeaderViewsCount());
	}

	/** The chat screen with user fuid (al), opened and settled: its message list. */
	private static ListView chatWith(int fuid) throws Exception {
		ListView rows = (ListView) Robolectric.buildActivity(MsgActivity.class, new Intent(RuntimeEnvironment.getApplication(), MsgActivity.class)
				.putExtra("fuid", fuid).putExtra("fusername", "al").putExtra("favatarimgurl", "")).setup().get().findViewById(R.id.listView);
		AppStart.settle(1);
		return rows;
	}

	/** The last message of the conversation of loginuid with fuid, read as the chat screen reads it. */
	private static MessageInfo messages(int loginuid, int fuid) {
		ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
		InfoDao.getInstan(RuntimeEnvironment.getApplication()).getMsgList(RuntimeEnvironment.getApplication(), loginuid, fuid, list);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}
}
