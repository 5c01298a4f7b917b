/*
 * Drives short-video capture through MediaRecorderNative and relays its encoding callbacks to an
 * optional MediaRecorderCustomFilter. The constructor stores settings and publishes itself through
 * the static mIntance. initMediaRecorder must run next to create and prepare the recorder. Then
 * startRecord and stopRecord bracket each part, and startEncoding merges them, with the four
 * encode callbacks forwarded in turn. mRecording and the size chosen at record start are shared
 * across these steps.
 */
package com.norrorix.album.store.utils.video;

import android.content.Context;
import android.view.SurfaceView;

import com.norrorix.album.store.utils.customfilter.MediaRecorderCustomFilter;
import com.yixia.weibo.sdk.VCamera;
import com.yixia.weibo.sdk.model.MediaObject;
import com.yixia.weibo.sdk.model.MediaObject.MediaPart;
import com.yixia.weibo.sdk.util.FileUtils;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 统一管理小视频录制工具类
 */
public class MediaRecorderHelper implements MediaRecorderBase.OnEncodeListener {

    public MediaRecorderBase mMediaRecorder;
    public MediaObject mMediaObject;

    public int mVideoWidth, mVideoHeight;

    /**
     * Set only when the recorder returns a part, and checked by stopRecord, so a stop without a
     * running recording does nothing.
     */
    public boolean mRecording = false;
    public int mCameraId, mVideoType;

    public SurfaceView mSurfaceView;

    private Context mContext;
    private MediaRecorderCustomFilter mCustomFilter;

    /**
     * Holds the most recently constructed helper until onDestory clears it.
     */
    public static MediaRecorderHelper mIntance;

    /**
     * 录制视频初始化
     */
    public MediaRecorderHelper(Context mContext, final MediaRecorderCustomFilter mCustomFilter, final SurfaceView mSurfaceView, final int mCameraId, final int mVideoType) {
        // Publishing this before the recorder exists means getIntance can return a helper whose
        // initMediaRecorder has not yet run.
        this.mIntance = this;
        this.mContext = mContext;
        this.mCustomFilter = mCustomFilter;
        this.mSurfaceView = mSurfaceView;
        this.mCameraId = mCameraId;
        this.mVideoType = mVideoType;
    }

    public static MediaRecorderHelper getIntance() {
        return mIntance;
    }

    /**
     * 释放实例引用
     */
    public void onDestory() {
        // Only drops the static reference; the recorder, media object and filter held here are
        // left as they are.
        mIntance = null;
    }

    public void initMediaRecorder() {
        // Registering this object as encode listener is what routes the recorder's encoding
        // callbacks to the filter.
        mMediaRecorder = new MediaRecorderNative(mContext, mCameraId, mVideoType);
        mMediaRecorder.setOnEncodeListener(this);
        File f = new File(VCamera.getVideoCachePath());
        if (!FileUtils.checkFile(f))
            f.mkdirs();
        // The current time in milliseconds serves as the key and as this session's folder name
        // under the cache path, so each initialization writes to a new folder.
        String mKey = String.valueOf(System.currentTimeMillis());
        mMediaObject = mMediaRecorder.setOutputDirectory(mKey, VCamera.getVideoCachePath() + mKey);
        mMediaRecorder.setSurfaceHolder(mSurfaceView.getHolder());
        mMediaRecorder.prepare();
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        if (mMediaRecorder != null) {
            mMediaRecorder.switchCamera();
        }
    }

    public boolean deleteMediaPart() {
        return false;
    }

    /**
     * 获取视频文件地址
     */
    public String getOutputTempVideoPath() {
        // Returns an empty string until initMediaRecorder has created the media object.
        return mMediaObject == null ? "" : mMediaObject.getOutputTempVideoPath();
    }

    /**
     * 获取视频文件夹
     */
    public String getOutputDirectory() {
        return mMediaObject == null ? "" : mMediaObject.getOutputDirectory();
    }

    /**
     * 开始小视频合成
     */
    public void startEncoding() {
        if (mMediaRecorder != null) {
            mMediaRecorder.startEncoding();
        }
    }

    /**
     * 开始录制小视频
     */
    public void startRecord(int mVideoType) {
        // mMediaRecorder is used without a null check, so initMediaRecorder must have run first;
        // the output folder is created again here if it is missing.
        File f = new File(getOutputDirectory());
        if (!FileUtils.checkFile(f))
            f.mkdirs();
        getViodeInfo(mVideoType);
        // Orientation comes from the shared Cocos2dxActivity.mOrientation, the same value
        // getViodeInfo reads.
        MediaPart mediaPart = mMediaRecorder.startRecord(mVideoWidth, mVideoHeight, Cocos2dxActivity.mOrientation);
        if (mediaPart != null) {
            mRecording = true;
            if (mCustomFilter != null) {
                mCustomFilter.startRecord();
            }
        }
    }

    /**
     * 根据小视频的类型分别获取它们的具体宽高
     */
    private void getViodeInfo(int mVideoType) {
        // Type 1 gives 250x334. Type 2 gives 640x480 when mOrientation is 0 or 1 and 480x640
        // otherwise. Any other type keeps the previous size, which is 0x0 before the first call.
        if (mVideoType == 1) {
            mVideoWidth = 250;
            mVideoHeight = 334;
        } else if (mVideoType == 2) {
            if (Cocos2dxActivity.mOrientation == 0
                    || Cocos2dxActivity.mOrientation == 1) {
                mVideoWidth = 640;
                mVideoHeight = 480;
            } else {
                mVideoWidth = 480;
                mVideoHeight = 640;
            }
        }
    }

    /**
     * 结束录制小视频
     */
    public void stopRecord(int stopType) {
        if (mRecording && mMediaRecorder != null) {
            mMediaRecorder.stopRecord();
            mRecording = false;
            if (mCustomFilter != null) {
                mCustomFilter.stopRecord(stopType);
            }
        }
    }

    @Override
    public void onEncodeStart() {
        if (mCustomFilter != null) {
            mCustomFilter.onEncodeStart();
        }
    }

    @Override
    public void onEncodeError() {
        if (mCustomFilter != null) {
            mCustomFilter.onEncodeError();
        }
    }

    @Override
    public void onEncodeProgress(int progress) {
        if (mCustomFilter != null) {
            mCustomFilter.onEncodeProgress(progress);
        }
    }

    @Override
    public void onEncodeComplete() {
        if (mCustomFilter != null) {
            // Passes the size chosen at the last startRecord on to the filter.
            mCustomFilter.onEncodeComplete(mVideoWidth, mVideoHeight);
        }
    }
}
