/*
 * Shows two ArticleAndReplyFragment pages in a ViewPager under two text tabs with a sliding
 * underline. addFragment fills viewList, which MyAdapter reads, so it runs before the adapter is
 * set. The intent's type picks the starting page: 1 opens the first tab and any other value the
 * second. Tab taps move the pager, and onPageSelected then recolours the tabs and slides the
 * underline by one tab width.
 */
package com.norrorix.album.store.a.community;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.fragment.community.ArticleAndReplyFragment;
import com.norrorix.album.store.utils.FastClickUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 功能描述:我的圈子 我的主题 我的回帖<br>
 */
public class MyCommunityActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
    /**
     * Number of tabs; the screen width is divided by it to size and move the underline.
     */
    private final int TABSIZE=2;
    private RelativeLayout back_view;
    private TextView title_text,subjectTextView,replyTextView;
    private View underlineView;
    private TranslateAnimation animation;
    private DisplayMetrics display;
    int m_width=0;
    /**
     * one is the width of one tab in pixels, for example 540 on a 1080-pixel-wide screen; type is
     * the starting-tab flag read from the intent.
     */
    private int one,type;
    private ViewPager viewPager;
    private ArrayList<Fragment> viewList=new ArrayList<Fragment>();
    private ArticleAndReplyFragment subjectFragment;
    private ArticleAndReplyFragment replayFragment;
    /**
     * Pages come straight from viewList, so the page order is the order in which addFragment adds
     * them.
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
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycommunity);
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
    private void initUI(){
        type=getIntent().getIntExtra("type",0);
        display=getResources().getDisplayMetrics();
        m_width=display.widthPixels;
        one=m_width/TABSIZE;
        back_view= (RelativeLayout) findViewById(R.id.back_view);
        title_text= (TextView) findViewById(R.id.title_text);
        title_text.setText(R.string.jm_mysubject_str);
        subjectTextView= (TextView) findViewById(R.id.mysubjectTextView);
        replyTextView= (TextView) findViewById(R.id.myreplyTextView);
        underlineView=findViewById(R.id.underlineView);
        viewPager= (ViewPager) findViewById(R.id.viewPager);
        addFragment();
        // Both branches size the underline and set the adapter; they differ only in which tab is
        // coloured and which page is selected.
        if(type==1){
            setUnderlinePosition();
            subjectTextView.setTextColor(getResources().getColor(R.color.barheadbg));
            viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
            viewPager.setCurrentItem(0);
        }else{
            setUnderlinePosition();
            replyTextView.setTextColor(getResources().getColor(R.color.barheadbg));
            viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
            viewPager.setCurrentItem(1);
        }
    }
    private void addEventListener() {
        subjectTextView.setOnClickListener(new TabTextOnclickImpl(0));
        replyTextView.setOnClickListener(new TabTextOnclickImpl(1));
        back_view.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
    }
    /**
     * 2个fragment
     */
    private void addFragment() {
        subjectFragment=new ArticleAndReplyFragment();
        replayFragment=new ArticleAndReplyFragment();
        // Only the second fragment gets arguments, with type 1; the first has none.
        Bundle bundle=new Bundle();
        bundle.putInt("type",1);
        replayFragment.setArguments(bundle);
        viewList.add(subjectFragment);
        viewList.add(replayFragment);
    }
    private void setUnderlinePosition() {
        // The underline is made one tab wide.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) underlineView.getLayoutParams();
        lp.width=one;
        underlineView.setLayoutParams(lp);
        // When opening on the second tab, a zero-length translation with fillAfter leaves the
        // underline shifted by one tab width from the start.
        if(type!=1){ // 设置底部线的位置
            animation = new TranslateAnimation(0,one,0,0);
            animation.setFillAfter(true);
            animation.setDuration(0);
            underlineView.startAnimation(animation);
        }
    }
    private class TabTextOnclickImpl implements View.OnClickListener {
        private int index = 0;
        public TabTextOnclickImpl(int i) {
            index = i;
        }
        @Override
        public void onClick(View v) {
            // Changing the page lets onPageSelected handle the colours and the underline.
            viewPager.setCurrentItem(index);
        }
    }
    @Override
    public void onPageScrollStateChanged(int arg0) {}
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}
    @SuppressWarnings("deprecation")
    @Override
    public void onPageSelected(int index) {
        switch (index) {
            case 0:
                // Slides from the second tab's offset back to 0; case 1 does the reverse, both
                // over 130 ms with fillAfter so the line stays where it ends.
                animation = new TranslateAnimation(one, 0, 0, 0);
                subjectTextView.setTextColor(getResources().getColor(R.color.barheadbg));
                replyTextView.setTextColor(Color.BLACK);
                break;
            case 1:
                animation = new TranslateAnimation(0, one, 0, 0);
                replyTextView.setTextColor(getResources().getColor(R.color.barheadbg));
                subjectTextView.setTextColor(Color.BLACK);
                break;
            default:
                break;
        }
        animation.setFillAfter(true);
        animation.setDuration(130);
        underlineView.startAnimation(animation);
    }
    @Override
    public void onClick(View v) {
        // Taps that repeat too quickly are ignored; only the back view is handled here.
        if(!FastClickUtil.isFastDoubleClick()){
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
            }
        }
    }
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }
}
