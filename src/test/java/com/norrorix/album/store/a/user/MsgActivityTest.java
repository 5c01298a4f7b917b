package com.norrorix.album.store.a.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.db.InfoDao;
import com.norrorix.album.store.msg.MsgService;
import com.norrorix.album.store.utils.DiyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Private chat over the UDP relay: user A sends from the chat screen, and the relay hands the message to user B when
 * B logs in on this device (the app keeps one socket and one logged-in user, so B's session follows A's here).
 */
@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {

	@Test
	public void chatMessageReachesTheSecondUser() throws Exception {
		final int b = Accounts.register("secret2");
		final int a = Accounts.register("secret1");
		assertTrue(a > 0 && b > 0);
		Robolectric.buildService(MsgService.class).create();

		Intent chat = new Intent(RuntimeEnvironment.getApplication(), MsgActivity.class)
				.putExtra("fuid", b).putExtra("fusername", "bob").putExtra("favatarimgurl", "");
		final MsgActivity screen = Robolectric.buildActivity(MsgActivity.class, chat).setup().get();
		AppStart.settle(1);
		final String text = "hi b " + a;
		((EditText) screen.findViewById(R.id.comment_edittext)).setText(text);
		screen.findViewById(R.id.comment_button).performClick();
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
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return messages(b, a) != null;
			}
		}, 10));
		MessageInfo got = messages(b, a);
		assertEquals(text, got.smscontent);
		assertEquals(1, got.msgtype);
	}

	/** The last message of the conversation of loginuid with fuid, read as the chat screen reads it. */
	private static MessageInfo messages(int loginuid, int fuid) {
		ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
		InfoDao.getInstan(RuntimeEnvironment.getApplication()).getMsgList(RuntimeEnvironment.getApplication(), loginuid, fuid, list);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}
}
