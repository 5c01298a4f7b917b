/*
 * Takes one typed code and, by its shape, sends it to the server either as a friend invitation or
 * as a share code, then reports the outcome in a toast. makeFriend picks the request and hands it
 * to one of two AsyncTasks, each of which calls RemoteManager off the main thread and reads a
 * "code" field from the JSON reply back on it. MobclickAgent sessions are opened in onResume and
 * closed in onPause.
 */
package com.norrorix.album.store.a.invited;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Description 只有一个输入框的
 */
public class InvitedSingleInput extends Activity implements View.OnClickListener {
	private RelativeLayout back_view;
	private Button verify_BTN;
	private EditText input_ET;
	GetNormalInfo normalinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_single_inputcode_activity);
		init();
	}

	public void init() {
		input_ET = (EditText) findViewById(R.id.input_code_et);
		verify_BTN = (Button) findViewById(R.id.sure_invited_btn);
		back_view = (RelativeLayout) findViewById(R.id.back_view);

		normalinfo = new GetNormalInfo();

		verify_BTN.setOnClickListener(this);
		back_view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_invited_btn:
			// Trimmed so surrounding spaces neither fail the digit check nor count toward the
			// length.
			String str = input_ET.getText().toString().trim();
			makeFriend(str);
			break;
		case R.id.back_view:
			finish();
			break;

		default:
			break;
		}

	}

	public void makeFriend(String invitedCode) {
		int uid = normalinfo.getUserUid(InvitedSingleInput.this);
		// Invite path: at least eight characters, all digits. Any other non-empty input goes out
		// as a share code.
		if (invitedCode != null && !invitedCode.equals("")
				&& invitedCode.length() >= 8 && isNumeric(invitedCode)) {
			// The friend's uid is whatever follows the first six digits: for "12345642" fuid is
			// "42", and a user whose uid is 42 gets the self-invite toast instead of a request.
			String fuid = invitedCode.substring(6);
			if (!String.valueOf(uid).trim().equals(fuid)) {
				MFAsynctask mTask = new MFAsynctask();
				mTask.execute("http://api.example:8080/jmcomicv2/v2/appclient/goperate.json", "invitesomeone",
						String.valueOf(uid), invitedCode);
			} else {
				Toast.makeText(InvitedSingleInput.this, "邀请失败，不可邀请自己！", Toast.LENGTH_LONG)
						.show();
			}
		} else if (invitedCode != null && !invitedCode.equals("")) {
			GongXiangTask mTask = new GongXiangTask();
			// Here the code comes before the uid in the parameters, the reverse of the invite
			// request.
			mTask.execute("http://api.example:8080/jmcomicv2/v2/appclient/goperate.json", "sharesomething",
					invitedCode, String.valueOf(uid));
		} else {
			Toast.makeText(InvitedSingleInput.this, "您的输入有误，请重新输入！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 判断是否是纯数字
	 */
	public static boolean isNumeric(String str) {
		// [0-9]* also matches the empty string, so an empty input counts as numeric; makeFriend
		// rejects empty input before this matters.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	class MFAsynctask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			RemoteManager manager = new RemoteManager();
			// params arrives as URL, action, then the two values, in the order given to execute.
			String result = manager.getRemoteData(RemoteManager.MAKE_FRIEND, params);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Stays null if the reply is not valid JSON or lacks "code", in which case neither
			// branch below runs and no toast is shown.
			String code = null;
			JSONObject object = null;
			try {
				if (result == null) {
					Toast.makeText(InvitedSingleInput.this, "网络未连接或信号差", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				object = new JSONObject(result);
				code = object.getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only "1" and "0" are handled; any other code is ignored silently. On "0" the
			// server's msg is shown as is.
			if ("1".equals(code)) {
				Toast.makeText(InvitedSingleInput.this, "好友添加成功", Toast.LENGTH_LONG).show();
			} else if ("0".equals(code)) {
				try {
					String msg = object.getString("msg");
					Toast.makeText(InvitedSingleInput.this, msg, Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	// 共享
	class GongXiangTask extends AsyncTask<String, android.R.integer, String> {

		@Override
		protected String doInBackground(String... params) {
			RemoteManager manager = new RemoteManager();
			String result = manager.getRemoteData(RemoteManager.GONGXIANGMA, params);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			String code = null;
			JSONObject object = null;
			try {
				if (result == null) {
					Toast.makeText(InvitedSingleInput.this, "网络未连接或信号差", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				object = new JSONObject(result);
				code = object.getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if ("1".equals(code)) {
				Toast.makeText(InvitedSingleInput.this,
						"你已经拥有了你朋友分享给你的轨迹，赶紧在轨迹中去添加你自己的时间点吧。", Toast.LENGTH_LONG).show();
			} else if ("0".equals(code)) {
				try {
					String msg = object.getString("msg");
					Toast.makeText(InvitedSingleInput.this, msg, Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
