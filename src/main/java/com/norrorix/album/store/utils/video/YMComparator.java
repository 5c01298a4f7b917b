/*
 * Orders VideoInfo entries by mLastModified descending, so a file modified at 200 sorts before one
 * at 100; equal times compare as 0.
 */
package com.norrorix.album.store.utils.video;

import com.norrorix.album.store.bean.video.VideoInfo;

import java.util.Comparator;

/**
 * 视频排序
 */
public class YMComparator implements Comparator<VideoInfo> {

    @Override
    public int compare(VideoInfo mVideoInfo1, VideoInfo mVideoInfo2) {
        if (mVideoInfo1.mLastModified < mVideoInfo2.mLastModified) {
            return 1;
        } else if (mVideoInfo1.mLastModified == mVideoInfo2.mLastModified) {
            return 0;
        }
        return -1;
    }

}
