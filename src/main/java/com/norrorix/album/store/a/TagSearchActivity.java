/*
 * Shows a two-tab pager of tag results, one tab ordered by time and one by popularity, under a
 * title taken from the "name" intent extra. onCreate reads the extra, builds the views and
 * fragments, then registers listeners. That order matters because initUI needs name and
 * addEventListener needs the views. Tab clicks and swipes both end in onPageSelected, which
 * recolours the tab labels and slides the underline. current_index is the state shared between
 * those calls.
 */
package com.norrorix.album.store.a;

import android.content.Intent;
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
import com.norrorix.album.store.fragment.TagFragment;

import java.util.ArrayList;

public class TagSearchActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {
	private TextView timesTextView, hotsTextView,title_text; // 按时间、按热度两个导航文字及标题
	private TagFragment timeFragment, hotFragment; // 按时间、按热度两个Fragment
	/**
	 * Filled once by addFragment; the adapter serves pages straight from this list, so index 0 is
	 * the time tab and index 1 the hot tab.
	 */
	private ArrayList<Fragment> viewList = new ArrayList<Fragment>(); // 将两个Fragment放入ViewList
	private View underlineView; // 顶部导航文字下的下标
	private final int TABSIZE = 2; // ViewPager的项目总数
	int m_width = 0; // 当前屏幕宽度
	private int current_index = 0; // 当前项目
	private TranslateAnimation animation; // ViewPager动画
	private static int offset = 0; // 动画图片偏移量
	private ViewPager viewPager;
	private RelativeLayout back_view;
	private String name = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorydetail);
		getIntentData();
		initUI();
		addEventListener();
	}
	void getIntentData(){
		name = getIntent().getStringExtra("name");
	}
	
	// 初始化视图
	void initUI() {
		// The title shows only the text before the first ';', so "cats;dogs" shows "cats"; if name
		// is only separators such as ";;", split returns no parts and the whole name is shown.
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		String[] names = name.split(";");
		if (names.length != 0) {
			title_text.setText(names[0]);
		} else {
			title_text.setText(name);
		}
		DisplayMetrics display = getResources().getDisplayMetrics();
		m_width = display.widthPixels;
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		timesTextView = (TextView) findViewById(R.id.first_text);
		hotsTextView = (TextView) findViewById(R.id.second_text);
		underlineView = findViewById(R.id.underline_view);
		// Must follow the width read above, because setUnderlinePosition divides m_width; run
		// earlier, it would give the underline zero width.
		setUnderlinePosition(0); // 初始化下标位置
		timesTextView.setTextColor(getResources().getColor(R.color.headbg)); // 选中文字颜色
		addFragment();
		viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
	}
	

	// 设置顶部TextView的下标标志
	void setUnderlinePosition(int position) {
		// Each tab gets an equal share of the screen width by integer division; at 1080 px the
		// underline is 540 wide, and position 1 gives a left margin of 540.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) underlineView.getLayoutParams();
		lp.width = m_width / TABSIZE; // 宽度
		lp.leftMargin = m_width / TABSIZE * position; // 左边距为position的位置
		underlineView.setLayoutParams(lp);
	}

	/**
	 * Both fragments get the full unsplit name and differ only in "type" (1 for time, 2 for hot);
	 * this must run before the adapter is set, since the adapter reads viewList.
	 */
	void addFragment() {
		timeFragment = new TagFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putString("name", name);
		timeFragment.setArguments(bundle);
		hotFragment = new TagFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putInt("type", 2);
		bundle2.putString("name", name);
		hotFragment.setArguments(bundle2);

		viewList.add(timeFragment);
		viewList.add(hotFragment);

	}

	// 布置监听器事件
	void addEventListener() {
		// 设置ViewPager面板变化监听器
		viewPager.setOnPageChangeListener(this);
		// 设置文本下标的点击事件
		timesTextView.setOnClickListener(new TabTextOnclickImpl(0));
		hotsTextView.setOnClickListener(new TabTextOnclickImpl(1));
		back_view.setOnClickListener(this);
	}
	
	
	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return viewList.get(i);
		}

		@Override
		public int getCount() {
			return viewList.size();
		}
	}

	// 文本下标的点击事件实现类
	class TabTextOnclickImpl implements View.OnClickListener {
		private int index;

		public TabTextOnclickImpl(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Changing the page this way also fires onPageSelected when the page actually changes,
			// so a click animates the underline just like a swipe.
			viewPager.setCurrentItem(index);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * The underline's layout margin stays at tab 0, so the slide runs from 0 to one tab width, and
	 * setFillAfter keeps it drawn at the end position; with a 1080 px screen, moving to tab 1
	 * slides it from 0 to 540.
	 */
	@Override
	public void onPageSelected(int index) {
		DisplayMetrics display = getResources().getDisplayMetrics();
		m_width = display.widthPixels;
		int one = m_width / TABSIZE; // 一个子项的宽度
		switch (index) {
		case 0: // 当滑动到第一个子项的时候刚好一个的偏移量动画
			if (current_index == 1) { // 当前位置为1时的动画
				animation = new TranslateAnimation(one, 0, 0, 0);
			}

			break;
		case 1:// 当滑动到第二个子项的时候的偏移量动画
			if (current_index == 0) {// 当前位置为0时的动画
				animation = new TranslateAnimation(offset, one, 0, 0);
			}
			break;
		
		default:
			break;
		}

		// 文字颜色变化
		TextView[] textArray = { timesTextView, hotsTextView};
		// The old label is reset before current_index is overwritten on the next line; swapping
		// these would recolour the new tab black.
		textArray[current_index]
				.setTextColor(0xFF000000);// 之前选中的文字恢复为黑色
		textArray[index].setTextColor(getResources().getColor(R.color.headbg));// 当前选中的文字颜色
		current_index = index; // 将当前数字变化给current_index，为下一伦计算做准备。
		animation.setFillAfter(true);// 动画结束后保持之前的状态。
		animation.setDuration(130);
		underlineView.startAnimation(animation);// 给下标设置动画
	}
	/**
	 * Dispatches on the clicked view's id, so one listener can serve several buttons; the back
	 * view closes this screen.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			break;
		
		case R.id.searchbtn: // 如果点搜索按钮
			intent.setClass(this, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.settingbtn: // 如果点设置按钮
			intent.setClass(this, JMSettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
