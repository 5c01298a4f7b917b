package com.norrorix.album.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.norrorix.album.store.bean.ConstansInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The host's part of starting the app under Robolectric, as Android would: the backend stand-in runs, the launcher
 * Activity of the manifest is started, the user accepts the agreement on first run, time passes for the splash,
 * and each Activity that the app starts is started in turn. It leaves a picture of the screen it reached and the
 * screen's visible texts in target/start/ (screen.png, screen.txt; for a tabbed screen also tab.png, tab.txt).
 */
public class AppStart {

	/** The visible texts of the first-run agreement dialog, one a line, as the user read them before accepting. */
	public static String agreement = "";

	/** Starts the app and follows the Activities it starts for at most the given seconds; returns the last one. */
	public static Activity start(int seconds) throws Exception {
		BackendServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0).activityInfo;
		Intent launch = main.setClassName(info.packageName, info.name);
		Activity activity = launch(launch);
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				View confirm = dialog.getWindow().findViewById(R.id.c_tv_confirm);
				if (confirm != null) {
					StringWriter seen = new StringWriter();
					collect(dialog.getWindow().getDecorView(), new PrintWriter(seen));
					agreement = seen.toString();
					confirm.performClick();
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				activity = launch(next);
				if (!(activity.getClass().getSimpleName().equals("StartActivity"))) {
					settle(2);
					break;
				}
			}
			Thread.sleep(100);
		}
		record(activity, "screen");
		if (activity instanceof TabActivity) {
			// Robolectric's TabHost keeps each tab's Intent but starts no Activity in it, as Android's
			// LocalActivityManager would: the host starts the current tab's Activity.
			TabHost.TabSpec spec = shadowOf(((TabActivity) activity).getTabHost()).getCurrentTabSpec();
			ShadowTabHost.ShadowTabSpec tab = Shadow.extract(spec);
			Activity current = launch(tab.getContentAsIntent());
			settle(3);
			record(current, "tab");
		}
		return activity;
	}

	private static Activity launch(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Puts the app's folders on the mounted external storage, as StartActivity does on a phone (for a test that opens a screen directly). */
	public static void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConstansInfo.setmAllPath_Dir(RuntimeEnvironment.getApplication(), Environment.getExternalStorageDirectory().toString());
	}

	/** Runs the main looper while the app's background threads work, for the given seconds. */
	public static void settle(int seconds) throws InterruptedException {
		idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return false;
			}
		}, seconds);
	}

	/** Runs the main looper until the condition holds or the seconds pass; returns the condition. */
	public static boolean idleUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	private static void record(Activity activity, String name) throws Exception {
		File dir = new File("target/start");
		dir.mkdirs();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		PixelCopy.request(activity.getWindow(), bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
			@Override
			public void onPixelCopyFinished(int result) {
			}
		}, new Handler(Looper.getMainLooper()));
		shadowOf(Looper.getMainLooper()).idle();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		PrintWriter texts = new PrintWriter(new File(dir, name + ".txt"), "UTF-8");
		texts.println(activity.getClass().getName());
		collect(root, texts);
		texts.close();
	}

	private static void collect(View view, PrintWriter texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
