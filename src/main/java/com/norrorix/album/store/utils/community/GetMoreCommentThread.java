/*
 * Loads the next page of nested replies for one comment floor and appends them to a list the
 * caller passed in. The constructor already shows and starts the loading animation, and onAfter
 * hides and stops it. The request is built without a tag, so this class has no way to cancel it.
 */
package com.norrorix.album.store.utils.community;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.community.CommunityCommentDetailInfo;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.MoreCommentCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMoreCommentThread {

	private MoreCommentCustomFilter customFilter;
	private Context context;
	private int startRow,replyfloorid;
	private ImageView loadImage;
	private AnimationDrawable animationDrawable;
	private ArrayList<CommunityCommentDetailInfo> foolerList;
	
	public GetMoreCommentThread(Context context,MoreCommentCustomFilter customFilter,ImageView loadImage,int startRow,
			int replyfloorid,ArrayList<CommunityCommentDetailInfo> foolerList)
	{
		this.context=context;
		this.customFilter=customFilter;
		this.loadImage=loadImage;
		this.startRow=startRow;
		this.replyfloorid=replyfloorid;
		this.foolerList=foolerList;
		
		// The ImageView's drawable must be an AnimationDrawable; otherwise this cast throws
		// ClassCastException and construction fails.
		animationDrawable=(AnimationDrawable) loadImage.getDrawable();
		loadImage.setVisibility(View.VISIBLE);
		animationDrawable.start();
	}
	
	public void getmoreComment()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("aid","600732");
		// startRow and replyfloorid are sent unchanged, and this class never advances startRow, so
		// calling getmoreComment twice on the same object asks for the same page.
		params.put("start_row",startRow+"");
		params.put("query_id", replyfloorid+"");
		
		OkHttpUtils.get().url(Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json",context)).params(params).build().
							execute(new StringCallback() {
								
								@Override
								public void onResponse(String result) {
									try {
										if(context==null)
										{
											return;
										}
										
										JSONObject jsonobj=new JSONObject(result);
										int code=jsonobj.getInt("code");
										if(code==0)
										{
											Util.toastMessage(context, jsonobj.getString("msg"));
										}
										else
										{
											JSONArray replyArray=jsonobj.getJSONArray("datas");
										    // An empty page shows a "no more replies" toast but
										    // still falls through, so getSuccess runs with the
										    // list unchanged.
										    if(replyArray.length()==0)
										    {
										    	Util.toastMessage(context,"已无更多回复!");
										    }
										    // showArrayList adds to the same list object the
										    // caller holds, so the new rows are already visible to
										    // the caller when getSuccess fires. On a parse error,
										    // the rows added so far are kept.
										    foolerList=CommunityJSONHelper.getIntance().showArrayList(replyArray,foolerList);
										    customFilter.getSuccess();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
								}
								
								@Override
								public void onError(Call call, Exception e) {
									if(context!=null)
									{
										Util.toastMessage(context, R.string.jm_net_is_not_connect_str);
									}
								}
								
								@Override
								public void onAfter() {
									// Hides the indicator and stops the animation once the
									// callback reports completion.
									loadImage.setVisibility(View.GONE);
									animationDrawable.stop();
								}
							});
	}
}
