/*
 * Owns one MediaPlayer that openVideo builds only when both a path from setVideoPath and a Surface
 * from the texture callback exist, whichever arrives second. mState follows the player callbacks,
 * and isInPlaybackState gates start, pause, seek and the getters. A main-thread Handler carries
 * the loopDelayed restarts; start, pauseClearDelayed and release clear them. Player callbacks
 * update mState and are passed on to the listener set for each, and the surface destroy callback
 * releases both the player and the Surface.
 */
package com.norrorix.album.store.view.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video file on a TextureView with a MediaPlayer. The player is prepared once both the
 * path and the surface are there; play state changes are reported to OnPlayStateListener.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {
	/**
	 * Of these, only ERROR, IDLE and PREPARING block playback calls.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_COMPLETED = 5;

	private MediaPlayer mMediaPlayer;
	private Surface mSurface;
	private String mVideoPath;
	private int mState = STATE_IDLE;
	/**
	 * Holds only loop restarts, so removeCallbacksAndMessages(null) clears all of them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	private OnPlayStateListener mOnPlayStateListener;

	public TextureVideoView(Context context) {
		this(context, null);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public void setVideoPath(String path) {
		mVideoPath = path;
		openVideo();
	}

	private void openVideo() {
		// Called from setVideoPath and from onSurfaceTextureAvailable; the call that arrives
		// second opens the video.
		if (mVideoPath == null || mSurface == null) {
			return;
		}
		// Any earlier player is released first, so a new path replaces the one playing.
		release();
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setDataSource(mVideoPath);
			mMediaPlayer.setSurface(mSurface);
			mMediaPlayer.prepareAsync();
			// onPrepared later moves the state to PREPARED.
			mState = STATE_PREPARING;
		} catch (IOException e) {
			mState = STATE_ERROR;
			// A failed setDataSource is marked as an error and goes to the same error listener as
			// player errors.
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalArgumentException e) {
			mState = STATE_ERROR;
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mState != STATE_ERROR && mState != STATE_IDLE
				&& mState != STATE_PREPARING;
	}

	public void start() {
		// Clears pending loop restarts, so a direct start ends a loopDelayed cycle.
		mHandler.removeCallbacksAndMessages(null);
		// Works from PREPARED, PAUSED or COMPLETED; during PREPARING the call is dropped, not
		// queued.
		if (isInPlaybackState() && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
			mState = STATE_PLAYING;
			if (mOnPlayStateListener != null) {
				mOnPlayStateListener.onStateChanged(true);
			}
		}
	}

	public void pause() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mState = STATE_PAUSED;
			if (mOnPlayStateListener != null) {
				mOnPlayStateListener.onStateChanged(false);
			}
		}
	}

	/** Pauses now and drops any pending delayed loop restart. */
	public void pauseClearDelayed() {
		mHandler.removeCallbacksAndMessages(null);
		pause();
	}

	/** Plays from start and seeks back to start when end is reached, until paused. */
	public void loopDelayed(final int start, final int end) {
		mHandler.removeCallbacksAndMessages(null);
		seekTo(start);
		start();
		// Example: start 2000, end 5000 restarts after 3000 ms if still playing, seeking back to
		// 2000 and scheduling again; once paused, the chain stops. A reversed window gives a 0 ms
		// delay.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isPlaying()) {
					loopDelayed(start, end);
				}
			}
		}, Math.max(end - start, 0));
	}

	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
		}
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	public boolean isPaused() {
		// True only after pause(); reaching the end gives COMPLETED instead.
		return mState == STATE_PAUSED;
	}

	public int getCurrentPosition() {
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		// -1 until the player is prepared.
		return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
	}

	public void release() {
		mHandler.removeCallbacksAndMessages(null);
		if (mMediaPlayer != null) {
			// Back to IDLE, so playback calls are ignored until the next openVideo.
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mState = STATE_IDLE;
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		mOnSeekCompleteListener = l;
	}

	public void setOnPlayStateListener(OnPlayStateListener l) {
		mOnPlayStateListener = l;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mState = STATE_PREPARED;
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(mp);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mState = STATE_COMPLETED;
		if (mOnPlayStateListener != null) {
			mOnPlayStateListener.onStateChanged(false);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mState = STATE_ERROR;
		// Returns the listener's answer, or false when none is set.
		return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (mOnSeekCompleteListener != null) {
			mOnSeekCompleteListener.onSeekComplete(mp);
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// openVideo proceeds from here if a path is already set.
		mSurface = new Surface(surface);
		openVideo();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// The player is released before the Surface it draws on; returning true lets TextureView
		// release the SurfaceTexture.
		release();
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	public interface OnPlayStateListener {
		void onStateChanged(boolean isPlaying);
	}
}
