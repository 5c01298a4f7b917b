/*
 * Keeps a single process-wide registry of running APK downloads, keyed by download URL, holding
 * each DLThread and its ApkDownloader in two maps. addThread and the remove methods change both
 * maps together under the instance lock, while the lookups and isExist read them without it.
 */
package com.norrorix.album.store.utils.download;

import java.util.HashMap;

public class ApkDownloadManager
{
	/**
	 * Thread per key; dmap holds the matching downloader under the same key.
	 */
	private HashMap<String, ApkDownloader.DLThread> tmap;
	private HashMap<String, ApkDownloader> dmap;

	private static ApkDownloadManager instance = null;

	private ApkDownloadManager()
	{
		tmap = new HashMap<String, ApkDownloader.DLThread>();
		dmap = new HashMap<String, ApkDownloader>();
	}

	public static synchronized ApkDownloadManager getInstantce()
	{
		if (instance == null) instance = new ApkDownloadManager();
		return instance;
	}

	public synchronized void removeThreadByKey(String key)
	{
		tmap.remove(key);
		dmap.remove(key);
	}

	public synchronized ApkDownloader.DLThread removeAndReturnThreadByKey(String key)
	{
		// Reads the thread before removal because removeThreadByKey drops it; calling the
		// synchronized method again is allowed because Java monitors are reentrant.
		ApkDownloader.DLThread thread = tmap.get(key);
		this.removeThreadByKey(key);

		return thread;
	}

	public synchronized void addThread(String key, ApkDownloader.DLThread thread, ApkDownloader dl)
	{
		tmap.put(key, thread);
		dmap.put(key, dl);
	}

	public boolean isExist(String key)
	{
		// True only when both maps hold the key.
		return tmap.containsKey(key) && dmap.containsKey(key);
	}

	public int getdownCount()
	{
		return dmap.size();
	}

	public ApkDownloader.DLThread getThreadByKey(String key)
	{
		return tmap.get(key);
	}

	public ApkDownloader getDownloaderByKey(String key)
	{
		return dmap.get(key);
	}
}
