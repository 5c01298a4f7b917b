/*
 * Sends a phone number to an action under InterFaces.UnicomURL and toasts the reply's message
 * field whatever the outcome. The URL is plain concatenation of that base and the action, unlike
 * the Util.GetRightUrl2 lookup used by the account calls. SendUnsubsCodeThread reuses everything
 * through the protected constructor with a different action. The dialog cancel callback drops the
 * request by tag.
 */
package com.norrorix.album.store.utils.thread;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.http.InterFaces;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联通话费包月: asks the Unicom proxy to send the order verification code by SMS to the phone
 * number and shows the reply message.
 */
public class SendCodeThread implements DialogInterface.OnCancelListener {
	private final String mTAG = getClass().getSimpleName() + System.currentTimeMillis();

	private Context mContext;
	private String mPhoneNum;
	private String mAction;

	public SendCodeThread(Context context, String phoneNum) {
		this(context, phoneNum, "UnicomOrderAction_sendOrderCode");
	}

	/**
	 * action is appended as it is to InterFaces.UnicomURL.
	 */
	protected SendCodeThread(Context context, String phoneNum, String action) {
		mContext = context;
		mPhoneNum = phoneNum;
		mAction = action;
	}

	public void start() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", mPhoneNum);
		OkHttpUtils
				.get()
				.url(InterFaces.UnicomURL + mAction)
				.params(map)
				.tag(mTAG)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						// Network failures show the exception text, but only while the Activity is
						// alive.
						if (mContext != null && !((Activity) mContext).isFinishing()) {
							Util.toastMessage(mContext, e.toString());
						}
					}

					@Override
					public void onResponse(String response) {
						if (mContext == null || ((Activity) mContext).isFinishing()) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							// There is no code check, so success and failure are both reported
							// only through message; a reply without that field shows nothing.
							Util.toastMessage(mContext, jsonObject.getString("message"));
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
