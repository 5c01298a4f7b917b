/*
 * The header is a 60dp content box inside a container whose height starts at zero. Growing the
 * container with setVisiableHeight reveals the content from its bottom edge, because the container
 * aligns its child to the bottom. setState swaps the hint text and shows the progress circle only
 * while refreshing. The caller drives both from its own touch and refresh handling.
 */
package com.norrorix.album.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;

/**
 * Pull-to-refresh header of a RecyclerView. Its visible height follows the pull
 * (setVisiableHeight); its content (id recyclerview_header_content) sits at the bottom, with a
 * hint for state 0 (pull), 1 (release to refresh) and 2 (refreshing, with a progress circle).
 */
public class RecyclerViewHeader extends LinearLayout {
	private LinearLayout mContainer;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private int mState = 0;

	public RecyclerViewHeader(Context context) {
		this(context, null);
	}

	public RecyclerViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mContainer = new LinearLayout(context);
		mContainer.setGravity(Gravity.BOTTOM);
		// A height of 0 keeps the header collapsed until a pull sets a visible height.
		addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		RelativeLayout content = new RelativeLayout(context);
		content.setId(R.id.recyclerview_header_content);
		// The content keeps its fixed 60dp height even when the container is shorter, so only its
		// lower part shows during a small pull.
		mContainer.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (60 * density)));

		mHintTextView = new TextView(context);
		mHintTextView.setId(R.id.recyclerview_header_hint_textview);
		RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		hintParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		content.addView(mHintTextView, hintParams);

		mProgressBar = new ProgressBar(context);
		mProgressBar.setId(R.id.recyclerview_header_progressbar);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams((int) (30 * density),
				(int) (30 * density));
		progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// Places the circle to the left of the centred hint, using the id given to the hint above.
		progressParams.addRule(RelativeLayout.LEFT_OF, R.id.recyclerview_header_hint_textview);
		progressParams.rightMargin = (int) (10 * density);
		content.addView(mProgressBar, progressParams);
		mProgressBar.setVisibility(INVISIBLE);
		mHintTextView.setText("下拉刷新");
	}

	/** 0 pull, 1 ready to refresh on release, 2 refreshing. */
	public void setState(int state) {
		// Repeating the current state is ignored, so a caller can report the same state on every
		// move event without resetting the text.
		if (state == mState) {
			return;
		}
		mProgressBar.setVisibility(state == 2 ? VISIBLE : INVISIBLE);
		switch (state) {
		case 1:
			mHintTextView.setText("松开刷新数据");
			break;
		case 2:
			mHintTextView.setText("正在加载...");
			break;
		default:
			mHintTextView.setText("下拉刷新");
			break;
		}
		mState = state;
	}

	public void setVisiableHeight(int height) {
		// Negative heights, such as from dragging back past the start, become 0, because a
		// negative layout height would be read as MATCH_PARENT (-1) or WRAP_CONTENT (-2).
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// This reads the requested height from the layout params, so it returns the last value set
		// even before the next layout pass.
		return mContainer.getLayoutParams().height;
	}
}
