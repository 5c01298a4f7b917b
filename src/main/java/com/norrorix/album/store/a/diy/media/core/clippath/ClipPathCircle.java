/*
 * Circular crop frame built from a radius. Its bounding square is 2 * radius wide, and the circle
 * is centered in the rectangle getRect returns.
 */
package com.norrorix.album.store.a.diy.media.core.clippath;

import android.graphics.Path;
import android.graphics.Rect;

/**
 * 圆形裁剪框
 */
public class ClipPathCircle extends ClipPath {

	public ClipPathCircle(int radius) {
		super(radius * 2, radius * 2);
	}

	@Override
	public Path getPath(int viewWidth, int viewHeight) {
		Rect rect = getRect(viewWidth, viewHeight);
		Path path = new Path();
		// mWidth / 2f gives back the radius: radius 150 stores mWidth 300, which yields 150 here.
		path.addCircle(rect.exactCenterX(), rect.exactCenterY(), mWidth / 2f, Path.Direction.CW);
		return path;
	}
}
