/*
 * Uploads a picture file, together with the stored uid, name, address and sex, to a caller-given
 * URL as one multipart post under the supplied wait dialog. On acceptance it toasts a bind-success
 * message and stores the parsed user. If that user has no password yet, it opens
 * SettingPasswordActivity, so the context must be an Activity. start is overridden to send the
 * request directly rather than begin a new thread. Code 0 in the reply means rejection, and its
 * msg is toasted.
 */
package com.norrorix.album.store.utils.commom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.SettingPasswordActivity;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.user.UserInfoJson;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadBindUserHeadThread extends Thread implements DialogInterface.OnCancelListener
{
	public static final String TAG = UploadBindUserHeadThread.class.getSimpleName() + System.currentTimeMillis();
	
	/**
	 * Replaced by the constructor argument, then by the user parsed from a successful reply.
	 */
	private UserInfo mUserInfo = new UserInfo();
	
	/**
	 * 60 * 1000 gives 60000, the single value passed to the connect, read and write timeouts
	 * below.
	 */
	private int mMaxConnectTime = 60 * 1000;
	private String mURL = "";

	private Context mContext;
	private File mFile;
	private WaitDialog mWaitDialog;
	

	public UploadBindUserHeadThread(Context context, UserInfo userinfo, String url, File file,WaitDialog waitdialog)
	{
		this.mContext = context;
		this.mUserInfo = userinfo;
		this.mURL = url;
		this.mFile = file;
		this.mWaitDialog = waitdialog;
		// waitdialog must be non-null, because it is used here without a check.
		this.mWaitDialog.setCancelable(true);//允许取消
		this.mWaitDialog.setOnCancelListener(this);//操作Dialog之前，先设置OnCancelListener
	}
	
	@Override
	public void start()
	{
		HashMap<String, String> map = new HashMap<>();
		map.put("uid", String.valueOf(DiyData.getIntance().getIntegerData(mContext, "loginuid", 0)));
		map.put("username", mUserInfo.username);
		map.put("address", mUserInfo.address);
		map.put("male", String.valueOf(mUserInfo.male));
		
		OkHttpUtils.post().url(mURL).params(map).tag(TAG).addFile("upfile",mFile.getName(),mFile).build()
				.connTimeOut(mMaxConnectTime).readTimeOut(mMaxConnectTime).writeTimeOut(mMaxConnectTime)
				.execute(new StringCallback() {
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

						// The local file is deleted as soon as any reply arrives and before the
						// code is checked, so it is gone even after a rejection; an empty file is
						// kept.
						if (mFile.length() > 0)
						{
							mFile.delete();
						}

						JSONObject object=new JSONObject(json);

						int code=object.getInt("code");
						if(code==0)
						{
							Util.toastMessage(mContext, object.getString("msg"));
							return;//提交错误
						}

						Util.toastMessage(mContext, R.string.jm_bindsuccess_str);

						//开始获取用户的基本信息
						mUserInfo = UserInfoJson.getIntance().showJSON(mContext, object, 0);

						// An empty password in the returned user sends them to set one, and the
						// cast requires mContext to be an Activity.
						if (mUserInfo.userpwd.length() == 0)
						{
							mContext.startActivity(new Intent(mContext, SettingPasswordActivity.class));
							((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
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
