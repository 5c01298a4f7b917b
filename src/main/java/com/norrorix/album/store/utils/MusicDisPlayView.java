/*
 * Builds six recording controls in the bottom-right corner of a given RelativeLayout and drives a
 * record, stop, listen-back and save cycle for one audio file whose name comes from the user id,
 * chapter id and index number. Click listeners and the Handler move between idle, recording,
 * recorded and playing states by switching which buttons are visible. Recording goes through
 * RecorderUtils when the stored MusicInfo has a music path. It goes through the Cocos2dx recorder
 * when that path is empty, or when starting the RecorderUtils path throws. Cocos2dx rendering,
 * music and effects are paused during playback and saving and resumed afterwards, and saving runs
 * on an AsyncTask that writes a small sound script and marks the music as recorded in MusicDao.
 */
package com.norrorix.album.store.utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.MusicInfo;
import com.norrorix.album.store.db.MusicDao;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.myui.WaitDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxMusic;
import org.cocos2dx.lib.Cocos2dxRecorder;
import org.cocos2dx.lib.Cocos2dxSound;

/**
 * 编辑页面录音view
 * 
 */
public class MusicDisPlayView {
	/**
	 * START_RECORDER is also the Handler code that resets to idle; the other constants serve as
	 * view ids, which the ABOVE layout rules refer to by value.
	 */
	private final static int START_RECORDER = 5;// 开始
	private final static int STOP_RECORDR = 6;// 结束
	private final static int RSTART_RECORDER = 8;// 重新录音
	private final static int LISTENER_RECORDER = 10;// 试听
	private final static int STOPLISTENER_RECORDER = 11;// 结束试听
	private final static int SAVE_RECORDER = 12;// 保存
	private Activity activity;
	private Button startBtns;
	/**
	 * Static, so one stop button is shared by every instance, and the latest call to
	 * addstopRecorderView replaces it.
	 */
	public static Button stopBtns;
	private Button rstartBtns;
	private Button listenerBtns;
	private Button stoplistenerBtns;
	private Button savelistenerBtns;
	private RelativeLayout mainLayout;
	/**
	 * Static listen-back player; the start and stop-listen clicks release it and set it to null.
	 */
	public static MediaPlayer mediaPlayer;
	/**
	 * Recording file name built in the constructor and resolved under the musics1 temp folder by
	 * every file step.
	 */
	private String mp3 = "";
	private DisplayMetrics dm;
	private RecorderUtils recorderUtils;
	private MusicDao musicDao;
	private WaitDialog waitDialog;
	/**
	 * Set only by writeBackGroundFile: true when the script file was written without a PrintWriter
	 * error.
	 */
	private boolean soundFileWritten;
	private Cocos2dxRecorder cocos2dxRecorder;
	private Cocos2dxMusic cocos2dxMusic;
	private Cocos2dxSound cocos2dxSound;

