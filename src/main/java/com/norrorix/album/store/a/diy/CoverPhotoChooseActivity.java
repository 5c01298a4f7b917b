/*
 * Lets the user pick a cover from a grid of photos, then either leaves or moves on to the music
 * screen. Launch extras and stored preferences decide where the photos come from: the caller's
 * list when music must be chosen, otherwise PhotoDao. They also supply the target paths. The grid
 * is built in showUI, from onCreate on a fresh start or from onRestoreInstanceState after
 * recreation. When the stored "isadjust" flag is true, confirming or going back first runs
 * handlePhoto on a worker thread. Confirmation always ends in mHandler, which hands the list to
 * PhotoMainFragment and then leaves or advances.
 */
package com.norrorix.album.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.diy.CoverAdapter;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.db.diy.DiyPictureDao;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.fragment.media.PhotoMainFragment;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.diy.CoverEditDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.diy.PhotoDiyHelper;
import com.norrorix.album.store.utils.download.DownloadHelper;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.view.dragGridView.DragGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CoverPhotoChooseActivity extends Activity implements OnClickListener {
	/**
	 * Replaced whole by the intent's list or by PhotoDao, never merged; the same reference is
	 * later handed to PhotoMainFragment.
	 */
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	/**
	 * With 0, mHandler closes this screen when done; any other value opens MagicMusicActivity
	 * instead.
	 */
	private int mType;
	private boolean needchooseMusic;// 是否要选择音乐
	/**
	 * Passed to CoverAdapter; the value 2 also suppresses the cover-edit dialog in showUI.
	 */
	private int mVideoType;
	/**
	 * In handlePhoto, mDIY_SCALE is copied onto mDIY_FILE and then deleted, and mDIY_SO receives
	 * the written picture data.
	 */
	private String mDIY_SCALE;
	private String mDIY_FILE;
	private String mDIY_SO;
	private boolean mIsHight = false;// 是否是高清大分辨率的类型
	private int mLoginUid;//用户登录的id

	private TextView mTitle_Text;
	private RelativeLayout mBack_View;
	private DragGridView mGridView;
	private LinearLayout mBottom_View;

	private WaitDialog mWaitDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coverphotochoose);
		getIntentData();
		initUI();
		addEventListener();
		// On recreation the list load and showUI are left to onRestoreInstanceState, so the grid
		// is built once either way.
		if (savedInstanceState == null) {
			if (!needchooseMusic) {
				mPhotoList = PhotoDao.getInstan(this).getPhotoList();
			}
			showUI(savedInstanceState);
		}
	}

	private void getIntentData() {
		Intent intent = getIntent();
		mType = intent.getIntExtra("type", 0);
		mVideoType = intent.getIntExtra("videotype", 0);
		needchooseMusic = intent.getBooleanExtra("needChoosemusic", false);
		// Persisted so onBackPressed can clear it later.
		DiyData.getIntance().insertBooleanData(CoverPhotoChooseActivity.this,
				"needChoosemusic", needchooseMusic);
		if (needchooseMusic) {
			// When music must be chosen, the photos come from the caller and PhotoDao is skipped
			// in both onCreate and onRestoreInstanceState.
			mPhotoList = ((ArrayList<PhotoInfo>) intent
					.getSerializableExtra("photolist"));
		}
		mDIY_SCALE = ConstansInfo.getDIY_SCALE(CoverPhotoChooseActivity.this);
		mDIY_FILE = ConstansInfo.getDIY_FILE(CoverPhotoChooseActivity.this);
		mDIY_SO = ConstansInfo.getDIY_SO(CoverPhotoChooseActivity.this);
		mLoginUid = DiyData.getIntance().getIntegerData(CoverPhotoChooseActivity.this,
				"loginuid", 0);
		ConstansInfo.setLoginuid(mLoginUid);
		// The key appends the uid to the name, so uid 42 reads "HighDefi42" and each user keeps a
		// separate setting.
		mIsHight = DiyData.getIntance().getBoolean(
				this, "HighDefi"
		+ mLoginUid, false);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DiyHelper.getIntance().clearMemoryCache();
	}

	private void initUI() {
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_cover_choose_str);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mGridView = (DragGridView) findViewById(R.id.gridView);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Both values scale with density; at density 2 and a height of 1920 pixels this gives 90
		// and 1920 - 470 = 1450.
		mGridView.setContentHeight(45 * dm.density, dm.heightPixels
				- 235 * dm.density);
		mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mBottom_View.setOnClickListener(this);
	}

	private void showUI(Bundle savedInstanceState) {
		mGridView.setAdapter(new CoverAdapter(this, mPhotoList, mGridView,
				mVideoType));
		boolean flag = DiyData.getIntance().getBoolean(
				CoverPhotoChooseActivity.this,
				"covercheck", false);
		// After recreation savedInstanceState is non-null, so the dialog appears only on a fresh
		// start, and only while "covercheck" is still false.
		if (!flag && this != null && !isFinishing()
				&& savedInstanceState == null && mVideoType != 2) {
			new CoverEditDialog(this).show();
		}

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with isVedioNeedDownload on DownloadHelper, which onRestoreInstanceState calls.
		DownloadHelper.getIntance().setVedioData(
				CoverPhotoChooseActivity.this);
		if (mGridView != null) {
			Parcelable mParcelable = mGridView.onSaveInstanceState();
			// Stored under "mKeepPos" so the rebuilt grid keeps its position.
			outState.putParcelable("mKeepPos", mParcelable);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DownloadHelper.getIntance().isVedioNeedDownload(
				CoverPhotoChooseActivity.this);
		if (!needchooseMusic) {
			mPhotoList = PhotoDao.getInstan(this).getPhotoList();
		}
		showUI(savedInstanceState);
		// Applied only after showUI has set the new adapter, so the saved state lands on the
		// rebuilt grid.
		Parcelable mParcelable = savedInstanceState.getParcelable("mKeepPos");
		if (mParcelable != null) {
			mGridView.onRestoreInstanceState(mParcelable);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Clicks flagged as fast repeats are dropped entirely.
		if (!FastClickUtil.isFastDoubleClick())
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.bottom_view:
			// An empty stored cover name means no cover has been picked yet.
			if (DiyData.getIntance().getStringData(CoverPhotoChooseActivity.this,
					"diy_covername", "").length() == 0) {
				Util.toastMessage(this, R.string.jm_choose_cover_str);
			} else {
				boolean isremove = DiyData.getIntance().getBoolean(
						CoverPhotoChooseActivity.this,
						"isadjust", false);
				if (isremove) {
					handlePhoto();
				} else {
					// Without pending adjustments the file work is skipped and mHandler finishes
					// at once.
					mHandler.sendEmptyMessage(1);
				}
			}
			break;
		}
	}

	private void handlePhoto() {
		mWaitDialog = new WaitDialog(this);
		mWaitDialog.setMessage(R.string.jm_handle_cover_dialog_str);
		mWaitDialog.setCancelable(false);
		// The file work runs off the main thread, and its end is posted back through mHandler.
		new Thread() {
			public void run() {
				// The copy must come before deleteTemp, since the scale file is the copy source.
				FileHelper.getIntance().copy(mDIY_SCALE, mDIY_FILE);
				FileHelper.getIntance().deleteTemp(mDIY_SCALE);
				DiyHelper.getIntance().writePicMessageSo(
						DiyPictureDao.getInstan(CoverPhotoChooseActivity.this)
								.getDiypictures(), mDIY_SO);
				PhotoDiyHelper.getIntance().initData(
						CoverPhotoChooseActivity.this, mIsHight, mDIY_FILE,
						mPhotoList);
				// Sent only after initData returns, so the handler works with the processed list.
				mHandler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * Created on the main thread, so every message, including the worker's, is handled there; the
	 * message code is not checked.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// If the fragment instance is absent, only the dialog and navigation steps run.
			if (PhotoMainFragment.getIntance() != null) {
				PhotoMainFragment.getIntance().mPhotoList = mPhotoList;
				PhotoMainFragment.getIntance().showUI();
			}
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
			if (mType == 0) {
				onBackPressed();
			} else {
				startActivity(new Intent(CoverPhotoChooseActivity.this,
						MagicMusicActivity.class));
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		};
	};

	@Override
	public void onBackPressed() {
		boolean isremove = DiyData.getIntance().getBoolean(
				CoverPhotoChooseActivity.this,
				"isadjust", false);
		// With pending adjustments, leaving goes through handlePhoto and mHandler instead of
		// finishing directly.
		if (isremove) {
			handlePhoto();
		} else {
			if (DiyData.getIntance().getBoolean(CoverPhotoChooseActivity.this,
					"needChoosemusic", false)) {
				// Reset so a later screen does not read a stale true value.
				DiyData.getIntance().insertBooleanData(
						CoverPhotoChooseActivity.this,
						"needChoosemusic", false);
			}
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

}
