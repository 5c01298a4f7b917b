/*
 * Shows the device's local video folders in a list for import. onCreate builds the views and, on a
 * fresh start, getVideos scans folders on a worker thread and posts the list to mHandler. mHandler
 * hides the loading animation, sets mIsLoad and calls showUI to attach the adapter. The adapter
 * reports scroll position through getScroll, which is saved with the list so a recreated screen
 * can rebuild it without rescanning. The static mIntance exposes the live instance between initUI
 * and onDestroy.
 */
package com.norrorix.album.store.a.video.show;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.video.ImportVideoCategoryAdapter;
import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.customfilter.ScrollCustomFilter;
import com.norrorix.album.store.utils.video.LocalVideoHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ImportVideoCategoryActivity extends Activity implements View.OnClickListener, ScrollCustomFilter{
	/**
	 * Set in initUI and cleared in onDestroy; getIntance returns null when no instance is alive.
	 */
	public static ImportVideoCategoryActivity mIntance;
	private RelativeLayout mBack_View,mLoad_View;
	private ListView mListView;
	private ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();;
	private int mScrollPos,mScrollTop;
	private boolean mIsLoad;
	private AnimationDrawable mAnimationDrawable;

	/**
	 * Runs on the main thread and receives the list built by the worker thread in getVideos; the
	 * list must be stored before showUI, because the adapter is built from mVideoList.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mLoad_View.setVisibility(View.GONE);
			if(mAnimationDrawable.isRunning()){
				mAnimationDrawable.stop();
			}
			// Marks the list as ready, so onRestoreInstanceState reuses the saved list instead of
			// scanning again.
			mIsLoad = true;
			mVideoList = (ArrayList<VideoInfo>) msg.obj;
			
			showUI();
		}
	};
	
	public static ImportVideoCategoryActivity getIntance(){
		return mIntance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_normal);
		initUI();
		addEventListener();
		// On recreation, loading is left to onRestoreInstanceState, which either restores the list
		// or calls getVideos itself.
		if(savedInstanceState == null){
			getVideos();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	
	   /*
	    * (non-Javadoc)
	    * @see android.app.Activity#onPause()
	    */
	@Override
	protected void onPause() {
	    super.onPause();
	      MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIntance = null;
		//清除缓存
		NativeImageLoader.getInstance().trimMemCache();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onRestoreInstanceState.
		outState.putSerializable("mVideoList", mVideoList);
		outState.putInt("mScrollPos", mScrollPos);
		outState.putInt("mScrollTop", mScrollTop);
		outState.putBoolean("mIsLoad", mIsLoad);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsLoad = savedInstanceState.getBoolean("mIsLoad");
		if(mIsLoad){
			mVideoList = (ArrayList<VideoInfo>) savedInstanceState.getSerializable("mVideoList");
			mScrollPos = savedInstanceState.getInt("mScrollPos");
			mScrollTop = savedInstanceState.getInt("mScrollTop");
			showUI();
			// Runs after showUI so the adapter already holds the rows; for example pos 12 and top
			// -30 place row 12 thirty pixels above the list's top edge.
			mListView.setSelectionFromTop(mScrollPos, mScrollTop);
		}else{ 
			getVideos();
		}
	}

	/**
	 * 初始化UI
	 */
	private void initUI(){
		mIntance = this;
		mBack_View = (RelativeLayout)findViewById(R.id.back_view);
		TextView mTitle_Text = (TextView)findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_local_video_str);
		mListView = (ListView)findViewById(R.id.listView);
		mListView.setDividerHeight(0);
		mLoad_View = (RelativeLayout)findViewById(R.id.load_view);
		ImageView mLoadImage = (ImageView)findViewById(R.id.loadImage);
		mAnimationDrawable = (AnimationDrawable) mLoadImage.getDrawable();
	}

	/**
	 * 设置点击事件监听器
	 */
	private void addEventListener(){
		mBack_View.setOnClickListener(this);
	}
	
	/**
	 * 获得本地视频
	 */
	private void getVideos(){
		mListView.setVisibility(View.GONE);
		mLoad_View.setVisibility(View.VISIBLE);
		mAnimationDrawable.start();
		new Thread(){
			public void run() {
				Message message = Message.obtain();
				// The folder scan runs off the main thread, and its result travels to mHandler in
				// Message.obj.
				message.obj = LocalVideoHelper.getIntance().listAlldir(ImportVideoCategoryActivity.this);
				mHandler.sendMessage(message);
			};	
		}.start();
	}

	/**
	 * 刷新界面
	 */
	private void showUI(){
		mListView.setVisibility(View.VISIBLE);
		// The videotype extra defaults to 0 when absent; passing this activity as the
		// ScrollCustomFilter lets the adapter report scroll through getScroll.
		mListView.setAdapter(new ImportVideoCategoryAdapter(this, this, mListView,mVideoList,getIntent().getIntExtra("videotype", 0)));
	}
	
	@Override
	public void getScroll(int pos, int top) {
		// Kept only so onSaveInstanceState can store the position.
		mScrollPos = pos;
		mScrollTop = top;
	}
	
	@Override
	public void onClick(View view) {
		// Clicks that FastClickUtil judges too quick are ignored.
		if(!FastClickUtil.isFastDoubleClick()){
			switch(view.getId()){
				case R.id.back_view:
					onBackPressed();
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// The slide-right transition is applied after finish.
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}

}
