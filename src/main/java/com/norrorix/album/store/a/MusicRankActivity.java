/*
 * Shows two ChannelMusicFragment pages in a ViewPager, ordered by hot and by time, with two title
 * tabs above and an underline that follows the pager. The "type" and "keyword" extras choose each
 * fragment's query: type 0 uses singer queries with an empty keyword, any other value uses
 * audio-of-singer queries with the keyword. onPageScrolled moves the underline with the finger
 * while dragging, onPageScrollStateChanged snaps it when the finger lifts, and onPageSelected
 * recolours the titles and moves it to the new page. Tapping a title sets the pager page.
 */
package com.norrorix.album.store.a;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.fragment.channel.ChannelMusicFragment;
import com.norrorix.album.store.utils.DisplayUtil;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 音悦汇排行榜界面
 */
public class MusicRankActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {
	
	/**
	 * Set in onCreate and cleared in onDestroy; null when no instance is live.
	 */
	public static MusicRankActivity intance;

	private TextView title_text;
	
	private ViewPager mViewPager;
	private TextView first_text;
	private TextView second_text;
	private RelativeLayout back_view;
	//光标下的下划线
	private View underline_view;
	//手指滑动结束标志位
	private boolean isEnd = false;

	/**
	 * Pixel width of one tab slot, screen width divided by TABSIZE: a 1080 px screen gives 540.
	 * Every underline position is a multiple of it plus a drag offset.
	 */
	private int mItemWidth;
	private int mScreenWidth;
	/**
	 * Selected page, 0 or 1; indexes the title array in onPageSelected and is the base of
	 * underline offsets.
	 */
	private int mCurrentIndex;
	//下划线初始位置和终点位置
	private int mBeginPosition;
	/**
	 * Last x translation applied to the underline; each new animation starts from here.
	 */
	private int mEndPosition;
	private TranslateAnimation mAnimation;
	
	
	/**
	 * Backs MyAdapter; list order is page order.
	 */
	private ArrayList<Fragment> viewList = new ArrayList<Fragment>();
	
	
	//Fragment
	private ChannelMusicFragment firstFragment;
	private ChannelMusicFragment secondFragment;
	
	private final int TABSIZE = 2;
	
