/*
 * Runs a two-tab search screen. A ViewPager holds two SearchFragment pages, and only a newly built
 * second page gets "comictype" 1. Above them sit the tab titles, an underline indicator and a
 * search field whose text is stored under "searchData". A keyboard search action or a tap on the
 * search view saves the trimmed query and calls lazyLoad on the current page's fragment. The pager
 * callbacks share mBeginPosition, mEndPosition, mCurrentIndex and mIsEnd to move the underline:
 * onPageScrolled drags it, onPageScrollStateChanged snaps it while settling, and onPageSelected
 * moves it to the chosen tab and recolors the titles.
 */
package com.norrorix.album.store.a;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.fragment.SearchFragment;
import com.norrorix.album.store.utils.DisplayUtil;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager mViewPager;
	private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();
	/**
	 * Underline x offsets in pixels, used as the from and to values of zero-length
	 * TranslateAnimations. Each step starts where the previous one ended, so the moves chain.
	 */
	private int mBeginPosition, mEndPosition;
	/**
	 * mItemWidth is one tab's width, the screen width divided by mTABSIZE; for example 1080 / 2 =
	 * 540 pixels.
	 */
	private int mCurrentIndex, mScreenWidth, mItemWidth;
	private LinearLayout mSearch_View;
	private final int mTABSIZE = 2;

	private TextView mFirst_Text, mSecond_Text;
	private View mUnderLine_View;
	private TranslateAnimation mAnimation;
	/**
	 * Set from settling until the next drag. While it is true, onPageScrolled ignores scroll
	 * offsets so they cannot fight the snap.
	 */
	private boolean mIsEnd = false;
	private RelativeLayout mBack_View;
	private EditText mSearch_Edit;
	private SearchFragment mFirstFragment, mSecondFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homesearch);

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
		ImageLoader.getInstance().clearMemoryCache();
	}

	private void initUI() {
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mItemWidth = mScreenWidth / mTABSIZE;
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mSearch_Edit = (EditText) findViewById(R.id.search_edit);
		mSearch_Edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Restores the last query that startSearchComic saved. The cursor goes to the trimmed
		// length, which never exceeds the full text, so "cat " puts it at 3.
		mSearch_Edit.setText(DiyData.getIntance().getStringData(this, "searchData", ""));
		mSearch_Edit.setHint(R.string.jm_home_page_seach_hint_str);
		mSearch_Edit.setSelection(mSearch_Edit.getText().toString().trim().length());

		mSearch_View = (LinearLayout) findViewById(R.id.search_view);

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mFirst_Text = (TextView) findViewById(R.id.first_text);
		mFirst_Text.setText(R.string.jm_orderby_time_str);
		mFirst_Text.setTextColor(getResources().getColor(R.color.headbg));
		mSecond_Text = (TextView) findViewById(R.id.second_text);
		mSecond_Text.setText(R.string.jm_orderby_hot_str);

		mUnderLine_View = findViewById(R.id.underline_view);
		// Centres a 45sp-wide underline in the first tab. If 45sp is 135px and the tab is 540px,
		// leftMargin is (540 - 135) / 2 = 202.
		setUnderlinePosition(0);

		// Must run before the adapter is set, because MyAdapter.getItem reads mViewList.
		addFragment();

		mViewPager.setCurrentItem(0);
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
		mFirst_Text.setOnClickListener(this);
		mSecond_Text.setOnClickListener(this);
		mSearch_Edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean endAction = false;
				// IME_NULL also covers the Enter key of a hardware keyboard. Returning true
				// consumes the event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
					startSearchComic(mSearch_Edit.getText().toString().trim(), mViewPager.getCurrentItem());
					endAction = true;
				}
				return endAction;
			}
		});
		mSearch_View.setOnClickListener(this);
	}

	/** 设置下划线位置 */
	private void setUnderlinePosition(int position) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mUnderLine_View.getLayoutParams();
		lp.width = DisplayUtil.sp2px(this, 45);
		lp.leftMargin = (mItemWidth - lp.width) / 2;
		mUnderLine_View.setLayoutParams(lp);
	}

	/** 增加Fragment */
	private void addFragment() {
		// After the activity is recreated, the manager already holds restored fragments. Reusing
		// them makes later lazyLoad calls reach the attached instances. The catch blocks cover a
		// null list or a missing index by building new fragments.
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		try {
			mFirstFragment = (SearchFragment) fragmentList.get(0);
		} catch (Exception e) {
			mFirstFragment = new SearchFragment();
		}
		try {
			mSecondFragment = (SearchFragment) fragmentList.get(1);
		} catch (Exception e) {
			mSecondFragment = new SearchFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("comictype", 1);
			mSecondFragment.setArguments(bundle);
		}

		mViewList.add(mFirstFragment);
		mViewList.add(mSecondFragment);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Hides the soft keyboard after state is restored.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearch_Edit.getWindowToken(), 0);
	}

	/** 搜索漫画 */
	public void startSearchComic(String searchStr, int index) {
		// Callers pass trimmed text, so a blank query only shows a toast. Index 0 loads the first
		// fragment and any other index loads the second.
		if (!"".equals(searchStr) && searchStr != null) {
			// The query is saved before loading, and initUI refills the field from this value next
			// time.
			DiyData.getIntance().insertStringData(SearchActivity.this, "searchData", searchStr);
			if (index == 0) {
				mFirstFragment.lazyLoad();
			} else {
				mSecondFragment.lazyLoad();
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearch_Edit.getWindowToken(), 0);
		} else {
			Util.toastMessage(SearchActivity.this, "请填写搜索关键字");
		}
	}

	@Override
	public void onPageSelected(int index) {
		TextView[] titles = {mFirst_Text, mSecond_Text};

		// mCurrentIndex still names the previous tab here, so its title turns black before the new
		// one is highlighted.
		titles[mCurrentIndex].setTextColor(getResources().getColor(R.color.black));
		titles[index].setTextColor(getResources().getColor(R.color.headbg));

		// Moves from the last dragged offset to the tab origin; index 1 with 540px tabs ends at
		// 540. Zero duration with fillAfter places the underline at once and keeps it there.
		mAnimation = new TranslateAnimation(mEndPosition, mItemWidth * index, 0, 0);
		mBeginPosition = mItemWidth * index;
		mCurrentIndex = index;
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(0);
		mUnderLine_View.startAnimation(mAnimation);

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (!mIsEnd) {
			// Dragging forward from tab 0 at offset 0.5 gives 0 + 270 = 270. Dragging back from
			// tab 1 reports position 0, so at offset 0.75 the result is 540 - 135 = 405.
			if (mCurrentIndex == position) {
				mEndPosition = mItemWidth * mCurrentIndex + (int) (mItemWidth * positionOffset);
			}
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
		// A new drag re-enables tracking. Settling resets the start to the current tab's origin,
		// and if the pager returns to that same page, the underline snaps from its last dragged
		// spot back to the tab.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			mIsEnd = false;
		} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
			mIsEnd = true;
			mBeginPosition = mCurrentIndex * mItemWidth;
			if (mViewPager.getCurrentItem() == mCurrentIndex) {
				mUnderLine_View.clearAnimation();
				mAnimation = new TranslateAnimation(mEndPosition, mCurrentIndex * mItemWidth, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1);
				mUnderLine_View.startAnimation(mAnimation);
				mEndPosition = mCurrentIndex * mItemWidth;
			}
		}
	}

	/**
	 * Serves the two fragments in mViewList by position.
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
	public void onClick(View v) {
		// Taps that FastClickUtil reports as fast double clicks are ignored.
		if (!FastClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.back_view :
					onBackPressed();
					break;
				case R.id.first_text :
				case R.id.second_text :
					// Only switches the page; the pager callbacks then move the underline and
					// recolor the titles.
					mViewPager.setCurrentItem(v.getId() == R.id.first_text ? 0 : 1);
					break;
				case R.id.search_view :
					startSearchComic(mSearch_Edit.getText().toString().trim(), mViewPager.getCurrentItem());
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Applies the slide-out transition after finishing.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
