/*
 * Drives a DIY album upload as a chain of callbacks. getInterface fetches the server URLs, and
 * then each check or upload thread reports back through the InterFaceCustomFilter and
 * DiyCustomFilter methods here, which start the next step. The order is music, then each video,
 * then each photo, then each stored background image, and finally the zip, whose success rewires
 * the next button and opens a share dialog. A single mCurrentIndex is shared by the video, photo
 * and background phases and is reset to 0 before each one, and one mUploadDialog at a time shows
 * progress for the current phase.
 */
package com.norrorix.album.store.utils.upload;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.MusicInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.myui.ShareDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.diy.UploadDialog;
import com.norrorix.album.store.upload.ImageUploadThread;
import com.norrorix.album.store.upload.MusicUploadThread;
import com.norrorix.album.store.upload.VideoUploadThread;
import com.norrorix.album.store.upload.ZipUploadThread;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.CheckImageThread;
import com.norrorix.album.store.utils.commom.CheckMusicThread;
import com.norrorix.album.store.utils.commom.CheckVideoThread;
import com.norrorix.album.store.utils.commom.GetInterfaceThread;
import com.norrorix.album.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.album.store.utils.customfilter.InterFaceCustomFilter;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;

import java.io.File;
import java.util.ArrayList;

public class UploadHelper implements InterFaceCustomFilter, DiyCustomFilter {
	
	private ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
	private ArrayList<VideoInfo> videoList = new ArrayList<VideoInfo>();
	
	private String zipurl = "";
	private String checkimgurl = "";
	private String imgurl = "";
	private String mp3url = "";
	private String checkvideourl = "";
	private String videourl = "";
	private String musicmd5 = "";
	
	private int loginuid, templateid, indexno, videotype, mBgSize;
	private MusicInfo musicInfo;
	private Button next_buttonF;
	private String RECORDER_FILE;
	public Context mContext;
	private WaitDialog waitDialog;
	public static UploadHelper intance;
	/**
	 * Position in videoList, photoList or the background slots, depending on which phase is
	 * running.
	 */
	private int mCurrentIndex;
	private UploadDialog mUploadDialog;
	
	/**
	 * The lists and button are kept by reference, not copied; the wait dialog is dismissed and
	 * dropped once the URLs arrive.
	 */
	public UploadHelper(ArrayList<PhotoInfo> mPhotoList,ArrayList<VideoInfo> mVideoList,Button mBtn_next,WaitDialog mWaitDialog){
		photoList = mPhotoList;
		videoList = mVideoList;
		next_buttonF = mBtn_next;
		waitDialog = mWaitDialog;
	}

	public void getInterface(Context mContext,MusicInfo musicInfo, String musicmd5,
			int loginuid, int templateid,int indexno,int videotype) {
		this.mContext = mContext;
		RECORDER_FILE = ConstansInfo.getRECORDER_FILE(mContext);
		this.musicInfo = musicInfo;
		this.musicmd5 = musicmd5;
		this.loginuid = loginuid;
		this.templateid = templateid;
		this.indexno = indexno;
		this.videotype = videotype;
		// Number of background image slots, read from bgphoto_flag with 0 as the default; 0 sends
		// the background phase straight to the zip upload.
		this.mBgSize = FileStorageXML.readXmlFile(mContext, "BGPHOTO","bgphoto_flag", 0);
		// Runs last because the callback reads musicInfo, musicmd5 and the other fields set above.
		new GetInterfaceThread(mContext,this,waitDialog).start();
	}

	@Override
	public void getInterFaceSuccess(String zipurl, String imgurl, String mp3url,
			String userurl, String checkimgurl, String checkmusicurl,
			String checkvideolurl, String videourl) {
		this.mp3url = mp3url;
		this.checkimgurl = checkimgurl;
		this.imgurl = imgurl;
		this.checkvideourl = checkvideolurl;
		this.videourl = videourl;
		this.zipurl = zipurl;
		
		if(waitDialog != null){
			waitDialog.dismiss();
			waitDialog = null;
		}
		
		// Only local music with a non-empty md5 is checked against the server; no music, online
		// music or an empty md5 goes to musicUploadSuccess as if the track were already uploaded.
		if (musicInfo.ishasmusic == 1 && musicInfo.islocaloronline == 0 && musicmd5.length() > 0) {
			if(musicInfo.islocaloronline == 0){
				initUploadDialog(R.string.jm_upload_music_dialog_str);
				new CheckMusicThread(mContext,this,musicmd5, checkmusicurl,mUploadDialog).start();
			}
		}else{
			musicUploadSuccess();
		}
	}
	
