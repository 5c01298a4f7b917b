/*
 * Converts dp to pixels with the system display density and rounds to the nearest pixel: 10dp at
 * density 2.75 gives 28.
 */
package com.norrorix.album.store.utils;

import android.content.res.Resources;

/**
 * 单位换算
 */
public class ConvertUtils {

	public static int dp2px(float dpValue) {
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
