/*
 * Rounded-rectangle crop frame centered by getRect. It is square by default, and subclasses supply
 * other proportions.
 */
package com.norrorix.album.store.a.diy.media.core.clippath;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * 圆角方形裁剪框，圆角半径为短边的 1/10
 */
public class ClipPathSquareRound extends ClipPath {

	public ClipPathSquareRound(int width) {
		this(width, width);
	}

	protected ClipPathSquareRound(int width, int height) {
		super(width, height);
	}

	@Override
	public Path getPath(int viewWidth, int viewHeight) {
		// For a 400 by 300 frame the corner radius is 300 / 10 = 30.
		float radius = Math.min(mWidth, mHeight) / 10f;
		Path path = new Path();
		path.addRoundRect(new RectF(getRect(viewWidth, viewHeight)), radius, radius, Path.Direction.CW);
		return path;
	}
}
