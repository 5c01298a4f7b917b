/*
 * Fetches the list of service endpoint addresses and hands them to the filter in one call. The
 * caller supplies the wait dialog, and the constructor only makes it cancelable and hooks
 * onCancel. start sends an unparameterised GET with a 20-second connect timeout. onResponse copies
 * each entry's URL into a field chosen by its numeric id, then calls getInterFaceSuccess with all
 * eight. The dialog is dismissed on error, refusal, bad JSON or cancel, but left open on success.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.InterFaceCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取接口
 *
 */
public class GetInterfaceThread implements DialogInterface.OnCancelListener{

	public static final String TAG = GetInterfaceThread.class.getSimpleName()+System.currentTimeMillis();
	private Context mContext;
	private WaitDialog mWaitDialog;
	private InterFaceCustomFilter mCustomFilter;
	/**
	 * Each address stays an empty string unless the reply has an entry with its id, so the filter
	 * may receive "" for any of them.
	 */
	private String mZipURL = "";
	private String mImgURL = "";
	private String mMp3URL = "";
	private String mUserURL="";
	private String mCheckImgURL = "";
	private String mCheckMusicURL= "";
	private String mCheckVideoURL="";
	private String mVideoURL="";
    public GetInterfaceThread(Context context,InterFaceCustomFilter interFaceCustomFilter,WaitDialog waitDialog){
		mContext = context;
		mCustomFilter =interFaceCustomFilter;
		mWaitDialog = waitDialog;

		// A null waitDialog throws NullPointerException here. It is swallowed, and the object then
		// runs with no dialog.
		try {
			mWaitDialog.setCancelable(true);
			mWaitDialog.setOnCancelListener(this);
		} catch (Exception e) {
		}
		
	}
	
	public void start(){
		// Changes the shared OkHttpUtils singleton, so the 20-second timeout also applies to later
		// requests from other classes; onBefore sets it again just before sending.
		OkHttpUtils.getInstance().setConnectTimeout(20, TimeUnit.SECONDS);
		OkHttpUtils
		.get()
		.url(Util.GetRightUrl2("UploadApiAction_getApis",mContext))
        .tag(TAG)
	    .build()
	    .execute(new StringCallback() {
	    	@Override
	    	public void onBefore(Request request) {
	    		super.onBefore(request);
	    		OkHttpUtils.getInstance().setConnectTimeout(20, TimeUnit.SECONDS);
	    	}
			@Override
			public void onError(Call call, Exception e) {
				// Skipped once the dialog has been cleared, so a cancelled request shows nothing.
				if(mWaitDialog != null && mContext != null){
					dismissDialog();
					Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
				}	
			}
			
			@Override
			public void onResponse(String response) {
				try {
					if(mContext != null){
						JSONObject resJSON = new JSONObject(response);
						if(resJSON.getInt("code") == 0){
							dismissDialog();
							Util.toastMessage(mContext,resJSON.getString("msg"));//没有接口地址,则提示
						}else{
							JSONArray interfaceAry = resJSON.getJSONArray("data");
							JSONObject interfaceObj;
							for(int i = 0;i < interfaceAry.length() ;i++){
								interfaceObj = interfaceAry.getJSONObject(i);
								// Ids 1 to 4 and 6 to 9 are read, while 5 and unknown ids are
								// ignored. If an id repeats, the later entry's URL wins: two id-2
								// entries leave mImgURL holding the second.
								switch (interfaceObj.getInt("interfaceid")) {
								case 1://解压接口地址
									mZipURL = interfaceObj.getString("fd_interfaceurl");
									break;
								case 2://上传图片接口地址
									mImgURL =  interfaceObj.getString("fd_interfaceurl");
									break;
								case 3:
									mMp3URL =  interfaceObj.getString("fd_interfaceurl");
									break;
								case 4:
									mUserURL = interfaceObj.getString("fd_interfaceurl");
									break;
								case 6:
									mCheckImgURL = interfaceObj.getString("fd_interfaceurl");
									break;
								case 7:
									mCheckMusicURL = interfaceObj.getString("fd_interfaceurl");
									break;
								case 8:
									mCheckVideoURL = interfaceObj.getString("fd_interfaceurl");
									break;
								case 9:
									mVideoURL = interfaceObj.getString("fd_interfaceurl");
									break;
									
								default:
									break;
								}	
							}
							//回调接下来的工作
							mCustomFilter.getInterFaceSuccess(mZipURL,mImgURL,mMp3URL,mUserURL,mCheckImgURL,mCheckMusicURL,mCheckVideoURL,mVideoURL);
						}
					}
				} catch (JSONException e) {
					// A missing data array or field lands here too, and the exception text itself
					// is shown to the user.
					dismissDialog();
					Util.toastMessage(mContext,e.toString());
				}
			}
		});
	}
	

	@Override
	public void onCancel(DialogInterface dialog) {
		dismissDialog();
		
		//取消网络请求
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
	
	/**
	 * Clearing the field after dismissing makes repeated calls harmless and tells onError that the
	 * request was abandoned.
	 */
	private void dismissDialog(){
		if(mWaitDialog != null){
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}
}
