/*
 * Files an export request for one chapter and reports the result. The constructor prepares a
 * cancelable wait dialog with this object as its cancel listener. start sends a GET carrying the
 * stored login id and the chapter id, tagged so that onCancel can abort it. The callbacks and
 * onCancel share the dialog field, and clearing it marks the request as finished or abandoned.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.ExportCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *  导出视频处理类
 */

public class ExportThread implements DialogInterface.OnCancelListener {
	/**
	 * Fixed once per class load, so all instances share it and cancelTag stops every pending
	 * export request.
	 */
	public static final String TAG = ExportThread.class.getSimpleName()+System.currentTimeMillis();

	private Context mContext;
	private WaitDialog mWaitDialog;
	private int mChapterId;
	private ExportCustomFilter mCustomFilter;
	
	public ExportThread(Context context,ExportCustomFilter exportCustomFilter,int chapterId){
		mContext = context;
		mCustomFilter = exportCustomFilter;
		mChapterId = chapterId;
		mWaitDialog = new WaitDialog(context);
		mWaitDialog.setMessage(R.string.jm_apply_export_video_dialog_str);//设置显示内容
		mWaitDialog.setCancelable(true);
		mWaitDialog.setOnCancelListener(this);//设置按返回键的时候，线程的结束工作
	}
	
	public void start(){
		HashMap<String,String> map = new HashMap<String,String>();
		// Falls back to 0 when no login id is stored.
		map.put("loginuid", String.valueOf(DiyData.getIntance().getIntegerData(mContext,"loginuid",0)));
		map.put("chapterid", String.valueOf(mChapterId));
		OkHttpUtils
		.get()
		.url(Util.GetRightUrl2("ChapterExportApplyAction_applyExport",mContext))
	    .tag(TAG)
	    .params(map)
	    .build()
	    .execute(new StringCallback() {
			
			@Override
			public void onAfter() {
				if(mWaitDialog != null){
					mWaitDialog.dismiss();
					mWaitDialog=null;
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
				// No toast once onCancel has cleared the dialog.
				if(mWaitDialog != null && mContext != null){
					Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
				}	
			}
			
			@Override
			public void onResponse(String response) {
				try {
					if(mContext != null){
						JSONObject jsonObject = new JSONObject(response);
						// Code 0 is a refusal and shows the server's msg. Any other code shows a
						// fixed notice that the export was applied for and will be done by hand,
						// then notifies the filter.
						if(jsonObject.getInt("code")==0){
							Util.toastMessage(mContext, jsonObject.getString("msg"));
						}else{
							Util.toastMessage(mContext, "你申请导出mp4已经成功,由于需要人工导出,估计会在一到两天内完成导出,导出后会有消息通知。");
							mCustomFilter.exportSuccess();
						}
					}
				} catch (JSONException e) {
					// A malformed reply is only printed, so neither a message nor the filter
					// callback happens.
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
