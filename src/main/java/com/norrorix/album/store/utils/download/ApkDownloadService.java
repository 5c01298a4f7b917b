/*
 * Android service that, on each start, makes sure the storage directory exists, rebuilds the APK
 * URL and size from the values stored under "apkPath" and "apkSize", and starts an ApkDownloader.
 * It returns no binder, so it runs only as a started service, and the downloader stops it when the
 * download ends or fails.
 */
package com.norrorix.album.store.utils.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.download.ApkInfo;
import com.norrorix.album.store.utils.DiyData;

import java.io.File;

public class ApkDownloadService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		File fileDir = new File(ConstansInfo.getCOMIC_FILE(this));
		if (!fileDir.exists()) fileDir.mkdirs();

		Context mContext = getApplicationContext();

		ApkInfo mApkInfo = new ApkInfo();
		mApkInfo.apkPath = DiyData.getIntance().getStringData(mContext, "apkPath", "");
		mApkInfo.apkSize = DiyData.getIntance().getLongData(mContext, "apkSize", 0);

		// The constructor seeds ApkDao only when no record exists or the file is empty, and
		// download() then reloads the saved record, so resumed progress comes from the database
		// rather than from these two values.
		ApkDownloader mApkDownloader = new ApkDownloader(mContext, mApkInfo);
		mApkDownloader.download();

		// returns START_REDELIVER_INTENT as the start mode
		return START_REDELIVER_INTENT;
	}
}
