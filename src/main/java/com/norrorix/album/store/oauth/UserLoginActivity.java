/*
 * Login screen offering account/password login, QQ and Sina Weibo sign-in, and a switch back to
 * the device-based account. The "type" extra, stored in fromhome, selects the mode. With 1, the
 * back button is hidden, the register link is shown and leaving takes two back presses. Otherwise,
 * a stored nonzero uid shows a logged-in view whose button first reveals the input fields. Every
 * login task reports back through handler, which opens MainActivity on success. init must run in
 * onCreate before any click, because the QQ and Weibo buttons and onActivityResult use mTencent
 * and ssoHandler.
 */
package com.norrorix.album.store.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.JMRegistActivity;
import com.norrorix.album.store.a.JMSettingActivity;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.HeadImageLoader;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.loginutil.NewLoginAsyncTask;
import com.norrorix.album.store.loginutil.OauthLoginAsyncTask;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.view.ScrollviewEdit;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Static handle used as the Context for the device-login dialog, the exit check and the
	 * back-press toast.
	 */
	public static UserLoginActivity intance;
	private RelativeLayout back_view, lay;
	private TextView title_text;
	private ImageView headImage, bindqq, bindsina;
	private Button loginbtn;
	private EditText usernameEditText, passwordEditText;
	private ScrollviewEdit usernameScrollView, passwordScrollView;
	private TextView forgetTextView;
	private TextView registerTextView;
	private TextView lineTextView;
	private TextView exitloginTextView;
	private TextView hasloginTextView;
	private WaitDialog waitDialog;
	private HeadImageLoader imageLoader;
	/**
	 * Value of the "type" extra; 1 is the forced-login mode named in the comments below.
	 */
	public int fromhome = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userlogin);
		imageLoader = new HeadImageLoader(this);
		// Read before initUI, which decides visibility from it.
		fromhome = getIntent().getIntExtra("type", 0);
		intance = this;
		initUI();
		init();
		addEventListener();
	}

	// 新浪微博认证
	private Oauth2AccessToken mAccessToken;
	private WeiboAuth mWeiboAuth;
	private SsoHandler ssoHandler;

	// QQ认证
	private Tencent mTencent;

	/**
	 * Creates both SDK clients once. The Weibo scope string lists the permissions requested at
	 * authorization.
	 */
	void init() {
		// QQ
		mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER",
				getApplicationContext());
		// 新浪
		mWeiboAuth = new WeiboAuth(this, "WEIBO_APP_KEY_PLACEHOLDER",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,"
						+ "friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,"
						+ "invitation_write");
		ssoHandler = new SsoHandler(this, mWeiboAuth);
	}

	void loginQQ() {
		// The result reaches BaseUiListener, either directly or through handleLoginData in
		// onActivityResult.
		mTencent.login(this, "all", new BaseUiListener());
	}

	void initUI() {
		lay = (RelativeLayout) findViewById(R.id.lay);
		usernameScrollView = (ScrollviewEdit) findViewById(R.id.usernameScrollView);
		passwordScrollView = (ScrollviewEdit) findViewById(R.id.passwordScrollView);

		hasloginTextView = (TextView) findViewById(R.id.haslogin);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		if (fromhome == 1) {
			back_view.setVisibility(View.GONE);
		}
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(this.getResources().getString(R.string.userlogin));
		headImage = (ImageView) findViewById(R.id.headImage);
		bindqq = (ImageView) findViewById(R.id.bindqq);
		bindsina = (ImageView) findViewById(R.id.bindsina);
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.passwrod);
		forgetTextView = (TextView) findViewById(R.id.forgettext);
		loginbtn = (Button) findViewById(R.id.userloginbtn);
		registerTextView = (TextView) findViewById(R.id.registertext);
		lineTextView = (TextView) findViewById(R.id.line);
		exitloginTextView = (TextView) findViewById(R.id.exitloginTextView);
		// In non-forced mode, any exception in this block, such as a missing stored user, falls
		// back to the default head image instead of crashing the screen.
		if (fromhome != 1) {// 非强制登录
			int uid = GetNormalInfo.getIntance().getUserUid(this);
			try {
				if(uid != 0 ){
					hasloginTextView.setVisibility(View.VISIBLE);
					hasloginTextView.setText("已登录");
					// The exit-login link appears only when a device id is available, since that
					// id is what the exit-login click logs back in with.
					if (GetNormalInfo.getIntance().getimeiInfo(intance).length() != 0) { // 有原始IMEI
						exitloginTextView.setVisibility(View.VISIBLE);
					}else{
						exitloginTextView.setVisibility(View.GONE);
					}
					usernameScrollView.setVisibility(View.GONE);
					passwordScrollView.setVisibility(View.GONE);
					lay.setVisibility(View.GONE);
					loginbtn.setText("切换账号");
					UserInfo userInfo = UserDao.getInstan(this).readUser(uid);
					// A non-empty avatarimgurl decides whether the stored fullheadphotopath is
					// loaded into headImage.
					if (userInfo.avatarimgurl.length() > 0) {
						imageLoader.DisplayHeadPhotoImage(userInfo.fullheadphotopath, this, headImage);
					} else {
						headImage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.userloginhead));
					}
				}else{
					hasloginTextView.setVisibility(View.GONE);
					headImage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.userloginhead));
				}
			} catch (Exception e) {
				headImage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.userloginhead));
			}
		} else {
			hasloginTextView.setVisibility(View.GONE);
			headImage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.userloginhead));
		}
		if (fromhome == 1) { // 强制登录时显示注册，否则隐藏
			registerTextView.setVisibility(View.VISIBLE);
			lineTextView.setVisibility(View.VISIBLE);
		} else {
			registerTextView.setVisibility(View.GONE);
			lineTextView.setVisibility(View.GONE);
		}
	}

	void addEventListener() {
		back_view.setOnClickListener(this);
		forgetTextView.setOnClickListener(this);
		loginbtn.setOnClickListener(this);
		bindqq.setOnClickListener(this);
		bindsina.setOnClickListener(this);
		registerTextView.setOnClickListener(this);
		exitloginTextView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause paired on every screen it counts.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			exit();
			break;
		case R.id.forgettext:
			Intent intent = new Intent();
			intent.setClass(this, ResetPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.registertext:
			Intent registIntent = new Intent();
			registIntent.setClass(this, JMRegistActivity.class);
			registIntent.putExtra("type", fromhome);
			this.startActivity(registIntent);
			break;
		case R.id.userloginbtn:
			// The button label doubles as state. "切换账号" only reveals the fields and relabels the
			// button "立即登录"; only a later press validates and sends. exit() reads the same label.
			if (loginbtn.getText().toString().equals("切换账号")) {
				lay.setVisibility(View.VISIBLE);
				usernameScrollView.setVisibility(View.VISIBLE);
				passwordScrollView.setVisibility(View.VISIBLE);
				loginbtn.setText("立即登录");
			} else {
				boolean flag = checkLogin();
				if (flag) {
					String unametext = usernameEditText.getText().toString()
							.trim();
					String upwdtext = passwordEditText.getText().toString()
							.trim();
					try {
						String uname = new String(unametext.getBytes("utf-8"),
								"ISO8859-1");
						String upwd = new String(upwdtext.getBytes("utf-8"),
								"ISO8859-1");
						OauthLoginAsyncTask task = new OauthLoginAsyncTask(
								handler, this, 3);
						task.execute("http://app.example:8080/comicv2/v2/appclient/goperate.json", "login",
								uname, upwd);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case R.id.exitloginTextView:
			// handler case 100 dismisses this dialog when it is set.
			waitDialog = new WaitDialog(intance);
			waitDialog.setMessage("正在切换回手机账号");
			String IMEI = GetNormalInfo.getIntance().getimeiInfo(intance);
			NewLoginAsyncTask task = new NewLoginAsyncTask(handler, intance, 1);
			// The device id serves as the password, and also as the username once a fixed domain
			// suffix is appended.
			task.execute("http://app.example:8080/comicv2/v1/user/login.json", IMEI + "@app.example", IMEI);
			break;
		case R.id.bindqq:
			// Any valid QQ session is logged out first, both before a new QQ login and before
			// Weibo authorization.
			if (mTencent.isSessionValid()) {
				mTencent.logout(intance);
			}
			loginQQ();
			break;
		case R.id.bindsina:
			if (mTencent.isSessionValid()) {
				mTencent.logout(intance);
			}
			ssoHandler.authorize(new AuthListener());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request/result pair goes to the QQ SDK. Every result also goes to ssoHandler,
		// because Weibo SSO completes through this same callback.
		if (requestCode == 10100) {
			if (resultCode == 10101) {
				mTencent.handleLoginData(data, new BaseUiListener());
			}
		}
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onACtivityResult
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only checks that both trimmed fields are non-empty; format is left to the server.
	 */
	boolean checkLogin() {
		boolean flag = true;
		String uname = usernameEditText.getText().toString().trim();
		String upwd = passwordEditText.getText().toString().trim();
		if (uname.length() == 0 || upwd.length() == 0) {
			Toast.makeText(this, "用户ID或密码不能为空", Toast.LENGTH_LONG).show();
			flag = false;
		}
		return flag;
	}

	// 强制登录时连按两次返回键退出
	private boolean isExit = false;
	private Toast toast = null;
	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main looper
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100: // 进入应用程序Main页
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				// Device login stores ismyself as false; a successful manual login outside forced
				// mode stores it as true.
				SharedPreferenceUtil.getInstance().setBooleanValue(UserLoginActivity.this, "ismyself", false);
				Intent intent = new Intent(UserLoginActivity.this, MainActivity.class);
				// CLEAR_TOP reuses an existing MainActivity and removes the activities above it;
				// finish then drops this screen too.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case 13:
				isExit = false;
				break;
			case 800:
				String result = (String) msg.obj;
				Toast.makeText(UserLoginActivity.this, result, Toast.LENGTH_SHORT).show();
				// Success is recognized only by this exact message text. Any other text just shows
				// the toast and leaves the screen open.
				if (result.equals("登录成功")) {
					// Closes the registration and settings screens if open, so back from
					// MainActivity cannot reach them.
					if(JMRegistActivity.intance != null){
						JMRegistActivity.intance.finish();
					}
					if(JMSettingActivity.intance != null){
						JMSettingActivity.intance.finish();
					}
					if(fromhome != 1){
						SharedPreferenceUtil.getInstance().setBooleanValue(UserLoginActivity.this, "ismyself", true);
					}
					Intent intentResult = new Intent(UserLoginActivity.this, MainActivity.class);
					intentResult.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentResult);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					finish();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onBackPressed() {
		// Example: a press at 0 ms shows the toast and sets isExit, and a press at 1000 ms cancels
		// it and finishes. A second press at 2000 ms instead shows the toast again, because
		// message 13 cleared isExit at 1500 ms.
		if (fromhome == 1) {
			if (!isExit) {
				isExit = true;
				if (toast == null) {
					toast = Toast.makeText(intance, "", Toast.LENGTH_SHORT);
				}
				toast.setText(getResources().getString(
						R.string.setting_exit_click_double));
				toast.show();
				handler.sendEmptyMessageDelayed(13, 1500);
			} else {
				toast.cancel();
				finish();
			}
		} else {
			exit();
		}
	}

	/**
	 * When a user is logged in and the input fields are showing, back hides them and restores
	 * "切换账号" rather than leaving.
	 */
	void exit() {
		if (GetNormalInfo.getIntance().getUserUid(intance) != 0) { // 已登录
			if (loginbtn.getText().equals("立即登录")) {
				lay.setVisibility(View.GONE);
				usernameScrollView.setVisibility(View.GONE);
				passwordScrollView.setVisibility(View.GONE);
				loginbtn.setText("切换账号");
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * On completion, sends the parsed access token with route 2 as the Weibo login parameter.
	 * Cancel and error do nothing, so the screen stays as it was with no message.
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			String openId = mAccessToken.getToken();
			OauthLoginAsyncTask task = new OauthLoginAsyncTask(handler, UserLoginActivity.this, 2);
			task.execute("http://app.example:8080/comicv2/v2/appclient/goperate.json", "loginbysinawb", openId);
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			try {
				JSONObject jsonObject = new JSONObject(response.toString());
				// The "openid" field of the QQ response is the login parameter for route 1; a
				// parse failure is only logged.
				String openId = jsonObject.getString("openid");
				OauthLoginAsyncTask task = new OauthLoginAsyncTask(handler, UserLoginActivity.this, 1);
				task.execute("http://app.example:8080/comicv2/v2/appclient/goperate.json", "loginbyqq", openId);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}
}
