/*
 * Changes an existing password. The stored value arrives as the "oldpwd" intent extra, and
 * checkUpdate compares it with an encoded form of the typed old password before validating the new
 * pair; a passing entry starts UpdatePasswordThread with this activity as its callback. The live
 * instance is published through the static mIntance, which initUI sets and onDestroy clears, so
 * SettingPasswordActivity can finish this screen from its own flow. A forgotten-password link
 * opens ResetPasswordActivity on top.
 */
package com.norrorix.album.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.UpdatePasswordThread;
import com.norrorix.album.store.utils.customfilter.UpdatePassWordCustomFilter;
import com.norrorix.album.store.utils.fileutil.MD5Util;
import com.umeng.analytics.MobclickAgent;

public class UpdatePasswordActivity extends Activity implements View.OnClickListener,UpdatePassWordCustomFilter,View.OnTouchListener {

	private RelativeLayout mBack_View,mOperate_View;
	private EditText mOriginPwd_Edit,mPwd_Edit,mConfirmPwd_Edit;
	private TextView mForgetPwd_text;
	/**
	 * Stored password value to compare against. getIntentData replaces the empty default, and it
	 * becomes null when the "oldpwd" extra is absent, in which case no typed old password matches.
	 */
	public String mUserPwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepassword);

		getIntentData();
		initUI();
		addEventListener();
	}

	/**
	 * Static handle read by other password screens; it is only non-null between initUI and
	 * onDestroy.
	 */
	public static UpdatePasswordActivity mIntance;
	public static UpdatePasswordActivity getIntance(){
		return mIntance;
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
		mIntance = null;
	}


	private void getIntentData(){
		mUserPwd = getIntent().getStringExtra("oldpwd");
	}

	private void initUI(){
		mIntance = this;

		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		TextView mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_update_pwd_str);
		mOriginPwd_Edit = (EditText) findViewById(R.id.originpwd_edit);
		mPwd_Edit = (EditText) findViewById(R.id.pwd_edit);
		mConfirmPwd_Edit = (EditText) findViewById(R.id.confirmpwd_edit);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mOperate_View.setVisibility(View.VISIBLE);
		TextView mOperate_Text = (TextView) findViewById(R.id.operate_text);
		mOperate_Text.setText(R.string.jm_sure_str);
		mForgetPwd_text = (TextView) findViewById(R.id.forgetpwd_text);
	}

	private void addEventListener(){
		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
		mOriginPwd_Edit.setOnTouchListener(this);
		mPwd_Edit.setOnTouchListener(this);
		mConfirmPwd_Edit.setOnTouchListener(this);
		mForgetPwd_text.setOnClickListener(this);
	}

	/**
	 * Rules are tried in order, and only the first failure is toasted: the old password is
	 * non-empty, the old password encoded with the fixed prefix equals mUserPwd, the new password
	 * is 6 to 16 characters, the confirmation is non-empty, and then the new password and
	 * confirmation match. For example, a correct old password, new "abcdef" and an empty
	 * confirmation report the missing confirmation rather than a mismatch.
	 */
	boolean checkUpdate(String oldpwd, String newpwd,String secondpwd){
		boolean bRet = false;
		if(oldpwd.length() == 0){
			Util.toastMessage(this,R.string.jm_enter_oldpwd_str);
		}else if(!MD5Util.encode("PASSWORD_SALT_PLACEHOLDER"+oldpwd).equals(mUserPwd)){
			Util.toastMessage(this,R.string.jm_oldpwd_error_str);
		}else if(newpwd.length() < 6 || newpwd.length() > 16){
			Util.toastMessage(this,R.string.jm_pwd_error_str);
		}else if(secondpwd.length() == 0){
			Util.toastMessage(this,R.string.jm_enter_confirm_str);
		}else if(!newpwd.equals(secondpwd)){
			Util.toastMessage(this,R.string.jm_confirm_error_str);
		}else{
			bRet = true;
		}
		return bRet;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {
		//允许父容器拦截输入框的触摸事件
		case R.id.pwd_edit:
		case R.id.confirmpwd_edit:
		case R.id.originpwd_edit:
			v.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}

		return false;
	}

	@Override
	public void updateSuccess() {
		Util.toastMessage(this,"密码修改成功");
		// Unlike SettingPasswordActivity, success here closes only this screen.
		onBackPressed();
	}

	@Override
	public void onClick(View view) {

		if(!FastClickUtil.isFastDoubleClick()){
			// The keyboard is hidden for every handled click, including the forgotten-password
			// link.
			CommonHelper.getIntance().hideSoftInputView(this);
			switch(view.getId()){
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.operate_view:
				String oldpwd = mOriginPwd_Edit.getText().toString();
				String newpwd = mPwd_Edit.getText().toString();
				String secondpwd = mConfirmPwd_Edit.getText().toString();
				boolean flag = checkUpdate(oldpwd,newpwd,secondpwd);
				// Mode 2 is passed here; SettingPasswordActivity passes 1.
				if(flag){
					//如果可以提交
					new UpdatePasswordThread(UpdatePasswordActivity.this,UpdatePasswordActivity.this,newpwd,2).start();
				}
				break;
			case R.id.forgetpwd_text:
				// ResetPasswordActivity opens over this screen, and SettingPasswordActivity can
				// later finish both through their static instances.
				Intent intent = new Intent(this,ResetPasswordActivity.class);
				startActivity(intent);
				// Entering uses the left-push pair, the mirror of the right-push pair used by
				// onBackPressed.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
