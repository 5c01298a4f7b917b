/*
 * Full-screen image pager. The opener passes an array of image names, a common prefix and a start
 * index, and each name becomes one CommunityPhotoFragment whose imgpath argument holds the joined
 * path. A row of dot indicators is built alongside the fragments, one per image, and
 * onPageSelected keeps exactly one dot selected for the current page. All fragments are created up
 * front, and MyAdapter serves them from viewList.
 */
package com.norrorix.album.store.a.community;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.fragment.community.CommunityPhotoFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CommunityPhotoScaleActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {

	private LinearLayout mDotsLayout;
	private DisplayMetrics dm;
	private ViewPager viewPager;
	private ArrayList<Fragment> viewList = new ArrayList<Fragment>();
	private CommunityPhotoFragment fragment;
	private String[] arrs;
	private int position;
	private String prepath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_photoscale);

		getIntentData();
		initUI();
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

	// 获取上个页面传过来的数据
	private void getIntentData() {
		// arrs must be present because initUI loops over it. position defaults to 0 and must index
		// one of the images, since initUI selects that dot.
		arrs = (String[]) getIntent().getSerializableExtra("arrs");
		position = getIntent().getIntExtra("position", 0);
		prepath = getIntent().getStringExtra("prepath");
	}

	// 初始化ui
	private void initUI() {
		dm = getResources().getDisplayMetrics();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(this);
		mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);

		for (int i = 0; i < arrs.length; i++) {
			fragment = new CommunityPhotoFragment();
			Bundle bundle = new Bundle();
			// Each path is the prefix plus the name; for example, prefix "a/" and name "b.jpg"
			// give "a/b.jpg".
			bundle.putString("imgpath", prepath + arrs[i]);
			fragment.setArguments(bundle);
			// Dots are 8dp square with an 8dp left gap, scaled by screen density, which gives 24
			// px at density 3.0.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) (8 * dm.density), (int) (8 * dm.density));
			params.setMargins((int) (8 * dm.density), 0, 0, 0);
			mDotsLayout.addView(dotsItem(i), params);
			viewList.add(fragment);

		}
		viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(position);
		// Marks the starting dot directly, since every dot starts unselected.
		mDotsLayout.getChildAt(position).setSelected(true);
	}

	public ImageView dotsItem(int position) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dot_image, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
		// Each dot's view id is its page index.
		iv.setId(position);
		return iv;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		// Clearing every dot before selecting the new one keeps the selection to a single dot.
		for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
			mDotsLayout.getChildAt(i).setSelected(false);
		}
		mDotsLayout.getChildAt(index).setSelected(true);
	}

	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return viewList.get(position);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Leaves with a top-to-bottom exit animation instead of the default transition.
		overridePendingTransition(0, R.anim.push_top_bottom);
	}
}
