/*
 * Registration screen that checks the user ID, nickname and password, sends them to the server
 * through RegisterTask, and records the new account locally when the reply succeeds. onClick runs
 * the checks in a fixed order and stops at the first failure with a toast. It then hides the
 * keyboard, re-encodes the three values and starts the task. RegisterTask fetches the reply on a
 * worker thread and hands it to parseRegisterResult on the main thread. That method saves a
 * UserInfo through UserDao, stores uid, username and ID locally and, when opened with type 1,
 * closes the login screen and goes to MainActivity. The static intance is used as the Context for
 * many toasts and database calls.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.oauth.UserLoginActivity;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class JMRegistActivity extends Activity implements View.OnClickListener {
    EditText emailEditText;
    EditText nameEditText;
    EditText pwdEditText;
    EditText confirmEditText;
    Button registBtn;
    /**
     * Created in RegisterTask.onPreExecute and dismissed in its onPostExecute.
     */
    WaitDialog registDialog=null;
    String emailT,passwordT;
    TextView titleTextView, backTextView;
    RelativeLayout backView;
    /**
     * Static reference set in onCreate; it stays set after the activity finishes.
     */
    public static JMRegistActivity intance;
    /**
     * Read from the "type" extra (default 0); only the value 1 triggers navigation to MainActivity
     * after a successful registration.
     */
    private int type=0;//登录类型
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout__setting_jmregist_page);
        type=getIntent().getIntExtra("type",0);
        intance = this;
        initData();
        initCurrentView();
        addEventListener();
    }

    protected void onResume() {
        super.onResume();
        // Analytics session hook, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    void initData() {
    	Intent intent = this.getIntent();
		backTextView = (TextView) this.findViewById(R.id.back_textView);
		// The back label shows the caller's "curActivityName" extra.
		backTextView.setText(intent.getStringExtra("curActivityName"));
    	titleTextView = (TextView) this.findViewById(R.id.title_text);
    	titleTextView.setText(R.string.jm_regist_title_str);
	}

	void initCurrentView() {
    	backView = (RelativeLayout) this.findViewById(R.id.back_view);
        // Despite the field name, this input holds the user ID; its text becomes the request's ID
        // and later the stored socialid.
        emailEditText = (EditText) this.findViewById(R.id.scolid_editText);
        nameEditText = (EditText) this.findViewById(R.id.name_editText);
        pwdEditText= (EditText) this.findViewById(R.id.pwd_editText);
        confirmEditText= (EditText) this.findViewById(R.id.confirm_editText);
        registBtn = (Button) this.findViewById(R.id.regist_btn);
    }

    void addEventListener() {
    	backView.setOnClickListener(this);
    	registBtn.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
          case R.id.back_view:
      		  this.finish();
      		  break;
          case R.id.regist_btn:
            	 String scolid= emailEditText.getText().toString().trim();
            	 String name= nameEditText.getText().toString().trim();
            	 String pwd= pwdEditText.getText().toString().trim();
            	 String confirm= confirmEditText.getText().toString().trim();
      			 // Values are trimmed, so whitespace-only input counts as empty.
      			 if ("".equals(scolid) || scolid==null){
      			     Toast.makeText(this, "用户ID不能为空", Toast.LENGTH_SHORT).show();
      				 return;
      			 }
      			 // The symbol check runs before the length check, so "a!" is rejected for its
      			 // symbol, not its length.
      			 if(hasCrossScriptRisk(scolid)){
      				 Toast.makeText(this, "用户ID不能包含符号", Toast.LENGTH_SHORT).show();
      				 return;
      			 }
      			 // Length is counted in chars: "ab" (2) passes, while a 16-char ID fails.
      			 if(scolid.length()<2||scolid.length()>15){
      				 Toast.makeText(this, "用户ID必须为2-15位", Toast.LENGTH_SHORT).show();
      				 return;
      			 }
      			 // Nickname must be 1 to 8 chars after trimming.
      			 if (name.length()==0){
      				Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
      				return;
      			 }
      			 if (name.length()>8){
      			    Toast.makeText(this, "昵称最多只能输入8位", Toast.LENGTH_SHORT).show();
      			    return;
      			 }
      			 // Password must be 6 to 16 chars after trimming.
      			 if(pwd.length()<6||pwd.length()>16){
      		      Toast.makeText(this, "密码必须为6-16位", Toast.LENGTH_SHORT).show();
      			  return;
      			 }
      			 // Rejects a password containing any char in U+4E00 to U+9FA5; the confirmation is
      			 // compared only after this passes.
      			 if (Pattern.compile("[\\u4E00-\\u9FA5]").matcher(pwd).find()) { 
      		      Toast.makeText(intance, "密码不能包含中文字符", Toast.LENGTH_SHORT).show(); 
      		      return;
      			 } else if (!confirm.equals(pwd)) {
      				Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
      				return;
      		  	 } 
      			 
      			 //隐藏键盘
      			 emailEditText.clearFocus();
      			 nameEditText.clearFocus();
      			 pwdEditText.clearFocus();
      			 confirmEditText.clearFocus();
      			 // One window token is enough because all fields share this window.
      			 InputMethodManager imm=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);   
      			 imm.hideSoftInputFromWindow(confirmEditText.getWindowToken(), 0);
      			
      			 //三个要进行字符编码转换
      			 String scolids="";
      			 String names="";
      			 String pwds="";
      			 try{
      				 // UTF-8 bytes are reread as ISO8859-1, one char per byte, so a 3-byte UTF-8
      				 // char becomes 3 chars; if an exception is thrown, the values not yet
      				 // converted stay empty.
      				 scolids=new String (scolid.getBytes("utf-8"),"ISO8859-1");
      			 	 names=new String (name.getBytes("utf-8"),"ISO8859-1");
        	         pwds=new String (pwd.getBytes("utf-8"),"ISO8859-1");
      			 }catch (Exception e) {
      					e.printStackTrace();
      			 }
      			 
      			 RegisterTask registerTask=new RegisterTask();
      			 // Params are the URL, the operation name "register", then ID, nickname and
      			 // password, all passed to getRemoteData as varargs.
      			 registerTask.execute("http://www.album-service.example:8080/jmcomicv2/v2/appclient/goperate.json", "register",scolids,names,pwds);
            	 break;
        }
    }
    
    //解析返回数据
	void parseRegisterResult(String result){
		try{
			// A null reply is reported as no network or a weak signal.
			if(result==null){
				Toast.makeText(this, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
			}else{
				 JSONObject jsonObject = new JSONObject(result);
				 // Code 0 means a server error, and its msg is shown; any other code is treated as
				 // success. A missing key throws and ends in the generic failure toast.
				 int code=jsonObject.getInt("code");
				 if(code==0){
					 String msg=jsonObject.getString("msg");
					 Toast.makeText(this, "服务器错误,错误信息为："+msg, Toast.LENGTH_SHORT).show();
				 }else{
			 	 // Only uid, userpwd and username come from the reply; every other field gets an
			 	 // empty or zero default.
			 	 UserInfo userInfo = new UserInfo();
                 userInfo.uid = jsonObject.getInt("uid");
                 userInfo.userpwd = jsonObject.getString("userpwd");
                 userInfo.followscount = 0;
                 userInfo.qqbindid = "";
                 userInfo.birthday = "";
                 userInfo.emstatus ="";
                 userInfo.chapterscount = 0;
                 userInfo.male = -1;
                 userInfo.avatarimgurl ="";
                 userInfo.fullheadphotopath ="";
                 userInfo.usay = "";
                 userInfo.sinawbbindid ="";
                 userInfo.friendscount = 0;
                 // The ID is reread from the input field, unconverted, not taken from the
                 // ISO8859-1 string that was sent.
                 userInfo.socialid = emailEditText.getText().toString().trim();
                 userInfo.username = jsonObject.getString("username");
                 userInfo.fanscount = 0;
                 userInfo.address = "";
                 userInfo.useremail = "";
                 UserDao.getInstan(intance).insertUser(intance, userInfo);
                 //存入数据库成功后就把ID与用户名存入文件
                 GetNormalInfo.getIntance().setUidAndUsernameAndscolidToLocal(intance,userInfo.uid+"", userInfo.username, userInfo.socialid);
                 Toast.makeText(intance, "注册成功", Toast.LENGTH_SHORT).show();
                 // With type 1, the login screen is finished if it is still alive, MainActivity is
                 // brought up with CLEAR_TOP, and this screen closes; with any other type the user
                 // stays here after the success toast.
                 if(type==1) {
                     if (UserLoginActivity.intance != null) {
                         UserLoginActivity.intance.finish();
                     }
                     Intent intent = new Intent();
                     intent.setClass(intance, MainActivity.class);
                     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     startActivity(intent);
                     overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                     finish();
                 }
                 }
			    }	
		}catch (Exception e) {
			// Covers JSON and storage failures alike; steps already done, such as the database
			// insert, are not undone.
			e.printStackTrace();
			Toast.makeText(this, "注册失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
	
	 /**
     * 判断字符串是否有被跨站点的风险，有就返回true
     * @param qString
     * @return
     */
     public static boolean hasCrossScriptRisk(String qString)
     {
      // Null input counts as no risk and returns false.
      boolean bChar = false;

      if(qString != null)
      {           
       // The character class mixes ASCII and full-width punctuation; "user.1" matches on '.', but
       // "user_1" passes because underscore is not in the class.
       String regStr1 = "[`~!@#$^&*()=|{}':;',\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'。，、？]";
       Pattern p = Pattern.compile(regStr1, Pattern.CASE_INSENSITIVE);      
       Matcher m = p.matcher(qString);  
       // find() succeeds on a single matching char anywhere in the string.
       bChar = m.find();
      }
      return bChar;   
     }
	
	
	
	public class RegisterTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			registDialog=new WaitDialog(JMRegistActivity.this);
			registDialog.setMessage("注册登录中...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			RemoteManager rm=new RemoteManager();
			// A null result is handled later in parseRegisterResult.
			String result = rm.getRemoteData(37, params);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed first, then the reply is parsed on the main thread, where
			// toasts and starting activities run.
			registDialog.dismiss();
			parseRegisterResult(result);
		}
		
	}

}
