/*
 * Maps VideoInfo objects to rows of the t_video table in the shared DBHelper database, through a
 * lazily created instance with synchronized methods. Rows are found, counted and updated either by
 * videotype or by the pair of scene position and seat type. Single-row reads take the last
 * matching row and return an empty VideoInfo when nothing matches, and list reads keep the query's
 * row order. Updates and deletes touch every row their where clause matches, so all rows sharing a
 * videotype or sceneposition change together.
 */
package com.norrorix.album.store.db.video;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.db.DBHelper;

import java.util.ArrayList;

public class VideoDao {

    private static VideoDao mIntance;

    /**
     * Static and reassigned by every constructor call; all methods take their database handles
     * from it.
     */
    private static DBHelper mDBHelper;

    public VideoDao(Context mContext) {
        mDBHelper = DBHelper.getInstance(mContext);
    }

    /**
     * Synchronized lazy creation; later calls return the first instance and ignore their Context.
     */
    public static synchronized VideoDao getInstan(Context mContext) {
        if (mIntance == null) {
            mIntance = new VideoDao(mContext);
        }
        return mIntance;
    }

    /**
     * Inserts a new row on each call with no duplicate check, so several rows can share a
     * videotype or scene position.
     */
    public synchronized void insertVideo(VideoInfo mVideoInfo) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("temppath", mVideoInfo.mTempPath);
        mContentValues.put("videopath", mVideoInfo.mVideoPath);
        mContentValues.put("videotype", mVideoInfo.mVideoType);
        mContentValues.put("videofilename", mVideoInfo.mVideoFileName);
        mContentValues.put("transcode", mVideoInfo.mTransCode);
        mContentValues.put("videoface", mVideoInfo.mVideoFace);
        mContentValues.put("sceneposition", mVideoInfo.mScenePosition);
        mContentValues.put("seattype", mVideoInfo.mSeatType);
        mContentValues.put("videowidth",mVideoInfo.mVideoWidth);
        mContentValues.put("videoheight",mVideoInfo.mVideoHeight);
        mDBHelper.getWritableDatabase().insert("t_video", "_id", mContentValues);
    }

    /**
     * Deletes all rows in t_video.
     */
    public synchronized void deletVideos() {
        mDBHelper.getWritableDatabase().delete("t_video", null, null);
    }

    /**
     * Returns every row with that videotype, with all ten mapped fields filled, in query order.
     * Returns an empty list if none match.
     */
    public synchronized ArrayList<VideoInfo> getViodesByType(int mVideoType) {
        ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
        Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(
                "select * from t_video where videotype=?",
                new String[]{String.valueOf(mVideoType)});
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                while (mCursor.isAfterLast() != true) {
                    VideoInfo mVideoInfo = new VideoInfo();
                    mVideoInfo.mTempPath = mCursor.getString(mCursor
                            .getColumnIndex("temppath"));
                    mVideoInfo.mVideoPath = mCursor
                            .getString(mCursor.getColumnIndex("videopath"));
                    mVideoInfo.mVideoType = mCursor.getInt(mCursor
                            .getColumnIndex("videotype"));
                    mVideoInfo.mVideoFileName = mCursor.getString(mCursor
                            .getColumnIndex("videofilename"));
                    mVideoInfo.mTransCode = mCursor.getInt(mCursor
                            .getColumnIndex("transcode"));
                    mVideoInfo.mVideoFace = mCursor.getString(mCursor
                            .getColumnIndex("videoface"));
                    mVideoInfo.mScenePosition = mCursor.getInt(mCursor
                            .getColumnIndex("sceneposition"));
                    mVideoInfo.mSeatType = mCursor.getInt(mCursor
                            .getColumnIndex("seattype"));
                    mVideoInfo.mVideoWidth = mCursor.getInt(mCursor.getColumnIndex("videowidth"));
                    mVideoInfo.mVideoHeight = mCursor.getInt(mCursor.getColumnIndex("videoheight"));
                    mVideoList.add(mVideoInfo);
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }
        return mVideoList;
    }

    /**
     * Fills the result from the last matching row; with no match, the new VideoInfo is returned
     * with its defaults.
     */
    public synchronized VideoInfo getVideoByType(int mVideoType) {

        VideoInfo mVideoInfo = new VideoInfo();
        Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(
                "select * from t_video where videotype=?",
                new String[]{String.valueOf(mVideoType)});
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                mCursor.moveToLast();
                mVideoInfo.mTempPath = mCursor.getString(mCursor
                        .getColumnIndex("temppath"));
                mVideoInfo.mVideoPath = mCursor.getString(mCursor
                        .getColumnIndex("videopath"));
                mVideoInfo.mVideoType = mCursor.getInt(mCursor
                        .getColumnIndex("videotype"));
                mVideoInfo.mVideoFileName = mCursor.getString(mCursor
                        .getColumnIndex("videofilename"));
                mVideoInfo.mTransCode = mCursor
                        .getInt(mCursor.getColumnIndex("transcode"));
                mVideoInfo.mVideoFace = mCursor.getString(mCursor
                        .getColumnIndex("videoface"));
                mVideoInfo.mScenePosition = mCursor.getInt(mCursor
                        .getColumnIndex("sceneposition"));
                mVideoInfo.mSeatType = mCursor.getInt(mCursor
                        .getColumnIndex("seattype"));
                mVideoInfo.mVideoWidth = mCursor.getInt(mCursor.getColumnIndex("videowidth"));
                mVideoInfo.mVideoHeight = mCursor.getInt(mCursor.getColumnIndex("videoheight"));
            }
            mCursor.close();
        }
        return mVideoInfo;
    }

    /**
     * Counts matching rows through the cursor's row count; the result is 0 when the cursor is null
     * or nothing matches.
     */
    public synchronized int getCountByViodeType(int mVideoType) {

        int mCount = 0;
        Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(
                "select * from t_video where videotype=?",
                new String[]{String.valueOf(mVideoType)});
        if (mCursor != null) {
            mCount = mCursor.getCount();
            mCursor.close();
        }

        return mCount;
    }

    /**
     * Overwrites path, file name and transcode on every row whose videotype equals the given
     * object's mVideoType. Temp path, face, position, seat type and size are left unchanged.
     */
    public synchronized void updateVideoByType(VideoInfo mVideoInfo) {
        ContentValues mcontentValues = new ContentValues();
        mcontentValues.put("videopath", mVideoInfo.mVideoPath);
        mcontentValues.put("videofilename", mVideoInfo.mVideoFileName);
        mcontentValues.put("transcode", mVideoInfo.mTransCode);
        mDBHelper.getWritableDatabase().update("t_video", mcontentValues,
                "videotype=?",
                new String[]{String.valueOf(mVideoInfo.mVideoType)});
    }

    /**
     * Sets transcode on every row of the given videotype.
     */
    public synchronized void updateTransCodeByType(int mTransCode, int mVideoType) {
        ContentValues mcontentValues = new ContentValues();
        mcontentValues.put("transcode", mTransCode);
        mDBHelper.getWritableDatabase().update("t_video", mcontentValues,
                "videotype=?", new String[]{String.valueOf(mVideoType)});
    }

    /**
     * Changes only rows of that videotype whose transcode is currently 3. For example, with one
     * row at transcode 3 and another at 1, only the first gets the new path and code. If the new
     * transcode is not 3, calling again matches no rows.
     */
    public synchronized void updateTransCodeAndVideoPathByType(String mVideoPath, int mTransCode, int mVideoType) {
        ContentValues mcontentValues = new ContentValues();
        mcontentValues.put("videopath", mVideoPath);
        mcontentValues.put("transcode", mTransCode);
        mDBHelper.getWritableDatabase().update(
                "t_video",
                mcontentValues,
                "videotype=? and transcode=?",
                new String[]{String.valueOf(mVideoType),
                        String.valueOf(3)});
    }

    /**
     * Matches both scene position and seat type and reads the last matching row. Transcode, width
     * and height are not read, so they keep the defaults of a new VideoInfo.
     */
    public synchronized VideoInfo getVideoByScenePosition(int sceneposition, int seattype) {
        VideoInfo mVideoInfo = new VideoInfo();
        Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(
                "select * from t_video where sceneposition=? and seattype=?",
                new String[]{String.valueOf(sceneposition), String.valueOf(seattype)});
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                mCursor.moveToLast();
                mVideoInfo.mTempPath = mCursor.getString(mCursor
                        .getColumnIndex("temppath"));
                mVideoInfo.mVideoPath = mCursor.getString(mCursor
                        .getColumnIndex("videopath"));
                mVideoInfo.mVideoType = mCursor.getInt(mCursor
                        .getColumnIndex("videotype"));
                mVideoInfo.mVideoFileName = mCursor.getString(mCursor
                        .getColumnIndex("videofilename"));
                mVideoInfo.mVideoFace = mCursor.getString(mCursor
                        .getColumnIndex("videoface"));
                mVideoInfo.mScenePosition = mCursor.getInt(mCursor
                        .getColumnIndex("sceneposition"));
                mVideoInfo.mSeatType = mCursor.getInt(mCursor
                        .getColumnIndex("seattype"));
            }
            mCursor.close();
        }
        return mVideoInfo;
    }

    /**
     * Deletes every row at that scene position, whatever its seat type.
     */
    public synchronized void deleteVideoByScenePosition(int sceneposition) {
        mDBHelper.getWritableDatabase().delete("t_video",
                "sceneposition=?", new String[]{String.valueOf(sceneposition)});
    }

    /**
     * Deletes only the rows that match both scene position and seat type.
     */
    public synchronized void deleteVideoByScenePostionAndSeatType(int sceneposition, int seattype) {
        mDBHelper.getWritableDatabase().delete(
                "t_video",
                "sceneposition=? and seattype=?",
                new String[]{String.valueOf(sceneposition),
                        String.valueOf(seattype)});
    }

    /**
     * Moves every row at the old scene position to the new one. If rows already sit at the new
     * position, both groups share it afterwards.
     */
    public synchronized void updateVideoByScenePosition(int sceneposition, int newsceneposition) {
        ContentValues mcontentValues = new ContentValues();
        mcontentValues.put("sceneposition", newsceneposition);
        mDBHelper.getWritableDatabase().update("t_video", mcontentValues,
                "sceneposition=?",
                new String[]{String.valueOf(sceneposition)});
    }

}
