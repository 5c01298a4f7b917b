/*
 * Submits the phone number and SMS code to the UnicomOrderAction_unsubscribe action under
 * InterFaces.UnicomURL and gives the parsed reply object to
 * UnicomUnsubResultFilter.showUnsubresult. No field is read here, so the filter alone interprets
 * code and message. Transport errors become a toast while the Activity is alive, and the dialog
 * cancel callback cancels the request by its instance tag.
 */
package com.norrorix.album.store.utils.thread;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.UnicomUnsubResultFilter;
import com.norrorix.album.store.utils.http.InterFaces;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联通话费包月退订: unsubscribes the phone number with the SMS code through the Unicom proxy and
 * hands the whole reply (code "0000" = unsubscribed, message) to the filter.
 */
public class UnicomUnsubsThread implements DialogInterface.OnCancelListener {
	private final String mTAG = UnicomUnsubsThread.class.getSimpleName() + System.currentTimeMillis();

	private Context mContext;
	private String mPhoneNum;
	private String mCode;
	private UnicomUnsubResultFilter mFilter;

	public UnicomUnsubsThread(Context context, String phoneNum, String code, UnicomUnsubResultFilter filter) {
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
				.url(InterFaces.UnicomURL + "UnicomOrderAction_unsubscribe")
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
						// A reply that arrives after the Activity starts finishing is discarded
						// without parsing.
						if (mContext == null || ((Activity) mContext).isFinishing()) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Only a body that is not a JSON object fails here; missing fields are
							// for the filter to handle.
							mFilter.showUnsubresult(jsonObject);
						} catch (JSONException e) {
							// Parse failures are only printed, and the filter is not told.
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
