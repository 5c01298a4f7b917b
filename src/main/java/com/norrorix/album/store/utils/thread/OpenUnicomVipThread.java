/*
 * Sends the login uid and phone number to a server action and shows msg only when the reply code
 * is 0. Any other code ends with no toast and no callback. The action name is a constructor
 * argument, so subclasses such as UnsubUnicomVipThread reuse the same request for another action.
 * Cancelling the dialog this object listens to cancels the request by its per-instance tag.
 */
package com.norrorix.album.store.utils.thread;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联通话费包月开通后: records the Unicom order of the phone number on the user's account. A code 0
 * reply only shows msg.
 */
public class OpenUnicomVipThread implements DialogInterface.OnCancelListener {
	private final String mTAG = getClass().getSimpleName() + System.currentTimeMillis();

	private Context mContext;
	private int mLoginUid;
	private String mPhoneNum;
	private String mAction;

	public OpenUnicomVipThread(Context context, int loginuid, String phoneNum) {
		this(context, loginuid, phoneNum, "UnicomVipAction_openVip");
	}

	/**
	 * Subclass entry point: action is the name passed to Util.GetRightUrl2 to build the URL.
	 */
	protected OpenUnicomVipThread(Context context, int loginuid, String phoneNum, String action) {
		mContext = context;
		mLoginUid = loginuid;
		mPhoneNum = phoneNum;
		mAction = action;
	}

	public void start() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginuid", String.valueOf(mLoginUid));
		map.put("mobile", mPhoneNum);
		OkHttpUtils
				.get()
				.url(Util.GetRightUrl2(mAction, mContext))
				.params(map)
				.tag(mTAG)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						if (mContext != null && !((Activity) mContext).isFinishing()) {
							Util.toastMessage(mContext, e.toString());
						}
					}

					@Override
					public void onResponse(String response) {
						// Returns before parsing once the Activity is gone, so a late reply
						// touches nothing.
						if (mContext == null || ((Activity) mContext).isFinishing()) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A non-zero code needs no reaction here.
							if (jsonObject.getInt("code") == 0) {
								Util.toastMessage(mContext, jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
}
