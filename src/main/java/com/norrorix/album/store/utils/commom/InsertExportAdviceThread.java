/*
 * Sends the user's feedback about a chapter export and, when the server accepts it, starts a
 * re-export request for that chapter. start posts the login id, reason, content and chapter id.
 * The wait dialog is made in onBefore and cannot be cancelled. The request carries no tag, so
 * nothing here can abort it. onError and onResponse both stop early when the context is null or
 * its activity is finishing.
 */
package com.norrorix.album.store.utils.commom;

import android.app.Activity;
import android.content.Context;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.yixia.weibo.sdk.util.Log;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插入导出建议
 *
 */
public class InsertExportAdviceThread {

	private WaitDialog mWaitDialog;
	private String mContent = "";
	private String mReason = "";
	private Context mContext;
	private int mChapterId;
	
	/**
	 * mContext must be an Activity, because the callbacks cast it to one.
	 */
	public InsertExportAdviceThread(Context context,String content,String reason,int chapterId){
		mContext = context;
		mContent = content;
		mReason = reason;
		mChapterId = chapterId;
	}
	
	public void start(){
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("uid", String.valueOf(DiyData.getIntance().getIntegerData(mContext, "loginuid", 0)));
		// The reason is sent under the key "name".
		map.put("name", mReason);
		map.put("content", mContent);
		map.put("chapterid", String.valueOf(mChapterId));
		Log.e("sssss", String.valueOf(DiyData.getIntance().getIntegerData(mContext, "loginuid", 0))+"/"+mChapterId+"/"+mReason+"/"+mContent);
		OkHttpUtils
		.post()
		.url(Util.GetRightUrl2("ExportAdviceAction_insertExportAdvice",mContext))
		.params(map)
        .build()
        .execute(new StringCallback() {
        	
        	 @Override
        	  public void onBefore(Request request) {
        		  // Created only when the request is about to be sent, not in the constructor.
        		  // onResponse and onError close it.
        		  mWaitDialog = new WaitDialog(mContext);
        		  mWaitDialog.setMessage(R.string.jm_tip_feedback_dialog_str);
        		  mWaitDialog.setCancelable(false);
        	  }

        	 @Override
      	   public void onError(Call call, Exception e) {
      		 
      		   // Returning here avoids dismissing the dialog and showing a toast while the
      		   // activity is closing.
      		   if(mContext ==null || ((Activity)mContext).isFinishing()){
				    return;
			    }
      		   
      		   if(mWaitDialog != null){
      			   mWaitDialog.dismiss();
      			   mWaitDialog = null;
      		   }
      		   // The raw exception text is shown instead of a generic network message.
      		   Util.toastMessage(mContext, e.toString());
             }

			@Override
        	public void onResponse(String response) {
        		   if(mContext ==null || ((Activity)mContext).isFinishing()){
					     return;
				   }
        		 
        		   try {
        			    if(mWaitDialog != null){
        			    	mWaitDialog.dismiss();
        			    	mWaitDialog = null;		
        			    }
        			    
						JSONObject jsonObject = new JSONObject(response);
						// The server's msg is shown whatever the code, so both refusals and
						// successes are reported.
						Util.toastMessage(mContext, jsonObject.getString("msg"));
						// This check runs only after msg was read, so a reply without msg throws
						// first and skips the re-export entirely. A code of 0 stores nothing and
						// starts nothing.
						if(jsonObject.getInt("code")!=0){
							DiyData.getIntance().insertIntegerData(mContext, "mChapterId", mChapterId);
							DiyData.getIntance().insertBooleanData(mContext, "ReExport", true);
							new ReexportApplyThread(mContext,mChapterId).start();
						}
					} catch (JSONException e) {
						Util.toastMessage(mContext, e.toString());
					}
        		 
      	   }

         });
		
	
	}
}
