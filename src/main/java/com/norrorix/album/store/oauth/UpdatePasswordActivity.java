/*
 * Changes the logged-in user's password. The typed old password is salted and hashed with MD5Util,
 * then compared with the hash passed in the launching intent's "oldpwd" extra. The new password is
 * checked for content, length and confirmation, then UpdatePwdAsyncTask sends it with the user's
 * uid through RemoteManager. getIntentData must run in onCreate before any click, because
 * checkUpdate compares against loginpassword. The task shows a WaitDialog for the request and
 * closes the screen only when the server reports exactly one affected row.
 */
package com.norrorix.album.store.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.fileutil.MD5Util;
import com.norrorix.album.store.utils.RemoteManager;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordActivity extends Activity implements View.OnClickListener{
	/**
	 * Static handle to the latest instance, set in onCreate; checkUpdate and the task use it as
	 * the Context for toasts and the dialog.
	 */
	public static UpdatePasswordActivity intance;
	/**
	 * Hash expected for the old password. If the "oldpwd" extra is absent, getStringExtra gives
	 * null, and the old-password check in checkUpdate can then never pass.
	 */
	public String loginpassword = "";
	private RelativeLayout back_view;
	private TextView title_text;
	private Button updatebtn;
	private EditText oldpwdEditText;
	private EditText newpwdEditText;
	private EditText secondpwdEditText;
	private TextView forgettv;
	private WaitDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepassword);
		// Assigned before any listener is attached, so every click handler sees a non-null
		// Context.
		intance = this;
		getIntentData();
		initUI();
		addEventListener();
	}
	void getIntentData(){
		loginpassword = getIntent().getStringExtra("oldpwd");
	}
	void initUI(){
		back_view = (RelativeLayout)findViewById(R.id.back_view);
		oldpwdEditText = (EditText)findViewById(R.id.oldpwd);
		newpwdEditText = (EditText)findViewById(R.id.newpwd);
		secondpwdEditText = (EditText)findViewById(R.id.secondpwd);
		title_text = (TextView)findViewById(R.id.title_text);
		title_text.setText(getResources().getString(R.string.updatepwd));
		updatebtn = (Button)findViewById(R.id.operatbtn);
		updatebtn.setText(getResources().getString(R.string.tip));
		updatebtn.setVisibility(View.VISIBLE);
		forgettv = (TextView)findViewById(R.id.forgettext);
	}
	void addEventListener(){
		back_view.setOnClickListener(this);
		updatebtn.setOnClickListener(this);
		forgettv.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			break;
		case R.id.operatbtn:
			String oldpwd = oldpwdEditText.getText().toString().trim();
			String newpwd = newpwdEditText.getText().toString().trim();
			String secondpwd = secondpwdEditText.getText().toString().trim();
			boolean flag = checkUpdate(oldpwd, newpwd, secondpwd);
			if(flag){
				try {
					// Maps each UTF-8 byte to one ISO-8859-1 char. An ASCII password such as
					// "abc123" comes out unchanged, while each non-ASCII character becomes several
					// chars.
					String userpwd = new String(newpwd.getBytes("utf-8"),"ISO8859-1");
					UpdatePwdAsyncTask task = new UpdatePwdAsyncTask();
					// The four params are the endpoint, the operation name, the uid as a string
					// and the re-encoded new password; doInBackground passes all of them to
					// RemoteManager unchanged.
					task.execute("http://app.example:8080/comicv2/v2/appclient/goperate.json","resetpwdbyuid",GetNormalInfo.getIntance().getUserUid(intance)+"",userpwd);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.forgettext:
			Intent intent = new Intent();
			intent.setClass(this, ResetPasswordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Runs the checks in order and toasts only the first failure; returns true only when all pass.
	 * Example: a correct old password with new "abc12" stops at the 6–16 length check, so the
	 * confirmation field is never examined.
	 */
	boolean checkUpdate(String oldpwd,String newpwd,String secondpwd){
		boolean flag =false;
		if(oldpwd.length() == 0){
			Toast.makeText(intance, "请先输入原密码校验", Toast.LENGTH_SHORT).show();
		}else if(!MD5Util.encode("PASSWORD_SALT_PLACEHOLDER"+oldpwd).equals(loginpassword)){
			Toast.makeText(intance, "原密码不一致", Toast.LENGTH_SHORT).show();
		}else if(newpwd.length() == 0){
			Toast.makeText(intance, "请输入新密码", Toast.LENGTH_SHORT).show();
		}else if(newpwd.matches(".*[\\u4E00-\\u9FA5].*")){
			Toast.makeText(intance, "密码不能包含中文字符", Toast.LENGTH_SHORT).show();
		}else if(newpwd.length() < 6 || newpwd.length() > 16){
			Toast.makeText(intance, "密码的范围是6位到16位", Toast.LENGTH_SHORT).show();
		}else if(secondpwd.length() == 0){
			Toast.makeText(intance, "请确认密码", Toast.LENGTH_SHORT).show();
		}else if(!newpwd.equals(secondpwd)){
			Toast.makeText(intance, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
		}else{
			flag = true;
		}
		return flag;
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground runs off it, so the
	 * dialog is created before the request and dismissed after it.
	 */
	class UpdatePwdAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			waitDialog = new WaitDialog(intance);
			waitDialog.setMessage("正在修改密码中...");
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			RemoteManager remoteManager = new RemoteManager();
			// A null return is treated by onPostExecute as a network failure.
			String data = remoteManager.getRemoteData(78, params);
			return data;
		}
		@Override
		protected void onPostExecute(String result) {
			// Dismissed before the result is inspected, so the dialog closes on the null, error
			// and success paths alike.
			waitDialog.dismiss();
			if(result == null){
				Toast.makeText(UpdatePasswordActivity.this, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Both "code" and "affected" are read before branching. A reply missing either
					// field throws JSONException, which is only logged and shows no toast.
					int code = jsonObject.getInt("code");
					int affected = jsonObject.getInt("affected");
					// A code of 0 shows the server's "msg". Any other code means success only when
					// affected is 1, which also finishes the activity.
					if(code == 0){
						String msg = jsonObject.getString("msg");
						Toast.makeText(UpdatePasswordActivity.this, "服务器返回错误,"+msg.toString(), Toast.LENGTH_SHORT).show();
					}else{
						if(affected == 1){
							Toast.makeText(UpdatePasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
							finish();
						}else{
							Toast.makeText(UpdatePasswordActivity.this, "密码修改不成功", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}

		}
	}
}
