/*
 * Builds an invite screen whose header is a two-tab TabHost and whose body is a ViewPager, and
 * keeps the two in step: picking a tab moves the pager, and swiping the pager selects the matching
 * tab. The tabs carry blank content views, so the TabHost serves only as a header. onCreate must
 * call init before setupTab, because setupTab and the pager adapter use the views and the fragment
 * that init creates, and it must call listenerIten after both. onResume returns both to the first
 * position.
 */
package com.norrorix.album.store.a.invited;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.norrorix.album.store.R;

import java.util.ArrayList;
import java.util.List;

public class InviteMain extends FragmentActivity {

	private TabHost titleTab;
	/**
	 * Empty until createView replaces it with the tabHost_Text string array on each call.
	 */
	private String[] tab = {};
	private QQQ_Fragment qqq_Fragment;
	private ViewPager vpPage;
	private TextView title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invited_friend_activity);
		init();
		setupTab();
		listenerIten();
	}

	public void init() {
		titleTab = (TabHost) findViewById(android.R.id.tabhost);
		vpPage = (ViewPager) findViewById(R.id.vp);
		qqq_Fragment = new QQQ_Fragment();
		title_text = (TextView) findViewById(R.id.title_text);
		setData();
	}

	public void setData() {
		title_text.setText("邀请");
	}

	public void setupTab() {
		// TabHost.setup is required before addTab when the host was found by id rather than
		// supplied by a TabActivity.
		titleTab.setup();
		LinearLayout view = createView(0, R.drawable.aa_text_tabhost);
		titleTab.addTab(titleTab.newTabSpec("tab1").setIndicator(view)
				.setContent(new MyTabContent()));
		LinearLayout view1 = createView(1, R.drawable.aa_text_tabhost);
		titleTab.addTab(titleTab.newTabSpec("tab2").setIndicator(view1)
				.setContent(new MyTabContent()));
		vpPage.setAdapter(new VPAdapter(getSupportFragmentManager()));
	}

	private LinearLayout createView(int type, int draeble_id) {
		LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
				R.layout.invited_friend_activity_tabhost, null);
		ImageView tab_imageView = (ImageView) view
				.findViewById(R.id.tabhost_bar_icon);
		tab_imageView.setImageDrawable(getResources().getDrawable(draeble_id));

		TextView tab_TextView = (TextView) view
				.findViewById(R.id.tabhost_bar_text);
		tab = getResources().getStringArray(R.array.tabHost_Text);
		// type indexes tabHost_Text, so the array needs at least two entries for the two tabs
		// built here.
		tab_TextView.setText(tab[type]);
		return view;
	}

	public class MyTabContent implements TabHost.TabContentFactory {

		@Override
		public View createTabContent(String arg0) {
			View view = new View(getApplicationContext());
			return view;
		}
	}

	public void listenerIten() {
		titleTab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Tab ids map to pages: "tab1" to 0 and "tab2" to 1.
				if (tabId.equals("tab1")) {
					vpPage.setCurrentItem(0);
				} else if (tabId.equals("tab2")) {
					vpPage.setCurrentItem(1);
				}
			}
		});
		vpPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				titleTab.setCurrentTab(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	public class VPAdapter extends FragmentPagerAdapter {
		List<Fragment> fragments = new ArrayList<Fragment>();

		public VPAdapter(FragmentManager fm) {
			super(fm);
			// The list holds only qqq_Fragment, so getCount returns 1; the fragment is created in
			// init, which must run first or null would be added.
			fragments.add(qqq_Fragment);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		vpPage.setCurrentItem(0);
		titleTab.setCurrentTab(0);
	}
}
