/*
 * Acts as the app's three-page home screen: a hot list (MainFragment), a city page and a channel
 * page in a ViewPager, plus a settings button. On a fresh start with no stored update state it
 * starts an update check. This activity receives the result through apkUpdate and shows a dialog.
 * Back must be pressed twice within 1500 ms to exit; a Handler message resets the exit flag when
 * the window runs out. A static field exposes the live instance, and download state is handed to
 * DownloadHelper when instance state is saved and restored.
 */
package com.norrorix.album.store.a;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.fragment.CityMainFragment;
import com.norrorix.album.store.fragment.MainFragment;
import com.norrorix.album.store.fragment.channel.ChannelFragment;
import com.norrorix.album.store.myui.ApkUpdateDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.ApkUpdateThread;
import com.norrorix.album.store.utils.customfilter.ApkCustomFilter;
import com.norrorix.album.store.utils.download.DownloadHelper;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.view.toast.AppMsg;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener,ApkCustomFilter{
	
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points here, so destroying an
	 * older instance never clears a newer one.
	 */
	public static HomeActivity intance;

	private ViewPager mViewPager; 
	private ArrayList<Fragment> mViewList = new ArrayList<Fragment>(); 
	
	private final int mTABSIZE = 3;  
	private int mScreenWidth; 
	private int mCurrentIndex; 
	private int mBeginPosition; 
	private int mEndPosition; 
	private int mItemWidth;
	private TranslateAnimation mAnimation;
	private boolean mIsEnd = false; 
	
	public MainFragment mHotFragment;
	private CityMainFragment mCityFragment;
	private ChannelFragment mPublicFragment;
	
	private boolean mIsExit;
	private AppMsg mAppMsg = null;
	
	private RelativeLayout mSet_View;
	
	// 双击退出的计时结束后重置退出标记
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 13:
				// Message 13 is posted by onBackPressed 1500 ms after the first press; once it
				// arrives, the next back press starts the window over.
				mIsExit = false;
				break;
			}
		}
	};  
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intance = this;
		setContentView(R.layout.activity_home);
		initUI();
		addEventListener();
		// Skipped on recreation, so a rotation does not repeat the check. -1 is the default
		// returned when "updatestate" is absent.
		if (savedInstanceState == null) {
			int updatestate = DiyData.getIntance().getIntegerData(this,"updatestate",-1);
			if(updatestate == -1){
				// The activity is passed as both the context and the ApkCustomFilter whose
				// apkUpdate opens the update dialog.
				ApkUpdateThread mApkUpdateThread = new ApkUpdateThread(this,this,1);
				mApkUpdateThread.start();
			}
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
		// Cancels any HTTP request still tagged with the update thread's tag.
		OkHttpUtils.getInstance().cancelTag(ApkUpdateThread.TAG);
		if (intance == this) {
			intance = null;
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the hot list whenever the activity comes back from the stopped state, after
		// resetting MainFragment's static activity and login uid that the reload relies on.
		if (mHotFragment != null) {
			MainFragment.setActivty(this);
			MainFragment.setLoginuid(this);
			mHotFragment.getData();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with onRestoreInstanceState, which calls isVedioNeedDownload on the same
		// DownloadHelper singleton.
		DownloadHelper.getIntance().setVedioData(this);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DownloadHelper.getIntance().isVedioNeedDownload(this);
	}
	
	private void initUI() {
		mScreenWidth = this.getResources().getDisplayMetrics().widthPixels;
    	mItemWidth = mScreenWidth/mTABSIZE;
    	
    	mViewPager = (ViewPager)this.findViewById(R.id.viewPager);
		setUnderlinePosition(0);
    	
    	mSet_View = (RelativeLayout)this.findViewById(R.id.set_view);
    	
		
		addFragment();
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(0);
	}
	
	private void addEventListener() {
		
		mViewPager.setOnPageChangeListener(this);
		
		mSet_View.setOnClickListener(this);
	}
	
	private void setUnderlinePosition(int offset) {
	}	
	
	private void addFragment() {
		// Restored fragments are reused by position; an IndexOutOfBounds or ClassCastException
		// falls back to a new instance. Only the hot fragment gets arguments (markid 1 and a
		// server URL).
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		try{
			mHotFragment = (MainFragment)fragmentList.get(0);
		}catch (Exception e) {
			mHotFragment = new MainFragment();
			Bundle args = new Bundle();  
	        args.putInt("markid", 1);  
	        args.putString("url", Util.GetRightUrl2("ChapterQueryAction_recommendChapters",this));
	        mHotFragment.setArguments(args); 
		}
		
		try{
			mCityFragment = (CityMainFragment)fragmentList.get(1);
		}catch (Exception e) {
			mCityFragment = new CityMainFragment();
		}
		
		try{
			mPublicFragment = (ChannelFragment)fragmentList.get(2);
		}catch (Exception e) {
			mPublicFragment = new ChannelFragment();
		}
		
        // Page order: 0 hot, 1 city, 2 channel.
        mViewList.add(mHotFragment); 
        mViewList.add(mCityFragment);
        mViewList.add(mPublicFragment);

	}

	public class MyAdapter extends FragmentPagerAdapter {  
		  
        public MyAdapter(FragmentManager fm) {  
            super(fm);  
        }  
  
        @Override  
        public Fragment getItem(int position) {  
            return mViewList.get(position); 
        }  
  
        @Override  
        public int getCount() {  
            return mViewList.size();  
        }  
    }  
	
	@Override
	public void onPageSelected(int index) {
	}
	
	@Override
	public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View view) {
		if(FastClickUtil.isFastDoubleClick()){
			return;
		}
	    switch (view.getId()) {
		case R.id.set_view:
			Intent mIntent = new Intent(this,JMSettingActivity.class);
			startActivity(mIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {  
		if(!mIsExit) {
			mIsExit = true;
			if(mAppMsg == null) {
				mAppMsg = new AppMsg(this.getParent());
			}
			// Replaces the AppMsg created above; the toast's 1500 ms matches the delay of the
			// reset message.
			mAppMsg = AppMsg.makeText(this.getParent(), this.getResources().getString(R.string.jm_setting_exit_click_double_str), 1500);
			mAppMsg.show();
			mHandler.sendEmptyMessageDelayed(13, 1500);
		}else {
			// A second press inside the window closes the toast and finishes both the parent
			// activity and this one.
			mAppMsg.cancel();
			this.getParent().finish();
			this.finish();
		}
	}
	
	/**
	 * 更新的回调
	 */
	@Override
	public void apkUpdate(String apkUrl, String apkMsg, long apk_Size,String viersionName) {
		// Passes the download URL, message, size and version name straight to the dialog.
		ApkUpdateDialog myupdateandgraid = new ApkUpdateDialog();
		myupdateandgraid.update(this,apkUrl,apkMsg,apk_Size,viersionName);
	}
	
}
