/*
 * Sends one delete request, for an article or a reply, to generalmanage.json and reports the
 * result through DeleteArtcileCustomFilter. The constructor prepares a cancelable WaitDialog with
 * this object as its cancel listener, and start() issues the GET. Both onAfter and onCancel
 * dismiss the dialog and clear the field, so whichever runs first does the dismissal and the other
 * finds null.
 */
package com.norrorix.album.store.utils.community;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.DeleteArtcileCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteArtcileThread implements DialogInterface.OnCancelListener{

	/**
	 * Computed once when the class loads, so every instance shares this tag, and onCancel cancels
	 * every request still pending under it.
	 */
	public static final String TAG=DeleteArtcileThread.class.getSimpleName()+System.currentTimeMillis();
	
	private DeleteArtcileCustomFilter customFilter;
	private Context context;
	private WaitDialog waitDialog;
	private int type,position,themearid;
	
	public DeleteArtcileThread(Context context,DeleteArtcileCustomFilter customFilter,int position,int themearid,int type)
	{
		this.context=context;
		this.customFilter=customFilter;
		this.position=position;
		this.themearid=themearid;
		this.type=type;
		
		waitDialog=new WaitDialog(context);
		waitDialog.setMessage(R.string.jm_delete_dialog_str);
		waitDialog.setCancelable(true);
		waitDialog.setOnCancelListener(this);
	}
	
	public void start()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// A type of 1 sends "2013" with the key themearid; any other type sends "2023" with the
		// key themereplyid.
		params.put("type", type==1?"2013":"2023");
		params.put(type==1?"themearid":"themereplyid", themearid+"");
		// Sends the stored login id, or 0 when none has been saved.
		params.put("loginuid", DiyData.getIntance().getIntegerData(context, "loginuid", 0)+"");
		
		OkHttpUtils.get().url(Util.GetRightUrl("jmcomicv2/v20/appclient/generalmanage.json", context)).tag(TAG).params(params).build()
		.execute(new StringCallback() {
			
			@Override
			public void onResponse(String result) {
				
				try {
					if(context==null)
					{
						return;
					}
					
					JSONObject jsonObject=new JSONObject(result);
					int code=jsonObject.getInt("code");
					
					// A code of 0 shows the server's msg. Any other code counts as success and
					// passes type and position back to the caller.
					if(code==0)
					{
						Util.toastMessage(context,jsonObject.getString("msg"));
					}
					else
					{
						Util.toastMessage(context,"删除成功");
						
						customFilter.deleteSuccess(type,position);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onError(Call call, Exception e) {
				// After a cancel, waitDialog is already null, so no network-error toast appears.
				if(waitDialog!=null&&context!=null)
				{
					Util.toastMessage(context, R.string.jm_net_is_not_connect_str);
				}
			}
			
			@Override
			public void onAfter() {
				
				if(waitDialog!=null)
				{
					waitDialog.dismiss();
					waitDialog=null;
				}
			}
		});	
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(waitDialog!=null)
		{
			waitDialog.dismiss();
			waitDialog=null;
		}
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
}
