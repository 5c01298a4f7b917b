/*
 * Lets the user crop a picked image into either a head photo or a background photo, then scales
 * and saves the crop. Two stored flags read in initUI pick the mode: bgphotoflag gives a
 * horizontal background crop, bgphoto_v gives a vertical one, and with neither set the crop is a
 * head photo. The same flags later choose the clip call and the target size in savePhotoAsyncTask.
 * onCreate loads the image from the imgpath extra, and the next button appears only once that
 * image has loaded. A click on that button names the file with an MD5 of the current time, stores
 * that name, and starts the task; on success the task closes this screen through onBackPressed.
 */
package com.norrorix.album.store.a.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.PhotoMainActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.cache.FileCache;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.fileutil.MD5Util;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.view.ClipImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户头像截图
 */
public class UserPhotoScaleActivity extends Activity implements
		View.OnClickListener {
	private RelativeLayout mBack_View;// 返回按钮
	private RelativeLayout mOperate_View;// 下一步按钮
	private DisplayImageOptions mUserOptions;// 用户头像显示配置
	private ClipImageView mSrc_PicImage;// 用户头像
	private View clipview, clip2view, clip2vview;// 用户头像显示切图
	private WaitDialog mWaitDialog;
	/**
	 * True when the stored bgphotoflag is set. It is always checked before vflag, so the
	 * horizontal mode wins if both are true.
	 */
	private boolean flag = false;
	private boolean vflag = false;
	/**
	 * MD5 of the click time. The task uses it as the background file name, and the same value is
	 * stored under bgphoto_time.
	 */
	private String time;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userphoto_scale);
		initUI();
		addEventListener();
		getLocalImage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initUI() {
		mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(
				R.drawable.jm_image_bg_default, true, false, true,
				ImageScaleType.EXACTLY, 0);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		clipview = findViewById(R.id.clipview);
		clip2view = findViewById(R.id.clip2view);
		clip2vview = findViewById(R.id.clip2vview);
		mSrc_PicImage = (ClipImageView) findViewById(R.id.src_pic);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		TextView operatetitle = (TextView) findViewById(R.id.operate_text);
		operatetitle.setText(R.string.jm_scale_str);
		// Both modes default to false, so with nothing stored the screen crops a head photo.
		flag = FileStorageXML.readXmlFile(UserPhotoScaleActivity.this, "BGPHOTO", "bgphotoflag", false);
		vflag = FileStorageXML.readXmlFile(UserPhotoScaleActivity.this, "BGPHOTO", "bgphoto_v", false);
		if (flag) {
			clipview.setVisibility(View.GONE);
			clip2view.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.title_text)).setText(R.string.jm_bgphoto_scale_str);
		} else if (vflag) {
			clipview.setVisibility(View.GONE);
			clip2vview.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.title_text)).setText(R.string.jm_bgphoto_scale_str);
		} else {
			((TextView) findViewById(R.id.title_text)).setText(R.string.jm_head_scale_str);
		}
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
	}

	private void getLocalImage() {
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// Leaves 60 dp of margin. On a 1080 px wide screen at density 3 this is 1080 - 180 = 900,
		// so the image is loaded to fit 900 by 900.
		int mImageWidth = (int) (dm.widthPixels - dm.density * 60);
		ImageSize imageSize = new ImageSize(mImageWidth, mImageWidth);

		ImageLoader.getInstance().loadImage(
				ImageDownloader.Scheme.FILE
						.wrap(getIntent().getStringExtra("imgpath")), imageSize,
				mUserOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// If the load fails or gives no bitmap, the next button stays hidden and
						// no crop can be started.
						if (loadedImage != null) {
							mOperate_View.setVisibility(View.VISIBLE);
							mSrc_PicImage.setImageBitmap(loadedImage);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (!FastClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.operate_view:
				// The name is set before the task starts, because the task reads it in the
				// background.
				time = MD5Util.encode(String.valueOf(System.currentTimeMillis()));
				mWaitDialog = new WaitDialog(UserPhotoScaleActivity.this);
				mWaitDialog.setMessage(R.string.jm_cut_photo_dialog_str);
				mWaitDialog.setCancelable(false);
				new savePhotoAsyncTask().execute();
				FileStorageXML.saveXmlFile(UserPhotoScaleActivity.this, "BGPHOTO", "bgphoto_return", true);
				FileStorageXML.saveXmlFile(UserPhotoScaleActivity.this, "BGPHOTO", "bgphoto_time", time);

				// These are cleared only after the task has been created, so this click's task
				// still keeps the size it read.
				ConstansInfo.setBGphotoWidth(0);
				ConstansInfo.setBgphotoHeight(0);
			default:
				break;
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Every exit, including a successful save, marks BgChange and clears the wanted background
		// size.
		DiyData.getIntance().insertBooleanData(UserPhotoScaleActivity.this , "BgChange" , true);
		ConstansInfo.setBGphotoWidth(0);
		ConstansInfo.setBgphotoHeight(0);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private class savePhotoAsyncTask extends
			AsyncTask<String, String, Bitmap> {
		// The wanted size is read as the task is made, before 裁剪's click clears it.
		private final int bgWidth = ConstansInfo.getBGphotoWidth(), bgHeight = ConstansInfo.getBgphotoHeight();

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bmp = null;
			Bitmap srcbmp = null;
			// Each mode uses its own crop shape on the ClipImageView.
			if (flag){
				srcbmp = mSrc_PicImage.clipH();
			} else if (vflag) {
				srcbmp = mSrc_PicImage.clipV();
			} else {
				srcbmp = mSrc_PicImage.clip();
			}

			if (srcbmp == null) {// 处理空指针
				return null;
			}

			if (flag) {
				if (bgWidth > 0){
					// extractThumbnail center-crops and scales to exactly the given size.
					bmp = ThumbnailUtils.extractThumbnail(srcbmp, bgWidth, bgHeight);
				} else {
					// With no wanted size set, 1024/3*2 is integer math: 341 * 2 = 682, so the
					// background becomes 1024 by 682.
					bmp = ThumbnailUtils.extractThumbnail(srcbmp, 1024, 1024/3*2);
				}
			} else if (vflag) {
				if (bgWidth > 0){
					bmp = ThumbnailUtils.extractThumbnail(srcbmp, bgWidth, bgHeight);
				} else {
					// soIndex defaults to -1, so with no value stored the vertical photo is 682 by
					// 1024. From 324 upward it is 682 by 818.
					int soIndex = DiyData.getIntance().getIntegerData(UserPhotoScaleActivity.this , "soIndex" , -1);
					if (soIndex >= 324){
						bmp = ThumbnailUtils.extractThumbnail(srcbmp, 1024/3*2, 818);
					} else {
						bmp = ThumbnailUtils.extractThumbnail(srcbmp, 1024/3*2, 1024);
					}

				}
			} else {
				bmp = ThumbnailUtils.extractThumbnail(srcbmp, 150, 150);
			}


			if (bmp == null) {// 处理空指针
				return null;
			}

			if (flag || vflag){
				// Backgrounds are saved under a bgphoto folder with the click's time hash as the
				// name, so each save makes a new file. Head photos always overwrite one fixed
				// file.
				PhotoFileCopyUtils.getIntance().savePicInLocal(bmp,
						FileCache.getIntance().getfilepath(UserPhotoScaleActivity.this) + "bgphoto/", time, 2);
			} else {
				PhotoFileCopyUtils.getIntance().savePicInLocal(bmp,
						FileCache.getIntance().getfilepath(UserPhotoScaleActivity.this), "headphoto_image.png"
						, 2);
			}

			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
			// A null result means the crop or the scaling gave no bitmap. The screen stays open
			// after the toast.
			if (result == null) {
				Util.toastMessage(UserPhotoScaleActivity.this,
						R.string.jm_head_scale_error_str);
			} else {
				// On success, the photo editor screen is closed if an instance exists, and the
				// user detail screen is told to upload if an instance exists.
				if (PhotoMainActivity.getIntance() != null) {
					PhotoMainActivity.getIntance().finish();
				}
				if (UserInfoDetailActivity.getIntance() != null) {
					UserInfoDetailActivity.getIntance().uploadPhoto();
				}
				onBackPressed();
				super.onPostExecute(result);
			}
		}
	}

}
