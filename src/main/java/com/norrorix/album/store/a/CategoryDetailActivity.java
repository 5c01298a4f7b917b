/*
 * Shows a keyword-titled screen with two tabs, each a MainFragment page loaded from one part of
 * the semicolon-separated "url" extra. A ViewPager holds the pages, and an underline under the
 * tabs follows the swipe. onPageScrolled moves the underline frame by frame, onPageSelected sets
 * the tab colours and where the underline ends, and onPageScrollStateChanged turns frame tracking
 * off while the pager settles. The shared fields mCurrentIndex, mBeginPosition and mEndPosition
 * carry the underline's x offset between these callbacks. Tab taps only change the pager page, so
 * the same callbacks handle them.
 */
package com.norrorix.album.store.a;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.fragment.MainFragment;
import com.norrorix.album.store.utils.DisplayUtil;
import com.norrorix.album.store.utils.FastClickUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetailActivity extends FragmentActivity  
           implements ViewPager.OnPageChangeListener, View.OnClickListener{
	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	
	private TextView mFirst_Text;
	private TextView mSecond_Text;
	private View mUnderline_View;
	private ViewPager mViewPager; 
	private ArrayList<Fragment> mViewList = new ArrayList<Fragment>(); 
	/**
	 * Number of tabs; the screen width is split evenly among them to give mItemWidth.
	 */
	private final int mTABSIZE = 2;  
	private int mScreenWidth; 
	private int mCurrentIndex; 
	/**
	 * Pixel offsets the underline is translated from and to; each animation starts where the
	 * previous one left off.
	 */
	private int mBeginPosition; 
	private int mEndPosition; 
	private int mItemWidth;
	private TranslateAnimation mAnimation;
	/**
	 * True while the pager is settling, so onPageScrolled stops moving the underline.
	 */
	private boolean mIsEnd = false; 
	
	
	private MainFragment mFirstFragment;
	private MainFragment mSecondFragment;
	
	private String mKeyword = "";
	private String mURL = "";
	private String[] mArrs = new String[]{};
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorydetail);
		getIntentData();
		initUI();
		addEventListener();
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
    
	private void getIntentData() {
		Intent intent = getIntent();
		mKeyword = intent.getStringExtra("keyword");
		mURL = intent.getStringExtra("url");
		// When "url" is non-empty, its parts are split on ';'; the first part feeds the first tab
		// and the second part feeds the second.
		if(mURL.length() > 0){
			mArrs = mURL.split(";");
		}
	}

	private void initUI() {
		mScreenWidth  = this.getResources().getDisplayMetrics().widthPixels;
    	// For example, a 1080 px wide screen gives 540 px per tab.
    	mItemWidth = mScreenWidth/mTABSIZE;
    	
		mBack_View = (RelativeLayout)this.findViewById(R.id.back_view);
		
		mTitle_Text = (TextView)this.findViewById(R.id.title_text);
		mTitle_Text.setText(mKeyword);
		
		mViewPager = (ViewPager)this.findViewById(R.id.viewPager);
		
		mFirst_Text = (TextView)this.findViewById(R.id.first_text);
		mFirst_Text.setText(R.string.jm_orderby_time_str);
		
		mSecond_Text = (TextView)this.findViewById(R.id.second_text);
		mSecond_Text.setText(R.string.jm_orderby_hot_str);
		
		mUnderline_View = this.findViewById(R.id.underline_view);
		setUnderlinePosition(0);
		mFirst_Text.setTextColor(this.getResources().getColor(R.color.headbg));

		addFragment();
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(0);
	}
	
	private void addEventListener() {
		
		mViewPager.setOnPageChangeListener(this);
		
		mFirst_Text.setOnClickListener(this);
		mSecond_Text.setOnClickListener(this);
		mBack_View.setOnClickListener(this);
	}
	
	private void setUnderlinePosition(int offset) {
		LinearLayout.LayoutParams layout_Params = (LinearLayout.LayoutParams) mUnderline_View
				.getLayoutParams();
		layout_Params.width = DisplayUtil.sp2px(this, 45);
		// Centres the underline under the first tab. With a 540 px tab and a 135 px line, the
		// margin is (540-135)/2 = 202. Later moves are translations added on top of this margin.
		layout_Params.leftMargin = (mItemWidth-layout_Params.width) / 2;
		mUnderline_View.setLayoutParams(layout_Params);
	}	

	private void addFragment() {
		// After the activity is recreated, the FragmentManager already holds the restored
		// fragments, so they are reused by position. A missing index or a fragment of another type
		// throws, and the catch builds a new fragment with arguments instead.
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		try{
			mFirstFragment = (MainFragment)fragmentList.get(0);
		}catch (Exception e) {
			mFirstFragment = new MainFragment();
			Bundle args = new Bundle();  
	        args.putInt("markid", 0);  
	        args.putString("keyword", mKeyword);
	        args.putString("url", mArrs[0]);
	        mFirstFragment.setArguments(args); 
		}
		
		try{
			mSecondFragment = (MainFragment)fragmentList.get(1);
		}catch (Exception e) {
			mSecondFragment = new MainFragment();
			Bundle args = new Bundle();  
	        args.putInt("markid", 0);  
	        args.putString("keyword", mKeyword);
	        args.putString("url", mArrs[1]);
	        mSecondFragment.setArguments(args); 
		}

        // Order here sets the page index: the first tab is page 0 and the second tab is page 1.
        mViewList.add(mFirstFragment);  
        mViewList.add(mSecondFragment);  

	}

	public class MyAdapter extends FragmentPagerAdapter {  
		  
        public MyAdapter(FragmentManager fm) {  
            super(fm);  
        }  
  
        @Override  
        public Fragment getItem(int position) {  
            // FragmentPagerAdapter asks for an item only when it holds no fragment for that
            // position; it gets the fragment already built in addFragment.
            return mViewList.get(position); 
        }  
  
        @Override  
        public int getCount() {  
            return mViewList.size();  
        }  
    }  
	
	@Override
	public void onPageSelected(int index) {
		TextView[] textViews = new TextView[] { mFirst_Text,
				mSecond_Text};
		// Resets the previously selected tab before mCurrentIndex is overwritten below.
		textViews[mCurrentIndex].setTextColor(getResources().getColor(
				R.color.black));
		textViews[index].setTextColor(getResources().getColor(
				R.color.headbg));
		// Jumps from wherever scrolling left the line to the new tab's start. mBeginPosition is
		// updated so the next drag starts from there.
		mAnimation = new TranslateAnimation(mEndPosition,
				index* mItemWidth, 0, 0);
		mBeginPosition = index * mItemWidth;
		mCurrentIndex = index;
		// 动画终止时停留在最后一帧~不然会回到没有执行前的状态
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(0);
		mUnderline_View.startAnimation(mAnimation);
	}
	@Override
	public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
		if (!mIsEnd) {
			if (mCurrentIndex == index)// 向后滑动
			{
				// Dragging toward the next page: with mCurrentIndex 0 and offset 0.5, the end is 0
				// + 270 = 270 px.
				mEndPosition = mItemWidth * mCurrentIndex
						+ (int) (mItemWidth * positionOffset);
			}
			if (mCurrentIndex == index + 1)// 向前滑动
			{
				// Dragging back toward the previous page: with mCurrentIndex 1 and offset 0.75,
				// the end is 540 - 135 = 405 px.
				mEndPosition = mItemWidth * mCurrentIndex
						- (int) (mItemWidth * (1 - positionOffset));
			}
			mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition,
					0, 0);
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(0);
			mUnderline_View.startAnimation(mAnimation);
			mBeginPosition = mEndPosition;
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		// A new drag turns frame-by-frame tracking back on.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			mIsEnd = false;
		} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
			mIsEnd = true;
			mBeginPosition = mCurrentIndex * (mItemWidth);

			// When the pager settles on the page already recorded by onPageSelected, the underline
			// snaps to the exact tab start. This removes any leftover from int truncation during
			// the scroll.
			if (mViewPager.getCurrentItem() == mCurrentIndex)
			{
				mUnderline_View.clearAnimation();
				mAnimation = new TranslateAnimation(mEndPosition,
						mCurrentIndex * (mItemWidth), 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1);
				mUnderline_View.startAnimation(mAnimation);
				mEndPosition = mCurrentIndex * (mItemWidth);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if(FastClickUtil.isFastDoubleClick()){
			return;
		}
	    switch (view.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.first_text:
		case R.id.second_text:
			// Only changes the page; onPageSelected then updates the colours and the underline.
			mViewPager.setCurrentItem(view.getId()==R.id.first_text?0:1);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 微博登录回调，转发给接收方
		if (requestCode == 32973
				&& resultCode == RESULT_OK) {
			Intent mIntent = new Intent("action.weiboCallback");
			mIntent.putExtra("requestCode",requestCode);
			mIntent.putExtra("resultCode",resultCode);
			mIntent.putExtra("data",data);
			LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
		}
	}

	@Override
	public void onBackPressed() {  
		// Also reached from the back button view, so both routes get the same slide-out
		// transition.
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
