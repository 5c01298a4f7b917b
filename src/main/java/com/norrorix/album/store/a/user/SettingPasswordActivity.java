/*
 * Lets the user set a new password: two entry fields are checked by checkUpdate, and a passing
 * pair goes to UpdatePasswordThread with this activity as its UpdatePassWordCustomFilter callback.
 * On updateSuccess or the back button, any open UpdatePasswordActivity and ResetPasswordActivity
 * are finished before this screen closes, so the earlier password screens are dismissed together
 * with it.
 */
package com.norrorix.album.store.a.user;

import android.app.Activity;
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
import com.umeng.analytics.MobclickAgent;

public class SettingPasswordActivity extends Activity implements View.OnClickListener,UpdatePassWordCustomFilter,View.OnTouchListener {

	private RelativeLayout mBack_view,mOperate_View;
	private EditText mPwd_Edit,mConfirmPwd_Edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingpassword);

		initUI();
		addEventListener();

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

	private void initUI(){
		mBack_view = (RelativeLayout) findViewById(R.id.back_view);
		TextView mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_setting_pwd_str);
		mPwd_Edit = (EditText) findViewById(R.id.pwd_edit);
		mConfirmPwd_Edit = (EditText) findViewById(R.id.confirmpwd_edit);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mOperate_View.setVisibility(View.VISIBLE);
		TextView mOperate_Text = (TextView) findViewById(R.id.operate_text);
		mOperate_Text.setText(R.string.jm_sure_str);
	}

	private void addEventListener(){
		mBack_view.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
		mPwd_Edit.setOnTouchListener(this);
		mConfirmPwd_Edit.setOnTouchListener(this);
	}

	@Override
	public void onClick(View view) {

		// Clicks that FastClickUtil reports as a fast double click are ignored entirely; for the
		// rest, the keyboard is hidden before the action runs.
		if(!FastClickUtil.isFastDoubleClick()){
			CommonHelper.getIntance().hideSoftInputView(this);
			switch(view.getId()){
			case R.id.back_view:

				// The earlier screens are reached through their static instances.
				// UpdatePasswordActivity clears its instance in onDestroy, so null there means it
				// is already gone.
				if(UpdatePasswordActivity.getIntance() != null){
					UpdatePasswordActivity.getIntance().finish();
				}
				
				if(ResetPasswordActivity.getIntance() != null){
					ResetPasswordActivity.getIntance().finish();
				}
				
				onBackPressed();
				break;
			case R.id.operate_view:
				String newpwd = mPwd_Edit.getText().toString();
				String secondpwd = mConfirmPwd_Edit.getText().toString();
				boolean flag = checkUpdate(newpwd,secondpwd);
				// The mode argument here is 1, while UpdatePasswordActivity passes 2 for the same
				// thread.
				if(flag){
					//如果可以提交
					new UpdatePasswordThread(SettingPasswordActivity.this,SettingPasswordActivity.this,newpwd,1).start();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns true only when the new password is 6 to 16 characters inclusive and equals the
	 * confirmation; otherwise it toasts the first rule that fails. Length is tested first, so
	 * "abc" against "abd" reports the length error, and an empty entry of length 0 fails there
	 * too.
	 */
	boolean checkUpdate(String newpwd,String secondpwd){
		boolean bRet = false;
		if(newpwd.length() < 6 || newpwd.length() > 16){
			Util.toastMessage(this,R.string.jm_pwd_error_str);
		}
		else if(!newpwd.equals(secondpwd)){
			Util.toastMessage(this,R.string.jm_confirm_error_str);
		}else{
			bRet = true;
		}
		return bRet;
	}

	@Override
	public void updateSuccess() {
		// UpdatePassWordCustomFilter callback; it takes the same exit path as the back button,
		// closing both earlier password screens before this one.
		Util.toastMessage(this,"密码设置成功");

		if(UpdatePasswordActivity.getIntance() != null){
			UpdatePasswordActivity.getIntance().finish();
		}

		if(ResetPasswordActivity.getIntance() != null){
			ResetPasswordActivity.getIntance().finish();
		}

		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		finish();
		// Replaces the default exit transition with the right-push pair; both onClick and
		// updateSuccess leave through here.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {
		//允许父容器拦截输入框的触摸事件
		case R.id.pwd_edit:
		case R.id.confirmpwd_edit:
			v.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}

		// Returning false leaves the event unconsumed, so the EditText still gets it for focus and
		// cursor handling.
		return false;
	}

}
