package com.norrorix.album.store.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.DiyData;

/**
 * Zoomable picture under one of the crop frames ClipView (square), Clip2View (full width, 3:2)
 * and Clip2vView (portrait); clip, clipH and clipV return the part inside the matching frame. The
 * frames are computed as those views draw them, with the same textPadding (default 12px). The
 * picture starts covering the frame that is shown, centred on it, and keeps it covered.
 */
public class ClipImageView extends ZoomImageView {
	private float textPadding;

	public ClipImageView(Context context) {
		this(context, null);
	}

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserPhotoScale);
		textPadding = a.getDimension(0, 12);
		a.recycle();
	}

	@Override
	protected float getFitScale(int dw, int dh, int vw, int vh) {
		return Math.max(vw * 1f / dw, vh * 1f / dh);
	}

	@Override
	protected RectF getFrame() {
		View parent = (View) getParent();
		if (parent.findViewById(R.id.clip2view).getVisibility() == VISIBLE) {
			return new RectF(frameH());
		}
		if (parent.findViewById(R.id.clip2vview).getVisibility() == VISIBLE) {
			return new RectF(frameV());
		}
		return new RectF(frame());
	}

	/** Part inside the ClipView square. */
	public Bitmap clip() {
		return clip(frame());
	}

	/** Part inside the Clip2View frame. */
	public Bitmap clipH() {
		return clip(frameH());
	}

	/** Part inside the Clip2vView frame. */
	public Bitmap clipV() {
		return clip(frameV());
	}

	private Rect frame() {
		int width = getWidth();
		int height = getHeight();
		int borderlength = (int) (width - textPadding * 2);
		return new Rect((int) textPadding, (height - borderlength) / 2,
				(int) textPadding + borderlength, (height + borderlength) / 2);
	}

	private Rect frameH() {
		int width = getWidth();
		int borderlength = (int) (width - textPadding * 5);
		return new Rect(0, borderlength, width, borderlength + (int) (width / 3f * 2));
	}

	private Rect frameV() {
		int width = getWidth();
		int aa;
		int hsoIndex = DiyData.getIntance().getIntegerData(getContext(), "soIndex", -1);
		if (hsoIndex >= 324) {
			aa = (width / 6 * 5 - width / 6) * 6 / 5;
		} else {
			aa = (width / 6 * 5 - width / 6) * 3 / 2;
		}
		return new Rect(width / 6, (width / 6) + 60, width / 6 * 5, (width / 6) + aa + 60);
	}

	private Bitmap clip(Rect frame) {
		Drawable drawable = getDrawable();
		if (drawable == null || frame.width() <= 0 || frame.height() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-frame.left, -frame.top);
		canvas.concat(mMatrix);
		drawable.draw(canvas);
		return bitmap;
	}
}
