/*
 * Posts a new password for the stored login uid while a cancellable wait dialog is shown, then on
 * acceptance hands the reply to UserInfoJson and tells the filter the change succeeded. Call start
 * after construction. The uid is read in the constructor, so a login change made before start is
 * not seen. Code 0 in the JSON reply means rejection, and its msg is toasted. Cancelling the
 * dialog aborts the request through TAG.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.UpdatePassWordCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.user.UserInfoJson;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordThread implements DialogInterface.OnCancelListener
{
	/**
	 * Fixed at class load and shared by all instances, so cancelTag stops every request of this
	 * class, not just the current one.
	 */
	public static final String TAG = UpdatePasswordThread.class.getSimpleName() + System.currentTimeMillis();

	private int mLoginUid;
	private String mUserPwd;

	private Context mContext;
	private WaitDialog mWaitDialog;
	private UpdatePassWordCustomFilter mCustomFilter;

	public UpdatePasswordThread(Context context,UpdatePassWordCustomFilter customfilter,String pwd,int type)
	{
		mContext=context;
		mLoginUid = DiyData.getIntance().getIntegerData(mContext, "loginuid", 0);
		mCustomFilter=customfilter;

		mUserPwd=pwd;

		mWaitDialog=new WaitDialog(context);
		// A type of 1 picks the setting-password message; any other value picks the
		// update-password one.
		mWaitDialog.setMessage(type==1?R.string.jm_setting_pwd_dialog_str:R.string.jm_update_pwd_dialog_str);//文字提示
		mWaitDialog.setCancelable(true);//允许取消
		mWaitDialog.setOnCancelListener(this);//操作Dialog之前，先设置OnCancelListener
	}

	public void start()
	{
		HashMap<String, String> map = new HashMap<>();
		map.put("uid", String.valueOf(mLoginUid));
		map.put("userpwd", mUserPwd);

		OkHttpUtils.post().url(Util.GetRightUrl2("UserUpdateAction_updateUser",mContext))
		.params(map).tag(TAG).build().execute(new StringCallback() {
			@Override
			public void onAfter()
			{
				if(mWaitDialog!=null){
					mWaitDialog.dismiss();
					mWaitDialog=null;
				}
			}

			@Override
			public void onError(Call call, Exception e)
			{
				if(mWaitDialog!=null)
				{
					if(mContext!=null)
					{
						Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
					}
				}
			}

			@Override
			public void onResponse(String json)
			{
				try
				{
					if(mContext!=null){
						JSONObject object=new JSONObject(json);
						int code=object.getInt("code");
						if(code==0)
						{
							Util.toastMessage(mContext, object.getString("msg"));
							return;//提交错误
						}

						// The parsed user returned here is not kept; only the effects of showJSON
						// matter, with 0 passed as its third argument.
						UserInfoJson.getIntance().showJSON(mContext, object,0);

						// This call has no null check, so the filter passed to the constructor
						// must be non-null or a successful reply throws here.
						mCustomFilter.updateSuccess();
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		});



	}


	@Override
	public void onCancel(DialogInterface dialog)
	{
		if(mWaitDialog!=null)
		{
			mWaitDialog.dismiss();
			mWaitDialog=null;
		}
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

}