	public MusicDisPlayView(Activity activity, RelativeLayout mainLayout) {
		dm = activity.getResources().getDisplayMetrics();
		this.activity = activity;
		this.mainLayout = mainLayout;
		musicDao = MusicDao.getInstan(activity);
		// handler is a field initializer, so it already exists when it is passed here, and
		// RecorderUtils gets the same Handler that drives the button states.
		recorderUtils = new RecorderUtils(activity, handler);
		int uid = GetNormalInfo.getIntance().getUserUid(activity);
		int chapterid = DiyData.getIntance().getIntegerData(activity, "dislpaychapterid", 0);
		int indexno = DiyData.getIntance().getIntegerData(activity, "recorder_indexno", 1);
		// Example: uid 12, stored chapter id 3 and index 1 give 12_3_1.mp3; the defaults are
		// chapter 0 and index 1.
		mp3 = uid + "_" + chapterid + "_" + indexno + ".mp3";
		cocos2dxRecorder = new Cocos2dxRecorder(activity);
		cocos2dxMusic = new Cocos2dxMusic(activity);
		cocos2dxSound = new Cocos2dxSound(activity);
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates this object. Cases 5 and 4 touch the buttons, so addstartRecorderView must have run
	 * before either message arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Back to idle: clears the three stored recording flags and shows only the start
			// button.
			case START_RECORDER:
				SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isrecordercomplete", false);
				SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isrecorderok", false);
				SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isfrompicedit", false);
				stopBtns.setVisibility(View.GONE);
				startBtns.setVisibility(View.VISIBLE);
				listenerBtns.setVisibility(View.GONE);
				stoplistenerBtns.setVisibility(View.GONE);
				savelistenerBtns.setVisibility(View.GONE);
				rstartBtns.setVisibility(View.GONE);
				break;
			// Recorded state: listen, save and restart are shown, the same set the stop click
			// shows on the Cocos2dx path.
			case 4:
				stopBtns.setVisibility(View.GONE);
				startBtns.setVisibility(View.GONE);
				savelistenerBtns.setVisibility(View.VISIBLE);
				listenerBtns.setVisibility(View.VISIBLE);
				stoplistenerBtns.setVisibility(View.GONE);
				rstartBtns.setVisibility(View.VISIBLE);
				break;
			// Sent by the start click when a local music file under musicfiles is missing.
			case 1:
				Toast.makeText(activity, "网络歌曲还未下载完成,暂时不能录音", Toast.LENGTH_LONG).show();
				break;
			// Sent by the listen click when the recording file does not exist.
			case 2:
				Toast.makeText(activity, "录音失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Builds the start button, then the other five buttons in turn, all added to mainLayout with
	 * only start visible; this must run before any click or handler message.
	 */
	public void addstartRecorderView() {
		startBtns = new Button(activity);
		startBtns.setVisibility(View.VISIBLE);
		startBtns.setId(START_RECORDER);
		startBtns.setBackgroundResource(R.drawable.start_reocrder);
		// Sizes are in dp through dm.density, e.g. 60 at density 2.0 gives 120 px, while the right
		// margin is a fixed 5 px.
		RelativeLayout.LayoutParams startLps = new RelativeLayout.LayoutParams((int) (60 * dm.density), (int) (60 * dm.density));
		startLps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		startLps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		startLps.bottomMargin = (int) (5 * dm.density);
		startLps.rightMargin = 5;
		startBtns.setLayoutParams(startLps);
		mainLayout.addView(startBtns);
		startBtns.setOnClickListener(new StartOnclickImpl());
		addstopRecorderView();
		addrstartRecorderView();
		addListenerRecorderView();
		addSaveRecorderView();
		addstopListenerRecorderView();
	}

	// 停止录音
	public void addstopRecorderView() {
		stopBtns = new Button(activity);
		stopBtns.setVisibility(View.GONE);
		stopBtns.setId(STOP_RECORDR);
		stopBtns.setBackgroundResource(R.drawable.stop_recorder);
		// Same size and place as the start button; the two overlap, and the listeners show only
		// one at a time.
		RelativeLayout.LayoutParams stopLps = new RelativeLayout.LayoutParams((int) (60 * dm.density), (int) (60 * dm.density));
		stopLps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stopLps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		stopLps.bottomMargin = (int) (5 * dm.density);
		stopLps.rightMargin = 5;
		stopBtns.setLayoutParams(stopLps);
		stopBtns.setOnClickListener(new StopOnclickImpl());
		mainLayout.addView(stopBtns);
	}

	// 重新录音
	public void addrstartRecorderView() {
		rstartBtns = new Button(activity);
		rstartBtns.setVisibility(View.GONE);
		rstartBtns.setId(RSTART_RECORDER);
		rstartBtns.setBackgroundResource(R.drawable.rstart_recorder);
		// Restart is the lowest of the 64 by 35 dp buttons at the bottom right and anchors the
		// buttons stacked above it.
		RelativeLayout.LayoutParams rstartLps = new RelativeLayout.LayoutParams((int) (64 * dm.density), (int) (35 * dm.density));
		rstartLps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rstartLps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rstartLps.bottomMargin = (int) (5 * dm.density);
		rstartLps.rightMargin = 5;
		rstartBtns.setLayoutParams(rstartLps);
		mainLayout.addView(rstartBtns);
		// Restart reuses the start listener, so it runs the same file rotation and begins a new
		// recording.
		rstartBtns.setOnClickListener(new StartOnclickImpl());
	}

	// 开始试听
	public void addListenerRecorderView() {
		listenerBtns = new Button(activity);
		listenerBtns.setVisibility(View.GONE);
		listenerBtns.setId(LISTENER_RECORDER);
		listenerBtns.setBackgroundResource(R.drawable.start_listener);
		RelativeLayout.LayoutParams listenerLps = new RelativeLayout.LayoutParams((int) (64 * dm.density), (int) (35 * dm.density));
		listenerLps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Placed above the view with id 8, the restart button; stop-listen takes the same slot.
		listenerLps.addRule(RelativeLayout.ABOVE, RSTART_RECORDER);
		listenerLps.bottomMargin = (int) (8 * dm.density);
		listenerLps.rightMargin = 5;
		listenerBtns.setLayoutParams(listenerLps);
		listenerBtns.setOnClickListener(new StartListenerOnClickImpl());
		mainLayout.addView(listenerBtns);
	}

	// 保存录音
	public void addSaveRecorderView() {
		savelistenerBtns = new Button(activity);
		savelistenerBtns.setVisibility(View.GONE);
		savelistenerBtns.setId(SAVE_RECORDER);
		savelistenerBtns.setBackgroundResource(R.drawable.save_recorder);
		RelativeLayout.LayoutParams savelistenerLps = new RelativeLayout.LayoutParams((int) (64 * dm.density), (int) (35 * dm.density));
		savelistenerLps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Stacked above the listen button through its id 10.
		savelistenerLps.addRule(RelativeLayout.ABOVE, LISTENER_RECORDER);
		savelistenerLps.bottomMargin = (int) (8 * dm.density);
		savelistenerLps.rightMargin = 5;
		savelistenerBtns.setLayoutParams(savelistenerLps);
		savelistenerBtns.setOnClickListener(new SaveOnclickImpl());
		mainLayout.addView(savelistenerBtns);
	}

	// 结束试听
	public void addstopListenerRecorderView() {
		stoplistenerBtns = new Button(activity);
		stoplistenerBtns.setVisibility(View.GONE);
		stoplistenerBtns.setId(STOPLISTENER_RECORDER);
		stoplistenerBtns.setBackgroundResource(R.drawable.stop_listener);
		RelativeLayout.LayoutParams stoplistenerLps = new RelativeLayout.LayoutParams((int) (64 * dm.density), (int) (35 * dm.density));
		stoplistenerLps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Shares the listen button's slot, and the listeners show one or the other.
		stoplistenerLps.addRule(RelativeLayout.ABOVE, RSTART_RECORDER);
		stoplistenerLps.bottomMargin = (int) (8 * dm.density);
		stoplistenerLps.rightMargin = 5;
		stoplistenerBtns.setLayoutParams(stoplistenerLps);
		stoplistenerBtns.setOnClickListener(new stopListenerOnclickImpl());
		mainLayout.addView(stoplistenerBtns);
	}

	// 录制结束监听
	class StopOnclickImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The music path decides which recorder is running: an empty path means the Cocos2dx
			// recorder, which is stopped here, and the recorded set is shown at once.
			MusicInfo musicInfo = musicDao.getMusicInfo();
			SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isrecordercomplete", false);
			if (musicInfo.musicpath.length() == 0) {
				cocos2dxRecorder.stopRecorder();
				stopBtns.setVisibility(View.GONE);
				startBtns.setVisibility(View.GONE);
				listenerBtns.setVisibility(View.VISIBLE);
				savelistenerBtns.setVisibility(View.VISIBLE);
				stoplistenerBtns.setVisibility(View.GONE);
				rstartBtns.setVisibility(View.VISIBLE);
			} else {
				// On the RecorderUtils path the buttons are not changed here.
				recorderUtils.stop();
			}
		}
	}

