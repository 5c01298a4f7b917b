/*
 * Rounded portrait frame: the value given becomes the height, so 400 gives 300 wide by 400 high.
 */
package com.norrorix.album.store.a.diy.media.core.clippath;

/**
 * 竖版圆角裁剪框，宽高比 3:4
 */
public class ClipPathVerSquareRound extends ClipPathSquareRound {

	public ClipPathVerSquareRound(int width) {
		super(width * 3 / 4, width);
	}
}
