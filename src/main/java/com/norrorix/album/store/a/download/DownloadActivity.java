/*
 * Hosts two DownloadFragment pages in a ViewPager, one for the user's own exports and one for
 * exports by others, each given its query URL through its arguments. An underline under the two
 * tab titles follows the pager. The scroll callbacks share mBeginPosition, mEndPosition,
 * mCurrentIndex and mIsEnd, and move the line with zero-length TranslateAnimations instead of
 * changing its layout. On return to the screen, a stored chapter id with a re-export flag resets
 * and removes that chapter from the visible page's list. Every touch event is also passed to
 * registered listeners before normal dispatch, and the running instance is reachable through a
 * static field.
 */
package com.norrorix.album.store.a.download;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.download.DowningAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.fragment.download.DownloadFragment;
import com.norrorix.album.store.utils.DisplayUtil;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DownloadActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	
	private RelativeLayout mBack_View;
	private ImageView back_icon;
	private TextView back_text;
	private TextView mTitle_Text;
	private ViewPager mViewPager;
	private int mBeginPosition;
	/**
	 * Underline x offsets in pixels: begin is where the next animation starts, end is where the
	 * last one left the line.
	 */
	private int mEndPosition;
	private View mUnderline_View;
	/**
	 * Tab the underline belongs to; only onPageSelected changes it.
	 */
	private int mCurrentIndex;
	/**
	 * Width of one tab, the screen width divided by mTABSIZE with integer division; for example,
	 * 1080 px gives 540.
	 */
	private int mItemWidth;
	private int mScreenWidth;
	private TranslateAnimation mAnimation;
	private DownloadFragment mFirstFragment;
	private DownloadFragment mSecondFragment;
	public ArrayList<Fragment> mViewList = new ArrayList<Fragment>();
	private final int mTABSIZE = 2;
	private TextView mFirst_Text;
	private TextView mSecond_Text;
	
	/**
	 * False while the user drags and true once the pager settles; onPageScrolled moves the line
	 * only while it is false.
	 */
	private boolean mIsEnd = false;
	
	public static DownloadActivity mIntance;
	
	public static DownloadActivity getIntance(){
		return mIntance;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorydetail);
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared without checking which instance it holds.
		mIntance = null;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Acts only when both a chapter id is stored and the re-export flag is set; the flag is
		// turned off first so the reset runs once per request.
		int chapterid = DiyData.getIntance().getIntegerData(this, "mChapterId", -1);
		boolean ReExport = DiyData.getIntance().getBoolean(this, "ReExport", false);
		if(chapterid != -1 && ReExport){
			DiyData.getIntance().insertBooleanData(this, "ReExport", false);
			int item = mViewPager.getCurrentItem();
			DownloadFragment frag;
			// The fragment of the visible page is chosen by pager index; any index other than 0
			// picks the second.
			if(item == 0)
				frag = (DownloadFragment) mViewList.get(0);
			else
				frag = (DownloadFragment) mViewList.get(1);
			DowningAdapter adapter = frag.getAdapter();
			ArrayList<Comic> list = adapter.getList();
			for(int i = 0; i<list.size();i++){
				Comic comic = list.get(i);
				if(comic.chapterid == chapterid){
					// Status and completed size are zeroed and the chapter is removed through the
					// adapter; a single notify after the loop refreshes the list.
					comic.mStatus = 0;
					comic.completeSize = 0;
					adapter.deleteChapter(comic);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void initUI() {
		mIntance = this;
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mItemWidth = mScreenWidth / mTABSIZE;
		
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		back_icon = (ImageView) findViewById(R.id.back_icon);
		back_text = (TextView) findViewById(R.id.back_textView);
		back_text.setText("返回");
		back_text.setTextColor(getResources().getColor(R.color.white));

		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_mp4_str);
		
		mViewPager = (ViewPager)findViewById(R.id.viewPager);
		
		mFirst_Text = (TextView) findViewById(R.id.first_text);
		mFirst_Text.setText(R.string.jm_my_video);
		mSecond_Text = (TextView) findViewById(R.id.second_text);
		mSecond_Text.setText(R.string.jm_other_videos);
		
		mUnderline_View = findViewById(R.id.underline_view);
		setUnderlinePosition(0);
		mFirst_Text.setTextColor(getResources().getColor(R.color.headbg));
		
		addFragment();
		
		// mViewList must already be filled by addFragment, since MyAdapter reads its pages
		// straight from it.
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(0);
		
	}
	
	private void addEventListener() {
		mViewPager.setOnPageChangeListener(this);
		mFirst_Text.setOnClickListener(this);
		mSecond_Text.setOnClickListener(this);
		mBack_View.setOnClickListener(this);
	}

	/**
	 * Sizes the underline to 60 sp and centres it in the first tab. With mItemWidth 540 and a
	 * width of 180 px, the left margin is 180. Later moves are TranslateAnimation offsets added on
	 * top of this margin.
	 */
	private void setUnderlinePosition(int position) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mUnderline_View.getLayoutParams();
		lp.width = DisplayUtil.sp2px(this, 60);
		lp.leftMargin = (mItemWidth - lp.width) / 2;
		mUnderline_View.setLayoutParams(lp);
	}
	
	/**
	 * Both pages are the same class and differ only in fromType (0 or 1) and the query URL placed
	 * in their arguments.
	 */
	private void addFragment(){
		mFirstFragment = new DownloadFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("fromType", 0);
		String url = Util.GetRightUrl2("ChapterExportQueryAction_queryOwnUserExports", this);
		bundle.putString("url", url);
		mFirstFragment.setArguments(bundle);
		mSecondFragment = new DownloadFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putInt("fromType", 1);
		String url1 = Util.GetRightUrl2("ChapterExportQueryAction_queryOtherUserExports", this);
		bundle1.putString("url", url1);
		mSecondFragment.setArguments(bundle1);
		mViewList.add(mFirstFragment);
		mViewList.add(mSecondFragment);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		// In ViewPager, state 1 is dragging and state 2 is settling. On settle, dragging stops
		// being tracked, and if the pager stays on the same page, the line snaps back from where
		// the drag left it to that tab's start.
		if(state == 1){
			mIsEnd = false;
		}else if(state == 2){
			mIsEnd = true;
			mBeginPosition = mCurrentIndex * mItemWidth;
			if(mViewPager.getCurrentItem() == mCurrentIndex){
	            mUnderline_View.clearAnimation();  
	            mAnimation = new TranslateAnimation(mEndPosition, mCurrentIndex*mItemWidth, 0, 0);  
	            mAnimation.setFillAfter(true); 
	            mAnimation.setDuration(1);  
				mUnderline_View.startAnimation(mAnimation);
				mEndPosition = mCurrentIndex*mItemWidth;
			}
			
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Follows the finger while dragging. With mItemWidth 540 on tab 0, position 0 and offset
		// 0.5 give mEndPosition 270. Dragging back from tab 1, position 0 and offset 0.75 give 540
		// - 135 = 405.
		if(!mIsEnd){
			if(mCurrentIndex == position){
				mEndPosition = mItemWidth *mCurrentIndex + (int)(mItemWidth * positionOffset);  
			}
			if(mCurrentIndex == position +1){
				mEndPosition = mItemWidth *mCurrentIndex -(int)(mItemWidth * (1-positionOffset));
			}
			// A zero-duration animation with fillAfter holds the line at the new spot; begin is
			// moved to end so the next frame continues from there.
			mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition, 0,0);  
	        mAnimation.setFillAfter(true);  
	        mAnimation.setDuration(0); 
			mUnderline_View.startAnimation(mAnimation);
				
			mBeginPosition = mEndPosition;  
		}
	}

	@Override
	public void onPageSelected(int position) {
		
		// Turns the old tab's title black and the new one headbg, jumps the line from mEndPosition
		// to the new tab, and updates begin and index so the next drag starts there.
		TextView[] textViews = new TextView[]{mFirst_Text,mSecond_Text};
		for (int i = 0; i < textViews.length; i++) {
			textViews[mCurrentIndex].setTextColor(getResources().getColor(R.color.black));
			textViews[position].setTextColor(getResources().getColor(R.color.headbg));
		}
		mAnimation = new TranslateAnimation(mEndPosition, mItemWidth * position, 0, 0);  
		mBeginPosition = mItemWidth * position;
		mCurrentIndex = position;
        mAnimation.setFillAfter(true);  
        mAnimation.setDuration(0);  
        mUnderline_View.startAnimation(mAnimation);
	}
	
	/**
	 * Serves the pages straight from mViewList, so the page count is however many fragments
	 * addFragment added.
	 */
	public class MyAdapter extends FragmentPagerAdapter{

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
	public void onClick(View v) {
		// Taps within FastClickUtil's double-click window are ignored; the first title selects
		// page 0 and the second selects page 1.
		if(!FastClickUtil.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.first_text:
			case R.id.second_text:
				int position = v.getId()==R.id.first_text?0:1;
				mViewPager.setCurrentItem(position);
				break;
			default:
				break;
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	public interface MyOnTouchListener
	{
		public boolean onTouch(MotionEvent ev);
	}
	private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);

	/**
	 * Each registered listener sees the event first, in registration order, and its return value
	 * is ignored; normal dispatch always follows.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		for (MyOnTouchListener listener : onTouchListeners) {
			listener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.add(myOnTouchListener);
	}

	public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.remove(myOnTouchListener);
	}

}