	// 开始录制
	class StartOnclickImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clears the completion flag, removes stale temp files, resumes Cocos2dx audio and
			// rendering, and releases any listen-back player before recording again.
			SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isrecordercomplete", false);
			deleteTemp();
			Cocos2dxGLSurfaceView.mCocos2dxRenderer.handleOnResume();
			cocos2dxSound.resumeAllEffects();
			cocos2dxMusic.resumeBackgroundMusic();
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			MusicInfo musicInfo = musicDao.getMusicInfo();
			File mp3File = new File("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/" + mp3);
			File tempFile = new File("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/hasrecordertemp.mp3");
			if (musicInfo.musicpath.length() > 0) {
				try {
					// If this music was already recorded and the file exists, the old
					// hasrecordertemp.mp3 is removed, the recording is copied by
					// PhotoFileCopyUtils into the same folder, and the original is deleted, so the
					// new recording starts with no file.
					if (musicInfo.isrecorder == 1) {
						if (mp3File.exists()) {
							if (tempFile.exists()) {
								tempFile.delete();
							}
							PhotoFileCopyUtils fileCopyUtils = new PhotoFileCopyUtils();
							fileCopyUtils.fileCopy("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/" + mp3,
									"/mnt/sdcard/9man/mcomics/recorder/temp/musics1/", 7, 0);
							mp3File.delete();
						}
					}
					// Paths under musicfiles must already exist locally; if not, message 1 shows a
					// toast and nothing starts.
					if (musicInfo.musicpath.contains("/mnt/sdcard/9man/mcomics/musicfiles/")) {
						File file = new File(musicInfo.musicpath);
						if (!file.exists()) {
							handler.sendEmptyMessage(1);
							return;
						}
					}
					startBtns.setVisibility(View.GONE);
					stopBtns.setVisibility(View.VISIBLE);
					rstartBtns.setVisibility(View.GONE);
					listenerBtns.setVisibility(View.GONE);
					savelistenerBtns.setVisibility(View.GONE);
					stoplistenerBtns.setVisibility(View.GONE);
					// Recording state: stop is visible and all others are hidden before
					// RecorderUtils starts with the music path.
					recorderUtils.start(musicInfo.musicpath);
				} catch (Exception e) {
					startBtns.setVisibility(View.GONE);
					stopBtns.setVisibility(View.VISIBLE);
					rstartBtns.setVisibility(View.GONE);
					listenerBtns.setVisibility(View.GONE);
					savelistenerBtns.setVisibility(View.GONE);
					stoplistenerBtns.setVisibility(View.GONE);
					cocos2dxRecorder.startRecorder();
				}
			} else {
				// No music path: the same rotation of an earlier recording runs, then the Cocos2dx
				// recorder alone.
				int isrecorder = musicInfo.isrecorder;
				if (isrecorder == 1) {
					if (mp3File.exists()) {
						if (tempFile.exists()) {
							tempFile.delete();
						}
						PhotoFileCopyUtils fileCopyUtils = new PhotoFileCopyUtils();
						fileCopyUtils.fileCopy("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/" + mp3,
								"/mnt/sdcard/9man/mcomics/recorder/temp/musics1/", 7, 0);
						mp3File.delete();
					}
				}
				startBtns.setVisibility(View.GONE);
				stopBtns.setVisibility(View.VISIBLE);
				rstartBtns.setVisibility(View.GONE);
				listenerBtns.setVisibility(View.GONE);
				savelistenerBtns.setVisibility(View.GONE);
				stoplistenerBtns.setVisibility(View.GONE);
				cocos2dxRecorder.startRecorder();
			}
		}
	}

	// 开始试听录音
	class StartListenerOnClickImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Plays the recording only if the file exists; otherwise message 2 shows a failure
			// toast.
			File file = new File("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/" + mp3);
			if (file.exists()) {
				Cocos2dxGLSurfaceView.mCocos2dxRenderer.handleOnPause();
				cocos2dxMusic.pauseBackgroundMusic();
				cocos2dxSound.pauseAllEffects();
				// createNetMp3 never returns null, so this first player is always stopped and
				// released below, and a second one is created and started.
				mediaPlayer = createNetMp3("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/" + mp3);
				try {
					if (mediaPlayer != null) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
					if (mediaPlayer == null) {
						try {
							mediaPlayer = createNetMp3("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/" + mp3);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				handler.sendEmptyMessage(2);
			}
			// The button switch happens even when the file is missing.
			listenerBtns.setVisibility(View.GONE);
			stoplistenerBtns.setVisibility(View.VISIBLE);
		}
	}

	// 结束试听录音
	class stopListenerOnclickImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Undoes the pauses made by the listen click and frees the player.
			Cocos2dxGLSurfaceView.mCocos2dxRenderer.handleOnResume();
			cocos2dxSound.resumeAllEffects();
			cocos2dxMusic.resumeBackgroundMusic();
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			listenerBtns.setVisibility(View.VISIBLE);
			stoplistenerBtns.setVisibility(View.GONE);
		}
	}

	// 保存录音监听
	class SaveOnclickImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Cocos2dx is paused while saving and resumed in onPostExecute whatever the result.
			Cocos2dxGLSurfaceView.mCocos2dxRenderer.handleOnPause();
			cocos2dxMusic.pauseBackgroundMusic();
			cocos2dxSound.pauseAllEffects();
			SaveAsyncTask task = new SaveAsyncTask();
			task.execute();
		}
	}

	// 异步保存录制文件
	class SaveAsyncTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			// The dialog is created here on the UI thread and dismissed in onPostExecute.
			waitDialog = new WaitDialog(activity);
			waitDialog.setMessage("录音文件正在保存...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = true;
			File file = new File("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/" + mp3);
			// A file of 108 bytes or less counts as no recording, so the task returns false and
			// leaves the completion flag false.
			if (file.exists() && file.length() > 108) {
				writeBackGroundFile();
				// If the script file could not be written, the recorded state is not stored.
				if (!soundFileWritten) {
					SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isrecordercomplete", false);
					return false;
				}
				// The music is marked as recorded and the completion flag set only after both
				// checks pass.
				musicDao.updateMusicRecorderState(1);// 1录制过
				SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isrecordercomplete", true);
			} else {
				SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isrecordercomplete", false);
				flag = false;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			waitDialog.dismiss();
			Cocos2dxGLSurfaceView.mCocos2dxRenderer.handleOnResume();
			cocos2dxMusic.resumeBackgroundMusic();
			cocos2dxSound.resumeAllEffects();
			if (result) {
				Toast.makeText(activity, "录音文件保存成功", Toast.LENGTH_SHORT).show();
				// On failure only the toast is shown and the buttons stay as they were.
				savelistenerBtns.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(activity, "录音失败或文件保存出错", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Prepares synchronously and starts playing at once. On any failure the exception is printed
	 * and the player is still returned unstarted, so callers never get null.
	 */
	public MediaPlayer createNetMp3(String path) {
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mp;
	}

	/**
	 * Removes two working files from the musics1 temp folder if they are present; the start click
	 * calls it before each new recording.
	 */
	public void deleteTemp() {
		File recordertempFile = new File("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/recordertemp.mp3");
		if (recordertempFile.exists()) {
			recordertempFile.delete();
		}
		File recordertemp2File = new File("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/decodetemp.mp3");
		if (recordertemp2File.exists()) {
			recordertemp2File.delete();
		}
	}

	/**
	 * 写入录音声音配置文件
	 */
	void writeBackGroundFile() {
		// Reset first, so a failure at any step below leaves it false.
		soundFileWritten = false;
		try {
			FileOutputStream fos = null;
			File file = new File("/mnt/sdcard/9man/mcomics/recorder/temp/modifysoundarray.so");
			if (file.exists()) {
				// Deleted and recreated so the append-mode stream below starts from an empty file.
				file.delete();
			}
			file.createNewFile();
			fos = new FileOutputStream("/mnt/sdcard/9man/mcomics/recorder/temp/modifysoundarray.so", true);
			PrintWriter pw = new PrintWriter(fos);
			// Four CRLF-ended script lines set entry [1][0] of soundpathArray; with mp3 12_3_1.mp3
			// the third line reads filename='recorder/temp/musics1/12_3_1.mp3'.
			pw.write("soundpathArray[1][0].isrec = 1;" + "\r\n");
			pw.write("soundpathArray[1][0].prepath = g_preFullPath;" + "\r\n");
			pw.write("soundpathArray[1][0].filename='recorder/temp/musics1/" + mp3 + "';" + "\r\n");
			pw.write("soundpathArray[1][0].playtime =0;" + "\r\n");
			pw.flush();
			pw.close();
			// PrintWriter swallows write errors, so success is read from checkError after close;
			// an IOException from creating the file or stream skips this line and leaves the flag
			// false.
			soundFileWritten = !pw.checkError();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
