package com.norrorix.album.store.a.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Shared steps of the social part's tests: a fresh signed-in user, starting screens, reading what they show. */
public class SocialTestSupport {

	/**
	 * Registers a new user (account number and name) through the app's own register call and keeps it as the
	 * signed-in user, as a login does.
	 */
	public static int signIn() throws Exception {
		BackendServer.start();
		Context context = RuntimeEnvironment.getApplication();
		String name = "s" + Long.toString(System.nanoTime(), 36);
		String socialid = "139" + (System.nanoTime() % 100000000);
		JSONObject answer = new JSONObject(new RemoteManager().getRemoteData(RemoteManager.REGISTER_USER,
				"http://www.album-service.example:8080/jmcomicv2/v2/appclient/goperate.json", "register", socialid, name,
				"pw123456"));
		UserInfo user = new UserInfo();
		user.uid = answer.getInt("uid");
		user.username = name;
		user.socialid = answer.getString("socialid");
		user.avatarimgurl = answer.getString("avatarimgurl");
		UserDao.getInstan(context).insertUser(user);
		GetNormalInfo.getIntance().setUidAndUsernameAndscolidToLocal(context, "" + user.uid, name, user.socialid);
		return user.uid;
	}

	/** Makes the user, registered before, the signed-in one again. */
	public static void switchTo(int uid) {
		Context context = RuntimeEnvironment.getApplication();
		UserInfo user = UserDao.getInstan(context).readUser(uid);
		GetNormalInfo.getIntance().setUidAndUsernameAndscolidToLocal(context, "" + uid, user.username, user.socialid);
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** Opens the Activity that the given one started last. */
	@SuppressWarnings("unchecked")
	public static Activity openNext(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		return open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
	}

	/** Runs the app until the screen shows the text (at most 15 s). */
	public static boolean shows(final Activity activity, final String text) throws Exception {
		return AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return texts(activity).contains(text);
			}
		}, 15);
	}

	/** Runs the app until the view says exactly the text. */
	public static boolean says(final TextView view, final String text) throws Exception {
		return AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return text.equals(view.getText().toString());
			}
		}, 15);
	}

	/** Runs the app until the Activity starts another one. */
	public static boolean starts(final Activity activity) throws Exception {
		return AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		}, 20);
	}

	/** Runs the app until the latest toast says the text. */
	public static boolean toasts(final String text) throws Exception {
		return AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 15);
	}

	/** The texts the screen shows, the rows of its lists included. */
	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof AdapterView) {
			Adapter a = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				collect(a.getView(i, null, (ViewGroup) view), out);
			}
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
