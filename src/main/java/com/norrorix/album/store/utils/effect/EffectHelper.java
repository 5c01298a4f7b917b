/*
 * Mixes each stored sound effect into the audio of the type-1 video in one ffmpeg run, then opens
 * the upload screen. concatEffect does the work on an AsyncTask. doInBackground reads the video
 * row and the effect list from the DAOs, downloads any effect file not yet on disk, and builds and
 * runs the command. On success it stores the output path with transcode flag 0. onPostExecute then
 * dismisses the wait dialog and either starts MediaUploadActivity or shows an error toast.
 */
package com.norrorix.album.store.utils.effect;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.media.MediaUploadActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.video.EffectInfo;
import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.db.video.EffectDao;
import com.norrorix.album.store.db.video.VideoDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.utils.Util;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 录制视频(type 1)的特效音合成: 把模板的特效音按出现时间(dytime, 秒)和音量(vol, %)混入录制的视频,
 * 写入视频的最终路径, 转码标识改为0, 然后进入上传页面
 */
public class EffectHelper {

	private static final int VIDEO_TYPE = 1;
	private Activity mActivity;
	private WaitDialog mWaitDialog;

	public EffectHelper(Activity activity) {
		this.mActivity = activity;
	}

	public void concatEffect() {
		mWaitDialog = new WaitDialog(mActivity);
		mWaitDialog.setMessage(R.string.jm_create_video_dialog_str);
		mWaitDialog.setCancelable(false);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				VideoInfo video = VideoDao.getInstan(mActivity).getVideoByType(VIDEO_TYPE);
				ArrayList<EffectInfo> effects = EffectDao.getInstan(mActivity).getEffectsList();
				// Input 0 is the recorded temp file. Each effect adds input i+1 in list order, so
				// the labels [1:a], [2:a] and so on line up with the effects.
				StringBuilder cmd = new StringBuilder("ffmpeg -i " + video.mTempPath);
				StringBuilder filter = new StringBuilder();
				StringBuilder mix = new StringBuilder("[0:a]");
				for (int i = 0; i < effects.size(); i++) {
					EffectInfo effect = effects.get(i);
					String sound = ConstansInfo.getEFFECT_LOCAL(mActivity) + effect.filename;
					if (!new File(sound).exists()) {
						download(Util.GetRightUrl("com_norrorix_Server/servlet/SoundEffectRead?filename=", mActivity) + effect.filename, sound);
					}
					// dytime is in seconds and adelay takes milliseconds, so dytime 2.5 gives
					// 2500.
					long delay = (long) (effect.dytime * 1000);
					cmd.append(" -i " + sound);
					// The delay is given once per channel and vol is a percentage. For the first
					// effect with dytime 2.5 and vol 80 this appends
					// [1:a]adelay=2500|2500,volume=0.8[a1];
					filter.append("[" + (i + 1) + ":a]adelay=" + delay + "|" + delay + ",volume=" + (effect.vol / 100.0) + "[a" + (i + 1) + "];");
					mix.append("[a" + (i + 1) + "]");
				}
				// With no effects there is no filter graph and input 0 is written out with its
				// video copied. With two effects, amix=inputs=3 mixes [0:a][a1][a2] into [aout],
				// which is mapped together with the original video stream.
				if (effects.size() > 0) {
					cmd.append(" -filter_complex \"" + filter + mix + "amix=inputs=" + (effects.size() + 1) + "[aout]\" -map 0:v -map \"[aout]\"");
				}
				// -y lets ffmpeg overwrite a file already at the final path.
				cmd.append(" -vcodec copy -y " + video.mVideoPath);
				// A nonzero result from FFmpegRun counts as failure and leaves the database row
				// unchanged.
				if (UtilityAdapter.FFmpegRun("", cmd.toString()) != 0) {
					return false;
				}
				// The row is updated only after ffmpeg returned 0, so the stored path is the one
				// just written.
				VideoDao.getInstan(mActivity).updateTransCodeAndVideoPathByType(video.mVideoPath, 0, VIDEO_TYPE);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
				if (result) {
					Intent intent = new Intent(mActivity, MediaUploadActivity.class);
					intent.putExtra("videotype", VIDEO_TYPE);
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Util.toastMessage(mActivity, R.string.jm_create_video_error_str);
				}
			}
		}.execute();
	}

	/** 下载特效音到本地 **/
	private void download(String url, String path) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Any code other than 200 returns before a file is created, so the effect path still
			// does not exist.
			if (conn.getResponseCode() != 200) {
				return;
			}
			// Parent folders must exist before FileOutputStream can create the file.
			new File(path).getParentFile().mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(path);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			PhotoFileCopyUtils.closeQuietly(out);
			// Removing the partial file means the next concatEffect finds it missing and downloads
			// it again.
			new File(path).delete();
		} finally {
			// Runs on every path. Closing a stream already closed above is harmless for these
			// streams.
			PhotoFileCopyUtils.closeQuietly(in);
			PhotoFileCopyUtils.closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
