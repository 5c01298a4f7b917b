/*
 * Hosts the DIY entry screen, where four tiles open different editing flows and a switch picks
 * high or standard definition photos. On first creation it reads the logged-in uid and the cached
 * eligibility from DiyData and asks for camera permission. It then fetches the user info once; the
 * response decides whether high definition may be chosen, and that result is stored per uid. Tile
 * clicks clear caches on a background thread, which then posts a message to mHandler so the next
 * activity starts on the main thread. Back must be pressed twice within 1500 ms to close both this
 * activity and its parent.
 */
package com.norrorix.album.store.a.diy;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.diyhigh.DiyHighSpectacleActivity;
import com.norrorix.album.store.a.diy.media.MediaMainActivity;
import com.norrorix.album.store.a.user.MyMagicActivity;
import com.norrorix.album.store.a.vip.VipRechargeActivity;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ClearDiyHighDatas;
import com.norrorix.album.store.cache.ClearSharedPreferences;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.NoTitleOneButtonDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.user.UserInfoJson;
import com.norrorix.album.store.view.button.CheckSwitchButton;
import com.norrorix.album.store.view.toast.AppMsg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

public class DiyMainActivity extends Activity implements View.OnClickListener {

	// 网络请求标识
	public static final String TAG = DiyMainActivity.class.getSimpleName() + System.currentTimeMillis();
	// 等待框
	private WaitDialog mWaitDialog;
	// 再次点击退出提示框
	private AppMsg mAppMsg = null;
	// 用户信息
	private UserInfo mUserInfo = new UserInfo();
	// 判断是否需要退出
	private boolean mIsExit = false;
	// 开关
	private CheckSwitchButton mSwitch_Button;
	// 能不能DIY高清照片
	private boolean mCanChoose = false;
	// 是否加载过标记
	private boolean mIsLoadFlags = false;
	// 布局参数
	private int mScreenWidth;
	/**
	 * Shared by all four tiles: width is screen width minus 10dp, height is half of that. Example:
	 * a 1080 px screen at density 3 gives 1050 by 525.
	 */
	private LinearLayout.LayoutParams mParams;
	private LinearLayout mShow_View;
	private LinearLayout mOrdinary_View;
	// 当前登录的uid
	private int mLoginUid;
	// 是否用户自己切换的
	private boolean mHereChange = false;
	private LinearLayout mMedia_view;
	private LinearLayout mHigh_view;
	/**
	 * Returns false at the first permission not granted; with no arguments the loop is skipped and
	 * it returns true.
	 */
	public boolean hasPermission(String... perms) {
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(this, perm)
					!= PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
	protected void requestPermission(int code, String... perms) {
		ActivityCompat.requestPermissions(this, perms, code);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diymain);
		getIntentData();
		initUI(savedInstanceState);
		addEventListener();
		// On recreation from saved state the permission request and network load are skipped;
		// onRestoreInstanceState restores the switch from stored data instead.
		if (null != savedInstanceState) {
			return;
		}
		if (!hasPermission(Manifest.permission.CAMERA)) {
			requestPermission(1, Manifest.permission.CAMERA);
		}
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A stored "closedisplay" of 1 sends the user on to MyMagicActivity; writing -1 right
		// after means the redirect happens only once per time the flag is set.
		if (DiyData.getIntance().getIntegerData(this, "closedisplay", -1) == 1) {
			startActivity(new Intent(this, MyMagicActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		DiyData.getIntance().insertIntegerData(this, "closedisplay", -1);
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

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reloads the user from the local database for the current uid, then trimInfo applies the
		// stored definition choice to the switch.
		mUserInfo = UserDao.getInstan(this).readUser(mLoginUid);
		trimInfo();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The uid is read again because the logged-in user may have changed while this screen was
		// stopped.
		mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
		getData();
	}

	/**
	 * 获取缓存数据及布局参数
	 */
	private void getIntentData() {
		mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
		mCanChoose = DiyData.getIntance().getBoolean(this, "mCanChoose" + mLoginUid, false);
		mScreenWidth = Util.getScreenWidth(this) - Util.dip2px(this, 10);
		mParams = new LinearLayout.LayoutParams(mScreenWidth, mScreenWidth / 2);
		mParams.setMargins(0, Util.dip2px(this, 5), 0, 0);
	}

	/**
	 * 初始化界面
	 */
	private void initUI(Bundle savedInstanceState) {
		mShow_View = (LinearLayout) findViewById(R.id.show_view);
		mOrdinary_View = (LinearLayout) findViewById(R.id.ordinary_view);
		mShow_View.setLayoutParams(mParams);
		mOrdinary_View.setLayoutParams(mParams);
		mSwitch_Button = (CheckSwitchButton) findViewById(R.id.switch_button);
		mMedia_view = (LinearLayout) findViewById(R.id.media_view);
		mMedia_view.setLayoutParams(mParams);
		mHigh_view = (LinearLayout) findViewById(R.id.high_view);
		mHigh_view.setLayoutParams(mParams);
	}

	/**
	 * 点击事件
	 */
	private void addEventListener() {
		mShow_View.setOnClickListener(this);
		mOrdinary_View.setOnClickListener(this);
		mMedia_view.setOnClickListener(this);
		mHigh_view.setOnClickListener(this);
		// If checked without eligibility, the switch is set back off and the dialog is offered. If
		// an eligible user unchecks it directly, it is set back on and confirmation is asked.
		// Unchecking after that confirmation arrives with mHereChange true and passes silently.
		mSwitch_Button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (!mCanChoose) {
						showUI(false);
						showDialog();
					} else {
						showUI(true);
					}
					mHereChange = false;
				} else {
					if (mCanChoose && !mHereChange) {
						showUI(true);
						showDialog();
					}
					mHereChange = false;
				}
			}
		});
	}

	/**
	 * 获取服务器数据
	 */
	private void getData() {
		if (mIsLoadFlags) {
			return;
		}
		mIsLoadFlags = true;
		mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
		// The load flag is already set, so a user who is not logged in gets no request on later
		// calls either.
		if (!UpdateUserInfoDialog.getIntance().checkIsLogin(this)) {
			UpdateUserInfoDialog.getIntance().takeToUpdateInfo(this);
			return;
		}
		// A uid of 0 means no user, so eligibility is cleared without a request and without
		// updating the stored value.
		if (mLoginUid == 0) {
			mCanChoose = false;
			return;
		}
		// 获取用户信息
		HashMap<String, String> map_params = new HashMap<String, String>();
		map_params.put("loginuid", String.valueOf(mLoginUid));
		map_params.put("uid", String.valueOf(mLoginUid));

		// Both loginuid and uid are the current uid, so the server returns the caller's own
		// profile.
		OkHttpUtils.get().url(Util.GetRightUrl2("UserQueryAction_getUserInfo", this)).params(map_params).tag(TAG).build().execute(new StringCallback() {

							@Override
							public void onError(Call call, Exception e) {
								if (DiyMainActivity.this != null && !DiyMainActivity.this.isFinishing()) {
									Util.toastMessage(DiyMainActivity.this, R.string.jm_net_is_not_connect_str);
								}
							}

							@Override
							public void onResponse(String result) {
								try {
									if (DiyMainActivity.this != null && !DiyMainActivity.this.isFinishing()) {
										JSONObject jsonObject = new JSONObject(result);
										int code = jsonObject.getInt("code");
										// Code 0 only shows a busy message; any other code
										// replaces mUserInfo with the parsed profile.
										if (code == 0) {
											Util.toastMessage(DiyMainActivity.this, R.string.jm_server_busy_str);
										} else {
											mUserInfo = UserInfoJson.getIntance().showJSON(DiyMainActivity.this, jsonObject, 0);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onAfter() {
								// mUserInfo keeps its earlier value if the response was code 0 or
								// failed to parse. Eligibility is granted by a vipid above 0 with
								// an unexpired deadline, or by orderflag 1 with a day difference
								// of 0 or more. An eligible user gets the stored choice back,
								// defaulting to high definition.
								if (mUserInfo.vipid > 0 && !Util.isVipOver(mUserInfo.vipdeadline)) {
									mCanChoose = true;
									boolean sure = DiyData.getIntance().getBoolean(DiyMainActivity.this, "HighDefi" + mLoginUid, true);
									showUI(sure);
								} else if (mUserInfo.orderflag == 1 && RelativeDateFormat.getdaysBetween(mUserInfo.vipdeadline) >= 0) {
									mCanChoose = true;
									boolean sure = DiyData.getIntance().getBoolean(DiyMainActivity.this, "HighDefi" + mLoginUid, true);
									showUI(sure);
								} else {
									mCanChoose = false;
									showUI(false);
								}
								DiyData.getIntance().insertBooleanData(DiyMainActivity.this, "mCanChoose" + mLoginUid, mCanChoose);
							}
						});
	}

	/**
	 * 从缓存中获取信息
	 */
	private void trimInfo() {
		// With no stored choice for this uid, high definition is assumed.
		boolean sure = DiyData.getIntance().getBoolean(this, "HighDefi" + mLoginUid, true);
		showUI(sure);
	}

	/**
	 * 根据是否默认为高清进而判断是否显示高清／标清
	 * 
	 * @param is
	 */
	private void showUI(boolean is) {
		// The choice is stored under "HighDefi" plus the uid, so each account keeps its own
		// setting.
		mSwitch_Button.setChecked(is);
		DiyData.getIntance().insertBooleanData(this, "HighDefi" + mLoginUid, is);
	}

	@Override
	public void onClick(View v) {
		// The login check comes before the fast-click filter, so an unlogged tap always redirects.
		if (!UpdateUserInfoDialog.getIntance().checkIsLogin(this)) {
			UpdateUserInfoDialog.getIntance().takeToUpdateInfo(this);
			return;
		}
		if (FastClickUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.ordinary_view:
			// The ordinary tile stores channeltype 0 and trims the image memory caches off the
			// main thread; message 2 then opens PhotoMainActivity with isFirstChoose set.
			Thread orcar_Thread = new Thread() {
				@Override
				public void run() {
					DiyData.getIntance().insertIntegerData(DiyMainActivity.this, "channeltype", 0);
					ImageLoader.getInstance().clearMemoryCache();
					NativeImageLoader.getInstance().trimMemCache();
					mHandler.sendEmptyMessage(2);
				}
			};
			orcar_Thread.start();
			break;
		case R.id.media_view:
		// Both tiles use ClearThread, which passes the clicked id back in arg1 so the handler can
		// choose the target screen.
		case R.id.high_view:
			ClearThread thread = new ClearThread(v.getId());
			thread.start();
			break;
		case R.id.show_view:
			// The wait dialog is kept in a field so message 1 can dismiss it and null it before
			// opening TemplateActivity with type 1.
			mWaitDialog = new WaitDialog(this);
			mWaitDialog.setMessage(R.string.jm_clear_cache_dialog_str);
			mWaitDialog.setCancelable(false);
			Thread clearDataThread = new Thread() {
				@Override
				public void run() {
					ClearSharedPreferences dc = new ClearSharedPreferences(DiyMainActivity.this);
					dc.clean();
					ImageLoader.getInstance().clearMemoryCache();
					NativeImageLoader.getInstance().trimMemCache();
					mHandler.sendEmptyMessage(1);
				}
			};
			clearDataThread.start();
			break;

		default:
			break;
		}
	}

	/**
	 * 线程管理
	 *	清空缓存：
	 */
	private class ClearThread extends Thread{

		// 被点击视图的id
		private int type;
		/**
		 * The id decides the work: high_view also clears the stored high-definition DIY data
		 * before the shared preference cleanup that every type runs.
		 */
		public ClearThread(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			if (type == R.id.high_view){
				new ClearDiyHighDatas().clean(DiyMainActivity.this);
			}
			ClearSharedPreferences dc = new ClearSharedPreferences(DiyMainActivity.this);
			dc.clean();
			ImageLoader.getInstance().clearMemoryCache();
			NativeImageLoader.getInstance().trimMemCache();
			// what 5 marks clearing as finished, and arg1 carries the tile id to the main thread.
			Message msg = Message.obtain();
			msg.arg1 = type;
			msg.what= 5;
			mHandler.sendMessage(msg);
			super.run();
		}
	}

	/** 退出 */
	@Override
	public void onBackPressed() {
		// The hint and the delayed reset both last 1500 ms, so the exit window matches the time
		// the hint is visible.
		if (mIsExit == false) {
			mIsExit = true;
			if (mAppMsg == null) {
				// The hint is shown in the parent activity's context, and exiting finishes the
				// parent as well as this screen.
				mAppMsg = new AppMsg(getParent());
			}
			mAppMsg = AppMsg.makeText(getParent(), getResources().getString(R.string.jm_setting_exit_click_double_str), 1500);
			mAppMsg.show();
			mHandler.sendEmptyMessageDelayed(13, 1500);
		} else {
			mAppMsg.cancel();
			getParent().finish();
			finish();
		}
	}

	/**
	 * 显示修改提示框
	 */
	private void showDialog() {
		final NoTitleOneButtonDialog dialog = new NoTitleOneButtonDialog(this);
		// For an eligible user the button confirms the switch to standard; mHereChange is set
		// before showUI(false) so the resulting unchecked event skips the dialog.
		if (mCanChoose) {
			dialog.setMessage("    当前您可上传高清照片，确定要切换至标清照片吗？");
			dialog.setNegativeButton("切换至标清", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					mHereChange = true;
					showUI(false);
				}
			});
		} else {
			// For a user without eligibility the button opens VipRechargeActivity.
			dialog.setMessage("    抱歉！您当前不是会员，不支持上传高清照片功能。");
			dialog.setNegativeButton("开通会员", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					startActivity(new Intent(DiyMainActivity.this, VipRechargeActivity.class));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}
	}

	/** 实例化Handler进行界面UI刷新操作 */
	private Handler mHandler = new Handler() {
		// Runs on the main thread and turns the messages from the click threads and the back-press
		// timer into screen changes.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 13:
				mIsExit = false;
				break;
			case 1:
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
				Intent intent = new Intent(DiyMainActivity.this, TemplateActivity.class);
				intent.putExtra("type", 1);
				DiyMainActivity.this.startActivity(intent);
				DiyMainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case 2:
				intent = new Intent(DiyMainActivity.this, PhotoMainActivity.class);
				intent.putExtra("isFirstChoose", true);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case 5:	// 数据已清除，进入对应页面
				int type = msg.arg1;
				// channeltype is 1 for high definition and 2 for media, and the ordinary tile
				// stores 0; any id other than high_view opens MediaMainActivity.
				if (type == R.id.high_view) {
					DiyData.getIntance().insertIntegerData(DiyMainActivity.this, "channeltype", 1);
				} else if (type == R.id.media_view) {
					DiyData.getIntance().insertIntegerData(DiyMainActivity.this, "channeltype", 2);
				}
				Class<?> class1 = null;
				if (type == R.id.high_view  ) {
					class1 = DiyHighSpectacleActivity.class;
				}else{
					class1 = MediaMainActivity.class;
				}
				Intent intent1 = new Intent(DiyMainActivity.this, class1);
				startActivity(intent1);
				DiyMainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/** 将返回结果转发给微博回调 */
		if (requestCode == 32973 && resultCode == Activity.RESULT_OK) {
			// Only a RESULT_OK result for this request code is passed on, with the request code,
			// result code and data intent repackaged as extras of a local broadcast for a receiver
			// registered elsewhere.
			Intent mIntent = new Intent("action.weiboCallback");
			mIntent.putExtra("requestCode", requestCode);
			mIntent.putExtra("resultCode", resultCode);
			mIntent.putExtra("data", data);
			LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
		}
	}
}
