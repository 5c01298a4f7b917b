/*
 * Resets a password by first signing in through a QQ, WeiXin or Sina account via BindHelper. When
 * the SDK returns an open id, onComplete starts OauthLoginThread with it, and oauthLoginSuccess
 * then opens SettingPasswordActivity. The stored WeiXin open id and access token are blanked at
 * creation and on every resume. A static mIntance exposes the live instance; it is set in initUI
 * and cleared in onDestroy.
 */
package com.norrorix.album.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.commom.OauthLoginThread;
import com.norrorix.album.store.utils.customfilter.BindCustomFilter;
import com.norrorix.album.store.utils.customfilter.OauthLoginCustomFilter;
import com.norrorix.album.store.utils.user.BindHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.connect.auth.QQToken;
import com.umeng.analytics.MobclickAgent;

public class ResetPasswordActivity extends Activity implements View.OnClickListener,OauthLoginCustomFilter,BindCustomFilter{
	private RelativeLayout mBack_View;
	private LinearLayout mQQ_View,mWeiXin_View,mSina_View;
	private WaitDialog mWaitDialog;
	private BindHelper mBindHelper;
	/**
	 * Set to 1 only by the QQ option, which lets onStop dismiss the QQ wait dialog.
	 */
	private int mClickType;
	/**
	 * Null before initUI runs and after onDestroy, so callers of getIntance must check for null.
	 */
	public static ResetPasswordActivity mIntance;
	public static ResetPasswordActivity getIntance(){
		return mIntance;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		getIntentData();
		initUI();
		addEventListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Cleared again on each resume as well as in getIntentData.
		DiyData.getIntance().insertStringData(this, "wxOpenId", "");
		DiyData.getIntance().insertStringData(this, "wxAccess_Token","");
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen after the QQ option dismisses and drops the wait dialog.
		if (mClickType == 1) {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIntance = null;
	}
	
	private void getIntentData() {
		// The SDKs are set up before the views, so any option tapped afterwards already has
		// BindHelper ready.
		mBindHelper = new BindHelper(this, this);
		mBindHelper.initSDK();
		DiyData.getIntance().insertStringData(this, "wxOpenId", "");
		DiyData.getIntance().insertStringData(this, "wxAccess_Token","");
	}
	
	private void initUI() {
		mIntance = this;
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		TextView mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_reset_pwd_str);
		mQQ_View = (LinearLayout) findViewById(R.id.qq_view);
		mWeiXin_View = (LinearLayout) findViewById(R.id.weixin_view);
		mSina_View = (LinearLayout) findViewById(R.id.sina_view);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mQQ_View.setOnClickListener(this);
		mWeiXin_View.setOnClickListener(this);
		mSina_View.setOnClickListener(this);
		
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// The results go on to BindHelper so that the third-party authorization flows can
		// complete.
		mBindHelper.onActivityResult(requestCode, resultCode, data);
    }
	@Override
	public void onClick(View view) {
		if (!FastClickUtil.isFastDoubleClick()) {
			switch (view.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.qq_view:
				mWaitDialog = new WaitDialog(this);
				mWaitDialog.setMessage(R.string.jm_open_oauth_dialog_str);
				mWaitDialog.setCancelable(false);
				mClickType = 1;
				mBindHelper.qqLogin();
				break;
			case R.id.weixin_view:
				// The isWXLogin flag is stored before the WeiXin login starts.
				DiyData.getIntance().insertBooleanData(this, "isWXLogin",true);
				mBindHelper.weiXinLogin();
				break;
			case R.id.sina_view:
				mBindHelper.sinaLogin();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void bindSuccess(int type) {
	}
	/**获取openid成功 */
	@Override
	public void onComplete(int mType, String mOpenId,QQToken mToken, String mWeiXinAccessToken,Oauth2AccessToken mAccessToken) {
		// Only the open id and login type are passed on; the tokens are not used here.
		new OauthLoginThread(this,this, mOpenId,mType).start();
	}
	/**成功回调,跳转到设置新密码页面 */
	@Override
	public void oauthLoginSuccess() {
		Intent mIntent = new Intent(this, SettingPasswordActivity.class);
		startActivity(mIntent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	
}
