/*
 * Takes an invite code typed by the user and submits it by starting an InvitePersonThread with the
 * trimmed text. An empty entry shows a toast instead. Every click first passes the FastClickUtil
 * double-click check and hides the soft keyboard. The back area closes the screen with a
 * slide-right animation.
 */
package com.norrorix.album.store.a.invited;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.InvitePersonThread;
import com.umeng.analytics.MobclickAgent;

public class InvitedInputActivity extends Activity implements View.OnClickListener,View.OnTouchListener {

	private EditText inputEditText;
	private Button checkBtn;
	private RelativeLayout back_view;
	private TextView title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_single_inputcode_activity);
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

	public void initUI(){
		inputEditText = findViewById(R.id.inputEditText);
		checkBtn = findViewById(R.id.checkBtn);
		back_view = findViewById(R.id.back_view);
		title_text = findViewById(R.id.title_text);
		title_text.setText(R.string.jm_my_invitecode_str);
	}

	private void addEventListener(){
		checkBtn.setOnClickListener(this);
		back_view.setOnClickListener(this);
		inputEditText.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.inputEditText:
				// Passing false lets parent views intercept touches on the input field again.
				// Returning false below leaves the event to the EditText's normal handling, so
				// focus and typing still work.
				v.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// A second click that arrives too soon after the last one is dropped entirely, so a double
		// tap cannot start two submit threads.
		if(!FastClickUtil.isFastDoubleClick()){
			CommonHelper.getIntance().hideSoftInputView(this);
			switch (v.getId()) {
				case R.id.back_view:
					onBackPressed();
					break;
				case R.id.checkBtn:
					// Trimming makes an entry of only spaces count as empty, so it is rejected
					// with the toast.
					String invitecode = inputEditText.getText().toString().trim();
					if (invitecode.length() == 0) {
						Util.toastMessage(this, "请先填写邀请码");
					} else {
						new InvitePersonThread(this, invitecode).start();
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
		// Runs after finish so that this screen's exit uses the slide-right animation pair.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
