/*
 * The same registry as ApkDownloadManager, but for AppDownloader threads: a lazily created
 * singleton whose two maps share keys and change together under the instance lock. getThread
 * returns the live thread map itself, so callers see later changes and can modify it outside the
 * lock.
 */
package com.norrorix.album.store.utils.download;

import java.util.HashMap;

public class AppDownloadManager
{
	private HashMap<String, AppDownloader.DLThread> tmap;
	private HashMap<String, AppDownloader> dmap;

	private static AppDownloadManager instance = null;

	private AppDownloadManager()
	{
		tmap = new HashMap<String, AppDownloader.DLThread>();
		dmap = new HashMap<String, AppDownloader>();
	}

	public static synchronized AppDownloadManager getInstantce()
	{
		if (instance == null) instance = new AppDownloadManager();
		return instance;
	}

	public synchronized void removeThreadByKey(String key)
	{
		tmap.remove(key);
		dmap.remove(key);
	}

	public synchronized AppDownloader.DLThread removeAndReturnThreadByKey(String key)
	{
		// Fetched before removal because removeThreadByKey drops the entry.
		AppDownloader.DLThread thread = tmap.get(key);
		this.removeThreadByKey(key);

		return thread;
	}

	public synchronized void addThread(String key, AppDownloader.DLThread thread, AppDownloader dl)
	{
		// A second add with the same key replaces both stored values.
		tmap.put(key, thread);
		dmap.put(key, dl);
	}

	public boolean isExist(String key)
	{
		return tmap.containsKey(key) && dmap.containsKey(key);
	}

	public int getdownCount()
	{
		return dmap.size();
	}

	public AppDownloader.DLThread getThreadByKey(String key)
	{
		return tmap.get(key);
	}

	public AppDownloader getDownloaderByKey(String key)
	{
		return dmap.get(key);
	}
	
	public HashMap<String, AppDownloader.DLThread> getThread()
	{
		return tmap;
	}
}
