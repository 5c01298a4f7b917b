/*
 * Links the signed-in user's account to a QQ or Weibo identity. Each row's label comes from the
 * user record that UserDao holds for the uid from GetNormalInfo, where a non-empty bind id means
 * the account is already linked. A tap starts that platform's SDK login, and the result comes back
 * through onActivityResult. The listeners then pass the identity, the uid and the token to
 * BindAsyncTask, marked 1 for QQ and 2 for Weibo.
 */
package com.norrorix.album.store.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.loginutil.BindAsyncTask;
import com.norrorix.album.store.utils.GetNormalInfo;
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

public class BindLoginActivity extends Activity implements View.OnClickListener{

	/**
	 * Static reference to the live screen; initUI, init and every SDK listener pass it as their
	 * context.
	 */
	public static BindLoginActivity intance;
	private RelativeLayout back_view;
	private LinearLayout qqLayout;
	private RelativeLayout sinaLayout;
	private TextView qqTextView,sinaTextView;
	private Tencent mTencent;
	private SsoHandler ssoHandler;
	private WeiboAuth mWeiboAuth;
	private Oauth2AccessToken mAccessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindlogin);
		// Assigned before anything else because initUI and init both read intance.
		intance=this;
		initUI();
		addEventListener();
		init();
	}
	
	void init(){
		// Both SDK objects are built once per onCreate; ssoHandler wraps mWeiboAuth and is the
		// object onClick and onActivityResult use for Weibo.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY","https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		ssoHandler = new SsoHandler(intance, mWeiboAuth);
	}
	
	void initUI(){
		back_view = (RelativeLayout)findViewById(R.id.back_view);
		qqLayout=(LinearLayout)findViewById(R.id.qqlayout);
		sinaLayout=(RelativeLayout)findViewById(R.id.sinalayout);
		
		// The two bind ids of this record pick the labels below: an empty string shows the
		// platform name, and any other value shows the bound text.
		UserInfo user=UserDao.getInstan(intance).readUser(GetNormalInfo.getIntance().getUserUid(intance));
		
		qqTextView=(TextView)findViewById(R.id.qqtext);
		sinaTextView=(TextView)findViewById(R.id.sinatext);
		
		if(user.qqbindid.length()>0)
			qqTextView.setText(getResources().getString(R.string.bind));
		else
			qqTextView.setText(getResources().getString(R.string.qq));
		
		if(user.sinawbbindid.length()>0)
			sinaTextView.setText(getResources().getString(R.string.bind));
		else
			sinaTextView.setText(getResources().getString(R.string.sina));
	}
	
	void addEventListener(){
		back_view.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		sinaLayout.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Repeats the labeling from initUI, so the labels match what UserDao holds each time the
		// screen comes back to the front.
		UserInfo user=UserDao.getInstan(intance).readUser(GetNormalInfo.getIntance().getUserUid(intance));
	
		if(user.qqbindid.length()>0)
			qqTextView.setText(getResources().getString(R.string.bind));
		else
			qqTextView.setText(getResources().getString(R.string.qq));
		
		if(user.sinawbbindid.length()>0)
			sinaTextView.setText(getResources().getString(R.string.bind));
		else
			sinaTextView.setText(getResources().getString(R.string.sina));
		
		// Paired with MobclickAgent.onPause in onPause, so each resume has a matching pause.
		MobclickAgent.onResume(this);
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			break;
		case R.id.qqlayout:
			// loginQQ only starts a login when no session is valid, so an existing session is
			// ended first; without the logout, a tap while signed in would do nothing.
			if (mTencent.isSessionValid()) {
				mTencent.logout(intance);
			}
			loginQQ();
			break;
		case R.id.sinalayout:
			// The result reaches AuthListener only after onActivityResult hands it to
			// ssoHandler.authorizeCallBack.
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
		// Every result is also forwarded to the Weibo handler, since the SSO flow returns through
		// this same callback.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	void loginQQ(){
		if (!mTencent.isSessionValid()) {
				mTencent.login(intance, "all", new BaseUiListener());
		}
	}
	
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			mAccessToken=accessToken;
			// The token string itself is what is sent as the Weibo id; the full token object goes
			// to the task as its fourth constructor argument.
			String openid = mAccessToken.getToken();			
			BindAsyncTask task=new BindAsyncTask(2,openid,intance,mAccessToken);
			// Arguments in order: endpoint, operation name, user uid turned into a String by the +
			// "", and the Weibo id.
			task.execute("http://www.server.example:8080/jmcomicv2/v2/appclient/goperate.json",
					"bindsinawb",GetNormalInfo.getIntance().getUserUid(intance)+"",openid);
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
				// The QQ login reply is parsed as JSON; a missing "openid" throws JSONException,
				// which is only printed, so no bind request is sent.
				jsonObj = new JSONObject(response.toString());
				String openidString = jsonObj.getString("openid");
				com.tencent.connect.UserInfo userInfo = new com.tencent.connect.UserInfo(
						intance, mTencent.getQQToken());
				// Profile fetch whose reply is only printed; the bind below does not wait for it.
				userInfo.getUserInfo(new IUiListener() {

					@Override
					public void onError(UiError arg0) {
					}

					@Override
					public void onComplete(Object arg0) {
						System.out.println(arg0.toString());
					}

					@Override
					public void onCancel() {

					}
				});
				// Same argument order as the Weibo bind, with type 1 and the QQ token in place of
				// the Weibo one.
				BindAsyncTask task=new BindAsyncTask(1,openidString,intance,mTencent.getQQToken());
				task.execute("http://www.server.example:8080/jmcomicv2/v2/appclient/goperate.json",
						"bindqq",GetNormalInfo.getIntance().getUserUid(intance)+"",openidString);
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
