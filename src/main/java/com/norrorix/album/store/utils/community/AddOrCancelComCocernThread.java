/*
 * Adds or removes a follow on a community theme by sending a GET request to the general manage
 * endpoint with the action type, the stored login uid and the theme id. The ui type picks both the
 * dialog text and the success toast: 1 means follow, and any other value means unfollow. A nonzero
 * code reports success to the filter with the same type, while code 0 shows the server's msg. The
 * request carries the class TAG so that onCancel can abort it.
 */
package com.norrorix.album.store.utils.community;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.ConcernCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作类:添加和取消关注操作
 *
 */
public class AddOrCancelComCocernThread implements DialogInterface.OnCancelListener {

	/**
	 * Fixed at class load, so all instances share it and one cancel aborts every pending request
	 * of this class.
	 */
	public static final String TAG = AddOrCancelComCocernThread.class.getSimpleName() + System.currentTimeMillis();
	
	private WaitDialog mWaitDialog;
	private Context mContext;
	private ConcernCustomFilter mCustomFilter;
	private int mType;
	private int mThemeId;
	private int mUiType;
	
	public AddOrCancelComCocernThread(Context context, ConcernCustomFilter customFilter, int type, int themeId, int uitype){
		mContext = context;
		mCustomFilter = customFilter;
		mType = type;
		mThemeId = themeId;
		mUiType = uitype;
		
		mWaitDialog = new WaitDialog(mContext);
		mWaitDialog.setMessage(uitype == 1? R.string.jm_add_concern_dialog_str : R.string.jm_cancel_concern_dialog_str);
		// With cancel disabled, back presses do not dismiss the dialog, so onCancel runs only when
		// cancel is called on the dialog directly.
		mWaitDialog.setCancelable(false);
		mWaitDialog.setOnCancelListener(this);
	}
	
	public void addComConcern(){
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("type", String.valueOf(mType));
		// Falls back to 0 when no login uid is stored; the value is sent as text.
		params.put("loginuid",
				DiyData.getIntance().getIntegerData(mContext, "loginuid", 0) + "");
		params.put("themeid", mThemeId + "");

		OkHttpUtils
				.get()
				.url(Util.GetRightUrl("jmcomicv2/v20/appclient/generalmanage.json", mContext))
				.params(params)
				.tag(TAG)
				.build()

				.execute(new StringCallback() {

					@Override
					public void onAfter() {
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
								
								int code = jsonObject.getInt("code");
								if (code == 0)
									Util.toastMessage(mContext, jsonObject.getString("msg"));
								else{
									Util.toastMessage(mContext, mUiType == 1? "关注成功" : "取消关注成功");
									// The second argument is always 0 here; the caller gets the
									// original type back to tell which action finished.
									mCustomFilter.concernSuccess(mType, 0);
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
		if(mWaitDialog != null){
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
}
