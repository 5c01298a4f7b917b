/*
 * Portrait crop frame: the value given becomes the height, so 400 gives a 300 by 400 frame.
 */
package com.norrorix.album.store.a.diy.media.core.clippath;

/**
 * 竖版裁剪框，宽高比 3:4
 */
public class ClipPathVerSquare extends ClipPathSquare {

	public ClipPathVerSquare(int width) {
		super(width * 3 / 4, width);
	}
}
