/*
 * Hands the main so download to StartDiyHighActivityUtils.downloadThread with empty folder and
 * target-path arguments, the given index and the caller's handler.
 */
package com.norrorix.album.store.utils.diy.diyhigh;

import android.app.Activity;
import android.os.Handler;

/**
 * 下载主so
 * 
 */
public class DownloadMainSo {
	private Activity activity;
	private Handler handler;

	public DownloadMainSo(Activity activity, Handler handler) {
		super();
		this.activity = activity;
		this.handler = handler;
	}

	public void start(String filename, int index) {
		// 先下载主so
		StartDiyHighActivityUtils.getInstant().downloadThread(activity, handler, "", filename, index, "");
	}
}
