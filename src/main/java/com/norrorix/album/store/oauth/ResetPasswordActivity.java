/*
 * Lets a user regain access by signing in through QQ or Weibo instead of with a password. The SDK
 * result reaches onActivityResult, and the listeners pass the identity to OauthLoginAsyncTask (1
 * for QQ, 2 for Weibo) together with handler. The handler's reply decides whether
 * SettingPasswordActivity opens. The static instance lets SettingPasswordActivity finish this
 * screen once a new password is saved.
 */
package com.norrorix.album.store.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.loginutil.OauthLoginAsyncTask;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Read by SettingPasswordActivity after a successful reset to close this screen; here it also
	 * serves as the context for toasts and SDK calls.
	 */
	public static ResetPasswordActivity intance;
	private RelativeLayout findqqLayout, findsinaLayout;
	private Tencent mTencent;
	private RelativeLayout back_view;
	private SsoHandler ssoHandler;
	private WeiboAuth mWeiboAuth;
	private Oauth2AccessToken mAccessToken;
	private TextView title_text;

	/**
	 * Receives replies from OauthLoginAsyncTask; msg.obj must be a String. A message with any what
	 * other than 1 or 800 is dropped.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			switch (msg.what) {
			case 1:
				Toast.makeText(intance, result, Toast.LENGTH_SHORT).show();
				break;
			case 800:
				// Only this exact message text counts as success; any other 800 reply is shown as
				// a toast and the user stays on this screen.
				if (result.equals("登录成功")) {
					Intent intent = new Intent();
					// No extras are passed; the next screen takes the uid from GetNormalInfo.
					intent.setClass(intance, SettingPasswordActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(intance, result, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);
		intance = this;
		initUI();
		init();
		addEventListener();
	}

	void init() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		ssoHandler = new SsoHandler(intance, mWeiboAuth);
	}

	void initUI() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(getResources().getString(R.string.findpwssword));
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		findqqLayout = (RelativeLayout) findViewById(R.id.finaqqlayout);
		findsinaLayout = (RelativeLayout) findViewById(R.id.findsinalayout);
	}

	void addEventListener() {
		back_view.setOnClickListener(this);
		findqqLayout.setOnClickListener(this);
		findsinaLayout.setOnClickListener(this);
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

	void loginQQ() {
		// Unlike the bind screen, this always calls login; onClick ends any live session first, so
		// the SDK starts a fresh sign-in.
		mTencent.login(intance, "all", new BaseUiListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			break;
		case R.id.finaqqlayout:
			if (mTencent.isSessionValid()) {
				mTencent.logout(intance);
			}
			loginQQ();
			break;
		case R.id.findsinalayout:
			// A live QQ session is also ended before Weibo authorization starts.
			if (mTencent.isSessionValid()) {
				mTencent.logout(intance);
			}
			ssoHandler.authorize(new AuthListener());
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result of the QQ login activity
		if (requestCode == 10100 && resultCode == 10101) {
			mTencent.handleLoginData(data, new BaseUiListener());
		}
		// Forwarded for every result, so the Weibo SSO reply reaches AuthListener.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken accessToken = Oauth2AccessToken
					.parseAccessToken(values);
			mAccessToken = accessToken;
			// The access token string is what is sent as the Weibo identity for the loginbysinawb
			// operation.
			String openid = mAccessToken.getToken();
			// The handler receives the task's reply, and the 2 marks this as the Weibo path; the
			// QQ listener passes 1.
			OauthLoginAsyncTask task = new OauthLoginAsyncTask(handler, intance,2);
			task.execute("http://www.server.example:8080/jmcomicv2/v2/appclient/goperate.json",
					"loginbysinawb", openid);
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
		}
	}

	private class BaseUiListener implements IUiListener {
		public void onComplete(Object response) {
			try {
				JSONObject jsonObj;
				jsonObj = new JSONObject(response.toString());
				// A reply without "openid" throws JSONException, which is only printed, so no
				// login request goes out.
				String openidString = jsonObj.getString("openid");
				OauthLoginAsyncTask task = new OauthLoginAsyncTask(handler, intance,
						1);
				task.execute("http://www.server.example:8080/jmcomicv2/v2/appclient/goperate.json",
						"loginbyqq",
						openidString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError arg0) {
		}

		@Override
		public void onCancel() {
		}
	}
}
