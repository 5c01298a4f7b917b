/*
 * Holds the selected window as mStartTime and mEndTime, in ms of the whole video (mVideoTime).
 * init sets the limits and builds the inner VideoSelection strip, adds the switch label when the
 * maximum exceeds 60 s, and starts a thread that fills the strip's frame array. VideoSelection
 * maps between time and x over its full width and draws frames, shading and window from these
 * fields. It changes them on drag and reports through OnSeekBarChangeListener, while the switch
 * rewrites them and reports through OnSwich60sListener. The thread shares only that array with the
 * UI and calls postInvalidate after each frame.
 */
package com.norrorix.album.store.view.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks a time window of a video: a strip of frames spanning the whole video with a window over
 * it. Dragging the window moves it, dragging its edges changes its length between the minimum and
 * the maximum given to init. A "60s" switch (shown when the maximum is longer) sets the window to
 * 60 seconds or back to the maximum. Frames are cut in the background and kept as JPEG files in
 * the thumbs folder.
 */
public class VideoSelectionView extends FrameLayout {
	/**
	 * 60 s in ms; the window's length and upper bound while the 60s mode is on.
	 */
	private static final int SWITCH_TIME = 60000;
	/**
	 * Frames cut per video; each is drawn into an equal tenth of the strip width.
	 */
	private static final int THUMB_COUNT = 10;

	/** The frame strip with the window and the play line. */
	public VideoSelection mVideoSelection;
	private TextView mSwitchText;
	private int mVideoTime;
	private int mMaxInterTime;
	private int mMinInterTime;
	private int mStartTime;
	private int mEndTime;
	private boolean mIs60s;
	private Thread mSnapThread;
	/**
	 * Volatile so the worker's loop sees a stop set on the UI thread.
	 */
	private volatile boolean mKilled;
	private OnSeekBarChangeListener mOnSeekBarChangeListener;
	private OnSwich60sListener mOnSwich60sListener;

	public VideoSelectionView(Context context) {
		this(context, null);
	}

