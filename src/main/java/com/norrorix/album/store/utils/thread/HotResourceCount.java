/*
 * Reports that the user viewed a hot-resource chapter. The only feedback is a toast with the
 * server's message when it answers with code 0. Each instance tags its request so that onCancel
 * from a dialog can abort it.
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

public class HotResourceCount implements DialogInterface.OnCancelListener {
	private final String mTAG = HotResourceCount.class.getSimpleName()
			+ System.currentTimeMillis();

	private Context mContext;
	private int mChapterId;
	private int mUserId;

	public HotResourceCount(Context context, int mChapterId, int mUserId) {
		super();
		mContext = context;
		this.mUserId = mUserId;
		this.mChapterId = mChapterId;
	}

	public void start() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginuid", String.valueOf(mUserId));
		map.put("userid", String.valueOf(mUserId));
		map.put("chapterid", String.valueOf(mChapterId));
		OkHttpUtils
				.get()
				.url(Util.GetRightUrl2("ChapterViewAction_hotResourceView",
						mContext)).params(map).tag(mTAG).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						// Casts the context to Activity and stays silent once that Activity is
						// finishing.
						if (mContext != null && !((Activity) mContext).isFinishing()) {
							Util.toastMessage(mContext, e.toString());
							System.out.println("HotResourceNeedPay.start()"
									+ e.toString());
						}
					}

					@Override
					public void onResponse(String response) {
						// The raw response is logged before the context check, so it is printed
						// even when the screen has gone.
						System.out
								.println("HotResourceNeedPay.start().new StringCallback() {...}.onResponse()"
										+ response);
						try {
							if (mContext != null && !((Activity) mContext).isFinishing()) {
								JSONObject jsonObject = new JSONObject(response);
								// Only code 0 reaches the user; any other code is accepted
								// silently.
								if (jsonObject.getInt("code") == 0) {
									Util.toastMessage(mContext,
											jsonObject.getString("msg"));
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
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
}
