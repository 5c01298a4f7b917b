/*
 * Drives the recording panel of a Cocos2d-x activity: button clicks start, stop, save and play
 * back a voice recording, and the visible button set is switched to match each step. When the
 * current MusicInfo has a secondpath, recording goes through RecorderUtils, which mixes the
 * microphone with that song and later calls back stopUI or errorUI. Otherwise the plain
 * Cocos2dxRecorder is used. Stop stores the recording's name and path in shared fields that listen
 * and save read afterwards, so stop must come before either. Saving runs off the UI thread and
 * writes the result back to MusicInfo and the database.
 */
package com.norrorix.album.store.utils.recorder;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.MusicInfo;
import com.norrorix.album.store.db.diy.MusicDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.fileutil.FileHelper;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxMusic;
import org.cocos2dx.lib.Cocos2dxRecorder;
import org.cocos2dx.lib.Cocos2dxSound;

public class RecorderHelper implements View.OnClickListener {
	private Cocos2dxActivity mActivity;
	private View view;
	/**
	 * Path of the last stopped recording. It is cleared with mRecorderName on each start, so
	 * listen and save never see an older take.
	 */
	private String mFilePath = "";
	private String mRecorderName = "";
	private WaitDialog mWaitDialog;
	private MediaPlayer mediaPlayer;
	private RecorderUtils mRecorderUtils;
	private Cocos2dxSound mCocos2dxSound;
	private Cocos2dxMusic mCocos2dxMusic;
	private Cocos2dxRecorder mCocos2dxRecorder;
	private Button start_btn;
	private Button stop_btn;
	private Button save_btn;
	private Button listen_btn;
	private Button stoplisten_btn;
	private Button rstart_btn;
	private MusicInfo musicInfo;
	private String BACKGROUND_MUSIC;
	private String TEMP_MUSIC;
	private String TEMP2_MUSIC;
	private String MUSICSO_FILE;

	@SuppressWarnings("static-access")
	public RecorderHelper(Cocos2dxActivity activity, View view) {
		mActivity = activity;
		this.view = view;
		mRecorderUtils = new RecorderUtils(activity, this);
		mCocos2dxMusic = new Cocos2dxMusic(activity);
		mCocos2dxSound = new Cocos2dxSound(activity);
		mCocos2dxRecorder = new Cocos2dxRecorder(activity);
		musicInfo = MusicDao.getInstan(activity).getMusicInfo();
		BACKGROUND_MUSIC = ConstansInfo.getBACKGROUND_MUSIC(activity);
		TEMP_MUSIC = ConstansInfo.getTEMP_MUSIC(activity);
		TEMP2_MUSIC = ConstansInfo.getTEMP2_MUSIC(activity);
		MUSICSO_FILE = ConstansInfo.getMUSICSO_FILE(activity);
	}

	/**
	 * Must run before any click or UI-state method, since the button fields are only looked up
	 * here.
	 */
	public void init() {
		((RelativeLayout) view.findViewById(R.id.recorder_view)).setVisibility(View.VISIBLE);
		start_btn = (Button) view.findViewById(R.id.start_btn);
		start_btn.setVisibility(View.GONE);
		stop_btn = (Button) view.findViewById(R.id.stop_btn);
		save_btn = (Button) view.findViewById(R.id.save_btn);
		listen_btn = (Button) view.findViewById(R.id.listen_btn);
		stoplisten_btn = (Button) view.findViewById(R.id.stoplisten_btn);
		rstart_btn = (Button) view.findViewById(R.id.rstart_btn);
		addEventListener();
	}

	private void addEventListener() {
		start_btn.setOnClickListener(this);
		stop_btn.setOnClickListener(this);
		save_btn.setOnClickListener(this);
		listen_btn.setOnClickListener(this);
		stoplisten_btn.setOnClickListener(this);
		rstart_btn.setOnClickListener(this);
	}

