/*
 * Shows ApkUpdateDialog for a new version, passing the download address, the message and the
 * version name along with a fixed 0.
 */
package com.norrorix.album.store.utils;

import android.app.Activity;

import com.norrorix.album.store.myui.ApkUpdateDialog;

/**
 * 提示下载新版本
 */
public class ShowDialogUtils {

	public static void promptDownload(String apkUrl, String apkMsg, String versionName, Activity activity) {
		new ApkUpdateDialog().update(activity, apkUrl, apkMsg, 0, versionName);
	}
}
