/*
 * Shows the track screen: a ViewPager holding one TimeMyLineFragment under a title bar whose right
 * button opens a drop-down popup. initUI binds the views, sets the title and button through
 * setMessage, and fills viewList before building MyAdapter, which reads that list for both its
 * page count and its pages. The static intance field holds the most recently created instance.
 */
package com.norrorix.album.store.a.timeline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.fragment.timefragment.TimeMyLineFragment;
import com.norrorix.album.store.view.timeline.CreatePopupWindthView;

import java.util.ArrayList;

/**
 * 轨迹界面
 *
 * 方法：
 * 1、initUI() 初始化UI
 * 2、setMessage() 设置Title相关数据
 * 3、addpopupWindow() 添加弹出窗口
 */


public class TimeLineMainActivity extends FragmentActivity{
	private ViewPager viewPager;
	public RelativeLayout back_view;
	private TextView title;
	private Button createTV;
	private ArrayList<Fragment> viewList = new ArrayList<Fragment>();
	private TimeMyLineFragment myLineFragment;
	/**
	 * Set to the newest instance in onCreate.
	 */
	public static TimeLineMainActivity intance;
	private CreatePopupWindthView createPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timelime_mainlistview);
		intance=this;
		initUI();
	}
	
	/**
	 * 初始化UI
	 */
	void initUI()
	{
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		back_view.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.title_text);
		createTV=(Button) findViewById(R.id.Right_btn);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		setMessage();
		// Must run before setAdapter, since MyAdapter's count comes from viewList.
		this.addFragment();
		viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		// With only one page in viewList, a limit of 1 creates no extra pages.
		viewPager.setOffscreenPageLimit(1); // 设置预加载范围
		viewPager.setCurrentItem(0);
	}

	// 添加fragment
	void addFragment()
	{
		myLineFragment = new TimeMyLineFragment();
		viewList.add(myLineFragment);
	}
	/**
	 * 设置相关数据
	 */
	private void setMessage(){
		title.setText("轨迹");
		createTV.setVisibility(View.VISIBLE);
		createTV.setText("新建轨迹");
		createTV.setOnClickListener(new PopupWindowlistener(createTV));
	}
	/**
	 * 添加popupWindow
	 * @param tv
	 */
	private void addpopupWindow(TextView tv){
		// Converts 130 dp to pixels for the current screen; at a density of 2.0 this gives 260 px.
		int mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130,getResources().getDisplayMetrics());
		// A new popup is built and shown under the button on every click.
		createPopupWindow = new CreatePopupWindthView(TimeLineMainActivity.this, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		createPopupWindow.showAsDropDown(tv);
	}
	
	public class MyAdapter extends FragmentPagerAdapter
	{
		public MyAdapter(FragmentManager fm)
		{
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position)
		{
			// Positions map straight onto viewList, so only position 0 exists here.
			return viewList.get(position);
		}
		
		@Override
		public int getCount()
		{
			return viewList.size();
		}
	}

	public class PopupWindowlistener implements View.OnClickListener{
		TextView tv;
		
		/**
		 * The private constructor means only the enclosing activity creates this listener, giving
		 * it the button to anchor the popup to.
		 */
		private PopupWindowlistener(TextView tv){
			this.tv=tv;
		}

		@Override
		public void onClick(View arg0) {
			addpopupWindow(tv);
		}
	}
}
