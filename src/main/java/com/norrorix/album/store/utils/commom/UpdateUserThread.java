/*
 * Posts the editable fields of a UserInfo to a caller-given URL, adding a password and a social id
 * only when the user has none yet. On acceptance it replaces mUserInfo with the user parsed from
 * the reply, toasts a fixed success message and passes that user to the filter with 1. The wait
 * dialog is optional: when it is null no dialog is managed and network errors show no toast. Code
 * 0 in the reply is a rejection whose msg is toasted. Cancelling a supplied dialog cancels the
 * request by TAG.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.UpdateUserCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.user.UserInfoJson;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserThread implements DialogInterface.OnCancelListener {

	public static final String TAG = UpdateUserThread.class.getSimpleName() + System.currentTimeMillis();

	private int mLoginUid;
	private String mURL = "";
	private String mUserPwd;
	private String mSocialId;
	private UserInfo mUserInfo;

	private Context mContext;
	private WaitDialog mWaitDialog;
	private UpdateUserCustomFilter mCustomFilter;

	public UpdateUserThread(Context context,UpdateUserCustomFilter customfilter,UserInfo userinfo,String url,String socialid,String pwd,WaitDialog dialog)
	{
		this.mContext = context;
		this.mCustomFilter=customfilter;
		this.mUserInfo = userinfo;

		// Read once here and sent by start, so it reflects the login at construction time.
		this.mLoginUid = DiyData.getIntance().getIntegerData(context, "loginuid", 0);

		this.mURL=url;
		this.mUserPwd=pwd;

		this.mSocialId=socialid;
		if (dialog != null)
		{
			this.mWaitDialog=dialog;
			this.mWaitDialog.setCancelable(true);//允许取消
			this.mWaitDialog.setOnCancelListener(this);//操作Dialog之前，先设置OnCancelListener
		}
	}

	public void start()
	{
		HashMap<String, String> map = new HashMap<>();
		map.put("uid", String.valueOf(mLoginUid));

		// A non-empty stored password means one already exists, so userpwd is sent only for
		// accounts without one; mUserInfo.userpwd must be non-null.
		if(mUserInfo.userpwd.length()==0)
		{
			map.put("userpwd", mUserPwd);
		}

		map.put("username", mUserInfo.username);
		map.put("useremail", mUserInfo.useremail);
		map.put("emstatus", mUserInfo.emstatus);
		map.put("address", mUserInfo.address);
		map.put("usay", mUserInfo.usay);
		map.put("birthday", mUserInfo.birthday);
		map.put("male", ""+mUserInfo.male);

		// Same rule as userpwd: the social id is sent only when the account has none.
		if(mUserInfo.socialid.length()==0)
		{
			map.put("socialid",mSocialId);
		}

		OkHttpUtils.post().url(mURL).params(map).tag(TAG).build().execute(new StringCallback() {
			@Override
			public void onAfter()
			{
				if(mWaitDialog!=null)
				{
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

						mUserInfo = UserInfoJson.getIntance().showJSON(mContext, object,0);

						Util.toastMessage(mContext, "资料修改成功");

						// The value 1 marks a profile edit; UploadUserHeadThread passes 0 to the
						// same filter type after an avatar upload.
						mCustomFilter.updateSuccess(mUserInfo,1);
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
