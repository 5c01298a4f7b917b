/*
 * Submits the phone number and the SMS code to the UnicomOrderAction_order action under
 * InterFaces.UnicomURL. The reply's message and code strings go to
 * VipPayResultFilter.showpayresult with no check here, so the filter decides what success means.
 * Errors and late replies pass the same Activity-alive guard, and dialog cancellation stops the
 * request by tag.
 */
package com.norrorix.album.store.utils.thread;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.VipPayResultFilter;
import com.norrorix.album.store.utils.http.InterFaces;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联通话费包月: orders the package for the phone number with the SMS code through the Unicom
 * proxy and hands its message and code ("0000" = ordered) to the filter unchanged.
 */
public class UnicomPayThread implements DialogInterface.OnCancelListener {
	/**
	 * The tag is built per instance at construction, and onCancel passes it to cancelTag.
	 */
	private final String mTAG = UnicomPayThread.class.getSimpleName() + System.currentTimeMillis();

	private Context mContext;
	private String mPhoneNum;
	private String mCode;
	private VipPayResultFilter mFilter;

	public UnicomPayThread(Context context, String phoneNum, String code, VipPayResultFilter filter) {
		mContext = context;
		mPhoneNum = phoneNum;
		mCode = code;
		mFilter = filter;
	}

	public void start() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", mPhoneNum);
		map.put("code", mCode);
		OkHttpUtils
				.get()
				.url(InterFaces.UnicomURL + "UnicomOrderAction_order")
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
						if (mContext == null || ((Activity) mContext).isFinishing()) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Both fields are read with getString, so a reply missing either one
							// throws and the filter is never called.
							mFilter.showpayresult(jsonObject.getString("message"), jsonObject.getString("code"));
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
