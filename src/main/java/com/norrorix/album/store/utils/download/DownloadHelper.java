/*
 * Carries video downloads across restarts. setVedioData marks every URL in DownloadManager's
 * thread map through Mp4Dao and stores whether there were any under the "isvediodowning" flag.
 * isVedioNeedDownload later reads that flag, clears it and starts a Downloader for each listed
 * video not already queued. It also formats byte counts as megabytes for display.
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

/**
 * @Description 下载管理类
 *
 */
public class DownloadHelper {

    public DownloadManager mDownloadManager;
    public static DownloadHelper intance;

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static DownloadHelper getIntance() {
        if (intance == null) {
            intance = new DownloadHelper();
        }
        return intance;
    }

    /**
     * 下载后的文本改变
     *
     * @param mCurrentSize
     * @param mAllSize
     * @return
     */
    public String getdownloadText(long mCurrentSize, long mAllSize) {
        // Returns the total size in megabytes with at most one decimal, plus "M", e.g. 1572864
        // bytes gives "1.5M" and 5242880 gives "5M".
        float mAll = (float) (mAllSize / 1024.0 / 1024.0);
        float mcurrent = (mCurrentSize * mAll / mAllSize);
        DecimalFormat df = new DecimalFormat("#.#");//保留小数点后几位
        return df.format(mAll) + "M";
    }


    /**
     * 判断视频是否还需要下载
     *
     * @param mContext
     */
    public void isVedioNeedDownload(Context mContext) {
        // The flag is cleared before restarting, so a second call does nothing until setVedioData
        // sets it again.
        if (DiyData.getIntance().getBoolean(mContext, "isvediodowning", false)) {
            DiyData.getIntance().insertBooleanData(mContext, "isvediodowning", false);
            mDownloadManager = DownloadManager.getInstantce();
            ArrayList<Comic> mVedios = Mp4Dao.getInstan(mContext).getNotRegularVedios();
            for (int i = 0; i < mVedios.size(); i++) {
                Comic mTemp = mVedios.get(i);
                // Videos whose URL already has an entry in the manager are skipped, so no URL gets
                // a second thread.
                if (mDownloadManager != null && !mDownloadManager.isExist(mTemp.vediourl))
                    new Downloader(mContext, mTemp.chapterid).download();
            }
        }
    }

    /**
     * 记录视频的下载情况
     */
    public void setVedioData(Context mContext) {
        boolean mIsUndoVedio = false;
        // The returned map is the manager's own rather than a copy, so the loop sees exactly the
        // downloads registered at this moment, keyed by video URL.
        HashMap<String, Downloader.DLThread> mThreadTask = DownloadManager.getInstantce().getThread();
        for (Iterator<Map.Entry<String, Downloader.DLThread>> iter = mThreadTask.entrySet().iterator(); iter.hasNext(); ) {
            mIsUndoVedio = true;
            Map.Entry<String, Downloader.DLThread> mTempTask = iter.next();
            Mp4Dao.getInstan(mContext).updateRegular(1, mTempTask.getKey());
        }
        // The flag is true only if at least one download was registered, which is what lets
        // isVedioNeedDownload act on the next call.
        DiyData.getIntance().insertBooleanData(mContext, "isvediodowning", mIsUndoVedio);
    }

}
