package com.norrorix.album.store.a.user;

import static com.norrorix.album.store.a.diy.Diy.top;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.DiyData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Signs a new user up through the register screen, as the user would; the app is then logged in as that user. */
public class Accounts {

	private static long seq = System.currentTimeMillis() % 100000000L;

	/** Registers a user with a fresh account name and the given password; returns its uid (0 if refused). */
	public static int register(String password) throws Exception {
		BackendServer.start();
		String id = "u" + (++seq);
		Activity regist = Robolectric.buildActivity(JMRegistActivity.class).setup().get();
		((EditText) regist.findViewById(R.id.socialid_edit)).setText(id);
		((EditText) regist.findViewById(R.id.username_edit)).setText("n" + (seq % 1000000));
		((EditText) regist.findViewById(R.id.pwd_edit)).setText(password);
		((EditText) regist.findViewById(R.id.confirmpwd_edit)).setText(password);
		assertTrue("注册 under its fields", top(regist.findViewById(R.id.regist_btn)) > top(regist.findViewById(R.id.confirmpwd_edit)));
		final int before = loginUid();
		Thread.sleep(600);// FastClickUtil drops a tap within 500 ms of the last one
		regist.findViewById(R.id.regist_btn).performClick();
		AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return loginUid() != before;
			}
		}, 10);
		shadowOf(regist).getNextStartedActivity();// the main screen it goes back to
		return loginUid() == before ? 0 : loginUid();
	}

	public static int loginUid() {
		return DiyData.getIntance().getIntegerData(RuntimeEnvironment.getApplication(), "loginuid", 0);
	}
}
