/*
 * Landscape crop frame whose height is three quarters of the width, for example 400 by 300.
 */
package com.norrorix.album.store.a.diy.media.core.clippath;

/**
 * 横版裁剪框，宽高比 4:3
 */
public class ClipPathHorSquare extends ClipPathSquare {

	public ClipPathHorSquare(int width) {
		super(width, width * 3 / 4);
	}
}
