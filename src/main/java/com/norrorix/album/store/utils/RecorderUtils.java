/*
 * Records microphone audio at 44100 Hz, mono, 16-bit PCM and feeds it to the native AudioCombine
 * mixer, which combines it with the track named by localname into an MP3 whose name is built from
 * the user id, chapter id and index. start() launches RecorderThread; that thread opens the
 * AudioRecord, starts the native combine, spawns CombineThread and pumps buffers until
 * mIsRecording is cleared. CombineThread drives the native combine and stops it once recording has
 * ended. It then reports success or failure by whether the output file exists and is non-empty.
 * The threads, stop() and the private handler coordinate only through mIsRecording and handler
 * messages.
 */
package com.norrorix.album.store.utils;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.myui.WaitDialog;

import java.io.File;

import org.cocos2dx.lib.AudioCombine;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxMusic;
import org.cocos2dx.lib.Cocos2dxSound;

public class RecorderUtils {

	/**
	 * Points at the most recently constructed instance, since each constructor call overwrites it.
	 */
	public static RecorderUtils recorderUtils;

	/**
	 * Set by start() and RecorderThread, cleared by stop() or when the read loop ends; both worker
	 * loops poll it to decide when to finish.
	 */
	public boolean mIsRecording = false;

	private AudioRecord record = null;

	private Activity activity;

	private Handler handler2;

	private String localname;

	/**
	 * nativeStartCombine receives a literal 44100 rather than this field, so changing the rate
	 * means changing both.
	 */
	private int frequence = 44100;

	private int channelConfig = AudioFormat.CHANNEL_IN_MONO;// 录音为单通道录音
	/**
	 * ENCODING_PCM_16BIT is 2, so the audioEncoding * 8 passed to nativeStartCombine evaluates to
	 * 16.
	 */
	private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;// 录音设置为16BIT格式

	private Cocos2dxMusic cocos2dxMusic;
	private Cocos2dxSound cocos2dxSound;

	/**
	 * Only a file name; the worker threads prefix the temp directory. For example, uid 7, chapter
	 * 12 and index 1 give "7_12_1.mp3".
	 */
	private String endmp3path = "";

	private WaitDialog dialog;

	private DiyData diyData;// 用于读取存储章节id
	private GetNormalInfo normalInfo;

	public int uid;
	public int chapterid;
	public int indexno;

	public RecorderUtils(Activity activity, Handler handler2) {
		this.activity = activity;
		this.handler2 = handler2;
		diyData = new DiyData();
		recorderUtils = this;
		normalInfo = new GetNormalInfo();
		uid = normalInfo.getUserUid(activity);
		// When the keys are absent, the defaults passed here are 0 for the chapter and 1 for the
		// index.
		chapterid = diyData.getIntegerData(activity, "dislpaychapterid", 0);
		indexno = diyData.getIntegerData(activity, "recorder_indexno", 1);
		endmp3path = uid + "_" + chapterid + "_" + indexno + ".mp3";
		cocos2dxMusic = new Cocos2dxMusic(activity);
		cocos2dxSound = new Cocos2dxSound(activity);
	}

	/**
	 * A call while already recording only replaces localname and starts no second thread. The
	 * directory is created first so that the temp and output files written under it have a parent.
	 */
	void start(String localname) {
		this.localname = localname;
		if (!mIsRecording) {
			File musicFile = new File("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/");
			if (!musicFile.exists()) {
				musicFile.mkdirs();
			}
			mIsRecording = true;
			RecorderThread thread = new RecorderThread();
			thread.start();
		}
	}

