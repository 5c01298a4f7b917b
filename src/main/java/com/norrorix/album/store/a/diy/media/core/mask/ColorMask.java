/*
 * Immutable mask color; instances come only from the factory method.
 */
package com.norrorix.album.store.a.diy.media.core.mask;

/**
 * 裁剪框外的遮罩颜色
 */
public class ColorMask {

	private final int mColor;

	private ColorMask(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	/**
	 * 半透明黑色遮罩
	 */
	public static ColorMask getTranslucentMask() {
		// Alpha 0x99 is 153 of 255, about 60 percent opaque black.
		return new ColorMask(0x99000000);
	}
}