	private void initUploadDialog(int resid){
		mUploadDialog = new UploadDialog(mContext);
		mUploadDialog.setProgress(0);
		mUploadDialog.setCancelable(true);
		mUploadDialog.setMessage(resid);
	}

	@Override
	public void checkMusicExist(int exist) {
		if (exist == 1) {
			musicUploadSuccess();
		} else {
			// The server did not report the md5 as present, so the track is uploaded to mp3url.
			new MusicUploadThread(mContext, this,musicmd5, mUploadDialog).start(mp3url);
		}
	}
	
	/**
	 * 音乐上传成功
	 */
	@Override
	public void musicUploadSuccess(){
		// Null when the music step was skipped, because this dialog is only created before a music
		// check.
		if(mUploadDialog != null){
			mUploadDialog.setProgress(100);
			mUploadDialog.dismiss();
			mUploadDialog = null;
		}
		// An empty video list goes straight to the photo phase, which creates its own dialog.
		if(videoList.size() != 0){
			initUploadDialog(R.string.jm_upload_video_dialog_str);
			mCurrentIndex = 0;
			uploadVideo();
		}else{
			mCurrentIndex = 0;
			uploadImage();
		}
	}

	@Override
	public void checkVideoExist(int exist, VideoInfo mVideoInfo) {
		if (exist == 1) {
			videoUploadSuccess();
		} else {
			new VideoUploadThread(mContext, this,loginuid,mVideoInfo,mUploadDialog).start(videourl);
		}
	}
	
	public void uploadVideo(){
		if(mCurrentIndex < videoList.size()){
			VideoInfo mVideoInfo = videoList.get(mCurrentIndex);
			// A missing or empty file has length 0 and counts as uploaded without contacting the
			// server; the call is direct, so a run of such files recurses.
			if(new File(mVideoInfo.mVideoPath).length() == 0){
				videoUploadSuccess();
			}else{
				new CheckVideoThread(mContext,this,mVideoInfo,loginuid,mUploadDialog).start(checkvideourl);
			}
		}
	}

	@Override
	public void videoUploadSuccess() {
		mCurrentIndex ++;
		// Integer percentage of finished videos, e.g. 2 of 3 done gives 2*100/3 = 66.
		mUploadDialog.setProgress((mCurrentIndex * 100/ videoList.size()));
		if(videoList.size() == 1 || mCurrentIndex == videoList.size()){
			if(mUploadDialog != null){
				mUploadDialog.dismiss();
				mUploadDialog = null;
			}
			mCurrentIndex = 0;
			uploadImage();
		}else{
			uploadVideo();
		}
	}

	@Override
	public void checkImageExist(int exist, String md5filename,boolean isbgImage) {
		// exist is 1 either from the server check or from the local skips in uploadImage and
		// uploadBgImage, which pass an empty md5filename.
		if (exist == 1) {
			if(isbgImage){
				bgImageUplaodSuccesss();
			}else{
				imageUploadSuccess();
			}
		} else {
			new ImageUploadThread(mContext, this, loginuid, md5filename, isbgImage,mUploadDialog,null).start(imgurl);
		}
	}
	
	public void uploadImage(){
		if(mCurrentIndex < photoList.size()){
			// The photo dialog is created only at index 0, and imageUploadSuccess uses it for
			// every later index.
			if(mCurrentIndex == 0){
				initUploadDialog(R.string.jm_upload_photo_dialog_str);
			}
			
			String filename = photoList.get(mCurrentIndex).mFileName;
			// Photos are read from a per-user folder, e.g. loginuid 7 and file a.jpg give
			// RECORDER_FILE + "7" + separator + "a.jpg".
			String path = RECORDER_FILE + this.loginuid + File.separator + filename;
			File file = new File(path);
			if (file.length() > 0) {
				new CheckImageThread(mContext, this, filename, loginuid,false,mUploadDialog,null).start(checkimgurl);
			} else {
				checkImageExist(1, "",false);
			}
		}else{
			// An empty photoList reaches this branch at once, so no photo dialog is ever created.
			mCurrentIndex = 0;
			uploadBgImage();
		}
	}
	
