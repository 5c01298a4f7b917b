/*
 * Drives the invite pages under Robolectric through the SocialTestSupport helpers signIn, open and
 * toasts. myCode reads the signed-in account's code from InvitedSinglePage through shownCode.
 * enter types a code into InvitedSingleInput, confirms it, and reports whether the expected toast
 * appeared. Each test checks one outcome: a friend added, an own code refused, a short code
 * refused, and the code loading after a failed first load.
 */
package com.norrorix.album.store.a.invited;

import static com.norrorix.album.store.a.community.SocialTestSupport.open;
import static com.norrorix.album.store.a.community.SocialTestSupport.signIn;
import static com.norrorix.album.store.a.community.SocialTestSupport.toasts;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Invite codes: my code is shown to me; a friend who enters it is added, and my own code is refused. */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeTest {

	private static String myCode() throws Exception {
		return shownCode(open(InvitedSinglePage.class, new Intent()));
	}

	private static String shownCode(InvitedSinglePage page) throws Exception {
		final TextView shown = (TextView) page.findViewById(R.id.invitedCodeTextView);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// Only the prefix followed by at least eight digits ends the wait; any other text
				// keeps idleUntil polling until its limit of 15.
				return shown.getText().toString().matches("邀请码：\\d{8,}");
			}
		}, 15));
		// The prefix 邀请码： is four characters, so "邀请码：12345678" yields "12345678".
		return shown.getText().toString().substring(4);
	}

	private static boolean enter(String code, String answer) throws Exception {
		InvitedSingleInput input = open(InvitedSingleInput.class, new Intent());
		((EditText) input.findViewById(R.id.input_code_et)).setText(code);
		input.findViewById(R.id.sure_invited_btn).performClick();
		return toasts(answer);
	}

	@Test
	public void friendEntersMyCode() throws Exception {
		signIn();
		String code = myCode();
		// The code is read under the first sign-in and entered under the second.
		signIn();
		assertTrue(enter(code, "好友添加成功"));
	}

	@Test
	public void codeLoadsOnReloadAfterANetworkError() throws Exception {
		// With the backend stopped, the page's first load fails, and that failure is what brings
		// up the reload button awaited below.
		BackendServer.stop();
		InvitedSinglePage page = open(InvitedSinglePage.class, new Intent());
		final View reload = page.findViewById(R.id.reload_btn);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return reload.getVisibility() == View.VISIBLE;
			}
		}, 15));
		signIn();
		reload.performClick();
		// Only shownCode's own assertion matters here; the returned code is not used.
		shownCode(page);
	}

	@Test
	public void shortCodeIsAnsweredOnTheInvitePage() throws Exception {
		signIn();
		InviteMain page = open(InviteMain.class, new Intent());
		((EditText) page.findViewById(R.id.editText1)).setText("12345");
		page.findViewById(R.id.button1).performClick();
		assertTrue(toasts("邀请码无效"));
	}

	@Test
	public void ownCodeIsRefused() throws Exception {
		signIn();
		assertTrue(enter(myCode(), "邀请失败，不可邀请自己！"));
	}
}
