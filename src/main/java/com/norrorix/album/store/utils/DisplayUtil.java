/*
 * Converts dip and sp to pixels using the context's density and its font-scaled density. Adding
 * 0.5 before truncating rounds positive values to the nearest pixel.
 */
package com.norrorix.album.store.utils;

import android.content.Context;

/**
 * dip, sp 转换为像素
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
