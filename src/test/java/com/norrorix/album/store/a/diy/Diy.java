package com.norrorix.album.store.a.diy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.commom.UserRegisterThread;
import com.norrorix.album.store.utils.customfilter.UserRegisterCustomFilter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** What the DIY tests do as a user: sign up, tap, follow to the next screen, find a shown view or list item. */
public class Diy {

	/** Signs a fresh user up through the app's own register call; returns the uid now logged in. */
	public static int register() throws Exception {
		BackendServer.start();
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String phone = "139" + (System.nanoTime() % 100000000L);
		new UserRegisterThread(activity, new UserRegisterCustomFilter() {
			@Override
			public void userRegisterSuccess() {
			}
		}, phone, "diy" + phone.substring(5), "e10adc3949ba59abbe56e057f20f883e").start();
		assertTrue("signed up", AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return DiyData.getIntance().getIntegerData(activity, "loginuid", 0) != 0;
			}
		}, 30));
		return DiyData.getIntance().getIntegerData(activity, "loginuid", 0);
	}

	/** Taps as a user does: not sooner than half a second after the last tap (FastClickUtil drops those). */
	public static void tap(View view) throws Exception {
		Thread.sleep(600);
		view.performClick();
		AppStart.settle(1);
	}

	/**
	 * Taps as a finger does: in the middle of the view's word (its first shown text or picture), on the window, once
	 * the view is scrolled into sight where it scrolls. A word off the window, or one beside the view that listens, fails.
	 */
	public static void press(View view) throws Exception {
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		AppStart.settle(0);
		View word = word(view);
		assertTrue("no word", word != null);
		int[] at = new int[2];
		int dx = 0, dy = 0;
		View placed = word;// a grid cell that its adapter gives new layout params is laid out, but never told it is on the window
		while (!placed.isAttachedToWindow() && placed.getParent() instanceof View) {
			dx += placed.getLeft() - ((View) placed.getParent()).getScrollX();
			dy += placed.getTop() - ((View) placed.getParent()).getScrollY();
			placed = (View) placed.getParent();
		}
		placed.getLocationInWindow(at);
		float x = at[0] + dx + word.getWidth() / 2f, y = at[1] + dy + word.getHeight() / 2f;
		View window = view.getRootView();
		assertTrue("off the window at " + x + "," + y, word.getHeight() > 0 && x > 0 && y > 0 && x < window.getWidth() && y < window.getHeight());
		Thread.sleep(600);
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));// a list item's click follows its pressed look
		AppStart.settle(1);
	}

	/** A finger held on the middle of the view for a second, as for its long-press menu. */
	public static void hold(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A finger's stroke up the window from (x, y), distance px in ten moves, ms for each. */
	public static void swipe(View window, int x, int y, int distance, int ms) {
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + ms * i, MotionEvent.ACTION_MOVE, x, y - distance * i / 10, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + ms * 10, MotionEvent.ACTION_UP, x, y - distance, 0));
	}

	/** Where the laid-out view's top stands on the window: 0 for a title bar at the top of its screen. */
	public static int top(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		assertTrue("not laid out", view.getHeight() > 0);
		return at[1];
	}

	private static View word(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 || view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View word = word(((ViewGroup) view).getChildAt(i));
			if (word != null) {
				return word;
			}
		}
		return null;
	}


	/** Waits until the upload screen has sent its album and the server took it ("isuploadsuccess"). */
	public static void uploaded(final Activity upload) throws Exception {
		assertTrue("upload: " + ShadowToast.getTextOfLatestToast(), AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return DiyData.getIntance().getBoolean(upload, "isuploadsuccess", false);
			}
		}, 60));
	}
	/** Waits for the Activity the given one starts, and starts it. */
	public static Activity follow(final Activity from) throws Exception {
		return next(from).get();
	}

	/** As {@link #follow(Activity)}, giving the started Activity's controller (to bring it back after the next screen). */
	public static ActivityController<? extends Activity> next(final Activity from) throws Exception {
		boolean started = AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				Intent next = shadowOf(from).peekNextStartedActivity();
				if (next != null && next.getComponent() == null) {
					shadowOf(from).getNextStartedActivity();// a permission request
				}
				return next != null && next.getComponent() != null;
			}
		}, 30);
		assertTrue("no screen after " + from.getClass().getSimpleName() + ", last toast: " + ShadowToast.getTextOfLatestToast(), started);
		Intent next = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	/** The shown view with the id (a screen's own one, not a hidden one of the same id in a fragment). */
	public static View shown(Activity activity, int id) {
		View view = find(activity.getWindow().getDecorView(), id);
		assertTrue(view != null);
		return view;
	}

	/**
	 * The view of the item at the position in the shown list or grid with the id (or the one such a view holds),
	 * once it has that many items; -1 - n stands for the n-th item having a view with id `cell` (grids with headers).
	 */
	public static View item(Activity activity, int id, int position, int cell) throws Exception {
		return item(activity.getWindow().getDecorView(), id, position, cell);
	}

	/** The first row or cell drawn in the shown list or grid with the id that has a view with id `cell`, once one is drawn. */
	public static View drawn(Activity activity, final int id, final int cell) throws Exception {
		final View root = activity.getWindow().getDecorView();
		final View[] drawn = new View[1];
		assertTrue("nothing drawn to tap", AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				View list = find(root, id);
				for (int i = 0; list instanceof ViewGroup && drawn[0] == null && i < ((ViewGroup) list).getChildCount(); i++) {
					View child = ((ViewGroup) list).getChildAt(i);
					drawn[0] = child.findViewById(cell) != null ? child : null;
				}
				return drawn[0] != null;
			}
		}, 30));
		return drawn[0];
	}

	/** As {@link #item(Activity, int, int, int)}, in the given part of a screen. */
	public static View item(final View root, final int id, final int position, int cell) throws Exception {
		final AbsListView[] list = new AbsListView[1];
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				View view = find(root, id);
				if (view instanceof ViewGroup && !(view instanceof AbsListView) && ((ViewGroup) view).getChildCount() > 0) {
					view = ((ViewGroup) view).getChildAt(0);
				}
				list[0] = view instanceof AbsListView ? (AbsListView) view : null;
				return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > Math.max(position, 0);
			}
		}, 30));
		for (int i = 0, n = -1 - position; i < list[0].getAdapter().getCount(); i++) {
			View view = list[0].getAdapter().getView(i, null, list[0]);
			if (i == position || position < 0 && view.findViewById(cell) != null && n-- == 0) {
				return view;
			}
		}
		throw new AssertionError("no item " + position);
	}

	private static View find(View view, int id) {
		if (view.getVisibility() != View.VISIBLE || view.getId() == id) {
			return view.getVisibility() == View.VISIBLE ? view : null;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
