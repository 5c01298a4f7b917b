/*
 * Reports the screen size in pixels from the system resources' display metrics, so no Context is
 * needed.
 */
package com.norrorix.album.store.utils;

import android.content.res.Resources;

/**
 * 屏幕宽高(像素)
 */
public class ScreenUtils {

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
}
