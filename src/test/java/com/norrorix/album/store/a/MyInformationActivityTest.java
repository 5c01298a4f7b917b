/*
 * Registers an account, links a head image URL to it in the local user table, fills the profile
 * form with Chinese and accented Latin values, and saves. It then waits for the success toast and
 * reads the user back from the server's user-info query, passing the new uid as both the queried
 * and the logged-in user. Each returned field must equal what was typed.
 */
package com.norrorix.album.store.a;

import static com.norrorix.album.store.a.diy.Diy.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.Accounts;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.utils.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** The profile screen saves Chinese and accented Latin text on the server as typed, converted by the screen or not. */
@RunWith(RobolectricTestRunner.class)
public class MyInformationActivityTest {

	@Test
	public void profileIsSavedAsTyped() throws Exception {
		// The returned uid ties the local head-image record to this account and is used again in
		// the server query.
		int uid = Accounts.register("123456");
		UserInfo head = new UserInfo();// the head image uploaded before
		head.uid = uid;
		head.avatarimgurl = "head.png";
		UserDao.getInstan(RuntimeEnvironment.getApplication()).updatePhoto(head);
		MyInformationActivity screen = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
		((TextView) screen.findViewById(R.id.email_edittext)).setText("Zoë café");
		((TextView) screen.findViewById(R.id.nicheng_edittext)).setText("大周");
		((TextView) screen.findViewById(R.id.qianming_edittext)).setText("Zoë café");
		((TextView) screen.findViewById(R.id.birthday_edittext)).setText("1990-01-01");
		((TextView) screen.findViewById(R.id.qinggan_content)).setText("保密");// as its picker leaves it
		((TextView) screen.findViewById(R.id.address_content)).setText("上海");
		((TextView) screen.findViewById(R.id.sex_content)).setText("男");
		// Waits past the app's 500 ms guard against double taps, so the save click is not dropped.
		Thread.sleep(600);
		screen.findViewById(R.id.savebtn).performClick();
		// Fails the test if the success toast never appears within the wait.
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return "资料修改成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 20));
		assertEquals(0, top(screen.findViewById(R.id.back_view)));// 返回 and 我的资料 above the form
		// what the server now gives for the user
		JSONObject user = new JSONObject(new Scanner(new URL(Util.GetRightUrl2("UserQueryAction_getUserInfo", screen)
				+ "?uid=" + uid + "&loginuid=" + uid).openStream(), "UTF-8").useDelimiter("\\A").next())
				.getJSONArray("data").getJSONObject(0);
		// The reply was read whole as UTF-8, so 大周 and the ë and é in Zoë café compare character
		// by character with the typed text.
		assertEquals("大周", user.getString("username"));
		assertEquals("上海", user.getString("address"));
		assertEquals("Zoë café", user.getString("usay"));
		assertEquals("Zoë café", user.getString("useremail"));
		assertEquals("1990-01-01", user.getString("birthday"));
	}
}
