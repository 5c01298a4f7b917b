/*
 * Abstract overlay that holds a crop frame shape and the mask color drawn around it. Each setter
 * stores the value and invalidates, so the next draw uses it, and getShape lets the crop layout
 * measure the same frame.
 */
package com.norrorix.album.store.a.diy.media.core;

import android.content.Context;
import android.view.View;

import com.norrorix.album.store.a.diy.media.core.clippath.ClipPath;
import com.norrorix.album.store.a.diy.media.core.mask.ColorMask;

/**
 * 盖在图片上的裁剪层：一个裁剪框形状和框外的遮罩
 */
public abstract class BaseLayerView extends View {

	protected ColorMask mMask;
	protected ClipPath mShape;

	public BaseLayerView(Context context) {
		super(context);
	}

	public void setMask(ColorMask mask) {
		mMask = mask;
		invalidate();
	}

	public void setShape(ClipPath shape) {
		mShape = shape;
		invalidate();
	}

	public ClipPath getShape() {
		return mShape;
	}
}