	public void uploadBgImage(){
		if(mCurrentIndex < mBgSize){
			if(mCurrentIndex == 0){
				initUploadDialog(R.string.jm_upload_bg_image_str);
			}
			// Each slot's file name is stored under "bgphoto" + index; an empty name means nothing
			// is sent for that slot and it counts as done.
			if(FileStorageXML.readXmlFile(mContext, "BGPHOTO","bgphoto" + mCurrentIndex, "").equals("")){
				checkImageExist(1,"", true);
			}else{
				new CheckImageThread(mContext, this,FileStorageXML.readXmlFile(mContext, "BGPHOTO","bgphoto" + mCurrentIndex,""), loginuid,true,mUploadDialog,null).start(checkimgurl);
			}
		}else{
			// All media have been handled; the last argument is 1 when any video was queued and 0
			// otherwise.
			new ZipUploadThread(mContext, this,loginuid,templateid,indexno,musicmd5,(videoList.size() <= 0 ? 0 : 1)).start(zipurl);
		}
	}

	@Override
	public void imageUploadSuccess() {		
		mCurrentIndex ++;
		// e.g. the 1st of 4 photos sets 1*100/4 = 25.
		mUploadDialog.setProgress((mCurrentIndex * 100/ photoList.size()));
		// The dialog closes after the last photo, and the background phase then creates a new one
		// at index 0.
		if(mCurrentIndex == photoList.size()){
			if(mUploadDialog != null){
				mUploadDialog.dismiss();
				mUploadDialog = null;
			}
		}
		uploadImage();
	}
	
	@Override
	public void bgImageUplaodSuccesss(){
		// The stored name is cleared once its image is on the server, so a later pass over this
		// index finds it empty and skips it; a failed check or upload keeps it for the retry.
		FileStorageXML.saveXmlFile(mContext, "BGPHOTO", "bgphoto" + mCurrentIndex, "");
		mCurrentIndex ++;
		// e.g. 2 of 3 background slots done sets 2*100/3 = 66.
		mUploadDialog.setProgress((mCurrentIndex * 100/ mBgSize));
		if(mCurrentIndex == mBgSize){
			if(mUploadDialog != null){
				mUploadDialog.dismiss();
				mUploadDialog = null;
			}
		}
		uploadBgImage();
	}

	@Override
	public void zipUploadSuccess(Comic comic) {
		if(next_buttonF != null){
			// The text depends on videotype: 1 selects the show string, and any other value
			// selects the album string.
			next_buttonF.setText(videotype == 1 ? R.string.jm_remake_show_str : R.string.jm_remake_album_str);
			next_buttonF.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
					// The click clears saved photos and the DIY title, intro, open flag and
					// success flag, then closes the screen; mContext must be an Activity for the
					// cast below.
					PhotoDao.getInstan(mContext).deletePhotos();
					DiyData.getIntance().insertStringData(mContext, "diy_title", "");
					DiyData.getIntance().insertStringData(mContext, "diy_intro", "");
					DiyData.getIntance().insertIntegerData(mContext, "isopen", 0);
					DiyData.getIntance().insertBooleanData(mContext, "isuploadsuccess", false);
					Activity a = (Activity) mContext;
					a.finish();
				}
			});
		}
		
		// Marks the upload as finished; the button handler above resets this flag to false.
		DiyData.getIntance().insertBooleanData(mContext, "isuploadsuccess", true);
		// The share dialog gets mode 1 for videotype 3 and mode 3 for any other type.
		new ShareDialog(mContext, comic,videotype == 3 ? 1 : 3).setTitle(R.string.jm_sharedialog_str);
		Util.toastDialogMessage(mContext, R.string.jm_upload_success_str);
	}

	@Override
	public void lrcUploadSuccess() {
		
	}
}
