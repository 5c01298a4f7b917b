/*
 * Sends one GET request with the user and chapter ids and routes the JSON reply. A code of 0 shows
 * the server's msg as a toast, and any other code passes msgcode to the filter. start() issues the
 * request, and the dialog cancel callback cancels it by its tag. Replies and errors that arrive
 * after the Activity starts finishing are dropped.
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
 * 热求资源是否可以播放: asks the server whether the user may play this chapter and hands its
 * msgcode (1 = may play, otherwise payment is needed) to the filter. A code 0 reply only shows
 * msg.
 */
public class HotResourceNeedPay implements DialogInterface.OnCancelListener {
	/**
	 * Class name plus creation time gives a per-instance tag, so onCancel targets this instance's
	 * request.
	 */
	private final String mTAG = HotResourceNeedPay.class.getSimpleName()
			+ System.currentTimeMillis();

	private Context mContext;
	private OneIntFilter mFilter;
	private int mChapterId;
	private int mUserId;

	public HotResourceNeedPay(Context context, OneIntFilter filter, int mChapterId, int mUserId) {
		mContext = context;
		mFilter = filter;
		this.mChapterId = mChapterId;
		this.mUserId = mUserId;
	}

	public void start() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Both loginuid and userid carry the same user id.
		map.put("loginuid", String.valueOf(mUserId));
		map.put("userid", String.valueOf(mUserId));
		map.put("chapterid", String.valueOf(mChapterId));
		OkHttpUtils
				.get()
				.url(Util.GetRightUrl2("ChapterViewAction_hotResourceCanPlay",
						mContext)).params(map).tag(mTAG).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						// The context is cast to Activity, so it must be one; a finishing Activity
						// gets no toast.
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
									Util.toastMessage(mContext,
											jsonObject.getString("msg"));
								} else {
									mFilter.oneIntFilter(jsonObject.getInt("msgcode"));
								}
							}
						} catch (JSONException e) {
							// A reply that is not JSON or lacks a field ends here, and the filter
							// is not called.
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