	class RecorderThread extends Thread {
		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			if (handler != null) {
				handler.sendEmptyMessage(123);
			}
			mIsRecording = true;
			SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isrecorderok", true);
			try {
				int buffersize = AudioRecord.getMinBufferSize(frequence, channelConfig, audioEncoding);
				// Buffer is ten times the minimum but at least 100 KiB. A minimum of 3584 bytes
				// gives 35840, so 102400 is used; a negative error code from getMinBufferSize also
				// yields 102400.
				record = new AudioRecord(MediaRecorder.AudioSource.MIC, frequence, channelConfig, audioEncoding, (buffersize * 10 > 1024 * 100 ? buffersize * 10 : 1024 * 100));
				byte[] buffer = new byte[(buffersize * 10 > 1024 * 100 ? buffersize * 10 : 1024 * 100)];
				// If startRecording throws IllegalStateException, only message 6 is posted, and
				// execution continues into the combine thread and read loop.
				try {
					record.startRecording();
					AudioCombine.getInstance().nativeStartCombine("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/recordertemp.mp3", 1, audioEncoding * 8, 44100, localname, "/mnt/sdcard/9man/mcomics/recorder/temp/musics1/decodetemp.mp3", 0,
							"/mnt/sdcard/9man/mcomics/recorder/temp/musics1/" + endmp3path);
				} catch (IllegalStateException e) {
					handler.sendEmptyMessage(6);
					e.printStackTrace();
				}

				// Started only after the native combine is set up, because its loop exits at once
				// when nativeIsCombining is false.
				CombineThread thread = new CombineThread();
				thread.start();
				while (mIsRecording) {
					// Blocks until data arrives; a negative result is an error code and ends the
					// loop, while a non-negative count is passed on as the number of valid bytes.
					int bufferReadResult = record.read(buffer, 0, buffer.length);
					if (bufferReadResult < 0) {
						if (handler != null) {
							handler.sendEmptyMessage(7);
						}
						break;
					}
					AudioCombine.getInstance().nativeFeedCombineRecorderData(buffer, bufferReadResult);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != record) {
					record.release();
					record = null;
				}
				mIsRecording = false;
				if (handler != null) {
					handler.sendEmptyMessage(124);
				}
			}
			super.run();
		}
	}

	/**
	 * Runs while the native combine is active with type 3, processing data on each pass, and calls
	 * nativeStopCombine(false) once recording has stopped. It relies on that call ending the
	 * combining state.
	 */
	class CombineThread extends Thread {
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			while (AudioCombine.getInstance().nativeIsCombining() && AudioCombine.getInstance().nativeIsCombiningType() == 3) {
				AudioCombine.getInstance().nativeCombineRecorderData();
				if (!mIsRecording) {
					AudioCombine.getInstance().nativeStopCombine(false);
				}
			}
			File file = new File("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/" + endmp3path);
			if (file.exists() && file.length() > 0) {
				handler.sendEmptyMessage(126);
			} else {
				handler.sendEmptyMessage(140);
			}
			super.run();
		}
	}

	/**
	 * Clearing the flag ends both worker loops. Rendering and sound stay paused until message 126
	 * or 140 resumes them.
	 */
	public void stop() {
		mIsRecording = false;
		Cocos2dxGLSurfaceView.mCocos2dxRenderer.handleOnPause();
		cocos2dxMusic.pauseBackgroundMusic();
		cocos2dxSound.pauseAllEffects();
		// Message 125 makes the handler create the wait dialog on its own thread.
		handler.sendEmptyMessage(125);
	}

	/**
	 * Recursively deletes files only; the directories themselves, including emptied
	 * subdirectories, are left in place, and a missing or empty path returns immediately.
	 */
	void tempDelete(String path) {
		File file = new File(path);
		if (!file.exists())
			return;
		File[] files = file.listFiles();
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					files[i].delete();
				} else if (files[i].isDirectory()) {
					tempDelete(files[i].getAbsolutePath());
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * RecorderUtils; the worker threads post here so that toasts, dialog and renderer calls run on
	 * that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(activity, "本地音乐文件不存在", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(activity, "写头文件出现错误", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(activity, "写头文件时频道出现错误", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(activity, "写头文件采样率出现错误", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(activity, "写头文件位数出现错误", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(activity, "开始录音出现错误", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(activity, "录音读到的缓冲区大小为空", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				Toast.makeText(activity, "写文件时出现错误", Toast.LENGTH_SHORT).show();
				break;
			case 9:
				Toast.makeText(activity, "关闭文件流出现错误", Toast.LENGTH_SHORT).show();
				break;
			case 10:
				Toast.makeText(activity, "创建文件失败", Toast.LENGTH_SHORT).show();
				break;
			case 11:
				Toast.makeText(activity, "本地文件没创建成功", Toast.LENGTH_SHORT).show();
				break;
			case 12:
				Toast.makeText(activity, "网络歌曲还未下载", Toast.LENGTH_LONG).show();
			case 123:
				Toast.makeText(activity, "录音开始,为有更好的录音效果,请带耳机录音。", Toast.LENGTH_LONG).show();
				break;
			case 124:
				break;
			case 125:
				// Creates a dialog only when none exists, so repeated stop() calls reuse the same
				// one.
				if (dialog == null) {
					dialog = new WaitDialog(activity);
					dialog.setMessage("录音文件合成...");
				}
				break;
			case 126:
				// Clearing the reference lets the next message 125 build a fresh dialog.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(activity, "录音结束", Toast.LENGTH_LONG).show();
				Cocos2dxGLSurfaceView.mCocos2dxRenderer.handleOnResume();
				cocos2dxSound.resumeAllEffects();
				cocos2dxMusic.resumeBackgroundMusic();
				if (handler2 != null) {
					// Tells the owner the combined file was produced; the failure path below sends
					// 5 instead.
					handler2.sendEmptyMessage(4);
				}
				break;
			case 140:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(activity, "录音失败,该歌曲暂不支持录音", Toast.LENGTH_LONG).show();
				Cocos2dxGLSurfaceView.mCocos2dxRenderer.handleOnResume();
				cocos2dxSound.resumeAllEffects();
				cocos2dxMusic.resumeBackgroundMusic();
				if (handler2 != null) {
					handler2.sendEmptyMessage(5);
				}
				break;
			default:
				break;
			}
		}
	};

}
