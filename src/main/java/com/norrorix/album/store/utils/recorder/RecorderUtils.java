/*
 * Records the microphone while a native AudioCombine mixes it with a song into a file under
 * BACKGROUND_MUSIC. startRecorder launches a reader thread that pulls PCM from AudioRecord and
 * feeds the combiner, plus a CombineThread that processes the fed data. The volatile mRecording
 * flag, cleared by stopRecorder or by a read error, ends both threads. When combining finishes,
 * Handler message 0 or 1 reports success or failure, dismisses the wait dialog and updates the
 * RecorderHelper buttons.
 */
package com.norrorix.album.store.utils.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.Util;

import java.io.File;

import org.cocos2dx.lib.AudioCombine;
import org.cocos2dx.lib.Cocos2dxActivity;

public class RecorderUtils {
	/**
	 * Set by each constructor call, so getIntance returns the most recently built instance, or
	 * null before any.
	 */
	public static RecorderUtils intance;
	public volatile boolean mRecording = false;
	private String mRecorderName = "";
	private String mFilePath = "";
	public String TEMP_MUSIC;
	public String TEMP2_MUSIC;
	public String BACKGROUND_MUSIC;
	private int mSRate = 44100;
	private WaitDialog mWaitDialog;
	private Cocos2dxActivity mActivity;
	private RecorderHelper mRecorderHelper;
	private Thread mReader;
	/**
	 * Bound to the constructing thread's looper. Message 0 means the output file has data; 1 means
	 * failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message mess) {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
			switch (mess.what) {
			case 0:
				Util.toastMessage(mActivity, "录音结束");
				if (mRecorderHelper != null) {
					mRecorderHelper.stopUI();
				}
				break;
			case 1:
				Util.toastMessage(mActivity, "录音失败,该歌曲暂不支持录音");
				if (mRecorderHelper != null) {
					mRecorderHelper.errorUI();
				}
				break;
			default:
				break;
			}
		};
	};

	public RecorderUtils(Cocos2dxActivity activity, RecorderHelper recorderHelper) {
		intance = this;
		mActivity = activity;
		mRecorderHelper = recorderHelper;
		TEMP_MUSIC = ConstansInfo.getTEMP_MUSIC(activity);
		TEMP2_MUSIC = ConstansInfo.getTEMP2_MUSIC(activity);
		BACKGROUND_MUSIC = ConstansInfo.getBACKGROUND_MUSIC(activity);
	}

	public static RecorderUtils getIntance() {
		return intance;
	}

	private String getRecorderFilePath() {
		// The file is named by the current millisecond time, and missing parent folders are
		// created. stopRecorder later returns this name.
		mRecorderName = System.currentTimeMillis() + ".mp3";
		String fullnamepath = BACKGROUND_MUSIC + mRecorderName;
		File file = new File(fullnamepath);
		File pFile = file.getParentFile();
		if (!pFile.exists()) {
			pFile.mkdirs();
		}
		return fullnamepath;
	}

	/**
	 * Only clears the flag and prepares a non-cancelable wait dialog. The threads end on their
	 * own, and the handler dismisses the dialog.
	 */
	public String stopRecorder() {
		mRecording = false;
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(mActivity);
			mWaitDialog.setMessage(R.string.jm_create_record_dialog_str);
			mWaitDialog.setCancelable(false);
		}
		return mRecorderName;
	}

	public void startRecorder(String mLocalPath) {
		// Ignored while a recording is active.
		if (!mRecording) {
			// Waits for the previous recording's reader to finish with the shared combiner.
			if (mReader != null) {
				try {
					mReader.join();
				} catch (InterruptedException e) {
				}
			}
			mRecording = true;
			mFilePath = getRecorderFilePath();
			// Reads microphone data and feeds it to the native combiner until recording stops
			mReader = new Thread(new Runnable() {
				@Override
				public void run() {
					// THREAD_PRIORITY_URGENT_AUDIO keeps reads from falling behind.
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
					AudioRecord mAudioRecord;
					byte[] buffer;
					int SIZE = 100;
					// Mono 16-bit PCM at mSRate. A negative result means the format
					// is unsupported.
					int min_buffer_size = AudioRecord.getMinBufferSize(mSRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
					if (min_buffer_size < 0) {
						mRecording = false;
					} else {
						// The buffer is the larger of ten times the minimum and 102400 bytes: a
						// minimum of 3584 gives 102400, and 12000 gives 120000.
						mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, min_buffer_size * 10 > 1024 * SIZE ? min_buffer_size * 10 : 1024 * SIZE);
						buffer = new byte[min_buffer_size * 10 > 1024 * SIZE ? min_buffer_size * 10 : 1024 * SIZE];
						try {
							mAudioRecord.startRecording();
							AudioCombine.getInstance().nativeStartCombine(TEMP_MUSIC, 1, 16, 44100, mLocalPath, TEMP2_MUSIC, 0, mFilePath);
							new CombineThread().start();
						} catch (Exception e) {
							mRecording = false;
							handler.sendEmptyMessage(1);
						}
						try {
							while (mRecording) {
								int bufferReadResult = mAudioRecord.read(buffer, 0, buffer.length);
								// Zero-byte reads are skipped, and a negative error code ends the
								// loop.
								if (bufferReadResult >= 0) {
									if (bufferReadResult > 0) {
										AudioCombine.getInstance().nativeFeedCombineRecorderData(buffer, bufferReadResult);
									}
								} else {
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (mAudioRecord != null) {
								mAudioRecord.release();
							}
						}
					}
					// Clearing the flag on every exit lets CombineThread stop the combiner even
					// after a read error.
					mRecording = false;
				}
			});
			mReader.start();
		}
	}

	private class CombineThread extends Thread {
		@SuppressWarnings("static-access")
		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			// Keeps processing while the combiner runs and reports type 3. Once mRecording is
			// false, each pass asks it to stop.
			while (AudioCombine.getInstance().nativeIsCombining() && AudioCombine.getInstance().nativeIsCombiningType() == 3) {
				AudioCombine.getInstance().nativeCombineRecorderData();
				if (!mRecording) {
					AudioCombine.getInstance().nativeStopCombine(false);
				}
			}
			// An empty or missing output file is reported as failure.
			File file = new File(mFilePath);
			if (file.length() > 0) {
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(1);
			}
			super.run();
		}
	}
}
