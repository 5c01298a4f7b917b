/*
 * Treats a call that comes within 500 ms of the last accepted call as a repeat. A repeat does not
 * move the reference time, so steady tapping stays blocked until 500 ms have passed since the last
 * accepted tap.
 */
package com.norrorix.album.store.utils;

/**
 * 防止连续快速点击
 */
public class FastClickUtil {

	private static long lastClickTime;

	/**两次点击间隔小于500毫秒时返回true**/
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
