/*
 * Registers a user by posting a social id, user name and password to the register action, with a
 * cancelable wait dialog tied to the request. The constructor stores the form values and prepares
 * the dialog, and start() sends the request tagged with TAG so that onCancel can abort it. On a
 * nonzero code, the parsed user's uid, name and social id are saved locally and the filter is told
 * of success. A code of 0 shows the server's message instead.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.UserRegisterCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.user.UserInfoJson;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作类：用户注册操作
 * 
 */
public class UserRegisterThread implements DialogInterface.OnCancelListener {

	/**
	 * Computed once when the class loads, so every instance shares the same tag and one cancelTag
	 * call stops the requests of all of them.
	 */
	public static final String TAG = UserRegisterThread.class.getSimpleName() + System.currentTimeMillis();
	
	private Context mContext;
	private UserRegisterCustomFilter mCustomFilter;
	private WaitDialog mWaitDialog;
	private String mScolIds;
	private String mNames;
	private String mUpWds;
	
	public UserRegisterThread(Context context, UserRegisterCustomFilter customFilter, String scolIds, String names, String upWds){
		mContext = context;
		mCustomFilter = customFilter;
		mScolIds = scolIds;
		mNames = names;
		mUpWds = upWds;
		
		mWaitDialog = new WaitDialog(mContext);
		mWaitDialog.setMessage(R.string.jm_register_dialog_str);
		mWaitDialog.setCancelable(true);
		// A back-press cancel runs onCancel, which both drops the dialog and aborts the tagged
		// request.
		mWaitDialog.setOnCancelListener(this);
	}
	
	/**
	 * 开始请求
	 */
	public void start(){
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("socialid", mScolIds);
		params.put("username", mNames);
		params.put("upwd", mUpWds);
		
		OkHttpUtils
				.post()
				.url(Util.GetRightUrl2("UserRegisterAction_regBySocialidAndUpwd", mContext))
				.params(params)
				.tag(TAG)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onAfter() {
						// The dialog field doubles as a live flag: once it is nulled here or in
						// onCancel, onError shows no toast.
						if (mWaitDialog != null) {
							mWaitDialog.dismiss();
							mWaitDialog = null;
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						if (mWaitDialog != null && mContext != null)
							Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
					}

					@Override
					public void onResponse(String response) {
						
						try {
							if(mContext != null){
								JSONObject jsonObject = new JSONObject(response);
								// A code of 0 means the registration failed, with the reason in
								// msg; any other code is treated as success and parsed as user
								// data.
								if (jsonObject.getInt("code") == 0)
									Util.toastMessage(mContext, jsonObject.getString("msg"));
								else{
									UserInfo mUserInfo = UserInfoJson.getIntance().showJSON(mContext, jsonObject, 0);
									GetNormalInfo.getIntance().setUidAndUsernameAndscolidToLocal(mContext, mUserInfo.uid + "", mUserInfo.username, mUserInfo.socialid);
									mCustomFilter.userRegisterSuccess();
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
		
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
}
