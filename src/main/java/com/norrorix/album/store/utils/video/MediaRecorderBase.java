/*
 * Keeps one Camera and one preview surface in step. prepare() opens the camera and release() frees
 * it, the surface state arrives through SurfaceHolder callbacks, and preview starts when both are
 * ready, whichever comes last. Subclasses record parts into the MediaObject set by
 * setOutputDirectory and keep the latest in mCurrentPart. startEncoding then renames that file to
 * the object's temp video path and reports the outcome to the listener.
 */
package com.norrorix.album.store.utils.video;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.yixia.weibo.sdk.model.MediaObject;
import com.yixia.weibo.sdk.model.MediaObject.MediaPart;

import java.io.File;
import java.io.IOException;

/**
 * 小视频录制基类：摄像头预览、切换摄像头，录好的片段合成为 MediaObject 的临时视频文件
 */
public abstract class MediaRecorderBase implements IMediaRecorder, SurfaceHolder.Callback {

	public interface OnEncodeListener {
		void onEncodeStart();

		void onEncodeError();

		void onEncodeProgress(int progress);

		void onEncodeComplete();
	}

	protected Camera camera;
	protected int mCameraId;
	protected MediaObject mMediaObject;
	/** 最近一次录制的片段，合成时用它 */
	protected MediaPart mCurrentPart;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * surfaceCreated sets it and surfaceDestroyed clears it; prepare() checks it before starting
	 * preview.
	 */
	private boolean mSurfaceCreated;
	private OnEncodeListener mOnEncodeListener;

	public MediaRecorderBase(int cameraId) {
		mCameraId = cameraId;
	}

	public static boolean isSupportFrontCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return true;
			}
		}
		return false;
	}

	public void setOnEncodeListener(OnEncodeListener l) {
		mOnEncodeListener = l;
	}

	public MediaObject setOutputDirectory(String key, String path) {
		mMediaObject = new MediaObject(key, path);
		return mMediaObject;
	}

	public void setSurfaceHolder(SurfaceHolder sh) {
		mSurfaceHolder = sh;
		sh.addCallback(this);
	}

	/**
	 * 打开摄像头，画面已就绪时开始预览；release 之后再调用会重新打开
	 */
	public void prepare() {
		if (camera == null) {
			// The camera is opened only when none is held, so repeated prepare() calls keep the
			// same camera.
			camera = Camera.open(mCameraId);
		}
		if (mSurfaceCreated) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(mSurfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void switchCamera() {
		if (!isSupportFrontCamera()) {
			return;
		}
		// An id equal to CAMERA_FACING_BACK becomes CAMERA_FACING_FRONT, and any other id becomes
		// CAMERA_FACING_BACK.
		mCameraId = mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK
				? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		// release() then prepare() reopens with the new id and restarts preview if the surface
		// exists.
		release();
		prepare();
	}

	/**
	 * 把最近录制的片段移到 MediaObject 的临时视频路径
	 */
	public void startEncoding() {
		if (mOnEncodeListener != null) {
			mOnEncodeListener.onEncodeStart();
		}
		// No recorded part, or a failed rename, counts as an error; setOutputDirectory must have
		// been called before any part exists.
		boolean ok = mCurrentPart != null
				&& new File(mCurrentPart.mediaPath).renameTo(new File(mMediaObject.getOutputTempVideoPath()));
		if (mOnEncodeListener != null) {
			if (ok) {
				mOnEncodeListener.onEncodeComplete();
			} else {
				mOnEncodeListener.onEncodeError();
			}
		}
	}

	public void release() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceCreated = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceCreated = false;
		// The camera stays open so preview can resume on the next surfaceCreated.
		if (camera != null) {
			camera.stopPreview();
		}
	}
}
