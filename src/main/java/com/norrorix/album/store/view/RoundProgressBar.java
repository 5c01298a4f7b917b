/*
 * setProgress calls postInvalidate, and onDraw copies progress and max under the same lock, so a
 * worker thread can report progress while the UI thread draws a matching pair. The ring, the arc
 * and the text share one Paint, whose style and colour are set again before each part is drawn.
 */
package com.norrorix.album.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress: a grey ring, the done part drawn over it clockwise from the top, and the
 * percentage in the middle. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized void setMax(int max) {
		this.max = max;
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setProgress(int progress) {
		// Values above max are cut to max; for example, 130 of 100 is stored as 100.
		this.progress = progress > max ? max : progress;
		// postInvalidate, unlike invalidate, may be called off the UI thread.
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float ringWidth = 5 * density;
		float centre = getWidth() / 2f;
		// Half the ring width is taken off because the stroke is centred on the path, which keeps
		// the whole ring inside the view.
		float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth / 2f;
		float centreY = getHeight() / 2f;

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(ringWidth);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawCircle(centre, centreY, radius, mPaint);

		mOval.set(centre - radius, centreY - radius, centre + radius, centreY + radius);
		mPaint.setColor(0xff3fb0e6);
		int current;
		int total;
		synchronized (this) {
			current = progress;
			total = max;
		}
		// When max is 0 or less, no arc is drawn and the text shows 0%, which avoids dividing by
		// zero.
		if (total > 0) {
			// The arc starts at -90 degrees, the top, and sweeps clockwise; for example, 25 of 100
			// sweeps 90 degrees to the right-hand side.
			canvas.drawArc(mOval, -90, 360f * current / total, false, mPaint);
		}

		int percent = total > 0 ? (int) (current * 100f / total) : 0;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(0);
		mPaint.setColor(0xff3fb0e6);
		mPaint.setTextSize(16 * density);
		String text = percent + "%";
		float textWidth = mPaint.measureText(text);
		// The text is centred horizontally by its measured width. Its baseline sits half the text
		// size minus 2dp below the centre, which roughly centres it vertically.
		canvas.drawText(text, centre - textWidth / 2, centreY + mPaint.getTextSize() / 2 - 2 * density, mPaint);
	}
}
