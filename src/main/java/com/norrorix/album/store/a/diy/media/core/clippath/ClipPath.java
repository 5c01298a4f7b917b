/*
 * Base for crop frame shapes of a fixed pixel size. getRect centers the frame in any view, and
 * subclasses build their outline inside that rectangle.
 */
package com.norrorix.album.store.a.diy.media.core.clippath;

import android.graphics.Path;
import android.graphics.Rect;

/**
 * 裁剪框形状：宽高固定，居中放在所在的视图里
 */
public abstract class ClipPath {

	protected int mWidth;
	protected int mHeight;

	protected ClipPath(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/**
	 * 裁剪框在 viewWidth x viewHeight 视图中的位置
	 */
	public Rect getRect(int viewWidth, int viewHeight) {
		// Integer halving: a 300-wide frame in a 1081-wide view gets left 390 and right 690. A
		// frame wider than the view gets a negative left.
		int left = (viewWidth - mWidth) / 2;
		int top = (viewHeight - mHeight) / 2;
		return new Rect(left, top, left + mWidth, top + mHeight);
	}

	/**
	 * 裁剪框的轮廓
	 */
	public abstract Path getPath(int viewWidth, int viewHeight);
}
