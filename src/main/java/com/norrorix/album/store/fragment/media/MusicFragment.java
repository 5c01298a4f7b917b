/*
 * Hosts two pages, online music and local music, in a ViewPager below two tab labels, with an
 * underline that follows the pages. initUI builds the view once, reuses child fragments the child
 * manager already holds, and wires the pager and labels to this class. Drag callbacks move the
 * underline in mItemWidth steps, tracked through mBeginPosition and mEndPosition, while
 * onPageSelected recolors the labels and snaps the underline to the chosen tab. Switching tabs by
 * swipe or tap first stops any music the MusicAdapter instance is playing.
 */
package com.norrorix.album.store.fragment.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.diy.MusicAdapter;
import com.norrorix.album.store.fragment.LocalMusicFragment;
import com.norrorix.album.store.fragment.OnlineMusicFragment;
import com.norrorix.album.store.utils.DisplayUtil;
import com.norrorix.album.store.utils.FastClickUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 附件音乐
 */
public class MusicFragment extends Fragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private View mView;
    /**
     * Fixed at two, matching the two labels and the two fragments added to mViewList.
     */
    private final int mTABSIZE = 2; // title 个数
    private int mCurrentIndex; // 当前选中页

    private TextView mFirst_Text, mSecond_Text;

    private View mUnderline_View;//下划线 View
    // ViewPager 上面的每个页面
    private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();
    private ViewPager mViewPager;
    private OnlineMusicFragment mOnlineFragment;//线上音乐
    private LocalMusicFragment mLocalFragment; //本地音乐

    private int mScreenWidth;
    private int mItemWidth;// 每个item的宽度
    private TranslateAnimation mAnimation; //下划线动画

    private int mBeginPosition;//动画开始位置
    private int mEndPosition;// 动画结束位置
    /**
     * True once the pager is settling after release; while it is false, onPageScrolled drives the
     * underline.
     */
    private boolean mIsEnd = false;

    private void initUI() {
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // Each tab gets an equal share of the screen, so a 1080 px wide screen gives 540 px per
        // tab.
        mItemWidth = mScreenWidth / mTABSIZE;

        mView = LayoutInflater.from(getActivity()).inflate(
                R.layout.activity_categorydetail, null);
        RelativeLayout mTitle_RelativeLayout = (RelativeLayout) mView.findViewById(R.id.title_head);
        mTitle_RelativeLayout.setVisibility(View.GONE);

        mViewPager = (ViewPager) mView.findViewById(R.id.viewPager);
        mFirst_Text = (TextView) mView.findViewById(R.id.first_text);
        mFirst_Text.setText(R.string.jm_online_music_str);
        mFirst_Text.setTextColor(getResources().getColor(R.color.headbg));
        mSecond_Text = (TextView) mView.findViewById(R.id.second_text);
        mSecond_Text.setText(R.string.jm_local_music_str);
        mUnderline_View = mView.findViewById(R.id.underline_view);
        setUnderlinePosition(0);

        addFragment();

        mViewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        mViewPager.setCurrentItem(0);

        addEventListener();

    }

    private void addEventListener() {
        mViewPager.setOnPageChangeListener(this);
        mFirst_Text.setOnClickListener(this);
        mSecond_Text.setOnClickListener(this);
    }

    /**
     * @param mPosition
     * @Title: setUnderlinePosition
     * @Description: 设置下划线条
     */
    private void setUnderlinePosition(int mPosition) {

        LinearLayout.LayoutParams mLayoutParams1 = (LinearLayout.LayoutParams) mUnderline_View.getLayoutParams();
        // The underline keeps a fixed width of 60 sp converted to pixels, and the margin centers
        // it in the first tab: a 540 px tab and a 180 px line give (540 - 180) / 2 = 180 px.
        mLayoutParams1.width = DisplayUtil.sp2px(getActivity(), 60.0F);

        // 需要设置 leftMargin
        mLayoutParams1.leftMargin = (mItemWidth - mLayoutParams1.width) / 2;
        mUnderline_View.setLayoutParams(mLayoutParams1);

    }

    private void addFragment() {
        // Index 0 is expected to be the online page and index 1 the local page. If the lookup or
        // cast throws, as on a first run with no children, a new fragment is built instead.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();

        try {
            mOnlineFragment = (OnlineMusicFragment) fragmentList.get(0);
        } catch (Exception e) {
            Bundle mBundle = new Bundle();
            mBundle.putInt("type", 1);
            mOnlineFragment = new OnlineMusicFragment();
            mOnlineFragment.setArguments(mBundle);
        }

        try {
            mLocalFragment = (LocalMusicFragment) fragmentList.get(1);
        } catch (Exception e) {
            Bundle mBundle = new Bundle();
            mBundle.putInt("type", 1);
            mLocalFragment = new LocalMusicFragment();
            mLocalFragment.setArguments(mBundle);
        }

        mViewList.add(mOnlineFragment);
        mViewList.add(mLocalFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mView == null) {
            initUI();
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }

        return mView;
    }

    /**
     * Pages come straight from mViewList, so getItem only returns the fragments built in
     * addFragment.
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

    /**
     * When a drag starts (state 1), mIsEnd is cleared so onPageScrolled follows the finger. When
     * the pager starts settling (state 2), that tracking stops. If it is settling back onto the
     * same page, the underline jumps from its dragged offset back to the tab's x with a 1 ms
     * animation, and mEndPosition is reset to match.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // 开始拖动
        if (state == 1) {
            mIsEnd = false;
            // 松手动画
        } else if (state == 2) {
            mIsEnd = true;
            mBeginPosition = mCurrentIndex * (mItemWidth);
            if (mViewPager.getCurrentItem() == mCurrentIndex) {
                mUnderline_View.clearAnimation();
                mAnimation = new TranslateAnimation(mEndPosition, mCurrentIndex
                        * mItemWidth, 0, 0);
                mAnimation.setFillAfter(true);
                mAnimation.setDuration(1);
                mUnderline_View.startAnimation(mAnimation);
                mEndPosition = mCurrentIndex * (mItemWidth);
            }
        }
    }

    /**
     * While dragging, computes the underline's new x offset and applies it at once with a
     * zero-length animation that keeps its end state. Moving forward from page 0 at offset 0.5
     * with 540 px tabs gives 0 + 270 = 270. Moving back from page 1, the pager reports position 0,
     * so offset 0.25 gives 540 - (int)(540 * 0.75) = 135. Each step starts where the previous one
     * ended.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        if (mIsEnd == false) {
            // 右滑
            if (mCurrentIndex == position) {
                mEndPosition = mItemWidth * mCurrentIndex
                        + (int) (mItemWidth * positionOffset);
            }

            // 左滑
            if (mCurrentIndex == position + 1) {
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
    public void onPageSelected(int index) {
        if (MusicAdapter.getIntance() != null) {
            MusicAdapter.getIntance().stopMusic();
        }
        // The old tab is recolored through mCurrentIndex before that field is overwritten below,
        // so these steps must keep this order.
        TextView[] mTextView = {mFirst_Text, mSecond_Text};
        mTextView[mCurrentIndex].setTextColor(getResources().getColor(R.color.black));
        mTextView[index].setTextColor(getResources().getColor(R.color.headbg));

        // Snaps the underline from wherever dragging left it to the new tab's x; for index 1 with
        // 540 px tabs that is 540.
        mAnimation = new TranslateAnimation(mEndPosition, mItemWidth * index, 0, 0);

        mBeginPosition = mItemWidth * index;
        mCurrentIndex = index;
        mAnimation.setFillAfter(true);
        mAnimation.setDuration(0);
        // 执行动画
        mUnderline_View.startAnimation(mAnimation);
    }

    @Override
    public void onClick(View v) {

        // Taps that follow the previous one too quickly are dropped.
        if (FastClickUtil.isFastDoubleClick()) {
            return;
        }
        if (MusicAdapter.getIntance() != null) {
            MusicAdapter.getIntance().stopMusic();
        }
        switch (v.getId()) {
            case R.id.first_text:
            case R.id.second_text:
                // When the page actually changes, the pager reports it to onPageSelected, which
                // recolors the labels and moves the underline.
                mViewPager.setCurrentItem(v.getId() == R.id.first_text ? 0 : 1);
                break;
        }
    }
}
