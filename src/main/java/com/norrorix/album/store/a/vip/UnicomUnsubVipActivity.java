/*
 * Lets a user cancel the monthly package using a phone number and a verification code. The
 * get-code button saves the number in the static phoneNum, starts a 60-second countdown that locks
 * the button, and starts a thread that requests the code. The confirm button checks that the
 * entered number equals phoneNum and that the code has four characters, then starts a thread that
 * receives this activity as its result filter. showUnsubresult handles the reply JSON: on success
 * it starts a second thread, updates the local user record and builds a dialog that closes the VIP
 * screens.
 */
package com.norrorix.album.store.a.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.NoTitleOneButtonDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.UnicomUnsubResultFilter;
import com.norrorix.album.store.utils.date.DateUtil;
import com.norrorix.album.store.utils.thread.SendUnsubsCodeThread;
import com.norrorix.album.store.utils.thread.UnicomUnsubsThread;
import com.norrorix.album.store.utils.thread.UnsubUnicomVipThread;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class UnicomUnsubVipActivity extends Activity implements
		View.OnClickListener, UnicomUnsubResultFilter {
	private EditText phoneText;
	private EditText codeText;
	private Button btn_confirm;
	private Button btn_getcode;// 验证码
	private RelativeLayout backview;
	private TextView back_text;
	private TextView title_text;

	private TimeCount time;// 计时器

	/**
	 * Because it is static, the value lasts for the life of the process, so a new instance of this
	 * screen still accepts a code requested from an earlier one.
	 */
	private static String phoneNum;// 发送验证码的手机号码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unicomunsub);
		initUI();
		addEventlistener();
	}

	protected void onResume() {
		super.onResume();
		// The analytics session is opened here and closed in onPause, so each visible period is
		// counted once.
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	private void initUI() {
		phoneText = (EditText) findViewById(R.id.phonenum_edit);
		codeText = (EditText) findViewById(R.id.phonecode_edit);
		btn_confirm = (Button) findViewById(R.id.confirmpay_btn);
		btn_getcode = (Button) findViewById(R.id.getcode_btn);
		backview = (RelativeLayout) findViewById(R.id.back_view);
		back_text = (TextView) findViewById(R.id.back_textView);
		back_text.setText("返回");
		back_text.setTextColor(getResources().getColor(R.color.white));

		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("取消订购");
		// 60000 ms in total with 1000 ms ticks; the countdown only starts when a code is
		// requested.
		time = new TimeCount(60000, 1000);
	}

	private void addEventlistener() {
		btn_confirm.setOnClickListener(this);
		btn_getcode.setOnClickListener(this);
		backview.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.confirmpay_btn:
			String phonenum = phoneText.getText().toString();
			// Only the length is checked: exactly 11 characters. The content is not checked for
			// digits.
			if (phonenum != null && phonenum.length() == 11) {
				// A non-null phoneNum means a code was requested at least once in this process.
				if (phoneNum != null && phoneNum.length() == 11) {
					// This makes sure the code is checked against the number it was sent to; if
					// the number is changed after the request, a toast is shown instead.
					if (phonenum.equals(phoneNum)) {
						String code = codeText.getText().toString();
						if (code != null && code.length() == 4) {
							// Passing this as the filter routes the reply back into
							// showUnsubresult.
							new UnicomUnsubsThread(UnicomUnsubVipActivity.this,
									phonenum, code, this).start();
						} else {
							Util.toastMessage(UnicomUnsubVipActivity.this,
									"请输入有效的验证码");
						}

					} else {
						Util.toastMessage(UnicomUnsubVipActivity.this,
								"请保持手机号码一致");
					}
				} else {
					Util.toastMessage(UnicomUnsubVipActivity.this,
							"请先获取验证码");
				}
			} else {
				Util.toastMessage(UnicomUnsubVipActivity.this, "请输入有效的手机号码");
			}

			break;
		case R.id.getcode_btn:
			String phonenums = phoneText.getText().toString();
			if (phonenums != null && phonenums.length() == 11) {
				// The timer starts and phoneNum is saved before the thread is started, so the
				// button locks immediately and confirm can already compare against the number.
				time.start();
				phoneNum = phonenums;
				new SendUnsubsCodeThread(UnicomUnsubVipActivity.this,
						phonenums).start();
			} else {
				Util.toastMessage(UnicomUnsubVipActivity.this, "请输入有效的手机号码");
			}
			break;
		case R.id.back_view:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_getcode.setText("获取验证码");
			// When the countdown ends, the label and the clickability are restored together.
			btn_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates: 42500 ms remaining shows 42. Clickability is switched
			// off again on every tick.
			btn_getcode.setText(millisUntilFinished / 1000 + "s后重试");
			btn_getcode.setClickable(false);
		}
	}

	@Override
	public void onBackPressed() {
		// Shared by the back bar and the system back key, so both close with the same right-push
		// animation.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void showUnsubresult(JSONObject jsonb) {
		final NoTitleOneButtonDialog dialog=new NoTitleOneButtonDialog(UnicomUnsubVipActivity.this);
		try {
			String code = jsonb.getString("code");
			// Only the string "0000" counts as success. A missing "code" key makes getString
			// throw, which goes straight to the catch below.
			if (code != null && code.equals("0000")) {
				// The uid is read under the key "loginuid", with 0 passed as the fallback value.
				new UnsubUnicomVipThread(UnicomUnsubVipActivity.this,
						phoneNum, DiyData.getIntance()
								.getIntegerData(UnicomUnsubVipActivity.this,
										"loginuid", 0)).start();

				// Writes 0 and the current date to the same uid's local record.
				UserDao.getInstan(UnicomUnsubVipActivity.this)
						.updateUnicomVipData(
								0,
								DateUtil.getNowDate(),
								DiyData.getIntance().getIntegerData(
										UnicomUnsubVipActivity.this, "loginuid",
										0));
				
				dialog.setMessage(jsonb.getString("message"));
				dialog.setCloseVisibility();
				dialog.setNegativeButton("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// If the main VIP screen instance is still set, it is finished; otherwise
						// VipMainActivity is started. In both cases this screen then closes.
						if (UnicomVipMainActivity.intance != null) {
							UnicomVipMainActivity.intance.finish();
						} else {
							startActivity(new Intent(
									UnicomUnsubVipActivity.this,
									VipMainActivity.class));
						}
						onBackPressed();
					}
				});
			} else {
				// On failure the server message is shown after a failure prefix, and the button
				// only dismisses the dialog.
				dialog.setMessage("退订失败！"+jsonb.getString("message"));
				dialog.setNegativeButton("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
			
			}
		} catch (JSONException e) {
			// A JSON error is only logged, so the user gets no message.
			e.printStackTrace();
		}
	}

}
