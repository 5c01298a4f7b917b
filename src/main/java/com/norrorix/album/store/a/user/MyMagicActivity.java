/*
 * Hosts a two-tab screen in which a ViewPager shows two MyFragment pages, the second created with
 * a "comictype" of 1. A header shows the two tab titles, and an underline view slides beneath
 * them. The pager's scroll callbacks drive that slide through TranslateAnimation offsets kept in
 * shared begin and end pixel fields. A static reference exposes the live instance, and a header
 * button opens DownloadActivity.
 */
package com.norrorix.album.store.a.user;

import android.content.Intent;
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
import com.norrorix.album.store.a.download.DownloadActivity;
import com.norrorix.album.store.fragment.MyFragment;
import com.norrorix.album.store.utils.DisplayUtil;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.download.DownloadHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的魔法
 */
public class MyMagicActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {

	private TextView mFirst_Text, mSecond_Text;
	/**
	 * Screen width in pixels, split evenly among the mTABSIZE tabs to get mItemWidth.
	 */
	private int mScreenWidth;
	private View mUnderLine_View;// 下划线
	private int mCurrentIndex;// 记录当前界面的下标
	private ViewPager mViewPager;
	private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();
	private RelativeLayout mBack_View,mDownLoad_View;
	private int mItemWidth;
	private TranslateAnimation mAnimation;
	/**
	 * X offsets in pixels of the underline before and after each animation step; every new step
	 * starts from the previous end so the motion stays continuous.
	 */
	private int mBeginPosition, mEndPosition;
	private final int mTABSIZE = 2;
	/**
	 * True while the pager is settling, which stops onPageScrolled from moving the underline.
	 */
	private boolean mIsEnd = false;
	private MyFragment mFirstFragment,mSecondFragment;
	public static MyMagicActivity intance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared in onDestroy only if it still points here, so a newer instance created first is
		// not wiped out.
		intance = this;

		setContentView(R.layout.activity_categorydetail);
		initUI();
		addEventListener();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (intance == this)
			intance = null;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the visible page when the activity comes back to the foreground after being
		// stopped.
		if(mViewPager.getCurrentItem()==0)
			((MyFragment) mViewList.get(0)).getData();
		else
			((MyFragment) mViewList.get(1)).getData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DownloadHelper.getIntance().setVedioData(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DownloadHelper.getIntance().isVedioNeedDownload(this);
	}

	private void initUI() {
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		// For example, a 1080 px wide screen gives 540 px per tab.
		mItemWidth = mScreenWidth / mTABSIZE;
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		((TextView) findViewById(R.id.title_text)).setText(R.string.jm_my_album_str);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mFirst_Text = (TextView) findViewById(R.id.first_text);
		mFirst_Text.setText(R.string.jm_my_chaptes_str);
		mFirst_Text.setTextColor(getResources().getColor(R.color.headbg));
		mSecond_Text = (TextView) findViewById(R.id.second_text);
		mSecond_Text.setText(R.string.jm_concerns_str);

		mUnderLine_View = findViewById(R.id.underline_view);
		setUnderlinePosition(0);
		mDownLoad_View = (RelativeLayout) findViewById(R.id.download_view);
		mDownLoad_View.setVisibility(View.VISIBLE);

		addFragment();

		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(0);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mDownLoad_View.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
		mFirst_Text.setOnClickListener(this);
		mSecond_Text.setOnClickListener(this);
	}

	private void setUnderlinePosition(int position) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mUnderLine_View.getLayoutParams();
		lp.width = DisplayUtil.sp2px(this, 30);
		// Centres the underline inside the first tab: with a 540 px tab and a 90 px line, the left
		// margin is 225; later moves are whole multiples of mItemWidth on top of this margin.
		lp.leftMargin = (mItemWidth - lp.width) / 2;
		mUnderLine_View.setLayoutParams(lp);
	}

	private void addFragment() {
		// After recreation the FragmentManager may already hold restored fragments, and they are
		// reused by index. If the lookup or the cast throws, a fresh fragment is built instead.
		List<Fragment> mFragments = getSupportFragmentManager().getFragments();
		try {
			mFirstFragment = (MyFragment) mFragments.get(0);
		} catch (Exception e) {
			mFirstFragment = new MyFragment();
		}
		try {
			mSecondFragment = (MyFragment) mFragments.get(1);
		} catch (Exception e) {
			mSecondFragment = new MyFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("comictype", 1);
			mSecondFragment.setArguments(bundle);
		}

		mViewList.add(mFirstFragment);
		mViewList.add(mSecondFragment);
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
	public void onPageSelected(int position) {
		TextView[] text = { mFirst_Text, mSecond_Text };
		// mCurrentIndex still holds the old tab here, so the old title is dimmed before the index
		// is updated below.
		text[mCurrentIndex].setTextColor(getResources().getColor(R.color.black));
		text[position].setTextColor(getResources().getColor(R.color.headbg));

		// With zero duration and fillAfter, the underline jumps to the selected tab and stays
		// there.
		mAnimation = new TranslateAnimation(mEndPosition, mItemWidth * position, 0, 0);
		mBeginPosition = mItemWidth * position;
		mCurrentIndex = position;
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(0);
		mUnderLine_View.startAnimation(mAnimation);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (!mIsEnd) {
			
			// Dragging toward the next page, the line follows the finger: tab 0 at offset 0.5 with
			// 540 px tabs gives 270.
			if (mCurrentIndex == position) {
				mEndPosition = (int) (mItemWidth * positionOffset) + mItemWidth * mCurrentIndex;
			}
			// Dragging back toward the previous page: with current index 1, position 0 and offset
			// 0.75, this gives 540 - 135 = 405.
			if (mCurrentIndex == position + 1) {
				mEndPosition = mItemWidth * mCurrentIndex - (int) (mItemWidth * (1 - positionOffset));
			}
			mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition, 0, 0);
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(0);
			mUnderLine_View.startAnimation(mAnimation);
			mBeginPosition = mEndPosition;

		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state){
		// 1 is ViewPager's dragging state, which resumes finger tracking.
		case 1:
			mIsEnd = false;
			break;
		// 2 is the settling state; tracking stops and the start point resets to the current tab's
		// slot.
		case 2:
			mIsEnd = true;
			mBeginPosition = mCurrentIndex * mItemWidth;
			// If the pager stays on the same tab, the underline snaps from wherever the drag left
			// it back to that tab's slot.
			if (mViewPager.getCurrentItem() == mCurrentIndex) {
				mUnderLine_View.clearAnimation();
				mAnimation = new TranslateAnimation(mEndPosition, mCurrentIndex * mItemWidth, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1);
				mUnderLine_View.startAnimation(mAnimation);
				mEndPosition = mCurrentIndex * mItemWidth;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Taps that come too soon after the previous one are ignored.
		if(FastClickUtil.isFastDoubleClick())
			return;
		Intent intent;
		switch(v.getId()){
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.first_text:
		case R.id.second_text:
			// Changing the page here triggers onPageSelected, which recolours the titles and moves
			// the underline.
			mViewPager.setCurrentItem(v.getId() == R.id.first_text ? 0 : 1);
			break;
		case R.id.download_view:
			intent = new Intent(this,DownloadActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Swaps the default close transition for a slide to the right, mirroring the slide to the
		// left used when opening DownloadActivity.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
