/*
 * Hosts a two-tab screen: a ViewPager holds two GroupMainFragment pages under two tab labels, with
 * an underline view that follows the selected tab. initUI builds the views, sizes the underline
 * and sets the adapter. addEventListener then registers this activity as the page and click
 * listener, so it must run after initUI. The three pager callbacks share currIndex,
 * mBeginPosition, mEndPosition and isEnd: scrolling slides the underline with zero-length
 * TranslateAnimations, selecting a page recolours the tabs and snaps the underline, and settling
 * corrects any leftover offset.
 */
package com.norrorix.album.store.a.group;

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
import com.norrorix.album.store.fragment.group.GroupMainFragment;
import com.norrorix.album.store.utils.DisplayUtil;
import com.norrorix.album.store.utils.FastClickUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/***
 * 圈子首页
 */
public class GroupMainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private TextView first_text, second_text,title_text;
	private ViewPager mViewPager;
	private TranslateAnimation mAnimation;
	private int currIndex = 0;
	private View underline_view;
	private int mBeginPosition = 0;
	/**
	 * mItemWidth is the screen width split across TABSIZE tabs; mBeginPosition and mEndPosition
	 * hold the underline's x offset in pixels at the start and end of each animation step.
	 */
	private int mScreenWidth,mItemWidth,mEndPosition;
	private RelativeLayout back_view;
	private ArrayList<Fragment> viewList = new ArrayList<Fragment>();
	/**
	 * Indexed by tab position and filled in initUI with one entry per tab, so its size must match
	 * TABSIZE.
	 */
	private ArrayList<Integer> widthList = new ArrayList<Integer>(); // 下划线宽度
	private final int TABSIZE = 2; // 标签数量
	/**
	 * Set true once the pager starts settling (state 2), which stops onPageScrolled from moving
	 * the underline until the next drag (state 1) clears it.
	 */
	private boolean isEnd = false;
	private GroupMainFragment firstFragment;
	private GroupMainFragment secondFragment;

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
		LocationProvider.getIntance().stop();
	}

	/*** 初始化构件 */
	private void initUI() {
		mScreenWidth = this.getResources().getDisplayMetrics().widthPixels;
		// On a 1080 px wide screen each tab slot is 540 px.
		mItemWidth = mScreenWidth / TABSIZE;
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(getResources().getString(R.string.jm_group_str));
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		first_text = (TextView) findViewById(R.id.first_text);
		first_text.setText(R.string.jm_mygroup_str);
		first_text.setTextColor(getResources().getColor(R.color.headbg));
		second_text = (TextView) findViewById(R.id.second_text);
		second_text.setText(R.string.jm_nearbygroup_str);
		widthList.add(DisplayUtil.sp2px(this, 45));
		widthList.add(DisplayUtil.sp2px(this, 60));
		underline_view = findViewById(R.id.underline_view);
		// Must come after the widthList adds, because setUnderlinePosition reads widthList by
		// index.
		setUnderlinePosition(0);
		addFragment();
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(0);
	}

	/*** 添加事件监听 */
	private void addEventListener() {
		mViewPager.setOnPageChangeListener(this);
		first_text.setOnClickListener(this);
		second_text.setOnClickListener(this);
		back_view.setOnClickListener(this);
	}

	/*** 设置下划线位置 */
	private void setUnderlinePosition(int position) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) underline_view.getLayoutParams();
		lp.width = widthList.get(position);
		// Centres the underline in its tab slot: a 540 px slot and a 135 px underline give a 202
		// px left margin; movement between tabs comes from the animation, not from this margin.
		lp.leftMargin = (mItemWidth - lp.width) / 2;
		underline_view.setLayoutParams(lp);
	}
	
	/***添加Fragment*/
	private void addFragment(){
		// After a configuration change the FragmentManager may already hold restored fragments,
		// and reusing them keeps the adapter in step with what is shown. If the list is null, too
		// short or holds another type, the catch builds a fresh fragment with a type argument of 1
		// or 2.
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		try {
			firstFragment = (GroupMainFragment) fragmentList.get(0);
		} catch (Exception e) {
			firstFragment = new GroupMainFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type",1);
			firstFragment.setArguments(bundle);
		}
		try {
			secondFragment = (GroupMainFragment) fragmentList.get(1);
		} catch (Exception e) {
			secondFragment = new GroupMainFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type",2);
			secondFragment.setArguments(bundle);
		}
		viewList.add(firstFragment);
		viewList.add(secondFragment);
	}

	
	/*** 子页面切换后调用此方法 */
	@Override
	public void onPageSelected(int position) {
		// The previous tab at currIndex turns black before currIndex is overwritten below, so the
		// order of these lines matters.
		TextView textViews[] = new TextView[] { first_text, second_text};
		textViews[currIndex].setTextColor(getResources().getColor(R.color.black));
		textViews[position].setTextColor(getResources().getColor(R.color.headbg));
		setUnderlinePosition(position);
		// Animates from wherever scrolling left the underline to the selected slot, e.g. position
		// 1 with 540 px slots ends at 540; mBeginPosition is set to the same x so later scroll
		// steps start from there.
		mAnimation = new TranslateAnimation(mEndPosition, position * mItemWidth, 0, 0);
		mBeginPosition = position * mItemWidth;
		currIndex = position;
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(0);
		underline_view.startAnimation(mAnimation);
	}

	/*** 页面容器左右滑动调用此方法 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
		if (!isEnd) {
			// Dragging toward the next page: position equals currIndex and the offset grows, e.g.
			// currIndex 0, offset 0.5 and a 540 px slot give 270.
			if (currIndex == position)
				mEndPosition = (currIndex * mItemWidth + (int) (mItemWidth * positionOffset));
			// Dragging toward the previous page: the pager reports the position one below
			// currIndex, e.g. currIndex 1, offset 0.25 and a 540 px slot give 540 - 405 = 135.
			if (currIndex == position + 1)
				mEndPosition = (currIndex * mItemWidth - (int) (mItemWidth * (1 - positionOffset)));
			mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition, 0, 0);
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(0);
			underline_view.startAnimation(mAnimation);
			// Each step starts where the last one ended, so the zero-duration animations form one
			// continuous move.
			mBeginPosition = mEndPosition;
		}
	}

	/*** 页面状态改变调用此方法 */
	@Override
	public void onPageScrollStateChanged(int state) {
		// 1 and 2 are ViewPager's dragging and settling states.
		if (state == 1)
			isEnd = false;
		else if (state == 2) {
			isEnd = true;
			mBeginPosition = currIndex * mItemWidth;
			// When a drag snaps back to the same page, the selected page does not change, so the
			// underline is returned to the current slot here.
			if (mViewPager.getCurrentItem() == currIndex) {
				underline_view.clearAnimation();
				mAnimation = new TranslateAnimation(mEndPosition, currIndex * mItemWidth, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1);
				underline_view.startAnimation(mAnimation);
				mEndPosition = currIndex * mItemWidth;
			}
		}
	}

	public class MyAdapter extends FragmentPagerAdapter {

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

	@Override
	public void onClick(View v) {
		// Clicks that FastClickUtil reports as a fast double click are ignored.
		if ( ! FastClickUtil.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.first_text:
			case R.id.second_text:
				mViewPager.setCurrentItem(v.getId() == R.id.first_text? 0:1);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// The slide-right transition is applied to this activity's exit right after finish().
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
