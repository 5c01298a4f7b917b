/*
 * Hosts SocialPhotoMainFragment for picking photos and, in onNextClick, copies the picked photos
 * as resized files into the edit folder before moving on. mType sets the rules: 0 needs at least
 * two photos and continues to EditPhotoAndTextActivity, or finishes when intenttype is 1, while 2
 * needs one photo and hands back to PostBarActivity. The copy runs on a background thread whose
 * result reaches mHandler on the main thread, which closes the wait dialog and navigates. Activity
 * and fragment reach each other through static getIntance accessors, so the fragment's list and
 * flags steer onNextClick and onBackPressed.
 */
package com.norrorix.album.store.a.group;

import android.Manifest;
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
import com.norrorix.album.store.fragment.group.SocialPhotoMainFragment;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.diy.BackDialogHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.diy.PhotoDiyHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 圈子照片共用的首页
 */
public class SocialPhotoMainActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Set in initUI and cleared in onDestroy, so getIntance returns null once the screen is
	 * destroyed.
	 */
	public static SocialPhotoMainActivity mIntance;
	public static SocialPhotoMainActivity getIntance(){
		return mIntance;
	}
	private RelativeLayout mBack_View;
	private RelativeLayout mOperate_View;
	private SocialPhotoMainFragment mPhotoMainFragment;
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	/**
	 * Per-user high-definition preference, handed to the photo copy step.
	 */
	private boolean mIsHight = false;
	private int mLoginUid;
	private String DIY_FILE = "";//编辑存放路径
	private WaitDialog mWaitDialog;
	private int mType;
	private int intentType;
	/**
	 * Static, so it outlives the instance; getIntentData reloads it from the intent before
	 * onCreate checks it.
	 */
	private static boolean isFirstchoose = false;
	
	/**
	 * Returns false at the first permission not granted, otherwise true, which includes a call
	 * with no permissions.
	 */
	public boolean hasPermission(String... perms) {
		boolean allpermissions = false;
		for (String perm : perms) {
			allpermissions = ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED;
			if (!allpermissions) {
				return allpermissions;
			}
		}
		return true;
	}

	protected void requestPermission(int requestCode, String... perms) {
		ActivityCompat.requestPermissions(this, perms, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videophotomain);
		getIntentData();
		// 获取权限
		if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			// Asks for the missing permissions with request code 5; setup below continues without
			// waiting for the answer.
			requestPermission(5, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		// 第一次进来，如果上次已经选过了，清空数据库
		if (savedInstanceState == null) {
			// Only on a fresh start, and only when the caller set isFirstChoose, are selections
			// already stored in the database wiped; the flag is then reset.
			if (PhotoDao.getInstan(SocialPhotoMainActivity.this).getPhotoCount() > 0 && isFirstchoose) {
				PhotoDao.getInstan(SocialPhotoMainActivity.this).deletePhotos();
				isFirstchoose = false;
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
		// Refreshes the fragment's view each time the screen returns to the foreground.
		if (SocialPhotoMainFragment.getIntance() != null) {
			SocialPhotoMainFragment.getIntance().showUI();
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
		mType =  getIntent().getIntExtra("type", 0);
		intentType = getIntent().getIntExtra("intenttype", 0);
		DIY_FILE = ConstansInfo.getDIY_FILE(this);
		mLoginUid = DiyData.getIntance()
				.getIntegerData(this, "loginuid", 0);
		// The key is per user, e.g. HighDefi42 for login uid 42, and defaults to false.
		mIsHight = DiyData.getIntance().getBoolean(this, "HighDefi" + mLoginUid, false);
		isFirstchoose = getIntent().getBooleanExtra("isFirstChoose", false);
	}

	private void initUI() {
		// Published here so the fragment and other screens can reach this instance once its views
		// exist.
		mIntance = this;
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		TextView title_textView = (TextView) findViewById(R.id.title_text);
		title_textView.setText(R.string.jm_album_choose_str);
		LinearLayout tab_viewLayout = (LinearLayout) findViewById(R.id.tab_view);
		tab_viewLayout.setVisibility(View.GONE);
		View pxView = findViewById(R.id.px_view);
		pxView.setVisibility(View.GONE);
		LinearLayout bottomView = (LinearLayout) findViewById(R.id.bottom_view);
		bottomView.setVisibility(View.GONE);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		//发圈子照片字显示
		if (mType == 2) {
			mOperate_View.setVisibility(View.VISIBLE);
			TextView progressTextView = (TextView) findViewById(R.id.operate_text);
			progressTextView.setText(R.string.jm_accomplish_str);
		}
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
	}

	// 标签相应的事件
	private void setTabSelection() {
		// 开启一个Fragment事务
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// 如果Fragment对象为空，则实例化,并且加入到transaction中,否则只执行显示操作
		if (mPhotoMainFragment == null) {
			// mPhotoMainFragment is null after every onCreate, so this branch runs each time the
			// activity is created.
			mPhotoMainFragment = new SocialPhotoMainFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", mType);
			mPhotoMainFragment.setArguments(bundle);
			transaction.add(R.id.content_view, mPhotoMainFragment);
		} else {
			transaction.show(mPhotoMainFragment);
		}
		// commitAllowingStateLoss does not throw if state was already saved, but the transaction
		// may then be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	public void onNextClick() {
		if (SocialPhotoMainFragment.getIntance() != null) {
			// Takes the fragment's live selection; without a fragment the list copied last time is
			// used.
			mPhotoList = SocialPhotoMainFragment.getIntance().mPhotoList;
		}
		// Type 0 needs at least two photos and type 2 at least one; any other type goes straight
		// to copying.
		if (mPhotoList.size() < 2 && mType == 0) {
			Util.toastMessage(this, R.string.jm_socialchoose_album_limit_str);
		} else if (mPhotoList.size() == 0 && mType == 2) {
			Util.toastMessage(this, R.string.jm_choose_photo_str);
		} else {
			// The selected photos are resized and saved; the handler then continues the flow.
			cutPhoto(mPhotoList);
		}
	}

	private void cutPhoto(final ArrayList<PhotoInfo> photoList) {
		// Kept in a field so mHandler can dismiss it when the copy ends.
		mWaitDialog = new WaitDialog(this);
		mWaitDialog.setMessage(R.string.jm_copy_photo_dialog_str);
		// 在按返回按钮时，不可取消
		mWaitDialog.setCancelable(false);
		// new Thread线程 改变照片大小，并且保存
		new Thread() {

			@Override
			public void run() {
				Message message = Message.obtain();
				// The copy runs off the main thread, and its result, read as a Boolean, travels in
				// message.obj.
				message.obj = PhotoDiyHelper.getIntance().initData(SocialPhotoMainActivity.this, mIsHight, DIY_FILE, photoList);
				mHandler.sendMessage(message);
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
			// A null result counts as success just like true; only false shows the error toast.
			if (msg.obj == null || (Boolean) msg.obj) {
				if (mType == 0) {
					if (intentType == 1) {
						// With intenttype 1, returntype 1 is saved under Editreturn and the screen
						// closes instead of opening the editor.
						FileStorageXML.saveXmlFile(SocialPhotoMainActivity.this, "Editreturn",
								"returntype", 1);
						finish();
					} else {
						Intent intent = new Intent(SocialPhotoMainActivity.this,
								EditPhotoAndTextActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						finish();
					}
				} else if (mType == 2) {
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					// After this screen finishes, the posting screen, if still alive, redraws its
					// photo area.
					if (PostBarActivity.getIntance() != null) {
						PostBarActivity.getIntance().showPhotoUI();
					}
				}
			} else {
				Util.toastMessage(SocialPhotoMainActivity.this,
						R.string.jm_handle_photo_error_str);
			}

		};
	};

	@Override
	public void onClick(View v) {
		if (!FastClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:// 返回键事件
				onBackPressed();
				break;
			case R.id.operate_view:// 圈子或查看下一步事件
				onNextClick();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The BgChange flag is reset to false on every back press.
		boolean isBg = DiyData.getIntance().getBoolean(this, "BgChange", false);
		if (isBg) {
			DiyData.getIntance().insertBooleanData(this, "BgChange", false);
		}
		Util.release();
		mPhotoMainFragment = SocialPhotoMainFragment.getIntance();
		// In the album flow, back leaves full view first, then calls putData(0, "") when on item
		// 1, and only otherwise goes to exitEdit; other cases simply close.
		if (mPhotoMainFragment != null && mType == 0) {
			if (mPhotoMainFragment.mIsFull) {
				mPhotoMainFragment.setMaskTransformation();
			} else {
				if (mPhotoMainFragment.mCurrentItem == 1) {
					mPhotoMainFragment.putData(0, "");
				} else {
					exitEdit();
				}
			}
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	/**
	 * 退出圈子编辑界面
	 */
	private void exitEdit() {
		// With nothing selected there is nothing to discard, so the screen closes without asking.
		if (mPhotoMainFragment.mPhotoList.size() == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			// The dialog's confirm deletes only plain files at the top level of the edit folder;
			// subfolders stay. listFiles returns null if the path is not a folder.
			new BackDialogHelper().showBackDialog(this, new Runnable() {
				@Override
				public void run() {
					File file = new File(DIY_FILE);
					File[] files = file.listFiles();
					if (files != null && files.length > 0) {
						for (File f : files) {
							if (f.isFile()) {
								f.delete();
							}
						}
					}
					// Also clears the stored selections and the fragment's in-memory list, so the
					// next start begins empty.
					PhotoDao.getInstan(SocialPhotoMainActivity.this).deletePhotos();
					mPhotoMainFragment.mPhotoList.clear();
				}
			});
		}
	}
}
