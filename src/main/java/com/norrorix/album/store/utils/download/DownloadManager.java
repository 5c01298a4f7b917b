/*
 * Process-wide registry of running video downloads that keeps each Downloader and its DLThread in
 * two maps keyed by the same URL. addThread fills both maps and the remove methods clear both.
 * isExist needs the key in both maps, so it reports a download as active between an add and a
 * remove. Mutating methods and getInstantce are synchronized, while lookups are not.
 */
package com.norrorix.album.store.utils.download;

import java.util.HashMap;

/**
 * @Description 下载管理类
 *
 */
public class DownloadManager {
    /** 下载的线程集合 */
    private HashMap<String, Downloader.DLThread> tmap = new HashMap<String, Downloader.DLThread>();
    /** 下载器集合 */
    private HashMap<String, Downloader> dmap = new HashMap<String, Downloader>();
    /** 单例模式 */
    private static DownloadManager instance = null;

    private DownloadManager() {
    }

    /**
     * 单例模式
     *
     * @return
     */
    public static synchronized DownloadManager getInstantce() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * 根据key值移除线程
     *
     * @param mUrl
     */
    public synchronized void removeThreadByKey(String mUrl) {
        // 移除下载器
        tmap.remove(mUrl);
        dmap.remove(mUrl);
    }

    /**
     * 根据key值移除线程并返回线程
     *
     * @param mUrl
     * @return
     */
    public synchronized Downloader.DLThread removeAndReturnThreadByKey(String mUrl) {
        // 移除下载器
        Downloader.DLThread mTempRemove = tmap.get(mUrl);
        // Removal goes through removeThreadByKey, re-entering the same monitor, so both maps are
        // cleared; returns null when the URL had no thread.
        removeThreadByKey(mUrl);
        return mTempRemove;
    }

    /**
     * 向管理器中添加线程
     *
     * @param mUrl
     * @param mthread
     * @param dl
     */
    public synchronized void addThread(String mUrl, Downloader.DLThread mthread, Downloader dl) {
        // Adding the same URL again replaces the earlier thread and downloader in both maps
        // without touching the old thread.
        tmap.put(mUrl, mthread);
        dmap.put(mUrl, dl);
    }

    /**
     * 判断当前队列中是否存在数据
     *
     * @param mUrl
     * @return
     */
    public boolean isExist(String mUrl) {
        return tmap.containsKey(mUrl) && dmap.containsKey(mUrl);
    }

    /**
     * 获取当前视频的下载数量
     */
    public int getdownCount() {
        // Counts downloaders, which matches the thread count as long as entries are only added and
        // removed in pairs through this class.
        return dmap.size();
    }

    /**
     * 根据key值获取线程
     *
     * @param mUrl
     * @return
     */
    public Downloader.DLThread getThreadByKey(String mUrl) {
        return tmap.get(mUrl);
    }

    /**
     * 根据key值获取下载器
     *
     * @param mUrl
     * @return
     */
    public Downloader getDownloaderByKey(String mUrl) {
        return dmap.get(mUrl);
    }

    /**
     * 获取当前线程数据
     *
     * @return
     */
    public HashMap<String, Downloader.DLThread> getThread() {
        // Returns the live map, so changes made through it alter the registry directly.
        return tmap;
    }
}
