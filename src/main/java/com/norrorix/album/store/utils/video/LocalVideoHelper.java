/*
 * Finds local videos through the MediaStore video table and groups them by folder. getCursor runs
 * a LIKE query on the file path, sorted by date added. listAlldir walks that cursor newest first
 * and keeps one entry per folder. getVideosByCurrentFolderName keeps only files whose folder
 * matches exactly and sorts them with YMComparator. Both skip rows whose file is empty, absent or
 * has zero duration, and both accept only the extensions checkVideo knows.
 */
package com.norrorix.album.store.utils.video;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.utils.date.RelativeDateFormat;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 视频相关处理类
 */
public class LocalVideoHelper {

    public static LocalVideoHelper mIntance;

    public static LocalVideoHelper getIntance() {
        if (mIntance == null)
            mIntance = new LocalVideoHelper();
        return mIntance;
    }

    /**
     * 根据后缀名确定是否为视频
     */
    public boolean checkVideo(String mFileName) {
        // Lower-casing first makes the check case-insensitive, so "CLIP.MP4" passes.
        String mName = mFileName.toLowerCase();
        return mName.endsWith(".rmvb") || mName.endsWith(".mp4")
                || mName.endsWith(".flv") || mName.endsWith(".avi")
                || mName.endsWith(".mkv");
    }

    /**
     * Returns one VideoInfo per folder: its path and name, the path of its newest indexed video,
     * and how many files in it pass checkVideo. The list is ordered by each folder's newest video,
     * latest first.
     */
    public ArrayList<VideoInfo> listAlldir(Context mContext) {
        // Folder paths already emitted; only the keys are used.
        HashMap<String, String> mDirs = new HashMap<String, String>();
        ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
        Cursor mCursor = null;
        try {
            // An empty name makes the pattern "%%", so every indexed video comes back.
            mCursor = getCursor(mContext, "");
            if (mCursor != null) {
                if (mCursor.getCount() > 0) {
                    // The query sorts by date added ascending, so walking back from the last row
                    // visits the newest video first. Each continue must move the cursor itself, or
                    // the loop never ends.
                    mCursor.moveToLast();
                    while (!mCursor.isBeforeFirst()) {
                        String mVideoPath = mCursor.getString(mCursor
                                .getColumnIndex(MediaStore.Video.Media.DATA));
                        int mVideoTime = mCursor.getInt(mCursor
                                .getColumnIndex(MediaStore.Video.Media.DURATION));
                        File mFile = new File(mVideoPath);
                        if (mFile == null || mFile.length() == 0 || !mFile.exists() || mVideoTime == 0) {
                            mCursor.moveToPrevious();
                            continue;
                        }
                        File parentFile = mFile.getParentFile();
                        if (checkVideo(mFile.getName()) && parentFile != null) {
                            String dirPath = parentFile.getAbsolutePath();
                            // A folder already seen was represented by a newer video, so this row
                            // is dropped.
                            if (mDirs.containsKey(dirPath)) {
                                mCursor.moveToPrevious();
                                continue;
                            }
                            mDirs.put(dirPath, dirPath);
                            VideoInfo mVideoInfo = new VideoInfo();
                            mVideoInfo.mDirPath = dirPath;
                            mVideoInfo.mVideoPath = mVideoPath;
                            mVideoInfo.mFolderName = parentFile.getName();
                            // The count comes from the folder on disk, not from MediaStore, so
                            // files that are not indexed are counted too.
                            mVideoInfo.mVideoCounts = parentFile.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    return checkVideo(filename);
                                }
                            }).length;
                            if (mVideoInfo.mVideoCounts == 0) {
                                mCursor.moveToPrevious();
                                continue;
                            }
                            mVideoList.add(mVideoInfo);
                        }
                        mCursor.moveToPrevious();
                    }
                }
                mCursor.close();
                mDirs.clear();
            }
        } catch (Exception e) {
            // Any exception, such as from a folder that cannot be listed, ends the walk; the
            // cursor is closed and the entries gathered so far are returned.
            e.printStackTrace();
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return mVideoList;
    }

    /**
     * 根据具体的文件夹获取视频信息
     */
    public ArrayList<VideoInfo> getVideosByCurrentFolderName(Context mContext, String mCurrentFolderName) {
        ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
        // The LIKE query only narrows the rows to paths containing the name; the exact folder
        // check below decides.
        Cursor mCursor = getCursor(mContext, mCurrentFolderName);
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    VideoInfo mVideoInfo = new VideoInfo();
                    mVideoInfo.mVideoPath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    mVideoInfo.mVideoTime = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    File mFile = new File(mVideoInfo.mVideoPath);
                    if (mFile == null || mFile.length() == 0 || !mFile.exists() || mVideoInfo.mVideoTime == 0) {
                        mCursor.moveToNext();
                        continue;
                    }
                    String mFileName = mFile.getName();
                    // Removing the file name leaves the folder with its trailing separator, so
                    // "/sdcard/DCIM/a.mp4" gives "/sdcard/DCIM/"; the argument must be in that
                    // form to match.
                    String mCurrentFolderNames = mVideoInfo.mVideoPath.replace(mFileName, "");
                    if (!checkVideo(mFileName) || !mCurrentFolderName.equals(mCurrentFolderNames)) {
                        mCursor.moveToNext();
                        continue;
                    }
                    long mLastModified = mFile.lastModified();
                    mVideoInfo.mAddTime = RelativeDateFormat.chageToDate(mLastModified);
                    mVideoInfo.mLastModified = mLastModified;
                    mVideoList.add(mVideoInfo);
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
            if (mVideoList.size() > 0) {
                // Asks Arrays.sort for the legacy merge sort, which does not throw when a
                // comparator breaks its contract; the property is JVM-wide and stays set.
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(mVideoList, new YMComparator());
            }
        }
        return mVideoList;
    }

    /**
     * Queries all columns of external video rows whose DATA path contains the name anywhere, in
     * ascending DATE_ADDED order. The name is a bound argument, but % and _ in it still act as
     * wildcards. Both callers handle a null result.
     */
    public Cursor getCursor(Context mContext, String mCurrentFolderName) {
        Cursor mCursor = mContext.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DATA + " like ?",
                new String[]{"%" + mCurrentFolderName + "%"},
                MediaStore.Video.Media.DATE_ADDED);
        return mCursor;
    }
}
