/*
 * Third-party login dialog: it starts BindHelper logins, receives their results through the filter
 * interfaces it implements, and closes once login or the follow-up profile update finishes. The
 * constructor shows a non-cancelable dialog, registers a local receiver that forwards
 * "action.weiboCallback" results into BindHelper, and clears the stored wxOpenId and
 * wxAccess_Token. onComplete starts OauthLoginThread with this dialog as its listener; success
 * paths dismiss the wait dialog, call closeDialog and refresh MyActivity if it exists. The profile
 * chain updateQQUser → getInterFaceSuccess → updateSuccess → saveqqUserHead shares mUserInfo,
 * file, muserUrl and mOperate_Type: an empty muserUrl forces a GetInterfaceThread fetch first, and
 * mOperate_Type tells getInterFaceSuccess which upload to resume.
 */
package com.norrorix.album.store.myui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.MyActivity;
import com.norrorix.album.store.a.user.UserLoginActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.GetInterfaceThread;
import com.norrorix.album.store.utils.commom.OauthLoginThread;
import com.norrorix.album.store.utils.commom.UpdateUserThread;
import com.norrorix.album.store.utils.commom.UploadUserHeadThread;
import com.norrorix.album.store.utils.customfilter.BindCustomFilter;
import com.norrorix.album.store.utils.customfilter.InterFaceCustomFilter;
import com.norrorix.album.store.utils.customfilter.OauthLoginCustomFilter;
import com.norrorix.album.store.utils.customfilter.ReadyToUpdateUserFilter;
import com.norrorix.album.store.utils.customfilter.UpdateUserCustomFilter;
import com.norrorix.album.store.utils.user.BindHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.connect.auth.QQToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 第三方登录对话框
 */
public class LoginDialog implements View.OnClickListener,BindCustomFilter,OauthLoginCustomFilter,ReadyToUpdateUserFilter,InterFaceCustomFilter,UpdateUserCustomFilter {
	
	/**
	 * Set in initUI and cleared in closeDialog, so it refers to the most recently opened dialog
	 * until that one closes.
	 */
	public static LoginDialog mIntance;
	
	private Context mContext;
	private AlertDialog mAlertDialog;
	private ImageView mClose_Img;
	private LinearLayout mWx_View;
	private LinearLayout mQQ_View;
	private LinearLayout mWb_View;
	private LinearLayout mExistLoginAccount_View;
	
