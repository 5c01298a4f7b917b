package com.norrorix.album.store.view.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the layout width of a view from a start to an end value (pixels).
 */
public class WidthResizeAnimation extends Animation {
	private final View mView;
	private float mStart;
	private float mEnd;

	public WidthResizeAnimation(View view) {
		mView = view;
	}

	public void setParams(float start, float end) {
		mStart = start;
		mEnd = end;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		mView.getLayoutParams().width = (int) (mStart + (mEnd - mStart) * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
