/*
 * Uploads lyrics and, if changed, the music for an album as a callback chain. getInterface fetches
 * the server URLs, the lyrics for musicMd5 are uploaded first, and then, only when isMusicChanged
 * is set, local music is checked and uploaded if needed. The zip is sent last with a video flag of
 * 0 on every path. On zip success the saved DIY title is cleared and the UploadSuccessfilter
 * passed in is notified; the video and image callbacks stay empty because this chain never starts
 * those threads.
 */
package com.norrorix.album.store.utils.upload;

import android.content.Context;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.diy.MusicInfo;
import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.diy.UploadDialog;
import com.norrorix.album.store.upload.LrcUploadThread;
import com.norrorix.album.store.upload.MusicUploadThread;
import com.norrorix.album.store.upload.ZipUploadThread;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.CheckMusicThread;
import com.norrorix.album.store.utils.commom.GetInterfaceThread;
import com.norrorix.album.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.album.store.utils.customfilter.InterFaceCustomFilter;
import com.norrorix.album.store.utils.customfilter.UploadSuccessfilter;

public class UploadNewMusicHelper implements InterFaceCustomFilter, DiyCustomFilter {

	private WaitDialog mWaitDialog;
	private Context mContext;
	private int loginuid, tempid,indexno;
	private String mMp3url,mZipUrl,musicMd5,checkmusicurl;
	private MusicInfo mMusicInfo;
	private UploadDialog mUploadDialog;
	private boolean isMusicChanged;
	private UploadSuccessfilter filter;
	
	/**
	 * isMusicChanged decides after the lyrics step whether the music is checked at all; filter
	 * receives the final success.
	 */
	public UploadNewMusicHelper(WaitDialog mWaitDialog,Context mContext,int loginuid,int tempid,int indexno,boolean isMusicChanged,UploadSuccessfilter filter){
		this.mWaitDialog = mWaitDialog;
		this.mContext = mContext;
		this.loginuid = loginuid;
		this.tempid = tempid;
		this.indexno = indexno;
		this.isMusicChanged = isMusicChanged;
		this.filter = filter;
	}
	
	public void getInterface(String musicMd5,MusicInfo mMusicInfo){
		this.musicMd5 = musicMd5;
		this.mMusicInfo = mMusicInfo;
		// Both values are set before the thread starts because lrcUploadSuccess reads them after
		// the lyrics upload.
		new GetInterfaceThread(mContext,this,mWaitDialog).start();
	}
	
	@Override
	public void getInterFaceSuccess(String zipurl, String imgurl, String mp3url,
			String userurl, String checkimgurl, String checkmusicurl,
			String checkvideolurl, String videourl) {
		this.mMp3url = mp3url;
		this.mZipUrl = zipurl;
		this.checkmusicurl = checkmusicurl;

		if(mWaitDialog != null){
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
		
		// The lyrics URL is built from its own action name rather than taken from the fetched
		// URLs.
		String mLrcUrl = Util.GetRightUrl2("AudioUploadAction_uploadAudioLrc", mContext);
		// mUploadDialog is still null here on a first run, because it is created only in
		// lrcUploadSuccess.
		new LrcUploadThread(mContext,this,musicMd5,mUploadDialog).start(mLrcUrl);
	}
	
	private void initUploadDialog(int resid){
		mUploadDialog = new UploadDialog(mContext);
		mUploadDialog.setProgress(0);
		mUploadDialog.setCancelable(true);
		mUploadDialog.setMessage(resid);
	}
	
	/**
	 * 音乐上传成功
	 */
	@Override
	public void musicUploadSuccess(){
		// Null when the music check was skipped, since the dialog is only created before that
		// check.
		if(mUploadDialog != null){
			mUploadDialog.setProgress(100);
			mUploadDialog.dismiss();
			mUploadDialog = null;
		}
		new ZipUploadThread(mContext, this,loginuid,tempid,indexno,musicMd5,0).start(mZipUrl);
	}

	@Override
	public void checkMusicExist(int exist) {
		if (exist == 1) {
			musicUploadSuccess();
		} else {
			new MusicUploadThread(mContext, this,musicMd5, mUploadDialog).start(mMp3url);
		}
	}
	
	@Override
	public void checkVideoExist(int exist, VideoInfo mVideoInfo) {}

	@Override
	public void videoUploadSuccess() {}

	@Override
	public void checkImageExist(int exist, String md5filename,
			boolean isbgImage) {}

	@Override
	public void imageUploadSuccess() {}

	@Override
	public void bgImageUplaodSuccesss() {}

	@Override
	public void zipUploadSuccess(Comic comic) {
		DiyData.getIntance().insertStringData(mContext, "diy_title", "");
		// The title is cleared before the receiver is told, so it already sees the reset value.
		filter.UploadSuccess();
	}

	@Override
	public void lrcUploadSuccess() {
		if(isMusicChanged){
			// Only local music with a non-empty md5 is checked; any other case goes on to the zip
			// as if the music were uploaded.
			if (mMusicInfo.ishasmusic == 1 && mMusicInfo.islocaloronline == 0 && musicMd5.length() > 0) {
				if(mMusicInfo.islocaloronline == 0){
					initUploadDialog(R.string.jm_upload_music_dialog_str);
					new CheckMusicThread(mContext,this,musicMd5, checkmusicurl,mUploadDialog).start();
				}
			}else{
				musicUploadSuccess();
			}
		}else{
			// Unchanged music skips the music check and sends the zip with the same arguments that
			// musicUploadSuccess uses.
			new ZipUploadThread(mContext, this,loginuid,tempid,indexno,musicMd5,0).start(mZipUrl);
		}
	}
}
