/*
 * Returns a cache directory path, preferring a fixed directory on mounted external storage
 * (creating it and its parent if missing), otherwise the app's internal cache path. getIntance
 * keeps the first Context it receives for all later calls.
 */
package com.norrorix.album.store.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SdCardUtil {

	private String cacheDir = null;
	private Context context;

	public SdCardUtil(Context context) {
		this.context = context;
	}

	public static SdCardUtil intance;

	public static SdCardUtil getIntance(Context context) {
		if (intance == null) {
			intance = new SdCardUtil(context);
		}
		return intance;
	}

	public String getfilePath() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {// 优先保存到SD卡中
			File exceptionHandler = new File("/mnt/sdcard/9man/mcomics/");
			if (!exceptionHandler.exists()) {
				exceptionHandler.mkdirs();
			}
			File sdcardDir = new File("/mnt/sdcard/9man/mcomics/mvcache/");
			if (!sdcardDir.exists()) {
				sdcardDir.mkdirs();
			}
			cacheDir = "/mnt/sdcard/9man/mcomics/mvcache/";
		} else {
			// 如果SD卡不存在，就保存到本应用的目录下
			cacheDir = "/data/data/" + context.getPackageName() + "/cache/";
		}

		return cacheDir;
	}
}
