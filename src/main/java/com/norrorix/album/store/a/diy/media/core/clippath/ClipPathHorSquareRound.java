/*
 * Rounded landscape frame three quarters as high as it is wide; with integer division, width 401
 * gives height 300.
 */
package com.norrorix.album.store.a.diy.media.core.clippath;

/**
 * 横版圆角裁剪框，宽高比 4:3
 */
public class ClipPathHorSquareRound extends ClipPathSquareRound {

	public ClipPathHorSquareRound(int width) {
		super(width, width * 3 / 4);
	}
}
