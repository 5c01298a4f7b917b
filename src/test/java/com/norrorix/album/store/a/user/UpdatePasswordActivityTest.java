package com.norrorix.album.store.a.user;

import static com.norrorix.album.store.a.diy.Diy.follow;
import static com.norrorix.album.store.a.diy.Diy.press;
import static com.norrorix.album.store.a.diy.Diy.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.utils.DiyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Changing the password from the My tab's settings: a wrong old password is refused; after a change the old one no longer logs in and the new one does. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordActivityTest {

	@Test
	public void changedPasswordReplacesTheOldOneAtLogin() throws Exception {
		final int uid = Accounts.register("secret1");
		UserInfo user = UserDao.getInstan(RuntimeEnvironment.getApplication()).readUser(uid);
		// the My tab's 设置, then 修改密码
		Activity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		press(my.findViewById(R.id.setset_view));
		Activity settings = follow(my);
		assertEquals(0, top(settings.findViewById(R.id.back_view)));// 返回 and 设置 first
		press(settings.findViewById(R.id.please_updatepassword_textView));
		final Activity screen = follow(settings);
		assertEquals(UpdatePasswordActivity.class, screen.getClass());
		change(screen, "secret0", "secret9");
		assertEquals(screen.getString(R.string.jm_oldpwd_error_str), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		change(screen, "secret1", "secret9");
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return screen.isFinishing();
			}
		}, 10));

		// log out as the settings screen does, then log in with each password
		DiyData.getIntance().insertIntegerData(RuntimeEnvironment.getApplication(), "loginuid", 0);
		UserDao.getInstan(RuntimeEnvironment.getApplication()).deleteUser(uid);
		assertEquals(0, login(user.socialid, "secret1"));
		assertEquals(uid, login(user.socialid, "secret9"));
	}

	private static void change(Activity screen, String old, String pwd) throws Exception {
		((EditText) screen.findViewById(R.id.originpwd_edit)).setText(old);
		((EditText) screen.findViewById(R.id.pwd_edit)).setText(pwd);
		((EditText) screen.findViewById(R.id.confirmpwd_edit)).setText(pwd);
		Thread.sleep(600);
		screen.findViewById(R.id.operate_view).performClick();
	}

	/** Logs in on the login screen; returns the uid logged in afterwards (0 if refused). */
	private static int login(String socialid, String pwd) throws Exception {
		Activity screen = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.socialid_edit)).setText(socialid);
		((EditText) screen.findViewById(R.id.pwd_edit)).setText(pwd);
		Thread.sleep(600);
		ShadowToast.reset();
		screen.findViewById(R.id.login_btn).performClick();
		AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return Accounts.loginUid() != 0 || ShadowToast.getTextOfLatestToast() != null;
			}
		}, 10);
		return Accounts.loginUid();
	}
}
