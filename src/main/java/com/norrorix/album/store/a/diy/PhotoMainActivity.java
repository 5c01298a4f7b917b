/*
 * Hosts a photo-picking fragment and acts on the photos the user selects. On a fresh start flagged
 * as a first choice, it clears stored photo rows and a temp file. On confirm it takes the
 * fragment's selected list and checks the count for the current type. It may then process the
 * photos on a worker thread, and mHandler moves on afterwards. Type 0 goes to the cover-choosing
 * screen, while type 2 closes and refreshes the post bar. Back presses step back through the
 * fragment's own states before closing, and mIntance exposes the live activity from initUI until
 * onDestroy.
 */
package com.norrorix.album.store.a.diy;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.community.PostBarActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.fragment.media.PhotoMainFragment;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.diy.BackDialogHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.diy.PhotoDiyHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class PhotoMainActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Starts empty so the size checks in onNextClick work even if no fragment instance exists;
	 * otherwise it is replaced by the fragment's own list object.
	 */
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	/**
	 * mType comes from the "type" extra (default 0) and selects the branches for types 0 and 2;
	 * mLoginUid only builds the per-user quality preference key.
	 */
	private int mType,mLoginUid;
	private boolean mIsHight = false;
	private RelativeLayout mBack_View,mOperate_View;
	private WaitDialog mWaitDialog;
	private String DIY_FILE = "";
	private PhotoMainFragment mPhotoMainFragment;
	public static PhotoMainActivity mIntance;
	public static PhotoMainActivity getIntance(){
		return mIntance;
	}
	/**
	 * Static, so it outlives the instance; getIntentData sets it from the "isFirstChoose" extra on
	 * every onCreate, and the cleanup sets it back to false.
	 */
	private static boolean isFirstchoose;
	/**
	 * Returns false at the first permission not granted; called with no permissions it returns
	 * true.
	 */
	public boolean hasPermission(String... permissions) {
	    for (String permission : permissions) {
	        if (ContextCompat.checkSelfPermission(this, permission)
	                != PackageManager.PERMISSION_GRANTED) {
	            return false;
	        }
	    }
	    return true;
	}
	protected void requestPermission(int code, String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, code);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videophotomain);
		getIntentData();
		// The request is asynchronous, so onCreate carries on with setup without waiting for the
		// user's answer.
		if (!hasPermission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"))
        {
            requestPermission(5, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE");
        }
		// Cleanup runs only on a fresh creation; after recreation the stored selection is kept.
		if (savedInstanceState == null) {
			// Needs both stored rows and the first-choice flag, for example 3 stored photos with
			// the flag set resets needChoosemusic, the temp file and all photo rows.
			if (PhotoDao.getInstan(PhotoMainActivity.this).getPhotoCount() > 0) {
				if (isFirstchoose) {
					if (DiyData.getIntance().getBoolean(PhotoMainActivity.this, "needChoosemusic", false)) {
						DiyData.getIntance().insertBooleanData(PhotoMainActivity.this, "needChoosemusic", false);
					}

					deleteSoFile();
					PhotoDao.getInstan(PhotoMainActivity.this).deletePhotos();
					isFirstchoose = false;
				}
			}
		}

		initUI();
		addEventListener();
		setTabSelection();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (PhotoMainFragment.getIntance() != null) {
			PhotoMainFragment.getIntance().showUI();
		}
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
		mIntance = null;
	}
	
	private void getIntentData() {
		// Must run before initUI and setTabSelection, since both read mType.
		mType = getIntent().getIntExtra("type", 0);
		DIY_FILE = ConstansInfo.getDIY_FILE(PhotoMainActivity.this);
		mLoginUid = DiyData.getIntance().getIntegerData(PhotoMainActivity.this, "loginuid", 0);
		// The key includes the user id, e.g. uid 42 reads "HighDefi42".
		mIsHight = DiyData.getIntance().getBoolean(PhotoMainActivity.this, "HighDefi"+mLoginUid, false);
		isFirstchoose = getIntent().getBooleanExtra("isFirstChoose", false);
	}
	
	private void initUI() {
		mIntance = this;
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.jm_album_choose_str);
		LinearLayout tab_view = (LinearLayout) findViewById(R.id.tab_view);
		tab_view.setVisibility(View.GONE);
		View px_view = findViewById(R.id.px_view);
		px_view.setVisibility(View.GONE);
		LinearLayout bottom_view = (LinearLayout) findViewById(R.id.bottom_view);
		bottom_view.setVisibility(View.GONE);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		// Only type 2 makes the confirm button visible with its finished label; the click listener
		// is attached for every type.
		if (mType == 2) {
			mOperate_View.setVisibility(View.VISIBLE);
			TextView operate_text = (TextView) findViewById(R.id.operate_text);
			operate_text.setText(R.string.jm_accomplish_str);
		}
	}
	
	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
	}
	
	private void setTabSelection() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// After recreation the fragment manager has already restored the fragment into
		// content_view, so it is reused rather than adding a second copy.
		if (mPhotoMainFragment == null && getSupportFragmentManager().findFragmentById(R.id.content_view) instanceof PhotoMainFragment) {
			mPhotoMainFragment = (PhotoMainFragment) getSupportFragmentManager().findFragmentById(R.id.content_view);
		}
		if (mPhotoMainFragment == null) {
			mPhotoMainFragment = new PhotoMainFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", mType);
			mPhotoMainFragment.setArguments(bundle);
			transaction.add(R.id.content_view, mPhotoMainFragment);
		}else {
			transaction.show(mPhotoMainFragment);
		}
		transaction.commitAllowingStateLoss();
	}
	
	public void onNextClick() {
		if (PhotoMainFragment.getIntance() != null) {
			// Assigns the fragment's list reference, so later changes to that list are seen here
			// too.
			mPhotoList = PhotoMainFragment.getIntance().mPhotoList;
		}
		// Type 0 needs at least 8 photos (7 gives the limit toast), type 2 needs at least one, and
		// other types pass straight through.
		if (mPhotoList.size() < 8 && mType == 0) {
			Util.toastMessage(PhotoMainActivity.this, R.string.jm_choose_album_limit_str);
		}else if (mPhotoList.size() == 0 && mType == 2) {
			Util.toastMessage(PhotoMainActivity.this, R.string.jm_choose_photo_str);
		}else {
			// The "isadjust" preference decides whether photos go through PhotoDiyHelper.initData
			// before moving on.
			boolean isadjust = DiyData.getIntance().getBoolean(PhotoMainActivity.this, "isadjust",false);
			if (isadjust) {
				cutPhoto(mPhotoList);
			}else {
				// An empty message carries a null obj, which the handler treats as success.
				mHandler.sendEmptyMessage(1);
			}
		}
	}
	
	private void cutPhoto(final ArrayList<PhotoInfo> photoList) {
		mWaitDialog = new WaitDialog(PhotoMainActivity.this);
		mWaitDialog.setMessage(R.string.jm_copy_photo_dialog_str);
		mWaitDialog.setCancelable(false);
		
		// initData runs off the main thread and its result is posted to mHandler, which was
		// created on the activity's thread, so navigation happens there.
		new Thread(){
			public void run() {
				Message message = Message.obtain();
				// The handler casts this result to Boolean.
				message.obj = PhotoDiyHelper.getIntance().initData(PhotoMainActivity.this, mIsHight, DIY_FILE, photoList);
				mHandler.sendMessage(message);
			};
		}.start();
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
			// Only an explicit false shows the error; true or null (the direct path) continues.
			if (msg.obj != null && !((Boolean) msg.obj)) {
				Util.toastMessage(PhotoMainActivity.this, R.string.jm_handle_photo_error_str);
			}else {
				if (mType == 0) {
					Intent intent = new Intent(PhotoMainActivity.this, CoverPhotoChooseActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else if (mType == 2) {
					// Type 2 closes first, then asks the live post bar screen, if any, to show the
					// chosen photos.
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					if (PostBarActivity.getIntance() != null) {
						PostBarActivity.getIntance().showPhotoUI();
					}
				}
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		// Rapid repeat taps are ignored so the next step cannot start twice.
		if(!FastClickUtil.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.operate_view:
				onNextClick();
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if (DiyData.getIntance().getBoolean(PhotoMainActivity.this, "BgChange", false)) {
			DiyData.getIntance().insertBooleanData(PhotoMainActivity.this, "BgChange", false);
		}
		Util.release();
		// Re-reads the live fragment, since the stored field may be stale.
		mPhotoMainFragment = PhotoMainFragment.getIntance();
		if (mPhotoMainFragment != null) {
			// For type 0, back unwinds the fragment. Full view goes to setMaskTransformation, and
			// item 1 goes to putData(0, ""). Anything else goes to exitEdit, while other types
			// close directly.
			if (mType == 0) {
				if (mPhotoMainFragment.mIsFull) {
					mPhotoMainFragment.setMaskTransformation();
				}else {
					if (mPhotoMainFragment.mCurrentItem == 1) {
						mPhotoMainFragment.putData(0, "");
					}else {
						exitEdit();
					}
				}
			}else {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			return;
		}else {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	private void exitEdit() {
		// With nothing selected the activity just closes. Otherwise the back dialog's confirm
		// drops the files, the database rows and the in-memory list before it closes.
		if (mPhotoMainFragment.mPhotoList.size() == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else {
			new BackDialogHelper().showBackDialog(PhotoMainActivity.this, new Runnable() {
				@Override
				public void run() {
					// Only plain files directly in DIY_FILE are removed; listFiles gives null when
					// the path is not a directory, which the check skips.
					File file = new File(DIY_FILE);
					File[] files = file.listFiles();
					if (files != null && files.length > 0) {
						for (File f : files) {
							if (f.isFile()) {
								f.delete();
							}
						}
					}
					PhotoDao.getInstan(PhotoMainActivity.this).deletePhotos();
					// Clearing the fragment's list also empties mPhotoList when onNextClick has
					// already shared it.
					mPhotoMainFragment.mPhotoList.clear();
				}
			});
		}
	}
	
	/**
	 * 删除so文件
	 */
	private void deleteSoFile() {
		String tempfile = ConstansInfo.getTEMP_FILE(PhotoMainActivity.this);
		File file = new File(tempfile);
		if (file.exists()) {
			File []files = file.listFiles();
			if (files != null && files.length > 0) {
				for (File f : files) {
					// Of the files whose names contain ".so", only the one named exactly
					// "modifysoundarray.so" is deleted.
					if (f.isFile() && f.getName().contains(".so")) {
						if(f.getName().equals("modifysoundarray.so")) {
							f.delete();
						}
					}
				}
			}
		}
	}
}
