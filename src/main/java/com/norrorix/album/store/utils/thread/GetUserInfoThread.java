/*
 * Checks the logged-in user's record with the server once and updates local storage. The
 * constructor reads the stored user ID and the mIsChecked flag. start sends the request only when
 * a user is logged in and has not yet been checked. Valid data goes to UserInfoJson.showJSON and
 * sets the flag so later instances skip the request; missing or short data logs the user out
 * locally. The request is tagged so that onCancel, used as a dialog's cancel listener, can abort
 * it.
 */
package com.norrorix.album.store.utils.thread;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.user.UserInfoJson;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

// 获取用户信息
public class GetUserInfoThread implements DialogInterface.OnCancelListener {
	/**
	 * The creation time in the tag keeps each instance's tag distinct, so onCancel cancels only
	 * this instance's request.
	 */
	private final String mTAG = GetUserInfoThread.class.getSimpleName()
			+ System.currentTimeMillis();

	private Context mContext;
	private int mUserId;
	private boolean mIsChecked = false;// 是否已检查用户信息

	public GetUserInfoThread(Context context) {
		super();
		mContext = context;
		mUserId = DiyData.getIntance().getIntegerData(mContext, "loginuid", 0);
		mIsChecked = DiyData.getIntance().getBoolean(mContext, "mIsChecked",false);
	}

	public void start() {
		if (mUserId != 0 && !mIsChecked) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("loginuid", String.valueOf(mUserId));
			map.put("uid", String.valueOf(mUserId));
			OkHttpUtils
					.get()
					.url(Util.GetRightUrl2("UserQueryAction_getUserInfo",
							mContext))
					.params(map)
					.tag(mTAG)
					.build()
					.execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e) {
							// The context is cast to Activity, and callbacks are ignored once that
							// Activity is finishing.
							if (mContext != null && !((Activity) mContext).isFinishing()) {
								Util.toastMessage(mContext, e.toString());
								System.out.println("GetUserInfoThread.start()"
										+ e.toString());
							}
						}

						@Override
						public void onResponse(String response) {
							if (mContext != null && !((Activity) mContext).isFinishing()) {
								try {
									JSONObject jsonObject = new JSONObject(
											response);
									int isOk = jsonObject.getInt("code");
									if (isOk == 0) {
										String error = jsonObject
												.getString("msginfo");
										System.out
												.println("GetUserInfoThread.start()"
														+ error);
									} else {
										String data = jsonObject
												.getString("data");
										// Data of 10 characters or fewer after trimming counts as
										// no user: the stored ID is reset to 0 and the local user
										// row is deleted.
										if (data == null || data.trim().length() <= 10) {
											DiyData.getIntance().insertIntegerData(mContext, "loginuid", 0);
											UserDao
													.getInstan(mContext)
													.deleteUser(mUserId);
										} else {
											UserInfoJson.getIntance()
													.showJSON(mContext,jsonObject, 0);
											// The flag is stored only after a successful load, so
											// a failed or rejected check is retried by the next
											// instance.
											DiyData
													.getIntance()
													.insertBooleanData(mContext,"mIsChecked",
															true);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}
					});
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
}
