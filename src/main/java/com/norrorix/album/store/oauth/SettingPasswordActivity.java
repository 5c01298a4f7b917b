/*
 * Sets a new password for the user whose uid GetNormalInfo holds. The button checks the two
 * entries, re-encodes the password and posts it as request type 78 through UpdatePwdAsyncTask.
 * When the reply reports exactly one affected row, the screen closes itself. It also closes
 * UpdatePasswordActivity and ResetPasswordActivity through their static instances, if either is
 * set.
 */
package com.norrorix.album.store.oauth;

import android.app.Activity;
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
import com.norrorix.album.store.utils.RemoteManager;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPasswordActivity extends Activity implements View.OnClickListener{

	private EditText newpwdEditText,secondpwdEditText;
	private Button setpwdbtn;
	private RelativeLayout back_view;
	private WaitDialog waitDialog;
	public static SettingPasswordActivity intance;
	private TextView title_text;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingpassword);
		intance=this;
		initUI();
		addEventListener();
	}
	
	void initUI(){
		back_view = (RelativeLayout)findViewById(R.id.back_view);
		newpwdEditText=(EditText)findViewById(R.id.newpwd);
		secondpwdEditText=(EditText)findViewById(R.id.secondpwd);
		title_text=(TextView)findViewById(R.id.title_text);
		title_text.setText(getResources().getString(R.string.setpwd));
		
		setpwdbtn=(Button)findViewById(R.id.operatbtn);
		setpwdbtn.setText(getResources().getString(R.string.tip));
		setpwdbtn.setVisibility(View.VISIBLE);	
	}
	
	void addEventListener(){
		back_view.setOnClickListener(this);
		setpwdbtn.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back_view:
			finish();
			break;
		case R.id.operatbtn:
			// Both fields are trimmed, so leading and trailing spaces never become part of the
			// password.
			String newpwd=newpwdEditText.getText().toString().trim();
			String secondpwd=secondpwdEditText.getText().toString().trim();
			boolean flag=checkUpdate(newpwd, secondpwd);
			if(flag){
				try {
					// Each UTF-8 byte becomes one char in the ISO8859-1 string, so ASCII passwords
					// pass through unchanged while others grow; é, two bytes in UTF-8, becomes two
					// chars.
					String userpwd=new String(newpwd.getBytes("utf-8"),"ISO8859-1");
					UpdatePwdAsyncTask task=new UpdatePwdAsyncTask();
					task.execute("http://www.server.example:8080/jmcomicv2/v2/appclient/goperate.json",
							"resetpwdbyuid", GetNormalInfo.getIntance().getUserUid(intance)+"",userpwd);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}				
			}
			break;
		}
	}
	
	/**
	 * Checks run in order and only the first failure is shown: empty, any char in U+4E00–U+9FA5,
	 * length outside 6–16, then a mismatch. For example, "abc12" fails on length with 5 chars, and
	 * "abcdef" against "abcdeg" passes the first three checks and fails the match.
	 */
	boolean checkUpdate(String newpwd,String secondpwd){
		boolean flag=false;
		if(newpwd.length()==0){
			Toast.makeText(intance, "请输入密码", Toast.LENGTH_SHORT).show();
		}else if(newpwd.matches(".*[\\u4E00-\\u9FA5].*")){
			Toast.makeText(intance, "密码不能包含中文字符", Toast.LENGTH_SHORT).show();
		}else if(newpwd.length()<6||newpwd.length()>16){
			Toast.makeText(intance, "密码的范围是6位到16位", Toast.LENGTH_SHORT).show();
		}else if(!newpwd.equals(secondpwd)){
			Toast.makeText(intance, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
		}else {
			flag=true;
		}
		return flag;
	}
	
	/**
	 * Only doInBackground runs off the main thread; waitDialog is created in onPreExecute and
	 * dismissed first thing in onPostExecute.
	 */
	class UpdatePwdAsyncTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			waitDialog=new WaitDialog(intance);
			waitDialog.setMessage("提交密码中...");
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// request type 78: reset password
			return new RemoteManager().getRemoteData(78, params);
		}

		@Override
		protected void onPostExecute(String result) {			
			waitDialog.dismiss();
			// A null return from RemoteManager is reported as a network problem, and the screen
			// stays open.
			if(result==null){
				Toast.makeText(SettingPasswordActivity.this, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject jsonObject=new JSONObject(result);
					// Both fields are read before either is checked, so a reply that lacks
					// affected goes straight to the catch with no toast, even when code is 0.
					int code=jsonObject.getInt("code");
					int affected=jsonObject.getInt("affected");	
					// A code of 0 marks a server error; the reply's msg is shown and the screen
					// stays open.
					if(code==0){
						String msg=jsonObject.getString("msg");
						Toast.makeText(SettingPasswordActivity.this, "服务器返回错误,"+msg.toString(), Toast.LENGTH_SHORT).show();
						return;
					}
					// Success needs exactly one affected row; 0 or more than 1 shows the failure
					// toast.
					if(affected!=1){
						Toast.makeText(SettingPasswordActivity.this, "密码设置不成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(SettingPasswordActivity.this, "密码设置成功", Toast.LENGTH_SHORT).show();
						// These static references are null when those screens never set them,
						// hence the checks before finishing.
						if(UpdatePasswordActivity.intance!=null)
							UpdatePasswordActivity.intance.finish();
						if(ResetPasswordActivity.intance!=null)
							ResetPasswordActivity.intance.finish();
						SettingPasswordActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}
		}
	}
}
