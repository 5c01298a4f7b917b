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
 * 联通话费包月退订后: records the cancelled Unicom order of the phone number on the user's
 * account. A code 0 reply only shows msg.
 */
public class UnsubUnicomVipThread implements DialogInterface.OnCancelListener {
	private final String mTAG = UnsubUnicomVipThread.class.getSimpleName() + System.currentTimeMillis();

	private Context mContext;
	private String mPhoneNum;
	private int mLoginUid;

	public UnsubUnicomVipThread(Context context, String phoneNum, int loginuid) {
		mContext = context;
		mPhoneNum = phoneNum;
		mLoginUid = loginuid;
	}

	public void start() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginuid", String.valueOf(mLoginUid));
		map.put("mobile", mPhoneNum);
		OkHttpUtils
				.get()
				.url(Util.GetRightUrl2("UnicomVipAction_cancelVip", mContext))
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
