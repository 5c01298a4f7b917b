/*
 * Lists singers from a paged POST request, twenty rows per page, with the address, type and
 * keyword taken from the fragment arguments. getData sends startrow and querynum. The first page
 * (LOAD_MORE 0) shows the full-screen loader and binds a new SingerAdapter, while later pages
 * append to singerList and notify the existing adapter. showorhideFooterView uses each page's size
 * to decide whether the load-more footer stays visible, and onScrollStateChanged requests the next
 * page when the list comes to rest at its bottom with that footer shown. onSaveInstanceState
 * stores the list, scroll position and paging state so that onCreateView can rebuild the screen
 * without a request.
 */
package com.norrorix.album.store.fragment.channel;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.SingerAdapter;
import com.norrorix.album.store.bean.SingerInfo;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.view.BaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelMusicFragment extends BaseFragment implements AbsListView.OnScrollListener{
	
	private static final String TAG = ChannelMusicFragment.class.getSimpleName() + System.currentTimeMillis();
	
	private View view;
	
	private ListView listView;
	
	private RelativeLayout load_view;
	
	private ImageView reload_btn;
	
	private AnimationDrawable animationDrawable;
	
	private View footerView;
	
	private int footerViewHeight;
	
	/**
	 * Stays 0 until showorhideFooterView receives a full page and sets it to 1. From then on,
	 * requests append to the list instead of replacing it.
	 */
	private int LOAD_MORE;
	
	/**
	 * Blocks a second load-more request while one is pending; onAfter clears it.
	 */
	private boolean loadFlags;
	
	/**
	 * Holds the position just past the last visible row, not the count passed to onScroll.
	 */
	private int visibleItemCount;
	
	private int totalItemCount;
	
	private int scrollTop;
	
	private int scrollPos;
	
	private boolean isPrepared;
	
	private SingerAdapter adapter;
	
	/**
	 * Row count of the last page received, saved so that a restore can put the footer back in the
	 * same state.
	 */
	private int footerLen;
	
	private AnimationDrawable footerAnimationDrawable;
	
	private String url;
	
	private int type;
	
	private ArrayList<SingerInfo> singerList=new ArrayList<SingerInfo>();
	
	private String keyword="";
	
	private boolean mIsLoad;
	
	@Override
	protected void lazyLoad() {
		// Fetches the first page only once the views exist, the fragment is visible and no singers
		// are held.
		if (!isPrepared||!isVisible) {
			return;
		}
		if(singerList.size()==0){
			/***获取数据**/
			getData();
		}
	}
	
	private void initUI() {
		Bundle bundle=getArguments();
		// getArguments must not return null here. Only type 1 sends the keyword, and a missing
		// keyword stays null.
		type=bundle.getInt("type", 0);
		url=bundle.getString("url");
		keyword=bundle.getString("keyword");
		view= getActivity().getLayoutInflater().inflate(R.layout.activity_listview_normal, null);
		RelativeLayout listTitle = (RelativeLayout) view.findViewById(R.id.title_head);
		listTitle.setVisibility(View.GONE);
		listView=(ListView) view.findViewById(R.id.listView);
		listView.setDividerHeight(0);
		load_view= (RelativeLayout) view.findViewById(R.id.load_view);
		reload_btn=(ImageView) view.findViewById(R.id.reload_btn);
		animationDrawable = (AnimationDrawable) ((ImageView) view.findViewById(R.id.loadImage)).getDrawable();
        if (listView.getFooterViewsCount() == 0) {
	    	// The footer height, 60dp converted to pixels, is later used as negative top padding
	    	// to collapse the hidden footer.
	    	footerViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			footerView =  getActivity().getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
			footerAnimationDrawable = (AnimationDrawable) ((ImageView) footerView.findViewById(R.id.load_progressBar)).getDrawable();
			listView.addFooterView(footerView);
			// Starts hidden, because a length of 0 counts as no more data.
			showorhideFooterView(0);
		}  
        // Universal Image Loader pauses image loading while the list scrolls or flings, and passes
        // the scroll events on to this fragment.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true,this));
       
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("singerList", singerList);
		/**已经初始化**/
		outState.putBoolean("isPrepared", isPrepared);
		outState.putInt("scrollTop", scrollTop);//滚动距离
		outState.putInt("scrollPos", scrollPos);//滚动位置
		outState.putInt("LOAD_MORE", LOAD_MORE);//是否加载更多
		outState.putInt("footerLen", footerLen);//上次加载条数
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view==null){
			initUI();
			if(savedInstanceState==null){
				isPrepared=true;
				lazyLoad();
			}else{
				mIsLoad=savedInstanceState.getBoolean("mIsLoad");
				if(mIsLoad){
					isPrepared=savedInstanceState.getBoolean("isPrepared");
					singerList=(ArrayList<SingerInfo>) savedInstanceState.getSerializable("singerList");
					scrollTop=savedInstanceState.getInt("scrollTop");
					scrollPos=savedInstanceState.getInt("scrollPos");
					footerLen=savedInstanceState.getInt("footerLen");
					LOAD_MORE=savedInstanceState.getInt("LOAD_MORE");
					showUI();
					// Restores both the first visible row and its pixel offset, so a row that was
					// partly scrolled off stays that way.
					listView.setSelectionFromTop(scrollPos, scrollTop);
					// Reapplies the footer state from the last page size; a full page also sets
					// LOAD_MORE to 1 again.
					showorhideFooterView(footerLen);
				}else{
					isPrepared=true;
					lazyLoad();
				}
			}
		}else{
		    ViewGroup parent = (ViewGroup) view.getParent();  
	        if (parent != null) {  
	            parent.removeView(view);  
	        } 
		}
		return view;
	}

	private void getData() {
		
		HashMap<String, String> map=new HashMap<String, String>();
		if(type==1){
			map.put("keyword", keyword);
		}
		// The first page starts at row 0 and later pages start at the current list size, so after
		// one page of 20 the next request sends startrow 20.
		map.put("startrow", LOAD_MORE==0 ? "0" : (singerList.size() + "")); 
		map.put("querynum", String.valueOf(20));
		
		OkHttpUtils.post().url(url).params(map)
		.tag(TAG).build().execute(new StringCallback() {
			
			@Override
			public void onBefore(Request request) {
				// Only the first page uses the full-screen loader; onScrollStateChanged shows
				// load-more progress in the footer instead.
				if(LOAD_MORE==0){
					load_view.setVisibility(View.VISIBLE);
					reload_btn.setVisibility(View.GONE);
					animationDrawable.start();
				}
			}
			
			@Override
			public void onAfter() {
				// Runs after success or failure: it releases the load-more guard and returns the
				// footer to its text state.
				loadFlags=false;
				load_view.setVisibility(View.GONE);
				animationDrawable.stop();
				((TextView)footerView.findViewById(R.id.load_more_textView)).setVisibility(View.VISIBLE);
				((RelativeLayout)footerView.findViewById(R.id.loading_layout)).setVisibility(View.INVISIBLE);
				footerAnimationDrawable.stop();
			}
			
			@Override
			public void onError(Call call, Exception e) {
				if(null==getActivity()||getActivity().isFinishing()){
					return;
				}
				if(LOAD_MORE==0){
					reload_btn.setVisibility(View.VISIBLE);
				}
				Util.toastMessage(getActivity(), R.string.jm_net_is_not_connect_str);
			}
			
			@Override
			public void onResponse(String result) {
				if(null==getActivity()||getActivity().isFinishing()){
					return;
				}
				try {
					JSONObject resObject=new JSONObject(result);
					// A code of 0 means failure. The reload button is offered only for the first
					// page, because later pages keep the list already shown.
					if(resObject.getInt("code")==0){
						if(LOAD_MORE==0){
							reload_btn.setVisibility(View.VISIBLE);
						}
						Util.toastMessage(getActivity(), R.string.jm_server_busy_str);
					}else{
						mIsLoad=true;
						JSONArray jsonArray=resObject.getJSONArray("data");
						footerLen=jsonArray.length();
						// The first page replaces the list and binds a new adapter; later pages
						// are added to the same list and only notify the existing adapter.
						if(LOAD_MORE==0){
							singerList.clear();
						}
						showJsonArray(jsonArray);
						if(LOAD_MORE==0){
							showUI();
						}else{
							adapter.notifyDataSetChanged();
						}
						showorhideFooterView(jsonArray.length());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(LOAD_MORE==0){
						reload_btn.setVisibility(View.VISIBLE);
					}
					Util.toastMessage(getActivity(), R.string.jm_server_busy_str);
				}
			}
		});
	}
	
	private void showUI(){
		adapter=new SingerAdapter(getActivity(), singerList,type);
		listView.setAdapter(adapter);
	}
	
	private void showorhideFooterView(int len){
		// A short or empty page means the end. For example, 20 rows keeps the footer and sets
		// LOAD_MORE to 1, while 13 rows hides the footer and collapses it with negative padding,
		// so no further page is requested.
		if (len==0||len%20 != 0) {//加载完了  无数据
	        footerView.setVisibility(View.GONE);
	        footerView.setPadding(0, -footerViewHeight, 0, 0);
		}else{
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
			LOAD_MORE=1;
		}
	}

	private void showJsonArray(JSONArray jsonArray) {
		for(int i=0;i<jsonArray.length();i++){
			try {
				JSONObject resObject=jsonArray.getJSONObject(i);
				SingerInfo info=new SingerInfo();
				// Each field is read on its own, so a missing key blanks only that field instead
				// of dropping the row; a row is skipped only when its entry is not an object.
				try{
					info.sgimgurl=resObject.getString("fileprefix")+resObject.getString("sgimgurl");
				}catch (Exception e) {
					info.sgimgurl="";
				}
				try{
					info.sgname=resObject.getString("sgname");
				}catch (Exception e) {
					info.sgname="";
				}
				try{
					info.sgvname=resObject.getString("sgvname");
				}catch (Exception e) {
					info.sgvname="";
				}
				try{
					info.fcname=resObject.getString("fcname");
				}catch (Exception e) {
					info.fcname="";
				}
				try{
					info.songname=resObject.getString("songname");
				}catch (Exception e) {
					info.songname="";
				}
				singerList.add(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	 @Override  
	    public void onScrollStateChanged(AbsListView view, int scrollState) {  
		 	// Saves the first child's top offset for a later restore; this is skipped while the
		 	// list is empty.
		 	if(singerList.size()!=0){
		 		View v = listView.getChildAt(0);  
		 		scrollTop = (v == null) ? 0 : v.getTop();  
		 	}
	        switch (scrollState) {  
	          case  AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
	              //判断滚动到底部  
	        	  scrollPos=listView.getFirstVisiblePosition();;  
	              // Requests the next page only when the list rests at the bottom, the footer is
	              // shown because the last page was full, and no load is pending.
	              if (visibleItemCount==totalItemCount&&footerView.getVisibility() == View.VISIBLE && !loadFlags) {  
	                  loadFlags = true;  
	                  ((TextView)footerView.findViewById(R.id.load_more_textView)).setVisibility(View.INVISIBLE);
	                  ((RelativeLayout)footerView.findViewById(R.id.loading_layout)).setVisibility(View.VISIBLE);
	                  footerAnimationDrawable.start();;  
	                  getData();   
	              }  
	              break;  
	          default:  
	              break;  
	        }         
	    }  
	 @Override  
	    public void onScroll(AbsListView view, int firstVisibleItem,  
	            int visibleItemCount, int totalItemCount) {  
	        // Adds the first visible position to the visible count so the result equals
	        // totalItemCount at the bottom. With 20 rows plus the footer the total is 21, and
	        // first 15 with 6 visible also gives 21.
	        this.visibleItemCount = firstVisibleItem + visibleItemCount;  
	        this.totalItemCount = totalItemCount;  
	    } 

}
