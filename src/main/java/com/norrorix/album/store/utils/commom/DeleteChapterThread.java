/*
 * Asks the server to delete one chapter for the logged-in user and reports the outcome. The
 * constructor builds a cancelable wait dialog and registers this object as its cancel listener.
 * start then sends a GET with the chapter id and the stored login id, tagged with TAG. The
 * response callbacks share the dialog field with onCancel: whichever clears it first makes later
 * steps skip their dialog work, and cancelling also aborts the tagged request.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.ChapterCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除章节的线程
 *
 */
public class DeleteChapterThread implements DialogInterface.OnCancelListener{

	/**
	 * Computed once when the class loads, so every instance shares one tag, e.g. the simple name
	 * followed by the load time in milliseconds; cancelling by it stops every pending request that
	 * carries it.
	 */
	public static final String TAG = DeleteChapterThread.class.getSimpleName()+System.currentTimeMillis();
	private Context mContext;
	private WaitDialog mWaitDialog;
	private ChapterCustomFilter mCustomFilter;
	private int mChapterId;
	//在列表中对应哪个章节
	private int mPosition;
	
	public DeleteChapterThread(Context context,ChapterCustomFilter customFilter,int chapterId,int position){
		mContext = context;
		mCustomFilter = customFilter;
		mChapterId = chapterId;
		mPosition = position;
		mWaitDialog = new WaitDialog(context);
		mWaitDialog.setMessage(R.string.jm_delete_dialog_str);
		mWaitDialog.setCancelable(true);
		mWaitDialog.setOnCancelListener(this);//设置按返回键的时候，线程的结束工作
	}

	public void start(){
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("chapterid", String.valueOf(mChapterId));
		// When no login id is stored, the fallback 0 is sent as "0".
		map.put("loginuid", String.valueOf(DiyData.getIntance().getIntegerData(mContext, "loginuid", 0)));
		
		OkHttpUtils.get()
	    .url(Util.GetRightUrl2("ChapterDeleteAction_deleteChapter", mContext))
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
				// Skipped after onCancel has cleared the dialog, so a cancelled request raises no
				// network toast.
				if(mWaitDialog != null && mContext != null){
					Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
				}	
			}
			
			@Override
			public void onResponse(String response) {
				try {
					if(mContext != null){
						JSONObject jsonObject = new JSONObject(response);
						// A code of 0 means the server refused and any other value is success. For
						// {"code":0,"msg":"..."} only msg is shown and the list is left unchanged.
						if(jsonObject.getInt("code")==0){
							Util.toastMessage(mContext, jsonObject.getString("msg"));//删除失败,提示返回的信息
						}else if(mCustomFilter != null){
							mCustomFilter.deleteChapterSuccess(mPosition);//如果成功的话,就删除当前的章节
						}else{
							Util.toastMessage(mContext, jsonObject.getString("msg"));//没有列表时,提示返回的信息
						}		
					}
				} catch (JSONException e) {
					// Bad or incomplete JSON, such as a reply with no code field, is only printed,
					// and the user gets no message.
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
		//取消网络请求
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
}
