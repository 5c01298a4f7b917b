/*
 * Lists the videos of one folder for import in a sticky-header grid. The launching intent supplies
 * the folder path, title and video type. A worker thread asks LocalVideoHelper for the folder's
 * videos and posts the list to mHandler, which stops the loading animation, groups the videos into
 * sections by add time in sortList and binds ImportVideoShowAdapter. After recreation,
 * onRestoreInstanceState puts back the saved list and grid scroll position instead of querying
 * again, provided a load had finished.
 */
package com.norrorix.album.store.a.video.show;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.video.ImportVideoShowAdapter;
import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.video.LocalVideoHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

public class ImportVideoShowActivity extends Activity implements View.OnClickListener{ 
	
	/**
	 * Set in initUI and cleared in onDestroy, so getIntance returns null once the screen is gone.
	 */
	public static ImportVideoShowActivity mIntance = null;
	private ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
	private StickyGridHeadersGridView mGridView;
	private RelativeLayout mLoad_View,mBack_View;
	private AnimationDrawable mAnimationDrawable;
	private String mCurrentFolderName = "",mFolderName = "";
	private boolean mIsLoad;
	private int mVideoType;
	/**
	 * Next section number to hand out; starts at 1 and ends one past the number of distinct add
	 * times.
	 */
	private int mSection = 1;
	/**
	 * Maps each add-time string to its section number, so videos sharing a time share a section.
	 */
	private Map<String, Integer> mSectionMap = new HashMap<String, Integer>();
	private int[] mSectionCount;
	public static ImportVideoShowActivity getIntance() {
		return mIntance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoshow_fragment);
		getIntentData();
		initUI();
		addEventListener();
		// On recreation the list comes back through onRestoreInstanceState, which runs after
		// onCreate, so only a fresh start loads here.
		if(null == savedInstanceState){
			getVideos();
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIntance = null;
		NativeImageLoader.getInstance().trimMemCache();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The videos are saved as a Serializable list so that, with the grid state, a rotation can
		// skip the folder query.
		outState.putSerializable("mVideoList", mVideoList);
		outState.putBoolean("mIsLoad", mIsLoad);
		if(mGridView != null){
			Parcelable mKeepPos = mGridView.onSaveInstanceState();
			outState.putParcelable("mKeepPos", mKeepPos);
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 已加载过则恢复列表和滚动位置，否则重新加载
		mIsLoad = savedInstanceState.getBoolean("mIsLoad");
		if(mIsLoad){
			mVideoList = (ArrayList<VideoInfo>) savedInstanceState.getSerializable("mVideoList");
			showUI();
			Parcelable mParcelable = savedInstanceState.getParcelable("mKeepPos");
			if(mParcelable != null){
				mGridView.onRestoreInstanceState(mParcelable);
			}
		}
		else{
			getVideos();
		}
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		mCurrentFolderName = intent.getStringExtra("currentFolderName");
		// Requires the "currentFolderName" extra. The path is made to end in a separator before
		// the query, e.g. "/sdcard/Movies" becomes "/sdcard/Movies/".
		mCurrentFolderName = mCurrentFolderName.endsWith("/")?mCurrentFolderName:mCurrentFolderName+File.separator;
		mFolderName = intent.getStringExtra("folderName");
		// Defaults to 0 when the caller sets no type; the value is only handed on to the adapter.
		mVideoType = intent.getIntExtra("videotype", 0);
	}
	
	private void initUI(){
		mIntance = this;
		RelativeLayout title_Head = (RelativeLayout) findViewById(R.id.title_head);
		title_Head.setVisibility(View.VISIBLE);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		TextView title_Text = (TextView) findViewById(R.id.title_text);
		title_Text.setText(mFolderName);
		mGridView = (StickyGridHeadersGridView) findViewById(R.id.gridView);
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		ImageView loadImage = (ImageView) findViewById(R.id.loadImage);
		mAnimationDrawable = (AnimationDrawable) loadImage.getDrawable();
		LinearLayout bottom_view = (LinearLayout) findViewById(R.id.bottom_view);
		bottom_view.setVisibility(View.GONE);
	}
	private void addEventListener(){
		mBack_View.setOnClickListener(this);
		// Pauses Universal Image Loader during both scrolling and flinging, so thumbnails load
		// once the grid settles.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true, true));
		
	}
	/**
	 * 获取当前文件夹下的所有视频
	 */
	private void getVideos(){
		// The grid stays hidden behind the animated loading view until mHandler receives the
		// result.
		mGridView.setVisibility(View.GONE);
		mLoad_View.setVisibility(View.VISIBLE);
		mAnimationDrawable.start();
		new Thread(){
			@Override
			public void run() {
				// Runs off the main thread; the list travels in message.obj so that only the
				// handler touches the views.
				Message message = Message.obtain();
				message.obj = LocalVideoHelper.getIntance().getVideosByCurrentFolderName(
						ImportVideoShowActivity.this,mCurrentFolderName);
				mHandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Created without a Looper while the activity is constructed, so it is bound to the main
	 * thread and handleMessage may change views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Marks the load as done, so onSaveInstanceState-driven restores reuse the list
			// instead of reloading.
			mIsLoad = true;
			mGridView.setVisibility(View.VISIBLE);
			mLoad_View.setVisibility(View.GONE);
			if(mAnimationDrawable.isRunning()){
				mAnimationDrawable.stop();
			}
			mVideoList = (ArrayList<VideoInfo>) msg.obj;
			 sortList();
			showUI();
		}
	};
	
	/**
	 * Numbers sections by the order in which each add time first appears and stores the number in
	 * each video's mSection. The second pass walks the list in order and counts items per section,
	 * taking a section's videos to be adjacent. Every second item of a group gets mPosition 1, and
	 * the count of every group but the last goes into mSectionCount. Example: times A,A,B,B,B give
	 * sections 1,1,2,2,2, mSection 3, mSectionCount {2}, and mPosition 1 on the second and fourth
	 * videos.
	 */
	private void sortList(){
		 ListIterator<VideoInfo> it = mVideoList.listIterator();
		 while(it.hasNext()){
			 VideoInfo mVideoInfo = it.next();
			 String addTime = mVideoInfo.mAddTime;
			 if(!mSectionMap.containsKey(addTime)){
				 mVideoInfo.mSection = mSection;
				 mSectionMap.put(addTime, mSection);
				 mSection++;
			 }else{
				 mVideoInfo.mSection = mSectionMap.get(addTime);
			 }
		 }
		 // Runs only when at least one video was numbered; the array has one slot per section
		 // except the last.
		 if(mSection >= 2){
			 int newSection = 1,counter = 0;
			 mSectionCount = new int[mSection-2];
			 for(int i=0;i<mVideoList.size();i++){
				 if(newSection == mVideoList.get(i).mSection){
					 counter++;
					 if(counter%2==0){
						 mVideoList.get(i).mPosition = 1;
					}
				 }else{
					 // The first item of a new group closes the previous group's count and starts
					 // the new count at 1.
					 mSectionCount[newSection-1] = counter;
					 counter = 1;
					 newSection++;
				 }
			 }
		 }
	}

	private void showUI(){
		mGridView.setAdapter(new ImportVideoShowAdapter(this,mGridView,mVideoList,mVideoType));
	}
	
	@Override
	public void onClick(View v) {
		// Ignores the click when FastClickUtil reports a rapid repeat.
		if(FastClickUtil.isFastDoubleClick()){
			return;
		}
		switch(v.getId()){
		case R.id.back_view:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// Slides the screen out to the right after finishing; the back arrow also comes through
		// here.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