	@SuppressWarnings("static-access")
	@Override
	public void onClick(View v) {
		if (!FastClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.rstart_btn:
			case R.id.start_btn:
				// recorder_state is set to 1 here, to 2 after a successful save, and to 0 on
				// failure.
				mRecorderName = "";
				mFilePath = "";
				deleteTemp();
				DiyData.getIntance().insertIntegerData(mActivity, "recorder_state", 1);
				// A non-empty secondpath mixes the recording with that song through RecorderUtils;
				// an empty one records the microphone alone.
				if (musicInfo.secondpath.length() > 0) {
					try {
						// When islocaloronline is 1, a song file of length 0 (missing or empty)
						// stops the start. The break leaves the switch before startUI, so the
						// buttons stay as they were.
						if (musicInfo.islocaloronline == 1) {
							File file = new File(musicInfo.secondpath);
							if (file.length() == 0) {
								Util.toastMessage(mActivity, "歌曲未下载,暂时不能录音");
								break;
							}
						}
						startUI();
						mRecorderUtils.startRecorder(musicInfo.secondpath);
					} catch (Exception e) {
						Util.toastMessage(mActivity, "录音失败");
					}
				} else {
					startUI();
					mCocos2dxRecorder.startRecorder();
				}
				break;
			case R.id.stop_btn:
				// Plain recordings switch the buttons at once, while mixed ones wait for
				// RecorderUtils to call stopUI or errorUI when combining ends.
				if (musicInfo.secondpath.length() == 0)
				{
					stopUI();
					mRecorderName = mCocos2dxRecorder.stopRecorder();
				} else {
					mRecorderName = mRecorderUtils.stopRecorder();
				}
				mFilePath = BACKGROUND_MUSIC + mRecorderName;
				break;
			case R.id.save_btn:
				mWaitDialog = new WaitDialog(mActivity);
				mWaitDialog.setMessage(R.string.jm_save_record_dialog_str);
				new SaveAsyncTask().execute();
				break;
			case R.id.listen_btn:
				// Engine rendering, music and effects are paused before playback. They are resumed
				// on each path that ends it: here when no player was created, otherwise in
				// stopListen.
				if (new File(mFilePath).length() > 0) {
					Cocos2dxGLSurfaceView.mCocos2dxRenderer.handleOnPause();
					mCocos2dxMusic.pauseBackgroundMusic();
					mCocos2dxSound.pauseAllEffects();
					mediaPlayer = createNetMp3();
					if (mediaPlayer != null) {
						listenUI();
					} else {
						Cocos2dxGLSurfaceView.mCocos2dxRenderer.handleOnResume();
						mCocos2dxMusic.resumeBackgroundMusic();
						mCocos2dxSound.resumeAllEffects();
						Util.toastMessage(mActivity, "录音失败");
					}
				} else {
					Util.toastMessage(mActivity, "录音失败");
				}
				break;
			case R.id.stoplisten_btn:
				stopListen();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Frees the player if there is one and resumes the engine audio paused by listen.
	 */
	private void stopListen() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		Cocos2dxGLSurfaceView.mCocos2dxRenderer.handleOnResume();
		mCocos2dxMusic.resumeBackgroundMusic();
		mCocos2dxSound.resumeAllEffects();
		stopUI();
	}

	/**
	 * Does its work on a background thread and reads mFilePath and mRecorderName there.
	 */
	private class SaveAsyncTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			File file = new File(mFilePath);
			long size = file.length();
			// Files of 108 bytes or less only reset recorder_state to 0. Otherwise secondpath
			// becomes this recording, so a later start mixes with it, and the database row is
			// updated.
			if (size > 108) {
				DiyHelper.getIntance().writeMusicSoFile(MUSICSO_FILE, "recorder/temp/musics1/" + mRecorderName);
				musicInfo.islocaloronline = 0;
				musicInfo.ishasmusic = 1;
				musicInfo.secondpath = mFilePath;
				MusicDao.getInstan(mActivity).updateRecorder(musicInfo);
				DiyData.getIntance().insertIntegerData(mActivity, "recorder_state", 2);
				flag = true;
			} else {
				DiyData.getIntance().insertIntegerData(mActivity, "recorder_state", 0);
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread and closes the dialog that save created.
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
			// Resumes only while listening, balancing the pause done by listen.
			if (mediaPlayer != null) {
				stopListen();
			}
			String str = result ? "录音文件保存成功" : "录音失败或文件保存出错";
			Util.toastMessage(mActivity, str);
			super.onPostExecute(result);
		}
	};

	/**
	 * Recording: only stop is shown.
	 */
	public void startUI() {
		start_btn.setVisibility(View.GONE);
		stop_btn.setVisibility(View.VISIBLE);
		save_btn.setVisibility(View.GONE);
		listen_btn.setVisibility(View.GONE);
		stoplisten_btn.setVisibility(View.GONE);
		rstart_btn.setVisibility(View.GONE);
	}

	/**
	 * Recording ended: save, listen and restart are shown.
	 */
	public void stopUI() {
		start_btn.setVisibility(View.GONE);
		stop_btn.setVisibility(View.GONE);
		save_btn.setVisibility(View.VISIBLE);
		listen_btn.setVisibility(View.VISIBLE);
		stoplisten_btn.setVisibility(View.GONE);
		rstart_btn.setVisibility(View.VISIBLE);
	}

	/**
	 * Playback: stop-listen replaces listen.
	 */
	public void listenUI() {
		start_btn.setVisibility(View.GONE);
		stop_btn.setVisibility(View.GONE);
		save_btn.setVisibility(View.VISIBLE);
		listen_btn.setVisibility(View.GONE);
		stoplisten_btn.setVisibility(View.VISIBLE);
		rstart_btn.setVisibility(View.VISIBLE);
	}

	/**
	 * Mix failed: recorder_state resets to 0 and only start is shown.
	 */
	public void errorUI() {
		DiyData.getIntance().insertIntegerData(mActivity, "recorder_state", 0);
		start_btn.setVisibility(View.VISIBLE);
		stop_btn.setVisibility(View.GONE);
		save_btn.setVisibility(View.GONE);
		listen_btn.setVisibility(View.GONE);
		stoplisten_btn.setVisibility(View.GONE);
		rstart_btn.setVisibility(View.GONE);
	}

	/**
	 * Releases any current player first. If setDataSource or prepare fails, the new player is
	 * released and null is returned.
	 */
	public MediaPlayer createNetMp3() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		MediaPlayer mp = new MediaPlayer();
		try {
			// prepare blocks until the file is ready, so start can follow directly.
			mp.setDataSource(mFilePath);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			mp.release();
			mp = null;
		}
		return mp;
	}

	/**
	 * Deletes the two temporary files that RecorderUtils hands to the native combiner.
	 */
	private void deleteTemp() {
		FileHelper.getIntance().deleteTemp(TEMP_MUSIC);
		FileHelper.getIntance().deleteTemp(TEMP2_MUSIC);
	}
}
