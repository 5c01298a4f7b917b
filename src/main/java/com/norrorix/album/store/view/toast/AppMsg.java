/*
 * makeText builds a styled TextView and stores the duration. show adds that view to the top of the
 * activity's content view and posts its removal after the duration on a main-thread handler.
 * cancel drops any pending removal and detaches the view, so it can be called early or more than
 * once.
 */
package com.norrorix.album.store.view.toast;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A message bar shown inside an activity's content, at the top, for a given time in ms.
 */
public class AppMsg {
	private final Activity mActivity;
	private TextView mView;
	private int mDuration;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mRemove = new Runnable() {
		@Override
		public void run() {
			cancel();
		}
	};

	public AppMsg(Activity activity) {
		mActivity = activity;
	}

	public static AppMsg makeText(Activity context, CharSequence text, int duration) {
		AppMsg result = new AppMsg(context);
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		view.setGravity(Gravity.CENTER);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setBackgroundColor(0xcc333333);
		result.mView = view;
		result.mDuration = duration;
		return result;
	}

	public void show() {
		// While the view is attached a second show does nothing, so at most one removal is
		// pending.
		if (mView == null || mView.getParent() != null) {
			return;
		}
		// The content view is cast to ViewGroup and given FrameLayout parameters with top gravity.
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		content.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		mHandler.postDelayed(mRemove, mDuration);
	}

	public void cancel() {
		// The pending removal is dropped first, so an early cancel leaves nothing to run later.
		mHandler.removeCallbacks(mRemove);
		if (mView != null && mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
	}
}
