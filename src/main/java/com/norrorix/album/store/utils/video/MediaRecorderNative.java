/*
 * Records one part at a time. startRecord unlocks the open camera, hands it to a MediaRecorder
 * that writes a new part file, and remembers the part. stopRecord stops and releases the recorder
 * and locks the camera again. A part whose stop fails is forgotten, so a later startEncoding
 * reports an error, and release() ends any recording before the base class releases the camera.
 */
package com.norrorix.album.store.utils.video;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;

import com.yixia.weibo.sdk.model.MediaObject.MediaPart;

import java.io.IOException;

/**
 * 用系统 MediaRecorder 从摄像头录制一个片段（mp4，含声音）
 */
public class MediaRecorderNative extends MediaRecorderBase {

	private MediaRecorder mMediaRecorder;

	public MediaRecorderNative(Context context, int cameraId, int videoType) {
		super(cameraId);
	}

	/**
	 * orientation：0 横屏，1 反向横屏，2 竖屏，3 反向竖屏（Cocos2dxActivity.mOrientation）
	 */
	@Override
	public MediaPart startRecord(int width, int height, int orientation) {
		if (camera == null || mMediaObject == null) {
			return null;
		}
		int[] degrees = {270, 90, 0, 180};
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		// Example: a back camera mounted at 90 with orientation 2 gives (90 + 0) % 360 = 90; a
		// front camera at 270 with orientation 0 gives (270 - 270 + 360) % 360 = 0.
		int hint = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
				? (info.orientation - degrees[orientation] + 360) % 360
				: (info.orientation + degrees[orientation]) % 360;
		MediaPart part = mMediaObject.buildMediaPart(mCameraId, ".mp4");
		// Unlocked so MediaRecorder can use the camera; releaseRecorder locks it again.
		camera.unlock();
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setCamera(camera);
		// Sources come before the output format and encoders after it, the order MediaRecorder
		// requires.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// 摄像头画面是横的，竖屏录制由 orientation hint 转正
		mMediaRecorder.setVideoSize(Math.max(width, height), Math.min(width, height));
		mMediaRecorder.setOrientationHint(hint);
		mMediaRecorder.setOutputFile(part.mediaPath);
		try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			// On failure mCurrentPart keeps the previous part and the camera is locked again.
			releaseRecorder();
			return null;
		}
		mCurrentPart = part;
		return part;
	}

	@Override
	public void stopRecord() {
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// 录制时间太短时没有数据
				e.printStackTrace();
				mCurrentPart = null;
			}
			releaseRecorder();
		}
	}

	private void releaseRecorder() {
		mMediaRecorder.release();
		mMediaRecorder = null;
		camera.lock();
	}

	/** 声音由 MediaRecorder 直接录制 */
	@Override
	public void receiveAudioData(byte[] data, int sampleRate) {
	}

	@Override
	public void onAudioError(int i, String message) {
	}

	@Override
	public void release() {
		stopRecord();
		super.release();
	}
}
