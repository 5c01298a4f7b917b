/*
 * A frame layout that draws a bitmap under a crop overlay and lets the user pan with one finger
 * and pinch to zoom. The image transform is a uniform scale plus a translation in view pixels.
 * Every gesture, size change or setter updates it, calls restrict to keep the frame covered when
 * restriction is on, and redraws. crop replays the same transform onto an output sized to the
 * frame in source pixels. Gestures and cropping only act while a visible overlay has a shape.
 */
package com.norrorix.album.store.a.diy.media.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norrorix.album.store.a.diy.media.core.BaseLayerView;

/**
 * 裁剪布局：显示图片，可拖动、双指缩放，上面盖一层裁剪框（BaseLayerView），crop 取出框内的图
 */
public class EnjoyCropLayout extends FrameLayout {

	private Bitmap mBitmap;
	/** 1：图片铺满裁剪框；2：图片完整显示在布局中 */
	private int mMode;
	private BaseLayerView mLayerView;
	private boolean mRestrict;

	/**
	 * A source pixel (x, y) is drawn at (x * mScale + mTransX, y * mScale + mTransY), so the
	 * translation is where the image's top-left corner lands.
	 */
	private float mScale = 1f;
	private float mTransX, mTransY;
	private float mLastX, mLastY;
	private Matrix mMatrix = new Matrix();
	private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private ScaleGestureDetector mScaleDetector;

	public EnjoyCropLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Zooms about the pinch focus. With focus 500, translation 100 and factor 2, the
				// new translation is 500 - 400 * 2 = -300, so the image point under the fingers
				// stays put.
				mTransX = detector.getFocusX() - (detector.getFocusX() - mTransX) * factor;
				mTransY = detector.getFocusY() - (detector.getFocusY() - mTransY) * factor;
				mScale *= factor;
				restrict();
				invalidate();
				return true;
			}
		});
	}

	public void setImage(Bitmap bitmap, int mode) {
		mBitmap = bitmap;
		mMode = mode;
		fitImage();
	}

	public void setLayerView(BaseLayerView layerView) {
		int visibility = View.VISIBLE;
		if (mLayerView != null) {
			visibility = mLayerView.getVisibility();
			removeView(mLayerView);
		}
		mLayerView = layerView;
		// The new overlay takes over the old one's visibility, so a hidden frame stays hidden when
		// the shape is swapped.
		mLayerView.setVisibility(visibility);
		addView(mLayerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		restrict();
		invalidate();
	}

	public void setRestrict(boolean restrict) {
		mRestrict = restrict;
		restrict();
		invalidate();
	}

	public void hideLayerView(int visibility) {
		if (mLayerView != null) {
			mLayerView.setVisibility(visibility);
		}
	}

	/**
	 * 取出裁剪框内的图片，按原图像素大小输出，框外透明。框的形状取自裁剪层，
	 * 它由同样的 shapeType 和 width 建成。
	 */
	public Bitmap crop(int shapeType, int width) {
		if (mBitmap == null || !hasFrame()) {
			return mBitmap;
		}
		Rect frame = mLayerView.getShape().getRect(getWidth(), getHeight());
		// The output size is the frame size in source pixels: a 600-wide frame at scale 2 gives
		// 300. Math.max keeps each side at least 1.
		int outWidth = Math.max(1, Math.round(frame.width() / mScale));
		int outHeight = Math.max(1, Math.round(frame.height() / mScale));
		Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		// These steps map view coordinates into the output: shift the frame corner to the origin,
		// scale by output size over frame size (0.5 in the example), clip to the shape, and then
		// draw with the on-screen matrix.
		canvas.scale((float) outWidth / frame.width(), (float) outHeight / frame.height());
		canvas.translate(-frame.left, -frame.top);
		canvas.clipPath(mLayerView.getShape().getPath(getWidth(), getHeight()));
		canvas.drawBitmap(mBitmap, getImageMatrix(), mPaint);
		return out;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			canvas.drawBitmap(mBitmap, getImageMatrix(), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null || !hasFrame()) {
			return false;
		}
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Only single-finger moves pan. During a pinch the last point is still updated, so
				// panning resumes without a jump.
				if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
					mTransX += event.getX() - mLastX;
					mTransY += event.getY() - mLastY;
					restrict();
					invalidate();
				}
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// 剩下的手指接着拖动
				int index = event.getActionIndex() == 0 ? 1 : 0;
				mLastX = event.getX(index);
				mLastY = event.getY(index);
				break;
			default:
				break;
		}
		return true;
	}

	private Matrix getImageMatrix() {
		mMatrix.setScale(mScale, mScale);
		mMatrix.postTranslate(mTransX, mTransY);
		return mMatrix;
	}

	/** 裁剪框是否正在显示 */
	private boolean hasFrame() {
		return mLayerView != null && mLayerView.getShape() != null
				&& mLayerView.getVisibility() == View.VISIBLE;
	}

	private void fitImage() {
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		// Mode 1 uses the larger ratio so the image covers the frame: a 1000x500 bitmap and a
		// 300x300 frame give max(0.3, 0.6) = 0.6. Otherwise the smaller view ratio fits the whole
		// image, which is then centered.
		if (mMode == 1 && hasFrame()) {
			Rect frame = mLayerView.getShape().getRect(getWidth(), getHeight());
			mScale = Math.max((float) frame.width() / w, (float) frame.height() / h);
		} else {
			mScale = Math.min((float) getWidth() / w, (float) getHeight() / h);
		}
		mTransX = (getWidth() - w * mScale) / 2;
		mTransY = (getHeight() - h * mScale) / 2;
		restrict();
		invalidate();
	}

	/**
	 * 边界限制：图片至少铺满裁剪框，且不能移出框外
	 */
	private void restrict() {
		if (!mRestrict || mBitmap == null || !hasFrame() || getWidth() == 0) {
			return;
		}
		Rect frame = mLayerView.getShape().getRect(getWidth(), getHeight());
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		float minScale = Math.max((float) frame.width() / w, (float) frame.height() / h);
		if (mScale < minScale) {
			// Growing to minScale keeps the frame's center fixed on the image, using the same
			// formula as the pinch handler.
			mTransX = frame.exactCenterX() - (frame.exactCenterX() - mTransX) * minScale / mScale;
			mTransY = frame.exactCenterY() - (frame.exactCenterY() - mTransY) * minScale / mScale;
			mScale = minScale;
		}
		// Clamps the image so it covers the frame. For a frame from 100 to 400 and a scaled width
		// of 600, mTransX is held between -200 and 100.
		mTransX = Math.min(frame.left, Math.max(frame.right - w * mScale, mTransX));
		mTransY = Math.min(frame.top, Math.max(frame.bottom - h * mScale, mTransY));
	}
}