	//弹出框
	private WaitDialog mWaitDialog;
	//账户地址
	private String muserUrl = "";
	//用户信息
	private UserInfo mUserInfo;
	//操作类型,0为上传头像,1为修改用户资料
	private int mOperate_Type;
	//头像临时文件
	private File file;
	private BindHelper mBindHelper;
	/**
	 * Guards unregisterReceiver so the receiver is removed only once, however many callbacks reach
	 * closeDialog.
	 */
	private boolean isRegistered = false;
	private boolean isFirst = true;
	
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.weiboCallback")) {
				// Missing extras default to 0, and data may be null; all three are passed through
				// to BindHelper unchanged.
				int requestCode = intent.getIntExtra("requestCode",0);
				int resultCode = intent.getIntExtra("resultCode",0);
				Intent data = intent.getParcelableExtra("data");
				if (mBindHelper != null) {
					mBindHelper.weiboLoginCallback(requestCode, resultCode, data);
				}
			}
		}
	};

	private IntentFilter intentFiler = new IntentFilter("action.weiboCallback");
	String TAG = "trh" + getClass().getSimpleName();
	
	public LoginDialog(Context context){
		mContext =context;
		mAlertDialog = new AlertDialog.Builder(mContext).create();
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();
		
		mBindHelper = new BindHelper(context,this);
		mBindHelper.initSDK();
		
		isRegistered = true;
		// The cast requires the context to be an Activity; any other context throws
		// ClassCastException here.
		broadcastManager = LocalBroadcastManager.getInstance((Activity) mContext);
		broadcastManager.registerReceiver(broadcastReceiver,intentFiler);
		// Both stored values are reset to empty before any login starts from this dialog.
		DiyData.getIntance().insertStringData(context, "wxOpenId", "");
		DiyData.getIntance().insertStringData(context, "wxAccess_Token", "");
		initUI();
		addEventListener();
	}


	private void initUI() {
		mIntance = this;
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.dialog_login);
		mClose_Img = (ImageView) window.findViewById(R.id.close_img);
		mWx_View = (LinearLayout) window.findViewById(R.id.wx_view);
		mQQ_View = (LinearLayout) window.findViewById(R.id.qq_view);
		mWb_View = (LinearLayout)window.findViewById(R.id.wb_view);
		mExistLoginAccount_View = (LinearLayout)window.findViewById(R.id.existloginaccount_view);
	}
	
	private void addEventListener(){
		mClose_Img.setOnClickListener(this);
		mWx_View.setOnClickListener(this);
		mQQ_View.setOnClickListener(this);
		mWb_View.setOnClickListener(this);
		mExistLoginAccount_View.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Taps that come too soon after the previous one are ignored, so one login cannot be
		// started twice.
		if (!FastClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.wx_view:
					DiyData.getIntance().insertBooleanData(mContext, "isWXLogin", true);
					mBindHelper.weiXinLogin();
					break;
				case R.id.close_img:
					closeDialog();
					break;
				case R.id.qq_view:
					// The wait dialog is created before the login call and is dismissed later by
					// onComplete or oauthLoginSuccess.
					mWaitDialog = new WaitDialog(mContext);
					mWaitDialog.setMessage(R.string.jm_open_oauth_dialog_str);
					mWaitDialog.setCancelable(false);
					mBindHelper.qqLogin();
					break;
				case R.id.wb_view:
					mBindHelper.sinaLogin();
					break;
				case R.id.existloginaccount_view:
					// Closes first so the receiver is unregistered before the account login screen
					// opens.
					closeDialog();
					mContext.startActivity(new Intent(mContext,UserLoginActivity.class));
					break;
				
			}
    	}
	}
	
	/**
	 * 关闭本对话框
	 */
	public void closeDialog(){
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		if (isRegistered) {
			broadcastManager.unregisterReceiver(broadcastReceiver);
			isRegistered = false;
		}	
		mIntance = null;
	}


	@Override
	public void onComplete(int mType,String mOpenId, QQToken mToken,String mWeiXinAccessToken,Oauth2AccessToken mAccessToken) {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
		// Stores NeedReFresh as 1 before the server login starts.
		DiyData.getIntance().insertIntegerData(mContext, "NeedReFresh", 1);
		OauthLoginThread thread = new OauthLoginThread(mContext,this, mOpenId,mType);
		// The dialog is passed both as the constructor listener and through setFilter, so its
		// filter callbacks receive the thread's results.
		thread.setFilter(this);
		thread.setToken(mAccessToken);
		thread.start();
	}


	@Override
	public void bindSuccess(int mType) {
		closeDialog();
	}
	
	@Override
	public void oauthLoginSuccess() {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
		closeDialog();
		if (MyActivity.getIntance() != null) {
			MyActivity.getIntance().getData();
		}
	}
	
	
	@Override
	public void updateQQUser(UserInfo userinfo) {
		// 组装用户信息，并上传到服务器
		mUserInfo = userinfo;
		
		// An empty muserUrl means the interface addresses have not been fetched yet; mOperate_Type
		// 1 makes getInterFaceSuccess continue with the profile update.
		if (muserUrl.length() == 0) {
			mOperate_Type = 1;
			// Any exception from creating the wait dialog is swallowed and the fetch starts anyway
			// with whatever mWaitDialog holds.
			try {
				mWaitDialog = new WaitDialog(mContext);
				mWaitDialog.setMessage(R.string.jm_update_userinfo_dialog_str);
			} catch (Exception e) {
			}
			new GetInterfaceThread(mContext, this,mWaitDialog).start();
		}else {
			new UpdateUserThread(mContext,this,userinfo, muserUrl, "", "", mWaitDialog).start();
		}
	}
	
	
	@Override
	public void getInterFaceSuccess(String zipurl, String imgurl,
									String mp3url, String userurl, String checkimgurl,
									String checkmusicurl, String checkvideolurl,
									String videourl) {
		// 开始上传用户头像或修改用户信息
		if (mOperate_Type == 0) {
			new UploadUserHeadThread(mContext,this,mUserInfo, userurl, file, null,mWaitDialog).start();
		}else {
			muserUrl = userurl;
			new UpdateUserThread(mContext,this,mUserInfo, userurl, "", "", mWaitDialog).start();
		}
	}
	
	@Override
	public void updateSuccess(UserInfo userInfo, int type) {
		// Type 1 starts a second step: the avatar at mUserInfo.avatarimgurl is downloaded as raw
		// bytes, saved and then uploaded; any other type ends the flow.
		if (type == 1) {
			// 获取头像
			Glide.with(mContext).load(mUserInfo.avatarimgurl).asBitmap().toBytes().into(new SimpleTarget<byte[]>() {
				@Override
				public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
					saveqqUserHead(resource);
				}

				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					// If the avatar cannot be downloaded, the flow ends without an upload: the
					// dialogs close and MyActivity is refreshed as on success.
					closeWaitDialog();
					closeDialog();
					if (MyActivity.getIntance() != null) {
						MyActivity.getIntance().getData();
					}
				}
			});
		}else {
			// 头像上传或修改用户资料成功
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
			closeDialog();
			if (MyActivity.getIntance() != null) {
				MyActivity.getIntance().getData();
			}
		}
	}
	
	public void closeWaitDialog(){
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}
	
	/**
	 * 保存qq内容头像
	 */
	private void saveqqUserHead(byte[] resource) {
		// Fixed file name in the temp folder, so each save overwrites the previous avatar.
		file = new File(ConstansInfo.getTEMP_FILE(mContext) + "headphoto_image.png");
		// An existing file is deleted and recreated; creation errors are only printed, and the
		// length check below catches a file that was never written.
		if (file.exists()) {
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException ex) {
				ThrowableExtension.printStackTrace(ex);
			}
		} else {
			try {
				file.createNewFile();
			} catch (IOException ex) {
				ThrowableExtension.printStackTrace(ex);
			}
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(resource);

		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
					ThrowableExtension.printStackTrace(ex);
				}
			}
		}

		// A zero-length file (empty bytes or a failed write) leads to the toast instead of an
		// upload, and the wait dialog is not created.
		if (file.length() > 0) {
			mWaitDialog = new WaitDialog(mContext);
			mWaitDialog.setMessage(R.string.jm_upload_head_dialog_str);
			// Same muserUrl rule as updateQQUser, but mOperate_Type 0 makes getInterFaceSuccess
			// call UploadUserHeadThread with this file.
			if (muserUrl.length() == 0) {
				// 需要重新获取上传用户的地址和其它的图片地址
				mOperate_Type = 0;
				new GetInterfaceThread(mContext, this,mWaitDialog).start();
			} else {
				new UploadUserHeadThread(mContext,this,mUserInfo, muserUrl, file, null,mWaitDialog).start();
			}
		} else {
			Util.toastMessage(mContext, "本地图片生成错误,请检查SD卡是否存在");
		}
	}

}
