/*
 * Publishes a new article in a theme by POSTing form parameters to generalmanage.json, then
 * reports success through PostCustomFilter.postSuccess. The WaitDialog comes from the caller and
 * is optional; when present, it becomes cancelable with this object as its listener. It is
 * dismissed and cleared in onAfter, or in onCancel, which also cancels pending requests under TAG.
 * A server code of 0 shows the server's message, and any other code counts as success.
 */
package com.norrorix.album.store.utils.community;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.PostCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PostThread implements DialogInterface.OnCancelListener{

	/**
	 * Fixed when the class loads and shared by all instances, so cancelling one post cancels every
	 * pending request carrying this tag.
	 */
	public static final String TAG=PostThread.class.getSimpleName()+System.currentTimeMillis();
	
	private Context context;
	private PostCustomFilter customFilter;
	private String themeartitle,themearcontent,themearimgs,themereplyatuids,themereplyatnames;
	private WaitDialog waitDialog;
	private int themeid;

	public PostThread(Context context,PostCustomFilter customFilter,String themeartitle,String themearcontent,
			int themeid,String themearimgs,String themereplyatuids,String themereplyatnames,WaitDialog waitDialog)
	{
		this.context=context;
		this.customFilter=customFilter;
		this.themeartitle=themeartitle;
		this.themearcontent=themearcontent;
		this.themeid=themeid;
		this.themearimgs=themearimgs;
		this.themereplyatuids=themereplyatuids;
		this.themereplyatnames=themereplyatnames;
		this.waitDialog=waitDialog;
		
		// With a null dialog there is nothing for the user to cancel, and onError below stays
		// silent because it checks waitDialog.
		if(this.waitDialog!=null)
		{
			waitDialog.setCancelable(true);
			waitDialog.setOnCancelListener(this);
		}
	}
	
	public void start()
	{
		
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			
			params.put("type", "2011");
			params.put("themeid", themeid+"");
			params.put("loginuid", DiyData.getIntance().getIntegerData(context, "loginuid", 0)+"");
			params.put("themeartitle",themeartitle);
			params.put("themearcontent",themearcontent);
			params.put("themearimgs", themearimgs);
			params.put("themereplyatuids", themereplyatuids);
			// Encodes the names as UTF-8 and decodes them again with the platform default charset,
			// which is UTF-8 on Android, so the text comes out the same. A null themereplyatnames
			// throws NullPointerException, which this method does not catch.
			params.put("themereplyatunames", new String(themereplyatnames.getBytes("utf-8")));
			
			OkHttpUtils.post().url(Util.GetRightUrl("jmcomicv2/v20/appclient/generalmanage.json", context)).params(params).tag(TAG).build()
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
						if(code==0)
						{
							Util.toastMessage(context,jsonObject.getString("msg"));
						}
						else
						{
							Util.toastMessage(context,"发布成功");
							customFilter.postSuccess();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onError(Call call, Exception e) {
					// Skipped after a cancel, because onCancel has already cleared waitDialog.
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
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch isn't reached in practice. If
			// it were, no request would be sent and the dialog would not be dismissed here.
			e.printStackTrace();
		}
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
