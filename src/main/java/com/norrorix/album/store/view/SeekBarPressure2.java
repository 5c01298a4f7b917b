/*
 * Progress is kept as doubles from 0 to 100 and mapped to an x between the thumb radius and the
 * width minus that radius, so the thumbs never run off the edges. A touch down picks one thumb.
 * Each move then turns x back into progress, stops the low thumb at the high one and the high
 * thumb at the low one, redraws, and reports to the listener. setProgressLow and setProgressHigh
 * set values directly and redraw without calling the listener.
 */
package com.norrorix.album.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar with two thumbs, a low and a high value between 0 and a maximum (seconds). Dragging a
 * thumb reports onProgressBefore, onProgressChanged while moving and onProgressAfter on release.
 */
public class SeekBarPressure2 extends View {
	private static final double MAX = 100;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double progressLow;
	private double progressHigh = MAX;
	/** 0 none, 1 low thumb, 2 high thumb. */
	private int mFlag;
	private OnSeekBarChangeListener mBarChangeListener;

	public SeekBarPressure2(Context context) {
		this(context, null);
	}

	public SeekBarPressure2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This is recomputed from density on every call. The 8dp radius is both the thumb size and the
	 * inset of the track at each end.
	 */
	private float thumbRadius() {
		return 8 * getResources().getDisplayMetrics().density;
	}

	private float scrollWidth() {
		// This is the track length between the two insets; for example, a 336px wide view at
		// density 2 gives 336 - 32 = 304px.
		return getWidth() - 2 * thumbRadius();
	}

	private float toX(double progress) {
		// With that 304px track, progress 50 maps to 16 + 152 = 168px.
		return (float) (thumbRadius() + progress / MAX * scrollWidth());
	}

	private double toProgress(float x) {
		double p = (x - thumbRadius()) / scrollWidth() * MAX;
		// Touches beyond either end of the track give 0 or 100.
		return p < 0 ? 0 : (p > MAX ? MAX : p);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is whatever the parent offers. The height is the thumb diameter plus vertical
		// padding, limited by the parent's spec.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize((int) (thumbRadius() * 2 + getPaddingTop() + getPaddingBottom()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		float lowX = toX(progressLow);
		float highX = toX(progressHigh);
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(thumbRadius(), cy, getWidth() - thumbRadius(), cy, mPaint);
		mPaint.setColor(0xff3fb0e6);
		canvas.drawLine(lowX, cy, highX, cy, mPaint);
		canvas.drawCircle(lowX, cy, thumbRadius(), mPaint);
		canvas.drawCircle(highX, cy, thumbRadius(), mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float x = e.getX();
			// The nearer thumb wins, and an equal distance goes to the low thumb.
			mFlag = Math.abs(x - toX(progressLow)) <= Math.abs(x - toX(progressHigh)) ? 1 : 2;
			// When both thumbs sit on the same spot, the distance test always picks the low thumb,
			// which could then never move right. Instead, a touch left of the spot picks the low
			// thumb and any other picks the high one.
			if (progressLow == progressHigh) {
				mFlag = x < toX(progressLow) ? 1 : 2;
			}
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the drag once it has started.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mBarChangeListener != null) {
				mBarChangeListener.onProgressBefore();
			}
			// The chosen thumb jumps to the touch point at once, so a tap also moves it.
			moveThumb(x);
			break;
		case MotionEvent.ACTION_MOVE:
			moveThumb(e.getX());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With the flag cleared, moveThumb leaves both values alone until the next down.
			mFlag = 0;
			if (mBarChangeListener != null) {
				mBarChangeListener.onProgressAfter(this, progressLow, progressHigh);
			}
			break;
		default:
			break;
		}
		// Returning true claims every event, which is what lets the view receive the move and up
		// events that follow a down.
		return true;
	}

	private void moveThumb(float x) {
		double p = toProgress(x);
		if (mFlag == 1) {
			// Each thumb stops at the other, so progressLow stays at or below progressHigh after
			// any drag.
			progressLow = Math.min(p, progressHigh);
		} else if (mFlag == 2) {
			progressHigh = Math.max(p, progressLow);
		}
		invalidate();
		// This is called on every down and move, even when clamping left the values unchanged.
		if (mBarChangeListener != null) {
			mBarChangeListener.onProgressChanged(this, progressLow, progressHigh);
		}
	}

	public void setProgressLow(double progressLow) {
		this.progressLow = progressLow;
		invalidate();
	}

	public void setProgressHigh(double progressHigh) {
		this.progressHigh = progressHigh;
		invalidate();
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener mListener) {
		this.mBarChangeListener = mListener;
	}

	public interface OnSeekBarChangeListener {
		void onProgressBefore();

		void onProgressChanged(SeekBarPressure2 seekBar, double progressLow, double progressHigh);

		void onProgressAfter(SeekBarPressure2 seekBar, double progressLow, double progressHigh);
	}
}
