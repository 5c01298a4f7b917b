/*
 * Plain rectangular crop frame whose outline is exactly the centered rectangle from getRect. The
 * public constructor makes a square, and subclasses pass other width and height pairs.
 */
package com.norrorix.album.store.a.diy.media.core.clippath;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * 方形裁剪框
 */
public class ClipPathSquare extends ClipPath {

	public ClipPathSquare(int width) {
		this(width, width);
	}

	protected ClipPathSquare(int width, int height) {
		super(width, height);
	}

	@Override
	public Path getPath(int viewWidth, int viewHeight) {
		Path path = new Path();
		path.addRect(new RectF(getRect(viewWidth, viewHeight)), Path.Direction.CW);
		return path;
	}
}
