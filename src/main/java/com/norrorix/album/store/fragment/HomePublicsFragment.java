/*
 * Builds a home tab with a looping ad carousel above a category grid, both filled from two POST
 * requests to one endpoint. onCreateView inflates the view once and keeps it, then calls initUI
 * and lazyLoad, which starts getServerData only while the inherited isVisible flag is set,
 * isPrepared is true and categoryList is empty. Replies reach callbackData and are forwarded as
 * Messages to handler: what 1 goes to ChuLiAdr for ads and what 2 goes to showJSON for categories.
 * The carousel adds a copy of the last ad before the real ads and a copy of the first ad after
 * them, so onPageSelected can jump without animation and wrap. AdChangeThread posts what 5 every
 * five seconds while isActive holds, which advances the pager.
 */
package com.norrorix.album.store.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.HomeActivity;
import com.norrorix.album.store.a.HomeAdrActivity;
import com.norrorix.album.store.a.JMApplication;
import com.norrorix.album.store.adapter.CategoryAdapter;
import com.norrorix.album.store.bean.AdInfo;
import com.norrorix.album.store.bean.CategoryDetailInfo;
import com.norrorix.album.store.bean.CategoryInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.http.AnsynHttpRequest;
import com.norrorix.album.store.http.ObserverCallBack;
import com.norrorix.album.store.view.BaseFragment;
import com.norrorix.album.store.view.JMGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePublicsFragment extends BaseFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener{
	private	CategoryAdapter adapter;
    /**
     * Loop condition for AdChangeThread; when it turns false during a sleep, one more advance
     * message is still sent before the loop exits.
     */
    boolean isActive = false;
	private View publicView;
	JMApplication jmApp;
    private ViewPager adPaper;
    /**
     * Current pager position in the padded page list; it starts at 1, the first real ad, because
     * position 0 holds the copy of the last ad.
     */
    private int index = 1;
    private ArrayList<AdInfo> adList = new ArrayList<AdInfo>();
	
    /**
     * Pager pages; after showAdView it holds adList.size() + 2 entries.
     */
    private ArrayList<View> mViewList = new ArrayList<View>();
	/**
	 * One indicator dot per real ad, in adList order.
	 */
	private ArrayList<View> mImageList = new ArrayList<View>();	
    private ImageLoader loader;
    /**
     * Stays 1 until initUI reads the display density; it converts dp sizes to pixels for the dots.
     */
    private float density = 1;
    private LinearLayout promptLayout;
    AdChangeThread changeAdThread;
	private ArrayList<CategoryInfo> categoryList = new ArrayList<CategoryInfo>();
	private ArrayList<CategoryDetailInfo> categoryDetailInfos = new ArrayList<CategoryDetailInfo>();
	private JMGridView gridView;
	private boolean isPrepared;
	/**
	 * Must run before any view field is used, and needs HomeActivity.intance, which onCreateView
	 * checks first. It shows the loading animation and hides recommend_view until handler sees the
	 * second reply.
	 */
	void initUI()
	{
    	DisplayMetrics dm = HomeActivity.intance.getResources().getDisplayMetrics();
    	density = dm.density;
 		publicView = HomeActivity.intance.getLayoutInflater().inflate(R.layout.publics_hometab, null);	
     	loader = new ImageLoader(HomeActivity.intance); 
		adPaper = (ViewPager)publicView.findViewById(R.id.ad_pager);
		promptLayout = (LinearLayout)publicView.findViewById(R.id.prompt_layout);
		jmApp = (JMApplication)HomeActivity.intance.getApplication();
		gridView = (JMGridView) publicView.findViewById(R.id.gridView);
		this.gridView.setNumColumns(jmApp.getGrid_numcolumns1());
        this.gridView.setHorizontalSpacing(jmApp.getGrid_hspace1());
        this.gridView.setVerticalSpacing(jmApp.getGrid_vspace1());
        // A colour of 0 is fully transparent, so pressed grid cells show no highlight.
        this.gridView.setSelector(new ColorDrawable(0));
        this.gridView.setFocusable(false);
		// Keeps the list empty so the size check in lazyLoad allows a fetch.
		categoryList.clear();
		load_view = (RelativeLayout)publicView.findViewById(R.id.load_view);
		loadImage = (ImageView)publicView.findViewById(R.id.loadImage);
		recommend_view = (LinearLayout)publicView.findViewById(R.id.recommend_view);
        animationDrawable = (AnimationDrawable)loadImage.getDrawable();
        load_view.setVisibility(View.VISIBLE);
        loadImage.setVisibility(View.VISIBLE);
        animationDrawable.start();

        recommend_view.setVisibility(View.GONE);
	}  
	/**
	 * Number of replies received so far; handler treats arg1 == 2 as the second reply and then
	 * swaps the loading view for the content.
	 */
	private int count = 0;
    /**
     * Parses the channel list. channelimgpath is read only when datas is non-empty, so an empty
     * reply needs no paths object. A missing key throws, the catch ends parsing, and channels
     * parsed before it stay in categoryList.
     */
    void showJSON(String result)
    {
    	try
    	{
    		JSONObject jsonObject = new JSONObject(result);
    		String channelimgpath = "";
    		JSONArray jsonArray = jsonObject.getJSONArray("datas");
    		if(jsonArray.length() != 0){
            	channelimgpath =  jsonObject.getJSONObject("paths").getString("channelimgpath");
        	}
    		for (int i = 0; i < jsonArray.length(); ++i) 
    		{
    			JSONObject obj = jsonArray.getJSONObject(i);
    			CategoryInfo categoryInfo = new CategoryInfo();
    			categoryInfo.chtitle = obj.getString("chtitle");
    			categoryInfo.chcount = obj.getInt("chcount");
    			categoryInfo.chimgurl = obj.getString("chimgurl");
    			categoryInfo.chaid = obj.getString("chaid");
    			categoryInfo.chlistaid = obj.getString("chlistaid");
    			categoryInfo.chid = obj.getInt("chid");
    			categoryInfo.keyword = obj.getString("keyword");
    			categoryInfo.cacheIndex = obj.getInt("cacheIndex");
    			JSONArray Secondarray = obj.getJSONArray("datas102803");
    			// Passing i and the channel count lets showSecondJSON tell when it is handling the
    			// last channel.
    			categoryInfo.categoryDetailList = showSecondJSON(Secondarray, channelimgpath, i, jsonArray.length());
    			categoryList.add(categoryInfo);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
		}
    }
    /**
     * Appends to the shared categoryDetailInfos and returns that same list, so every channel's
     * categoryDetailList refers to all details parsed so far. For example, channels with 3 and 2
     * items both end up holding the same 5-item list. If parsing throws inside the last channel,
     * the adapter step is skipped.
     */
    ArrayList<CategoryDetailInfo> showSecondJSON(JSONArray Secondarray, String channelimgpath, int channelIndex, int channelCount)
    {
    	try
    	{
    		for(int i=0; i<Secondarray.length(); i++)
    		{
    			JSONObject json = Secondarray.getJSONObject(i);
    			CategoryDetailInfo detailInfo = new CategoryDetailInfo();
    			detailInfo.chaid = json.getString("chaid");
    			detailInfo.chcontent = json.getString("chcontent");
    			detailInfo.chcount = json.getInt("chcount");
    			detailInfo.chid = json.getInt("chid");
    			detailInfo.chtitle = json.getString("chtitle");
    			detailInfo.chaid = json.getString("chaid");
    			detailInfo.chlistaid = json.getString("chlistaid");
    			detailInfo.chimgurl = json.getString("chimgurl");
    			// The image path prefix from the reply is joined in front of the item's relative
    			// image name.
    			detailInfo.fullchimg = channelimgpath + detailInfo.chimgurl;
    			detailInfo.keyword = json.getString("keyword");
    			detailInfo.cacheIndex = json.getInt("cacheIndex");
    			categoryDetailInfos.add(detailInfo);
    		}
    		// the grid adapter is set once the last channel has been parsed
    		if(channelIndex == channelCount-1)
			{
				adapter = new CategoryAdapter(HomeActivity.intance, categoryDetailInfos);
				gridView.setAdapter(adapter);
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		return categoryDetailInfos;
    }
	/**
	 * Registers this fragment as the page listener, so onPageSelected handles wrap-around and the
	 * dots.
	 */
	void addEventListener()
	{
		adPaper.setOnPageChangeListener(this);
	}
	private LinearLayout recommend_view;
	private RelativeLayout load_view;
	private	ImageView loadImage;
	private AnimationDrawable animationDrawable;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// publicView is cached, so a later call returns the same tree. It has to be removed from
		// its old parent first, because Android throws IllegalStateException when a view that
		// already has a parent is added again.
		if(HomeActivity.intance != null && !HomeActivity.intance.isFinishing())
		{
			if(publicView == null) {
				// Set before lazyLoad so its isPrepared check can pass.
				isPrepared = true;
				initUI();
				lazyLoad();
			}else{
                ViewGroup parent = (ViewGroup) publicView.getParent();
                if(parent != null) {
                    parent.removeView(publicView);
                }

            }
		}
	    return publicView;
	}
	@Override
	public void onClick(View v) 
	{
		
	}
	/**
	 * Serves the prebuilt views in mViewList. instantiateItem adds the stored view and returns it
	 * as the page key, and isViewFromObject matches by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {

    	@Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object arg1) {
            return v == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView(mViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = mViewList.get(position);
            container.addView(v);
            return v;
        }
    }
	
    @Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int position) {
		// pages 0 and size+1 are copies used to wrap around to the other end
		index = position;
		if(position == 0)
		{
			index = adList.size();
			setSelectedPrompt(index - 1);
		}
		else if(position == adList.size() + 1)
		{
			index = 1;
			setSelectedPrompt(0);
		}
		else
		{
			setSelectedPrompt(position - 1);
		}
		if(position != index)
		{
			// The jump skips animation, so the swap to the matching real page is not seen. It
			// calls onPageSelected again with a real position, which takes the plain branch.
			adPaper.setCurrentItem(index,false);
		}		
	}

	/**
	 * Only sleeps and posts messages; the page change itself runs in handler.
	 */
	public class AdChangeThread extends Thread
	{
		@Override
		public void run() {
			super.run();
			while(isActive)
			{
				try {
					Thread.sleep(5*1000);
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				// handler answers what 5 by moving to index + 1, and onPageSelected then updates
				// index and wraps at the ends.
				Message msg = new Message();
				msg.what = 5;
				handler.sendMessage(msg);
			}
		}
	}
	/**
	 * Highlights the dot at index and clears the rest; an index outside the list leaves every dot
	 * cleared.
	 */
	void setSelectedPrompt(int index)
	{
		for(int i=0;i<mImageList.size();i++)
		{
			View iv  = mImageList.get(i);
			if(i == index)
			{
				iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_hascolor));
			}
			else
			{
				iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_nocolor));
			}
		}
	}
	
	/**
	 * Rebuilds all pages and dots from adList in the order [last ad, ad 0 .. ad n-1, first ad]; 3
	 * ads give 5 pages. An empty adList leaves the pager and dots empty.
	 */
	void showAdView()
	{
		mViewList.clear();
		mImageList.clear();
		promptLayout.removeAllViews();
		if(adList.size() > 0)
		{
			LayoutInflater inflater = HomeActivity.intance.getLayoutInflater();
        	RelativeLayout flayout = (RelativeLayout)inflater.inflate(R.layout.pager_item, null);
        	ImageView fiv = (ImageView) flayout.findViewById(R.id.myImage);
        	loader.DisplayImage(adList.get(adList.size()-1).adImage, HomeActivity.intance, fiv);
        	fiv.setOnClickListener(new PagerClickListener(adList.get(adList.size()-1).adUrl));
            mViewList.add(flayout);
			for(int i=0;i<adList.size();i++)
			{				
            	RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.pager_item, null);
            	ImageView iv = (ImageView) layout.findViewById(R.id.myImage);
            	loader.DisplayImage(adList.get(i).adImage, 
            			HomeActivity.intance, iv);
            	mViewList.add(layout);
            	iv.setOnClickListener(new PagerClickListener(adList.get(i).adUrl));
			}
        	RelativeLayout llayout = (RelativeLayout)inflater.inflate(R.layout.pager_item, null);
        	ImageView liv = (ImageView) llayout.findViewById(R.id.myImage);
        	loader.DisplayImage(adList.get(0).adImage, HomeActivity.intance, liv);
        	liv.setOnClickListener(new PagerClickListener(adList.get(0).adUrl));
            mViewList.add(llayout);
        	
			adPaper.setAdapter(new MyPagerAdapter());
			// index is 1 at first build, which shows the first real ad.
			adPaper.setCurrentItem(index);
			
			
			for (int i = 0; i < adList.size(); i++)
	        {
	            View iv = new View(HomeActivity.intance); 
	            // Dots are 6dp square with 5dp side margins; at density 2 that is 12px with 10px
	            // margins.
	            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (density * 6), (int) (density * 6));
	            lp.leftMargin = (int) (density * 5);// 单位为dp
	            lp.rightMargin = (int) (density * 5);
	            // The first dot starts lit to match the starting page, index 1.
	            if (i == 0) { 
	                iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_hascolor));
	            } else {
	                iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_nocolor));
	            }
	            mImageList.add(iv);
	            promptLayout.addView(iv, lp);
	        }
		}
	}
	/**
	 * Each page keeps its own ad URL and opens HomeAdrActivity with it in the "url" extra.
	 */
	class PagerClickListener implements View.OnClickListener{
 		private String adurl;
 		public PagerClickListener(String url)
 		{
 			adurl = url;
 		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
 			intent.putExtra("url", adurl);
 			intent.setClass(HomeActivity.intance, HomeAdrActivity.class);
 			startActivity(intent);
 			HomeActivity.intance.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
 	}

    /**
     * Both requests use this address and are told apart by the aid parameter and the request type.
     */
    private String ad_UrlGet = "http://www.app-server.example:8080/jmcomicv2/v2/appclient/data_infos.json";

	/**
	 * A null result means the request failed and shows a network toast. A non-zero code is handled
	 * as success and zero shows a server-error toast. Ads are appended to adList, not replaced,
	 * and getServerData asks for ads only while adList is empty.
	 */
	void ChuLiAdr(String result)
	{
		try {
			if (result == null) {
				Toast.makeText(HomeActivity.intance, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
				
			} else {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				if (code != 0) {
					String adpath = "";
					JSONArray array = jsonObject.getJSONArray("datas");
					if (array.length() > 0) {
						adpath = jsonObject.getJSONObject("paths").getString(
								"adpath");
					}
					for (int i = 0; i < array.length(); i++) {
						AdInfo adinfo = new AdInfo();
						JSONObject obj = array.getJSONObject(i);
						String doAdImage = obj.getString("ad_image");
						String ad_url = obj.getString("ad_url");
						// The image path prefix is joined in front of each relative ad image name.
						String fullAdImage = adpath + doAdImage;
						adinfo.adImage = fullAdImage;
						adinfo.adUrl = ad_url;
						adList.add(adinfo);
					}
					showAdView();
				} else {
					Toast.makeText(HomeActivity.intance, "服务器错误", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Checks arg1 before the switch: the second reply, whichever type it is, shows the content and
	 * stops the animation. It then dispatches on what: 1 ads, 2 categories, 5 advance the
	 * carousel.
	 */
	private Handler handler= new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
            if(msg.arg1 == 2) {
                recommend_view.setVisibility(View.VISIBLE);
                load_view.setVisibility(View.INVISIBLE);
                loadImage.setVisibility(View.INVISIBLE);
                if(animationDrawable.isRunning()){
                    animationDrawable.stop();
                }

            }
            switch(msg.what)
			{
				case 1:
					ChuLiAdr((String) msg.obj);
					break;
				case 2:
					showJSON((String)msg.obj);
                    break;
				case 5:
					adPaper.setCurrentItem(index + 1);
					break;
			}
		}			
	};
	
    /**
     * requestType becomes msg.what, so type 1 means ads and type 2 means categories. Posting to
     * handler moves the handling onto handler's thread.
     */
    private ObserverCallBack callbackData = new ObserverCallBack(){//服务器返回数据
      @Override
      public void back(String requestString, int requestType){
    	  count++;
    	  Message msg = Message.obtain();
          msg.what = requestType;
          msg.obj = requestString;
          msg.arg1 = count;
          handler.sendMessage(msg);
      }
    };
	
	@Override
	protected void lazyLoad() {
		if(isVisible && isPrepared && categoryList.size() == 0){
			getServerData();
		}

	}
	/**
	 * Blocks the calling thread for 15 ms before sending. The ad request (aid 1003) is sent only
	 * while adList is empty. The category request (aid 102801) is sent on every call.
	 */
	void getServerData()
	{
		try {
			Thread.sleep(15);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        if(adList.size() == 0) {
        	HashMap<String, String> map = new HashMap<String, String>();
        	map.put("aid", "1003");
        	map.put("start_row", "0");
        	map.put("query_word", "v31");
			AnsynHttpRequest.requestByPost(HomeActivity.intance,
					ad_UrlGet, callbackData, 1, map, false, false);
        } 
        
   		HashMap<String, String> map = new HashMap<String, String>();

       	map.put("aid", "102801");
       	map.put("start_row", "0");
		AnsynHttpRequest.requestByPost(HomeActivity.intance,
				ad_UrlGet, callbackData, 2, map, false, false);
	}
}
