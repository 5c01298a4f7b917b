package com.norrorix.album.store.view.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the layout height of a view from a start to an end value (pixels).
 */
public class HeightResizeAnimation extends Animation {
	private final View mView;
	private float mStart;
	private float mEnd;

	public HeightResizeAnimation(View view) {
		mView = view;
	}

	public void setParams(float start, float end) {
		mStart = start;
		mEnd = end;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		mView.getLayoutParams().height = (int) (mStart + (mEnd - mStart) * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
