/*
 * Loads the logged-in user's profile and passes the parsed result to the filter. The constructor
 * reads the stored login id once and prepares a cancelable wait dialog with this object as its
 * cancel listener. start sends a GET using that id, tagged with TAG. onAfter, onError and onCancel
 * share the dialog field: clearing it both hides the dialog and tells later steps that the request
 * is over.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.GetUserInfoCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.user.UserInfoJson;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息
 *
 */
public class GetUserInfoThread implements DialogInterface.OnCancelListener  {

	
	public static final String TAG = GetUserInfoThread.class.getSimpleName()+System.currentTimeMillis();
	private int mLoginId;
	private Context mContext;
	private WaitDialog mWaitDialog;
	private GetUserInfoCustomFilter mCustomFilter;
	public GetUserInfoThread(Context context,GetUserInfoCustomFilter customFilter){
		mContext = context;
		mCustomFilter = customFilter;
		// Read once here, so start does not see a login change made after construction; the value
		// is 0 when nothing is stored.
		mLoginId = DiyData.getIntance().getIntegerData(context, "loginuid", 0);
		mWaitDialog = new WaitDialog(context);
		mWaitDialog.setMessage(R.string.jm_get_userinfo_dialog_str);
		mWaitDialog.setCancelable(true);
		mWaitDialog.setOnCancelListener(this);//设置按返回键的时候，线程的结束工作
		
	}
	
	public void start(){
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("loginuid",String.valueOf(mLoginId));
		// The same id is sent as both caller and subject, so the query is always for the user's
		// own record.
		map.put("uid",String.valueOf(mLoginId));
		OkHttpUtils.get()
	    .url(Util.GetRightUrl2("UserQueryAction_getUserInfo",mContext))
	    .params(map)
	    .tag(TAG)
	    .build()
	    .execute(new StringCallback() {
			
			@Override
			public void onAfter() {
				if(mWaitDialog!=null){
					mWaitDialog.dismiss();
					mWaitDialog=null;
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
				// No toast once onCancel has cleared the dialog.
				if(mWaitDialog!=null && mContext != null){
					Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
				}
			}
			@Override
			public void onResponse(String response) {
				try {
					if(mContext != null){
						JSONObject jsonObject = new JSONObject(response);
						if(jsonObject.getInt("code")==0){
							Util.toastMessage(mContext,jsonObject.getString("msg"));
						}else{
							// Any code other than 0 counts as success, and UserInfoJson turns the
							// whole reply into the object the filter receives.
							mCustomFilter.getUserInfoSuccess(UserInfoJson.getIntance().showJSON(mContext,jsonObject,0));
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
		// The request is cancelled only while the dialog still exists, so a second cancel does
		// nothing.
		if(mWaitDialog != null){
			mWaitDialog.dismiss();
			mWaitDialog = null;
			
			OkHttpUtils.getInstance().cancelTag(TAG);
		}
	}


}
