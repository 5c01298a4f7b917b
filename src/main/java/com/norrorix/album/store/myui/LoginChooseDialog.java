/*
 * Shows a cancelable dialog that offers two accounts to log in with, one looked up by the unionid
 * and one by the openid. The constructor shows the dialog, binds the rows, then starts a chain of
 * two GET requests to the same endpoint: the unionid lookup runs first, its response starts the
 * openid lookup, and that response calls showUI to fill both labels. Tapping a row starts
 * OauthLoginThread with the matching id and type 2, then dismiss cancels any request still pending
 * under mTAG and closes the dialog.
 */
package com.norrorix.album.store.myui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ComboInfo;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.allinterface.TwoStringOneIntFilter;
import com.norrorix.album.store.utils.commom.OauthLoginThread;
import com.norrorix.album.store.utils.customfilter.OauthLoginCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginChooseDialog implements View.OnClickListener {

	private AlertDialog mAlertDialog;
	private Context mContext;
	private Window window;
	private ComboInfo info;
	private TwoStringOneIntFilter mFilter;
	private String u_username;
	private String o_username;
	private String u_socialid;
	private String o_socialid;
	private String Unionid;
	private String Openid;
	private RelativeLayout rel_user1;
	private RelativeLayout rel_user2;
	private TextView tv_user1;
	private TextView tv_user2;
	private OauthLoginCustomFilter loginFilter;
	/**
	 * The timestamp suffix gives each instance its own request tag, so dismiss cancels only this
	 * dialog's lookups and leaves other instances' requests running.
	 */
	private final String mTAG = LoginChooseDialog.class.getSimpleName()
			+ System.currentTimeMillis();

	public LoginChooseDialog(Context context, String openid, String unionid,
			OauthLoginCustomFilter Filter) {
		this.mContext = context;
		this.Unionid = unionid;
		this.Openid = openid;
		this.loginFilter = Filter;
		mAlertDialog = new AlertDialog.Builder(mContext).create();
		mAlertDialog.setCancelable(true);
		mAlertDialog.setCanceledOnTouchOutside(true);
		// The content view is set on the window after show(), so the custom layout replaces the
		// one AlertDialog installs when it is first shown.
		mAlertDialog.show();
		window = mAlertDialog.getWindow();
		window.setContentView(R.layout.loginchoosedialog);
		initUI();
		addEventListener();
		// Starts the lookup chain; the labels stay at their layout defaults until both responses
		// have arrived.
		Loginbyunionid();

	}

	private void initUI() {
		rel_user1 = (RelativeLayout) window.findViewById(R.id.rl_alipay);
		rel_user2 = (RelativeLayout) window.findViewById(R.id.rl_unicom);
		tv_user1 = (TextView) window.findViewById(R.id.tv_user1);
		tv_user2 = (TextView) window.findViewById(R.id.tv_user2);

	}

	public void addEventListener() {
		rel_user1.setOnClickListener(this);
		rel_user2.setOnClickListener(this);
	}

	public void dismiss() {
		// Cancelled calls still reach onError, but with isCanceled() true, so dismissing
		// mid-request shows no network toast.
		OkHttpUtils.getInstance().cancelTag(mTAG);
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			// Nulling the reference makes a second dismiss call a no-op.
			mAlertDialog = null;
		}
	}

	/*************************************************************** 请求登录接口 *******/
	void Loginbyunionid() {

		HashMap<String, String> map = new HashMap<>();

		map.put("wxbindid", Unionid);
		String url = Util.GetRightUrl2(
				"UserLoginAction_loginByWxBindId",
				mContext);

		OkHttpUtils.get().url(url).tag(mTAG).params(map).build()
				.execute(new StringCallback() {

					@Override
					public void onAfter() {

					}

					@Override
					public void onError(Call call, Exception e) {
						// On a network failure only a toast is shown, and the openid lookup is
						// never started, so showUI does not run.
						if (!call.isCanceled()) {
							Util.toastMessage(mContext,
									R.string.jm_net_is_not_connect_str);
						}
					}

					@Override
					public void onResponse(String result) {
						try {
							if (mContext != null) {
								JSONObject jsonObject = new JSONObject(result);
								// A code of 0 is handled as "no bound account": both fields are
								// cleared so showUI falls back to the placeholder label, and the
								// chain still continues.
								if (jsonObject.getInt("code") == 0) {
									u_username = null;
									u_socialid = null;

									Loginbyopenid();
								} else {
									// Only the first entry of data is read; an empty array or a
									// missing key throws JSONException, which is only printed, so
									// the next step never runs.
									JSONArray array = jsonObject.getJSONArray("data");
									JSONObject jsonb = array.getJSONObject(0);
									u_username = jsonb.getString("username");
									u_socialid = jsonb.getString("socialid");

									Loginbyopenid();
								}
							}
						} catch (JSONException e) {
							ThrowableExtension.printStackTrace(e);
						}

					}
				});

	}

	void Loginbyopenid() {

		HashMap<String, String> map = new HashMap<>();

		map.put("wxbindid", Openid);
		String url = Util.GetRightUrl2(
				"UserLoginAction_loginByWxBindId",
				mContext);

		OkHttpUtils.get().url(url).tag(mTAG).params(map).build()
				.execute(new StringCallback() {

					@Override
					public void onAfter() {

					}

					@Override
					public void onError(Call call, Exception e) {
						if (!call.isCanceled()) {
							Util.toastMessage(mContext,
									R.string.jm_net_is_not_connect_str);
						}
					}

					@Override
					public void onResponse(String result) {
						try {
							if (mContext != null) {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getInt("code") == 0) {
									o_username = null;
									o_socialid = null;

									showUI();
								} else {
									// Same parsing as the unionid branch, but the results go into
									// the o_ fields that feed the second row.
									JSONArray array = jsonObject
											.getJSONArray("data");
									JSONObject jsonb = array.getJSONObject(0);
									o_username = jsonb.getString("username");
									o_socialid = jsonb.getString("socialid");

									showUI();
								}
							}
						} catch (JSONException e) {
							ThrowableExtension.printStackTrace(e);
						}

					}
				});

	}

	/**
	 * Each label prefers socialid, then username, then a fixed placeholder; for example, socialid
	 * "" and username "abc" shows "abc".
	 */
	void showUI() {
		if (u_socialid != null && !u_socialid.equals("")) {
			tv_user1.setText(u_socialid);
		} else if (u_username != null && !u_username.equals("")) {
			tv_user1.setText(u_username);
		} else {
			tv_user1.setText("全新账号");
		}

		if (o_socialid != null && !o_socialid.equals("")) {
			tv_user2.setText(o_socialid);
		} else if (o_username != null && !o_username.equals("")) {
			tv_user2.setText(o_username);
		} else {
			tv_user2.setText("全新账号");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The rl_alipay row shows the unionid result in tv_user1, so it logs in with Unionid;
		// rl_unicom pairs with Openid.
		case R.id.rl_alipay:
			new OauthLoginThread(mContext, loginFilter, Unionid,
					2).start();
			// Dismissing right after start() also cancels any lookup still pending, so a late
			// response cannot update the closed dialog.
			dismiss();
			break;

		case R.id.rl_unicom:
			new OauthLoginThread(mContext, loginFilter, Openid,
					2).start();
			dismiss();
			break;

		}
	}

}
