/*
 * Shows a grid of channels fetched from the server inside a pull-to-refresh scroll view, with a
 * loading animation, a reload button and a banner image that opens HotResourceActivity.
 * onCreateView builds the view once with initUI, then either starts the first fetch through
 * lazyLoad or rebuilds from the list, scroll offset and flags that onSaveInstanceState stored.
 * getData shows the loader and calls getSquareThread. Its callback flattens each group's child
 * channels into channelList and hands the list to showUI, which binds a new ChannelAdapter.
 * Pull-to-refresh skips the loader and clears the lists first, and the isrefresh flag tells the
 * callback to end the refresh gesture.
 */
package com.norrorix.album.store.fragment.channel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.HotResourceActivity;
import com.norrorix.album.store.adapter.ChannelAdapter;
import com.norrorix.album.store.bean.ChannelInfo;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.view.BaseFragment;
import com.norrorix.album.store.view.JMGridView;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * The time is appended when the class is loaded, and the one request this fragment sends
	 * carries this tag, so onDestroy can cancel it by tag.
	 */
	public static final String TAG = ChannelFragment.class.getSimpleName()+System.currentTimeMillis();

	private View view;
	private RelativeLayout load_view;
	private PullToRefreshScrollView refreshScrollView;
	private ImageView reload_btn;
	
	private JMGridView gridView;
	
	private ArrayList<View> mViewList=new ArrayList<View>();
	private ArrayList<View> mImageList=new ArrayList<View>();
	
	private ImageView mImageView_Btn;
	
	private int mWidth;
	
	private ChannelAdapter adapter;
	
	private ScrollView scrollView;
	
	private ArrayList<ChannelInfo> channelList=new ArrayList<ChannelInfo>();
	
	private AnimationDrawable animationDrawable;
	
	private int scrollTop;
	
	private boolean isrefresh;
	
	private boolean isPrepared;
	
	private int index=1;
	
	private RelativeLayout.LayoutParams mParams;
	
	/**
	 * Set once a response with a non-zero code has been parsed; onCreateView restores the saved
	 * list only when this is true, and otherwise fetches again.
	 */
	private boolean mIsLoad;
	
	@Override
	protected void lazyLoad() {
		// Fetches only after onCreateView has built the views and the fragment is visible, and
		// only while no channels are held, so returning to a loaded tab sends no request.
		if (!isPrepared||!isVisible) {
			return;
		}
		if(null==getActivity()||getActivity().isFinishing()){
			return;
		}
		if(channelList.size()==0){
			/***获取数据**/
			getData();
		}
	}

	private void initUI() {
		
		DisplayMetrics display=getActivity().getResources().getDisplayMetrics();
		// The banner takes the screen width less the pixel value that Util.dip2px gives for 16,
		// and half that as its height. If that value is 48 on a 1080px screen, the banner is 1032
		// by 516.
		mWidth=display.widthPixels-Util.dip2px(getActivity(), 16);
		mParams=new RelativeLayout.LayoutParams(mWidth, mWidth*5/10);
		
		view= getActivity().getLayoutInflater().inflate(R.layout.activity_channel_fragment, null);
		gridView=(JMGridView) view.findViewById(R.id.gridView);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setFocusable(false);
		load_view= (RelativeLayout) view.findViewById(R.id.load_view);
		animationDrawable = (AnimationDrawable) ((ImageView) view.findViewById(R.id.loadImage)).getDrawable();
        reload_btn=(ImageView) view.findViewById(R.id.reload_btn);
        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView);
        refreshScrollView.setVisibility(View.INVISIBLE);
        scrollView=refreshScrollView.getRefreshableView();
        mImageView_Btn=(ImageView) view.findViewById(R.id.imageview_btn);
        mImageView_Btn.setLayoutParams(mParams);
        
        
        addEventListener();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreateView, and the list is stored as
		// Serializable.
		outState.putSerializable("channelList", channelList);
		outState.putInt("scrollTop", scrollTop);
		outState.putBoolean("isPrepared", isPrepared);
		outState.putInt("index", index);
		outState.putBoolean("mIsLoad", mIsLoad);
	}
	
	private void showUI(){
		refreshScrollView.setVisibility(View.VISIBLE);
		adapter=new ChannelAdapter(getActivity(), channelList,gridView);
		gridView.setAdapter(adapter);
	}
	
	private void addEventListener(){
		mImageView_Btn.setOnClickListener(this);
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				isrefresh=true;
			    // The lists are emptied before the request. Unlike getData, no full-screen loader
			    // is shown, because the pull header shows progress instead.
			    channelList.clear();
				mViewList.clear();
				mImageList.clear();
				getSquareThread();
			}
        });
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				//滚动时--获取位置
				case MotionEvent.ACTION_MOVE:
					// Records the vertical offset on each move so onSaveInstanceState can store
					// it. Returning false lets the scroll view still handle the touch.
					scrollTop=v.getScrollY();
				}
				return false;
			}
		});
		reload_btn.setOnClickListener(this);	
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The inflated view is reused across calls. When it already exists it is detached from its
		// old parent, because a view that has a parent cannot be added to a new container.
		if(view==null){
			initUI();
			if(savedInstanceState==null){
				isPrepared=true;
				lazyLoad();
			}else{
				mIsLoad=savedInstanceState.getBoolean("mIsLoad");
				// Saved data is used only if a fetch had succeeded; otherwise the fragment behaves
				// as it does on first creation.
				if(mIsLoad){
					index=savedInstanceState.getInt("index");
					isPrepared=savedInstanceState.getBoolean("isPrepared");
					channelList=(ArrayList<ChannelInfo>) savedInstanceState.getSerializable("channelList");
					scrollTop=savedInstanceState.getInt("scrollTop");
					if(channelList.size()!=0){
						showUI();//显示UI
						// The saved offset is applied 200ms later so the grid has time to lay out
						// and grow tall enough to scroll to it.
						scrollView.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								scrollView.scrollTo(0, savedInstanceState.getInt("scrollTop")); 
							}
						}, 200);
					}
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

	@Override
	public void onClick(View v) {
	    // Taps that FastClickUtil rejects are dropped, so a double tap does not open two
	    // activities or send two requests.
	    if(FastClickUtil.isFastDoubleClick()){
	    	return;
	    }
		switch (v.getId()) {
		case R.id.imageview_btn:
			//跳转至热门资源
			startActivity(new Intent(getActivity(),HotResourceActivity.class));
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.reload_btn:
			getData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Gives the view at index the filled background and all other views the empty one. An index
	 * outside the list leaves every view empty.
	 */
	void setSelectedPrompt(int index){
		for(int i=0;i<mImageList.size();i++){
			View iv=mImageList.get(i);
			if(i==index){
				iv.setBackgroundResource(R.mipmap.activity_hascolor);
			}else{
				iv.setBackgroundResource(R.mipmap.activity_nocolor);
			} 
		}
	}
	
	private void getData(){
		load_view.setVisibility(View.VISIBLE);
		reload_btn.setVisibility(View.GONE);
		refreshScrollView.setVisibility(View.INVISIBLE);
		animationDrawable.start();
		getSquareThread();
	}

	/**
	 * 获取频道列表
	 * 
	 */
	private void getSquareThread() {
		OkHttpUtils.get().url(Util.GetRightUrl2("ChannelQueryAction_getChannels", getActivity()))
		.tag(TAG).build().execute(new StringCallback() {
			
			@Override
			public void onAfter() {
				// Runs after both success and failure. It ends the pull gesture only when
				// pull-to-refresh started the request, and it always stops the loader.
				if(isrefresh){
					refreshScrollView.onRefreshComplete();
			    	isrefresh=false;
			    }
				load_view.setVisibility(View.GONE);
			    animationDrawable.stop();
			}
			
			@Override
			public void onError(Call call, Exception e) {
				if(null==getActivity()||getActivity().isFinishing()){
					return;
				}
				Util.toastMessage(getActivity(), R.string.jm_net_is_not_connect_str);
				reload_btn.setVisibility(View.VISIBLE);
				refreshScrollView.setVisibility(View.INVISIBLE);
				
			}
			
			@Override
			public void onResponse(String result) {
				try {
					if(null==getActivity()||getActivity().isFinishing()){
						return;
					}
				    JSONObject jsonObject=new JSONObject(result);
				    // A code of 0 marks failure, so the server's msg is shown and the reload
				    // button is offered.
				    if(jsonObject.getInt("code")==0){
				    	Util.toastMessage(getActivity(), jsonObject.getString("msg"));
				    	reload_btn.setVisibility(View.VISIBLE);
				    	refreshScrollView.setVisibility(View.INVISIBLE);
				    }else{
				    	mIsLoad=true;
				    	JSONArray jsonArray=jsonObject.getJSONArray("data");
				    	channelList.clear();
					    // data is a list of groups, and each group's childchannel entries are
					    // flattened into one list; groups with 3 and 2 children give 5 channels. A
					    // missing key throws and lands in the catch below, which offers reload.
					    for(int i=0;i<jsonArray.length();i++){
					    	JSONArray resultArray=jsonArray.getJSONObject(i).getJSONArray("childchannel");
					    	for(int j=0;j<resultArray.length();j++){
					    		JSONObject resObject=resultArray.getJSONObject(j);
					    		ChannelInfo info=new ChannelInfo();
					    		info.chtitle=resObject.getString("chtitle");
					    		info.keyword=resObject.getString("keyword");
					    		info.chimgurl=resObject.getString("fileprefix")+resObject.getString("chimgurl");
					    		info.url=resObject.getString("queryapi");
					    		channelList.add(info);
					    	}
					    }
					    showUI();
				    }  
				} catch (Exception e1) {
					e1.printStackTrace();
					reload_btn.setVisibility(View.VISIBLE);
					refreshScrollView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

}
