/*
 * Collects account id, user name, password and confirmation, validates them when the register
 * button is tapped and, if all pass, starts a UserRegisterThread with this activity as both
 * context and callback. When registration succeeds, userRegisterSuccess returns to MainActivity.
 */
package com.norrorix.album.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.UserRegisterThread;
import com.norrorix.album.store.utils.customfilter.UserRegisterCustomFilter;
import com.umeng.analytics.MobclickAgent;

public class JMRegistActivity extends Activity implements View.OnClickListener,
		UserRegisterCustomFilter, View.OnTouchListener {

	private RelativeLayout mBack_View;
	private TextView mTitle_Text;

	private EditText mSocialid_Edit, mUserName_Edit, mPwd_Edit,
			mConfirmPwd_Edit;
	private Button mRegist_Btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout__setting_jmregist_page);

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

	private void initUI() {

		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_regist_sure_str);

		mSocialid_Edit = (EditText) findViewById(R.id.socialid_edit);
		mUserName_Edit = (EditText) findViewById(R.id.username_edit);
		mPwd_Edit = (EditText) findViewById(R.id.pwd_edit);
		mConfirmPwd_Edit = (EditText) findViewById(R.id.confirmpwd_edit);
		mRegist_Btn = (Button) findViewById(R.id.regist_btn);

	}

	private void addEventListener() {

		mBack_View.setOnClickListener(this);
		mRegist_Btn.setOnClickListener(this);

		mSocialid_Edit.setOnTouchListener(this);
		mUserName_Edit.setOnTouchListener(this);
		mPwd_Edit.setOnTouchListener(this);
		mConfirmPwd_Edit.setOnTouchListener(this);

	}

	/**
	 * For the four input fields, the parent is told it may intercept touches again; returning
	 * false lets the field still handle the touch itself.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {
		case R.id.socialid_edit:
		case R.id.username_edit:
		case R.id.pwd_edit:
		case R.id.confirmpwd_edit:

			v.getParent().requestDisallowInterceptTouchEvent(false);

			break;

		default:
			break;
		}

		return false;
	}

	@Override
	public void userRegisterSuccess() {

		Intent intent = new Intent(this, MainActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the activities
		// above it, this one included, are finished; this method does not call finish itself.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	@Override
	public void onClick(View v) {

		if (!FastClickUtil.isFastDoubleClick()) {

			// The keyboard is hidden before any tap is handled, including back.
			CommonHelper.getIntance().hideSoftInputView(this);

			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();

				break;

			case R.id.regist_btn:

				// All fields are trimmed, so surrounding spaces do not count: "  ab  " becomes
				// "ab", length 2, which passes the account length check.
				String socialId = mSocialid_Edit.getText().toString().trim();
				String username = mUserName_Edit.getText().toString().trim();
				String pwd = mPwd_Edit.getText().toString().trim();
				String confirmPwd = mConfirmPwd_Edit.getText().toString()
						.trim();

				// Checks run in order and only the first failure is toasted: account 2 to 15
				// characters and not flagged by hasCrossScriptRisk, user name 1 to 8, password 6
				// to 16, and a confirmation equal to the password.
				if (socialId.length() < 2
						|| socialId.length() > 15
						|| CommonHelper.getIntance().hasCrossScriptRisk(
								socialId)) {
					Util.toastMessage(this, R.string.jm_account_error_str);
				} else if (username.length() < 1 || username.length() > 8) {
					Util.toastMessage(this, R.string.jm_username_error_str);
				} else if (pwd.length() < 6 || pwd.length() > 16) {
					Util.toastMessage(this, R.string.jm_pwd_error_str);
				} else if (!confirmPwd.equals(pwd)) {
					Util.toastMessage(this, R.string.jm_confirm_error_str);
				} else {
					// Registration runs off the UI thread; success comes back through
					// userRegisterSuccess.
					new UserRegisterThread(this, this, socialId, username, pwd)
							.start();
				}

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
