/*
 * Hosts a two-tab screen whose ViewPager holds two CooperationFragment pages. Each page gets the
 * login uid, a URL built for a different template-list action, and a type flag: 1 for the first
 * page, 0 for the second. Tab-title clicks and ViewPager callbacks both change the page.
 * onPageScrolled, onPageScrollStateChanged and onPageSelected share mBeginPosition, mEndPosition,
 * mCurrentIndex and mIsEnd to slide an underline under the active title using zero- or
 * one-millisecond TranslateAnimations. A static pointer to the live instance is set in
 * getIntentData and cleared in onDestroy, and the pager is built in onCreate for a fresh start or
 * in onRestoreInstanceState after a restore.
 */
package com.norrorix.album.store.a.diy.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.fragment.CooperationFragment;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DisplayUtil;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.TextEditCustomFilter;
import com.norrorix.album.store.utils.display.CheckLocalVersionThread;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.download.DownloadHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MediaMainActivity extends FragmentActivity implements
		View.OnClickListener, TextEditCustomFilter, ViewPager.OnPageChangeListener {
	/**
	 * Set in getIntentData and set back to null in onDestroy, so getIntance returns null whenever
	 * no instance is live.
	 */
	public static MediaMainActivity mIntance;
	private RelativeLayout mBack_View;
	/**
	 * Static, so it is shared by every instance and readable without one; written only through
	 * setcurrentitem, from tab clicks and page selection.
	 */
	public static int currentItem = 0;
	private TextView first_text_per, second_text_coo;
	public int mCurrentItem = 0;
	/**
	 * mItemWidth is the screen width split evenly over TABSIZE tabs, e.g. 1080 px gives 540 px per
	 * tab.
	 */
	private int mLoginUid, mScreenWidth, mItemWidth;
	private FragmentTransaction mTransaction;
	private View underLine_view;
	private TranslateAnimation mAnimation;
	/**
	 * X offsets in pixels for the underline: mBeginPosition is where the next animation starts and
	 * mEndPosition is where the last one ended.
	 */
	private int mEndPosition, mBeginPosition;
	private boolean mBottomFlag, mUploadFlag;
	private WaitDialog mWaitDialog;
	private ViewPager mViewPager;
	private CooperationFragment perFragment, cooFragment;
	private int mCurrentIndex;
	private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();
	private final int TABSIZE = 2;
	/**
	 * True once a scroll is settling; while it is true, onPageScrolled stops moving the underline.
	 */
	private boolean mIsEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mediamain);
		getIntentData();
		initUI();
		// When saved state exists, onRestoreInstanceState builds the pager instead, so it is built
		// only once on each path.
		if (savedInstanceState == null) {
			addViewPager();
			setTabSelection();
		}
		addEventListener();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public static MediaMainActivity getIntance() {
		return mIntance;
	}

	private void getIntentData() {
		mIntance = this;
		mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);

	}

	private void initUI() {
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		// Must run before setUnderlinePosition, which centres the underline using this width.
		mItemWidth = mScreenWidth / TABSIZE;
		DiyHelper.getIntance().initMkdir(this);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		first_text_per = (TextView) findViewById(R.id.first_text_personal);
		second_text_coo = (TextView) findViewById(R.id.second_text_cooperation);
		underLine_view = findViewById(R.id.underline_view_media);
		underLine_view.setBackgroundColor(getResources().getColor(
				R.color.headbg));
		mViewPager = (ViewPager) findViewById(R.id.viewPager_media);
		setUnderlinePosition();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mCurrentItem", mCurrentItem);
		outState.putBoolean("mBottomFlag", mBottomFlag);
		outState.putBoolean("mUploadFlag", mUploadFlag);
		outState.putInt("mLoginUid", mLoginUid);
		outState.putBoolean("mIsEnd", mIsEnd);
		DownloadHelper.getIntance().setVedioData(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reads back the keys written in onSaveInstanceState; a missing key yields 0 or false.
		mCurrentItem = savedInstanceState.getInt("mCurrentItem");
		mBottomFlag = savedInstanceState.getBoolean("mBottomFlag");
		mUploadFlag = savedInstanceState.getBoolean("mUploadFlag");
		mLoginUid = savedInstanceState.getInt("mLoginUid");
		mIsEnd = savedInstanceState.getBoolean("mIsEnd");
		DownloadHelper.getIntance().isVedioNeedDownload(this);
		addViewPager();
	}

	private void setTabSelection() {
		mTransaction = getSupportFragmentManager().beginTransaction();
		mTransaction.commitAllowingStateLoss();
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		first_text_per.setOnClickListener(this);
		second_text_coo.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.first_text_personal:
			// setCurrentItem fires onPageSelected only when the page actually changes; calling
			// setcurrentitem directly keeps currentItem right even when the tapped tab is already
			// shown.
			mViewPager.setCurrentItem(0);
			setcurrentitem(0);
			break;
		case R.id.second_text_cooperation:
			mViewPager.setCurrentItem(1);
			setcurrentitem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置下划线的位置
	 */
	private void setUnderlinePosition() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) underLine_view.getLayoutParams();
		lp.width = DisplayUtil.sp2px(this, 30);
		// Centres the line inside the first tab, e.g. a 540 px tab and a 90 px line give a
		// leftMargin of 225; other tabs are reached by translating by multiples of mItemWidth.
		lp.leftMargin = (mItemWidth - lp.width) / 2;
		underLine_view.setLayoutParams(lp);
	}

	private void addViewPager() {
		addFragment();
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(0);
	}

	private void addFragment() {
		// Holds the fragments the manager already has, e.g. after a restore, so positions 0 and 1
		// are reused instead of duplicated.
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		try {
			// A null or short list, or a fragment of another type, throws here, and the catch then
			// builds a fresh fragment with its arguments.
			perFragment = (CooperationFragment) fragmentList.get(0);
		} catch (Exception e) {
			perFragment = new CooperationFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("mLoginuid", mLoginUid);
			bundle.putString("url",
					Util.GetRightUrl2("TemplateAction_getNormalTemplateDicts",
							this));
			bundle.putInt("type", 1);
			perFragment.setArguments(bundle);
		}

		try {
			cooFragment = (CooperationFragment) fragmentList.get(1);
		} catch (Exception e) {
			cooFragment = new CooperationFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("mLoginuid", mLoginUid);
			bundle.putString("url",
					Util.GetRightUrl2("TemplateAction_getCompanyTemplateDicts",
							this));
			bundle.putInt("type", 0);
			cooFragment.setArguments(bundle);
		}
		// Adapter positions follow insertion order: position 0 is the first tab and 1 is the
		// second.
		mViewList.add(perFragment);
		mViewList.add(cooFragment);
	}

	/**
	 * Serves pages straight from mViewList, so the page count is its size.
	 */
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
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void getTextEditFail() {
		// Does nothing when no dialog is held; otherwise it dismisses the dialog and drops the
		// reference.
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	@Override
	public void getTextEditSuccess(Comic mComic) {
		new CheckLocalVersionThread(this, mComic, 2).start();
	}

	public void showBottomView(boolean mBottomFlag) {
		this.mBottomFlag = mBottomFlag;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// In ViewPager, state 1 is dragging and state 2 is settling.
		if (state == 1) {// 拖动
			mIsEnd = false;
		} else if (state == 2) { // 结束
			mIsEnd = true;
			mBeginPosition = mCurrentIndex * mItemWidth;
			// Only when the settle lands back on the same page, so onPageSelected did not move the
			// line, does it snap the underline from the drag position to the current tab.
			if (mViewPager.getCurrentItem() == mCurrentIndex) {
				underLine_view.clearAnimation();
				mAnimation = new TranslateAnimation(mEndPosition, mCurrentIndex
						*mItemWidth, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1);
				underLine_view.startAnimation(mAnimation);
				mEndPosition = mCurrentIndex*mItemWidth;
			}
		}
	}

	@Override
	public void onPageScrolled(int index, float positionOffset, int arg2) {
		if (!mIsEnd) {
			// index is the page left of the visible position. When it equals the current tab, the
			// drag goes toward the next page, e.g. index 0, offset 0.25 and width 540 give 135.
			if (mCurrentIndex == index) {
				mEndPosition = mItemWidth * mCurrentIndex + (int) (mItemWidth
						* positionOffset);
			}
			// This case is a drag back toward the previous page, e.g. current 1, offset 0.75 and
			// width 540 give 540 - 135 = 405.
			if (mCurrentIndex == index + 1) {
				mEndPosition = mItemWidth * mCurrentIndex - (int) (mItemWidth
						* (1 - positionOffset));
			}
			mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition, 0,
					0);
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(0);
			underLine_view.startAnimation(mAnimation);
			// The next frame starts where this one ended, so the zero-length animations chain into
			// a smooth slide.
			mBeginPosition = mEndPosition;
		}
	}

	@Override
	public void onPageSelected(int index) {
		TextView[] titles = new TextView[] { first_text_per, second_text_coo };
		// mCurrentIndex still holds the previous tab here and is updated only after the
		// recolouring and the animation setup.
		titles[mCurrentIndex].setTextColor(getResources().getColor(R.color.black));
		titles[index].setTextColor(getResources().getColor(R.color.headbg));
		setcurrentitem(index);
		mAnimation = new TranslateAnimation(mEndPosition, mItemWidth * index,
				0, 0);
		mBeginPosition = mItemWidth * index;
		mCurrentIndex = index;
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(0);
		underLine_view.startAnimation(mAnimation);
	}

	public static void setcurrentitem(int num) {
		currentItem = num;
	}

}