	private String keyword ="";
	/**
	 * 0： Hot Music经典热门
	 * 1：搜索结果歌单
	 * */
	private int type;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorydetail);
		intance = this;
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		intance = null;
	}

	private void getIntentData(){
		type = getIntent().getIntExtra("type", 0);
		// The keyword becomes the screen title; type defaults to 0 when the extra is absent.
		keyword = getIntent().getStringExtra("keyword");
	}

	private void initUI(){
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		// Must be computed before setUnderlinePosition, which centres the underline in one slot.
		mItemWidth = mScreenWidth/TABSIZE;
		
		back_view = (RelativeLayout)findViewById(R.id.back_view);
		
		title_text = (TextView)findViewById(R.id.title_text);
		
		title_text.setText(keyword);
		
		mViewPager = (ViewPager)findViewById(R.id.viewPager);

		first_text = (TextView)findViewById(R.id.first_text);
		first_text.setText(R.string.jm_orderby_hot_str);
		first_text.setTextColor(getResources().getColor(R.color.headbg));
		second_text = (TextView)findViewById(R.id.second_text);
		second_text.setText(R.string.jm_orderby_time_str);

		underline_view = findViewById(R.id.underline_view);
		
		// Lays out the underline in the first slot; later moves are translation animations only.
		setUnderlinePosition(0);
	
		addFragment();

		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));

		mViewPager.setCurrentItem(0);
	}
	
	
	private void addEventListener(){
		mViewPager.setOnPageChangeListener(this);
		first_text.setOnClickListener(this);
		second_text.setOnClickListener(this);
		back_view.setOnClickListener(this);
		
	}
	
	private void setUnderlinePosition(int index){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) underline_view.getLayoutParams();
		// Width is 45 sp in pixels, centred in a slot: a 540 px slot and 135 px underline give a
		// margin of (540 - 135) / 2 = 202.
		lp.width = DisplayUtil.sp2px(this, 45.0F);
		lp.leftMargin = (mItemWidth-lp.width)/2;
		underline_view.setLayoutParams(lp);
	}

	

	
	
	
	private void addFragment(){
		// After recreation the FragmentManager may already hold restored pages, and those are
		// reused; when the list is null, too short or holds another type, the lookup throws and
		// the catch builds a new fragment.
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

		try {
			firstFragment = (ChannelMusicFragment) fragmentList.get(0);
		} catch (Exception e) {
			firstFragment = new ChannelMusicFragment();
			
			Bundle bundle = new Bundle();
			bundle.putString("url", type==0?Util.GetRightUrl2("SingerQueryAction_singersByHot",MusicRankActivity.this):Util.GetRightUrl2("AudioQueryAction_audiosOfSingerByHot",MusicRankActivity.this));
			bundle.putString("keyword", type==0?"":keyword);
			bundle.putInt("type", type);
			firstFragment.setArguments(bundle);

		}


		try{
			secondFragment = (ChannelMusicFragment) fragmentList.get(1);
		}catch (Exception e){
			secondFragment = new ChannelMusicFragment();
			
			Bundle bundle = new Bundle();
			bundle.putString("url", type==0?Util.GetRightUrl2("SingerQueryAction_singersByTime",MusicRankActivity.this):Util.GetRightUrl2("AudioQueryAction_audiosOfSingerByTime",MusicRankActivity.this));
			bundle.putString("keyword",type==0?"": keyword);
			bundle.putInt("type", type);
			secondFragment.setArguments(bundle);
		}
		
		// Index 0 is the hot page and index 1 the time page, matching first_text and second_text.
		viewList.add(firstFragment);
		viewList.add(secondFragment);

	}
	@Override
	public void onPageScrollStateChanged(int state) {
		// Dragging turns live tracking on; settling turns it off and, if the pager is still on the
		// same page, snaps the underline back to that slot with a 1 ms animation.
		if(state== ViewPager.SCROLL_STATE_DRAGGING) {//手指正在屏幕拖动
			 isEnd = false;
		} else if (state ==ViewPager.SCROLL_STATE_SETTLING) {//手指放开了
			 isEnd = true;
			 mBeginPosition = mCurrentIndex * (mItemWidth);
			if(mViewPager.getCurrentItem()==mCurrentIndex){
				
				underline_view.clearAnimation();
				mAnimation = new TranslateAnimation(mEndPosition, mCurrentIndex * (mItemWidth), 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1);
				underline_view.startAnimation(mAnimation);
				mEndPosition = mCurrentIndex * (mItemWidth);
				
			}
		}
		
	}

	@Override
	public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
		//下划线位置移动
		if(!isEnd){
			// Index equal to the current page means a drag toward the next page; one less means
			// toward the previous page. With a 540 px slot, page 0 and offset 0.25 give 135; page
			// 1, index 0 and offset 0.75 give 540 - 135 = 405.
			if (mCurrentIndex == index) {
				 mEndPosition = mCurrentIndex*mItemWidth + (int) (mItemWidth*positionOffset);
			}
			if (mCurrentIndex == index+1) {
				mEndPosition = mCurrentIndex*mItemWidth - (int) (mItemWidth*(1-positionOffset));
			}
			
			// Zero duration with fillAfter pins the underline at the new spot; the start point
			// advances so the next frame moves on from here.
			mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition, 0, 0);
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(0);
			underline_view.startAnimation(mAnimation);
			mBeginPosition = mEndPosition;
		}
		
	}

	@Override
	public void onPageSelected(int index) {
		// Array order matches page indices, so mCurrentIndex still names the old page when its
		// title is reset.
		TextView[] titles = { first_text,second_text };

		//把之前选中项字体颜色变为黑色
		titles[mCurrentIndex].setTextColor(getResources().getColor(R.color.black));
		//把滑动之后选中项改为彩色
		titles[index].setTextColor(getResources().getColor(R.color.headbg));
		// Animates from the last tracked position to the new slot, then records the slot as the
		// start and the page as current.
		mAnimation = new TranslateAnimation(mEndPosition, index * (mItemWidth) , 0, 0);
		
		mBeginPosition = index * (mItemWidth);
		
		mCurrentIndex = index;

		mAnimation.setFillAfter(true);
		mAnimation.setDuration(0);
		underline_view.startAnimation(mAnimation);
		
	}
	


	@Override
	public void onClick(View v) {
		// Taps that come too quickly after the last one do nothing.
		if(FastClickUtil.isFastDoubleClick()){//不处理双击事件

		} else {
			switch (v.getId()) {

			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.first_text:
			case R.id.second_text:
				// Only sets the page; onPageSelected then handles colours and the underline.
				mViewPager.setCurrentItem(v.getId()==R.id.first_text?0:1);
				break;
			default:
				break;
			}
		}
	}
	
	 @Override
	public void onBackPressed() {
		finish();
		// Plays the slide-out animation as the screen closes.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Serves pages straight from viewList, so its order and size decide the pages shown.
	 */
	public class MyAdapter extends FragmentPagerAdapter{


		public MyAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			return viewList.get(position);
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

	}
}
