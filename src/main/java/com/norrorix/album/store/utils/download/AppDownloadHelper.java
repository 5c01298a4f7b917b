/*
 * Restores video downloads managed by DownloadManager and Downloader across runs. setVedioData
 * calls Mp4Dao.updateRegular(1, key) for every key in DownloadManager's thread map and stores in
 * DiyData whether there were any. isVedioNeedDownload later reads that flag, clears it, and starts
 * a Downloader for each video from getNotRegularVedios whose URL is not registered.
 * getdownloadText formats progress in megabytes.
 */
package com.norrorix.album.store.utils.download;

import android.content.Context;

import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.db.download.Mp4Dao;
import com.norrorix.album.store.utils.DiyData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppDownloadHelper
{
	public static AppDownloadHelper intance;
	public DownloadManager mDownloadManager;
	
	public static AppDownloadHelper getIntance()
	{
		if(intance==null)
			intance=new AppDownloadHelper();
		return intance;
	}
	
	/**
	 * Scales to megabytes: end 10,485,760 and completeSize 5,242,880 give totalSize 10.0 and
	 * currentSize 5.0, returned as "5M/10M".
	 */
	public String getdownloadText(long completeSize, long end)
	{
		float totalSize=(float) (end/1024.0/1024.0);
		float currentSize=(completeSize*totalSize/end);
		
		DecimalFormat df = new DecimalFormat("#.#");
		return df.format(currentSize)+"M/"+df.format(totalSize)+"M";
	}
	
	/**
	 * 检查是否有video要下载
	 */
	public void isVedioNeedDownload(Context mContext)
	{
		boolean isvediodowning=DiyData.getIntance().getBoolean(mContext, "isvediodowning", false);
		if(isvediodowning)
		{
			// Clears the flag before starting, so it triggers a restart only once per setVedioData
			// call.
			DiyData.getIntance().insertBooleanData(mContext, "isvediodowning", false);
			mDownloadManager = DownloadManager.getInstantce();
			ArrayList<Comic> list = Mp4Dao.getInstan(mContext).getNotRegularVedios();
			for (int i = 0; i < list.size(); i++)
			{
				Comic comic = list.get(i);
				// The check uses the video URL, while the Downloader is built from the chapter id.
				if (mDownloadManager != null && !mDownloadManager.isExist(comic.vediourl))
				{
					Downloader mDownloader = new Downloader(mContext, comic.chapterid);
					mDownloader.download();
				}
			}
		}
	}
	
	public void setVedioData(Context mContext)
	{
		boolean isvediodowning=false;
		HashMap<String, Downloader.DLThread> map=DownloadManager.getInstantce().getThread();
		Iterator<Map.Entry<String, Downloader.DLThread>> entries = map.entrySet().iterator();
		while (entries.hasNext())
		{
			// The flag becomes true as soon as the map has any entry.
			isvediodowning=true;
		    Map.Entry<String, Downloader.DLThread> entry = entries.next();
		    Mp4Dao.getInstan(mContext).updateRegular(1,entry.getKey());
		}
		
		DiyData.getIntance().insertBooleanData(mContext, "isvediodowning", isvediodowning);
	}
}
