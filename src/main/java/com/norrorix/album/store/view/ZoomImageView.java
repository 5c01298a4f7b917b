/*
 * Keeps one Matrix as the picture's whole transform. fitImage resets it to centre and fit the
 * drawable whenever the drawable or the view size changes. Pinch and drag handlers post scale and
 * translation onto it, and checkBorder corrects the offset before setImageMatrix applies it. The
 * zoom stays between the fit scale and four times it, and subclasses can change the frame and the
 * fit scale.
 */
package com.norrorix.album.store.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture is fitted to the view, then zoomed with two fingers (1x to 4x of the
 * fitted size) and moved with one.
 */
public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
	private static final float MAX_SCALE = 4f;

	protected final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	/**
	 * Fit scale from the last fitImage; lower zoom bound, and the point above which the parent is
	 * kept from intercepting.
	 */
	private float mInitScale = 1f;
	private float mLastX;
	private float mLastY;
	/**
	 * Pointer count of the last event; a change resets the reference point, so adding or lifting a
	 * finger does not make the picture jump.
	 */
	private int mLastPointerCount;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ImageView applies the image matrix only under the MATRIX scale type.
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The super constructor sets an XML src before this class's fields exist.
		if (mMatrix != null) {
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** Scale with which the picture first fills the frame. */
	protected float getFitScale(int dw, int dh, int vw, int vh) {
		// Example: 2000x1000 in 1080x1920 gives min(0.54, 1.92) = 0.54, so the whole picture is
		// visible.
		return Math.min(vw * 1f / dw, vh * 1f / dh);
	}

	/** Part of the view that the picture is fitted to and kept on: the whole view. */
	protected RectF getFrame() {
		return new RectF(0, 0, getWidth(), getHeight());
	}

	private void fitImage() {
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		RectF frame = getFrame();
		mInitScale = getFitScale(dw, dh, (int) frame.width(), (int) frame.height());
		mMatrix.reset();
		// Translating first puts the picture's centre on the frame centre, and scaling about that
		// centre keeps it there; 2000x1000 in 1080x1920 ends up 1080x540 and centred.
		mMatrix.postTranslate(frame.centerX() - dw / 2f, frame.centerY() - dh / 2f);
		mMatrix.postScale(mInitScale, mInitScale, frame.centerX(), frame.centerY());
		setImageMatrix(mMatrix);
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Only uniform scales are posted, so the x scale is the zoom.
		return values[Matrix.MSCALE_X];
	}

	private RectF getImageRect() {
		RectF rect = new RectF();
		Drawable d = getDrawable();
		if (d != null) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mMatrix.mapRect(rect);
		}
		return rect;
	}

	/** Keeps the picture centred on the frame when smaller than it and without gaps in it when larger. */
	private void checkBorder() {
		RectF rect = getImageRect();
		RectF frame = getFrame();
		float dx = 0;
		float dy = 0;
		if (rect.width() >= frame.width()) {
			// Closes a gap at one side when the picture is at least as wide as the frame; example:
			// frame 1080, picture 1500 with left at 50 gives dx -50.
			if (rect.left > frame.left) dx = frame.left - rect.left;
			if (rect.right < frame.right) dx = frame.right - rect.right;
		} else {
			dx = frame.centerX() - rect.centerX();
		}
		if (rect.height() >= frame.height()) {
			if (rect.top > frame.top) dy = frame.top - rect.top;
			if (rect.bottom < frame.bottom) dy = frame.bottom - rect.bottom;
		} else {
			dy = frame.centerY() - rect.centerY();
		}
		mMatrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (getDrawable() == null) {
			return true;
		}
		float scale = getScale();
		float factor = detector.getScaleFactor();
		// Example: fit 0.5, scale 1.9, factor 1.1 would give 2.09, above 2.0, so the factor
		// becomes 2.0/1.9.
		if (scale * factor < mInitScale) {
			factor = mInitScale / scale;
		}
		if (scale * factor > mInitScale * MAX_SCALE) {
			factor = mInitScale * MAX_SCALE / scale;
		}
		mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		checkBorder();
		setImageMatrix(mMatrix);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event, and the pointers' centroid drives panning, so a pinch
		// also moves the picture with the midpoint of the fingers.
		mScaleDetector.onTouchEvent(event);
		int pointerCount = event.getPointerCount();
		float x = 0;
		float y = 0;
		for (int i = 0; i < pointerCount; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= pointerCount;
		y /= pointerCount;
		if (pointerCount != mLastPointerCount) {
			mLastX = x;
			mLastY = y;
			mLastPointerCount = pointerCount;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// The parent may still intercept at fit scale, and is kept from it only while
				// zoomed in.
				getParent().requestDisallowInterceptTouchEvent(getScale() > mInitScale);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (getDrawable() != null) {
				// checkBorder recentres a picture smaller than the frame, which cancels a drag at
				// fit scale.
				mMatrix.postTranslate(x - mLastX, y - mLastY);
				checkBorder();
				setImageMatrix(mMatrix);
			}
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Zero makes the next gesture's first event reset the reference point.
			mLastPointerCount = 0;
			break;
		default:
			break;
		}
		return true;
	}
}
