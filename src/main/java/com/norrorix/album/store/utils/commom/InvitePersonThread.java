/*
 * Submits an invite code for the logged-in user and tells the user whether it was accepted. The
 * constructor prepares a cancelable wait dialog with this object as its cancel listener. start
 * posts the stored login id and the code, tagged with TAG. The callbacks and onCancel share the
 * dialog field, which is cleared when the request ends or is abandoned.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请码确定
 *
 */
public class InvitePersonThread implements DialogInterface.OnCancelListener {

    /**
     * Set once at class load and shared by all instances, so cancelling stops any pending invite
     * request.
     */
    public static final String TAG = InvitePersonThread.class.getSimpleName()+System.currentTimeMillis();
	private String mInvitedCode;
	private WaitDialog mWaitDialog;
	private Context mContext;
	
	public InvitePersonThread(Context context,String invitedCode){
		mContext = context;
		mInvitedCode = invitedCode;
		mWaitDialog = new WaitDialog(context);
		mWaitDialog.setMessage(R.string.jm_check_invitecode_dialog_str);
		mWaitDialog.setCancelable(true);
		mWaitDialog.setOnCancelListener(this);//设置按返回键的时候，线程的结束工作
	}
	
	public void start(){
		HashMap<String,String>map = new HashMap<String, String>();
		map.put("loginuid", String.valueOf(DiyData.getIntance().getIntegerData(mContext, "loginuid", 0)));
		// The code is sent as given, with no trimming or empty check here.
		map.put("invitecode", mInvitedCode);
		OkHttpUtils
		.post()
		.url(Util.GetRightUrl2("UserInviteAction_inviteSomeOne",mContext))
		.params(map)
		.tag(TAG)
        .build()
        .execute(new StringCallback() {
			
			@Override
			public void onAfter() {
				if(mWaitDialog != null){
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
				// No toast after onCancel has cleared the dialog.
				if(mWaitDialog != null && mContext != null){
					Util.toastMessage(mContext,R.string.jm_net_is_not_connect_str);
				}
			}
			
			@Override
			public void onResponse(String response) {
				try {
					if(mContext != null){
						JSONObject jsonObject = new JSONObject(response);
						// Code 0 shows the server's reason. Any other code shows a fixed success
						// text, and the server's msg is not read.
						if(jsonObject.getInt("code") == 0){
							Util.toastMessage(mContext,jsonObject.getString("msg"));
						}else
						{
							Util.toastMessage(mContext,"验证成功");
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
		// Cancels the request only while the dialog exists, so a repeated cancel does nothing.
		if(mWaitDialog != null){
			mWaitDialog.dismiss();
			mWaitDialog = null;
			
			//取消网络请求
			OkHttpUtils.getInstance().cancelTag(TAG);
		}
	}

}
