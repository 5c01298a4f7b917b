/*
 * Shows whether the logged-in user has bound QQ, WeiXin and Sina accounts and starts binding for
 * the others. At creation it loads the user record for the stored login uid, labels each option as
 * bound or not, and blanks the stored WeiXin token fields. Tapping an option starts that
 * provider's login through BindHelper; its onComplete callback passes the returned tokens to a
 * BindThread, and bindSuccess relabels the matching option. Results from other activities are
 * forwarded to BindHelper.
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
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.commom.BindThread;
import com.norrorix.album.store.utils.customfilter.BindCustomFilter;
import com.norrorix.album.store.utils.user.BindHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.connect.auth.QQToken;
import com.umeng.analytics.MobclickAgent;

public class BindActivity extends Activity implements View.OnClickListener,BindCustomFilter {
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static BindActivity instance;
	private RelativeLayout mBack_View;
	private LinearLayout mQQ_View,mSina_View,mWeiXin_View;
	private TextView mQQ_Text,mSina_Text,mWeiXin_Text;
	/**
	 * 1 while a QQ login started from this screen is pending; onStop resets it to 0.
	 */
	private int mClickType;
	private UserInfo mUserInfo= new UserInfo();
	private WaitDialog mWaitDialog;
	private BindHelper mBindHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindlogin);
		getIntentData();
		initUI();
		instance=this;
		addEventListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Blanks the stored WeiXin open id and token each time the screen comes to the front, as
		// getIntentData also does at creation.
		DiyData.getIntance().insertStringData(this, "wxOpenId", "");
		DiyData.getIntance().insertStringData(this,"wxAccess_Token","");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Acts only after a QQ click: it dismisses that dialog and clears the flag once the screen
		// is no longer visible.
		if((mClickType == 1) && (mWaitDialog != null)){
			mWaitDialog.dismiss();
			mWaitDialog = null;
			mClickType = 0;
		}
	}
	
	private void getIntentData(){
		// BindHelper calls back into this activity through the BindCustomFilter interface.
		mBindHelper = new BindHelper(this,this);
		mBindHelper.initSDK();
		// Reads the user stored under "loginuid", defaulting to 0; initUI reads this record, so
		// onCreate must call this first.
		mUserInfo=UserDao.getInstan(this).readUser(DiyData.getIntance().getIntegerData(BindActivity.this, "loginuid", 0));
		DiyData.getIntance().insertStringData(this,"wxAccess_Token","");
		DiyData.getIntance().insertStringData(this,"wxOpenId","");
	}
	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mQQ_View = (LinearLayout) findViewById(R.id.qq_view);
		mWeiXin_View = (LinearLayout) findViewById(R.id.weixin_view);
		mSina_View = (LinearLayout) findViewById(R.id.sina_view);
		
		mQQ_Text = (TextView)findViewById(R.id.qq_text);
		mWeiXin_Text = (TextView)findViewById(R.id.weixin_text);
		mSina_Text = (TextView)findViewById(R.id.sina_text);
		
		// A non-empty bind id means that account is already bound.
		mQQ_Text.setText((mUserInfo.qqbindid.length() > 0)?R.string.jm_binded_str:R.string.jm_qq_str);
		mSina_Text.setText((mUserInfo.sinawbbindid.length() > 0)?R.string.jm_binded_str:R.string.jm_sina_str);
		mWeiXin_Text.setText((mUserInfo.wxbindid.length() > 0)?R.string.jm_binded_str:R.string.jm_weixin_str);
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
		// Provider results are passed on so BindHelper can finish the login it started.
		mBindHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onComplete(int mType, String mOpenId, QQToken mToken, String mWeiXinAccessToken, Oauth2AccessToken mAccessToken) {
		// The bind request runs on its own thread, with this activity as both context and
		// callback.
		new BindThread(this, this, mType,mOpenId,mToken,mWeiXinAccessToken,mAccessToken).start();
	}
	@Override
	public void bindSuccess(int mType) {
		// Type 1 is QQ, 2 WeiXin and 3 Sina, matching the labels set in initUI; other values
		// change nothing.
		if(mType == 1){
			mQQ_Text.setText(R.string.jm_binded_str);
		}else if(mType == 2){
			mWeiXin_Text.setText(R.string.jm_binded_str);
		}else if(mType == 3){
			mSina_Text.setText(R.string.jm_binded_str);
		}
	}
	@Override
	public void onClick(View v) {
		if (!FastClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view: {
				onBackPressed();
			}
				break;
			case R.id.qq_view:{
				// Configured here and dismissed in onStop; mClickType marks it as belonging to a
				// QQ login.
				mWaitDialog = new WaitDialog(this);
				mWaitDialog.setMessage(R.string.jm_open_oauth_dialog_str);
				mWaitDialog.setCancelable(false);
				mClickType = 1;
				mBindHelper.qqLogin();
			}
			break;	
			case R.id.weixin_view:{
				// Stores isWXBinded as true before the WeiXin login starts.
				DiyData.getIntance().insertBooleanData(this, "isWXBinded", true);
				mBindHelper.weiXinLogin();
			}
			break;
			case R.id.sina_view:{
				 mBindHelper.sinaLogin();
			}
			break;	
			default:
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
