/*
 * On Android 5.0 and later, clears the translucent status flag and lets the window draw the bar
 * background, so that setStatusBarColor takes effect. Earlier versions are left unchanged.
 */
package com.norrorix.album.store.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色
 */
public class StatusBarUtil {

	/** 设置不透明的状态栏颜色(Android 5.0及以上) **/
	public static void setColorNoTranslucent(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
	}
}
