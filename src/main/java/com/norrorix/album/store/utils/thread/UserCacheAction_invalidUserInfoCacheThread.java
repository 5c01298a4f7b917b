/*
 * Asks the server to drop its cached info for the login uid. On any non-zero reply code it hands
 * the filter the VIP status given to the constructor, and the reply carries no status that is
 * used. A code of 0 toasts msg instead and skips the filter. The instance also serves as a dialog
 * cancel listener that cancels the request.
 */
package com.norrorix.album.store.utils.thread;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.allinterface.OneIntFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 清除服务器上的用户信息缓存, so the next user query reads the paid VIP from the server. On
 * success the filter gets the VIP status the caller passed in; a code 0 reply only shows msg.
 */
public class UserCacheAction_invalidUserInfoCacheThread implements DialogInterface.OnCancelListener {
	private final String mTAG = UserCacheAction_invalidUserInfoCacheThread.class.getSimpleName()
			+ System.currentTimeMillis();

	private Context mContext;
	private int mLoginUid;
	/**
	 * Passed to the filter unchanged on success.
	 */
	private int mVipStatus;
	private OneIntFilter mFilter;

	public UserCacheAction_invalidUserInfoCacheThread(Context context, int loginuid, int vipStatus, OneIntFilter filter) {
		mContext = context;
		mLoginUid = loginuid;
		mVipStatus = vipStatus;
		mFilter = filter;
	}

	public void start() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginuid", String.valueOf(mLoginUid));
		// The same uid fills both loginuid and userid.
		map.put("userid", String.valueOf(mLoginUid));
		OkHttpUtils
				.get()
				.url(Util.GetRightUrl2("UserCacheAction_invalidUserInfoCache", mContext))
				.params(map).tag(mTAG).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						if (mContext != null && !((Activity) mContext).isFinishing()) {
							Util.toastMessage(mContext, e.toString());
						}
					}

					@Override
					public void onResponse(String response) {
						try {
							if (mContext != null && !((Activity) mContext).isFinishing()) {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.getInt("code") == 0) {
									Util.toastMessage(mContext, jsonObject.getString("msg"));
								} else {
									// Example: built with vipStatus 1, a reply with code 1 calls
									// oneIntFilter(1) whatever else the reply says.
									mFilter.oneIntFilter(mVipStatus);
								}
							}
						} catch (JSONException e) {
							// Malformed JSON or a missing code field ends here without a callback.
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