	public VideoSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * thumbsDir: folder for the frame files; videoTime, maxInterTime and minInterTime in ms. The
	 * window starts at 0 with the longest allowed length.
	 */
	public void init(String thumbsDir, String videoPath, int videoTime, int maxInterTime, int minInterTime) {
		mVideoTime = videoTime;
		// Example: video 90000 with max 0 gives 90000, and max 120000 also gives 90000; the
		// minimum is then capped to that value.
		mMaxInterTime = maxInterTime > 0 ? Math.min(maxInterTime, videoTime) : videoTime;
		mMinInterTime = Math.min(minInterTime, mMaxInterTime);
		mStartTime = 0;
		mEndTime = mMaxInterTime;
		mIs60s = false;
		// init may run again: the old strip and switch go, and the new strip brings a fresh frame
		// array.
		removeAllViews();
		mVideoSelection = new VideoSelection(getContext());
		addView(mVideoSelection, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The switch exists only when the longest window exceeds 60 s, so the 60s mode never
		// widens the window.
		if (mMaxInterTime > SWITCH_TIME) {
			mSwitchText = new TextView(getContext());
			mSwitchText.setTextColor(Color.WHITE);
			mSwitchText.setBackgroundColor(0x88000000);
			mSwitchText.setText("60s");
			mSwitchText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mIs60s = !mIs60s;
					// Each toggle moves the window back to the video's start.
					mStartTime = 0;
					mEndTime = mIs60s ? SWITCH_TIME : mMaxInterTime;
					mSwitchText.setText(mIs60s ? "max" : "60s");
					mVideoSelection.invalidate();
					if (mOnSwich60sListener != null) {
						mOnSwich60sListener.onChanged();
					}
				}
			});
			addView(mSwitchText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
		}
		startSnapImage(thumbsDir, videoPath);
	}

	private void startSnapImage(final String thumbsDir, final String videoPath) {
		// Any earlier thread is flagged and interrupted before the new one starts.
		killSnapImage();
		mKilled = false;
		// Captured here so this thread's frames land in the strip made by this init.
		final Bitmap[] thumbs = mVideoSelection.mThumbs;
		mSnapThread = new Thread() {
			@Override
			public void run() {
				File dir = new File(thumbsDir);
				dir.mkdirs();
				// Files are named by path hash plus index, and an existing file is decoded instead
				// of cutting the frame again.
				String key = String.valueOf(videoPath.hashCode());
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(videoPath);
					for (int i = 0; i < THUMB_COUNT && !mKilled; i++) {
						File file = new File(dir, key + "_" + i + ".jpg");
						Bitmap bitmap = null;
						if (file.exists()) {
							bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
						}
						if (bitmap == null) {
							// The long cast comes before multiplying to avoid int overflow;
							// example: 90000 ms and i = 3 give 27,000,000 µs, that is 27 s.
							long timeUs = (long) mVideoTime * 1000 * i / THUMB_COUNT;
							// The closest sync frame, which may lie near the time rather than on
							// it.
							Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
							if (frame == null) {
								// The slot stays null and onDraw skips it.
								continue;
							}
							// Scaled to 120 px wide, keeping the aspect ratio: 1920x1080 becomes
							// 120x67; max(...,1) guards a zero width.
							bitmap = Bitmap.createScaledBitmap(frame, 120, frame.getHeight() * 120 / Math.max(frame.getWidth(), 1), true);
							FileOutputStream out = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
							out.close();
						}
						// Written on the worker thread, so the redraw is requested with
						// postInvalidate.
						thumbs[i] = bitmap;
						mVideoSelection.postInvalidate();
					}
				} catch (IOException e) {
				} catch (RuntimeException e) {
				} finally {
					try {
						// Runs whether the loop ends, is stopped or throws.
						retriever.release();
					} catch (Exception e) {
					}
				}
			}
		};
		mSnapThread.start();
	}

	/** Stops cutting frames. */
	public void killSnapImage() {
		// The loop checks this before each frame, so the frame in progress still completes.
		mKilled = true;
		if (mSnapThread != null) {
			mSnapThread.interrupt();
			mSnapThread = null;
		}
	}

	public int getStartTime() {
		return mStartTime;
	}

	public int getEndTime() {
		return mEndTime;
	}

	public void setStartTime(int startTime) {
		// Stored as given, without clamping to the limits; only the strip is redrawn.
		mStartTime = startTime;
		if (mVideoSelection != null) {
			mVideoSelection.invalidate();
		}
	}

	public void setEndTime(int endTime) {
		mEndTime = endTime;
		if (mVideoSelection != null) {
			mVideoSelection.invalidate();
		}
	}

	/** Length of the window in ms. */
	public int getVideoTime() {
		// Example: 15000 to 45000 gives 30000.
		return mEndTime - mStartTime;
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mOnSeekBarChangeListener = l;
	}

	public void setOnSwich60sListener(OnSwich60sListener l) {
		mOnSwich60sListener = l;
	}

	public interface OnSeekBarChangeListener {
		/** The window moves or changes its length. */
		void onProgressChanged();

		/** The finger left the window. */
		void onProgressEnd();
	}

	public interface OnSwich60sListener {
		void onChanged();
	}

	/** The strip: frames, the window and the line of the play position. */
	public class VideoSelection extends View {
		final Bitmap[] mThumbs = new Bitmap[THUMB_COUNT];
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Rect mDst = new Rect();
		/**
		 * -1 hides the play line.
		 */
		private long mLinePosition = -1;
		/** 0 none, 1 left edge, 2 right edge, 3 whole window. */
		private int mDragMode;
		private float mLastX;

		public VideoSelection(Context context) {
			super(context);
		}

		private float timeToX(long time) {
			// Example: width 1000, video 90000, time 45000 gives x 500.
			return mVideoTime <= 0 ? 0 : getWidth() * 1f * time / mVideoTime;
		}

		private int xToTime(float dx) {
			// Inverse of timeToX, truncated toward zero; example: 5 px on width 1000 over 90000 ms
			// gives 450 ms.
			return getWidth() == 0 ? 0 : (int) (dx * mVideoTime / getWidth());
		}

		/** Shows the play line at position when it lies in [start, end]. */
		public void setLinePosition(long position, int start, int end) {
			mLinePosition = position >= start && position <= end ? position : -1;
			invalidate();
		}

		public void clearLine() {
			mLinePosition = -1;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int width = getWidth();
			int height = getHeight();
			// Integer division can leave a few unused pixels at the right end.
			int thumbWidth = width / THUMB_COUNT;
			for (int i = 0; i < THUMB_COUNT; i++) {
				if (mThumbs[i] != null) {
					mDst.set(i * thumbWidth, 0, (i + 1) * thumbWidth, height);
					canvas.drawBitmap(mThumbs[i], null, mDst, null);
				}
			}
			float left = timeToX(mStartTime);
			float right = timeToX(mEndTime);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0x99000000);
			canvas.drawRect(0, 0, left, height, mPaint);
			canvas.drawRect(right, 0, width, height, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(4);
			mPaint.setColor(0xff3fb0e6);
			// The 4 px stroke is centred on a rect inset by 2, so the border stays inside the
			// window.
			canvas.drawRect(new RectF(left + 2, 2, right - 2, height - 2), mPaint);
			if (mLinePosition >= 0) {
				float x = timeToX(mLinePosition);
				mPaint.setColor(Color.WHITE);
				canvas.drawLine(x, 0, x, height, mPaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A 24 dp touch band; the left edge is tested first, so it wins when both edges
				// are close.
				float edge = 24 * getResources().getDisplayMetrics().density;
				float left = timeToX(mStartTime);
				float right = timeToX(mEndTime);
				if (Math.abs(x - left) < edge) {
					mDragMode = 1;
				} else if (Math.abs(x - right) < edge) {
					mDragMode = 2;
				} else if (x > left && x < right) {
					mDragMode = 3;
				} else {
					mDragMode = 0;
				}
				mLastX = x;
				// Returning false when nothing was hit means no further events of this gesture
				// reach the strip.
				getParent().requestDisallowInterceptTouchEvent(mDragMode != 0);
				return mDragMode != 0;
			case MotionEvent.ACTION_MOVE:
				int dt = xToTime(x - mLastX);
				// Moves too small to change the time keep mLastX, so they add up until they count.
				if (dt == 0) {
					break;
				}
				mLastX = x;
				int maxLength = mIs60s ? SWITCH_TIME : mMaxInterTime;
				if (mDragMode == 1) {
					int start = mStartTime + dt;
					// The start stays at or above both 0 and end minus the maximum, and at or
					// below end minus the minimum; example: end 70000, max 60000, min 3000, start
					// dragged to 5000 gives 10000.
					start = Math.max(start, Math.max(0, mEndTime - maxLength));
					start = Math.min(start, mEndTime - mMinInterTime);
					mStartTime = start;
				} else if (mDragMode == 2) {
					int end = mEndTime + dt;
					// The end stays within the video and start plus the maximum, and at or above
					// start plus the minimum.
					end = Math.min(end, Math.min(mVideoTime, mStartTime + maxLength));
					end = Math.max(end, mStartTime + mMinInterTime);
					mEndTime = end;
				} else if (mDragMode == 3) {
					int length = mEndTime - mStartTime;
					// The window keeps its length inside [0, video - length]; example: video
					// 90000, length 30000, start 55000 moved by 10000 gives 60000.
					int start = Math.max(0, Math.min(mStartTime + dt, mVideoTime - length));
					mStartTime = start;
					mEndTime = start + length;
				}
				invalidate();
				if (mOnSeekBarChangeListener != null) {
					mOnSeekBarChangeListener.onProgressChanged();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Reported only for gestures that began on the window or an edge.
				if (mDragMode != 0 && mOnSeekBarChangeListener != null) {
					mOnSeekBarChangeListener.onProgressEnd();
				}
				mDragMode = 0;
				break;
			default:
				break;
			}
			return true;
		}
	}
}
