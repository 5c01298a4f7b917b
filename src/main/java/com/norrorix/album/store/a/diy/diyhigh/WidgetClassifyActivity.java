/*
 * Builds a tabbed ViewPager of widget categories for the kind given in extra "from". Kind 3 takes
 * its categories from local data; other kinds fetch them from the server action chosen in getData.
 * initViewPager turns each category into one fragment and one tab label, and the two lists share
 * indexes. onPageSelected colors the current tab, and the kind is written to the "diyPic"
 * preference file on creation.
 */
package com.norrorix.album.store.a.diy.diyhigh;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.diyhigh.WidgetClassifyInfo;
import com.norrorix.album.store.fragment.diyhigh.WidgetClassifyPage1;
import com.norrorix.album.store.fragment.diyhigh.WidgetLocialPage;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.diy.diyhigh.WidgetClassifyHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多控件：按分类分页显示可下载的控件（贴纸 1、文字框 2、卡通 3、特效 4，由 "from" 决定），
 * "收藏"页（type 0）显示本地已有的控件
 */
public class WidgetClassifyActivity extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	/**
	 * Static, so it is computed once when the class loads and every instance tags its requests
	 * with the same value.
	 */
	public static final String TAG = WidgetClassifyActivity.class.getSimpleName()
			+ System.currentTimeMillis();

	private int from;
	private LinearLayout mTab_View;
	private ViewPager mViewPager;
	/**
	 * mViewList and mTextViewList are filled in step, so index i in each list is the same category
	 * and pager page.
	 */
	private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();
	private ArrayList<TextView> mTextViewList = new ArrayList<TextView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_classify);
		// Defaults to 0 when the extra is missing; 0 matches none of the branches in getData.
		from = getIntent().getIntExtra("from", 0);
		// DiyHighActivity.flishCartoon rebuilds the panel of this kind of widget on return.
		FileStorageXML.saveXmlFile(this, "diyPic", "backfrom", from);

		mTab_View = (LinearLayout) findViewById(R.id.tab_view);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		findViewById(R.id.back_view).setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);

		if (from == 3) {
			initViewPager(WidgetClassifyHelper.getInstent().locialCartoomData());
		} else {
			getData();
		}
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

	private void getData() {
		// For any value other than 1, 2 and 4, url stays empty and is still handed to the request
		// builder.
		String url = "";
		if (from == 1) {
			url = Util.GetRightUrl2("UnitDictQueryAction_getStickerDicts", this);
		} else if (from == 2) {
			url = Util.GetRightUrl2("UnitDictQueryAction_getTextBoxDicts", this);
		} else if (from == 4) {
			url = Util.GetRightUrl2("UnitDictQueryAction_getEffectDicts", this);
		}
		OkHttpUtils.get().url(url).tag(TAG).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				if (isFinishing())
					return;
				Util.toastMessage(WidgetClassifyActivity.this, R.string.jm_net_is_not_connect_str);
			}

			@Override
			public void onResponse(String result) {
				// A reply that arrives while the screen is finishing is ignored, so no tabs are
				// added to a closing activity.
				if (isFinishing())
					return;
				try {
					if (new JSONObject(result).getInt("code") == 0) {
						Util.toastMessage(WidgetClassifyActivity.this, R.string.jm_server_busy_str);
					} else {
						initViewPager(WidgetClassifyHelper.getInstent().analysisWidgetClassifyJson(
								result, new ArrayList<WidgetClassifyInfo>()));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.toastMessage(WidgetClassifyActivity.this, R.string.jm_server_busy_str);
				}
			}
		});
	}

	private void initViewPager(ArrayList<WidgetClassifyInfo> list) {
		for (int i = 0; i < list.size(); i++) {
			// Copied into a final local so that each tab's click listener jumps to its own page.
			final int position = i;
			WidgetClassifyInfo info = list.get(i);
			Bundle bundle = new Bundle();
			bundle.putInt("maintype", from);
			Fragment fragment;
			// Type 0 receives only maintype. Every other type also passes its type number and
			// display name to WidgetClassifyPage1.
			if (info.type == 0) {
				fragment = new WidgetLocialPage();
			} else {
				bundle.putInt("type", info.type);
				bundle.putString("text", info.name);
				fragment = new WidgetClassifyPage1();
			}
			fragment.setArguments(bundle);
			mViewList.add(fragment);

			TextView tv = new TextView(this);
			tv.setText(info.name);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(30, 0, 30, 0);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			mTab_View.addView(tv, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			mTextViewList.add(tv);
		}
		// The adapter is set only after both lists are filled, because getItem and getCount read
		// mViewList directly.
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		// Called by hand because the pager does not report the initial page; otherwise every tab
		// would start grey.
		onPageSelected(0);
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
		for (int i = 0; i < mTextViewList.size(); i++) {
			// Each call repaints every tab. With 4 tabs and position 2, only the third tab gets
			// the highlight color.
			mTextViewList.get(i).setTextColor(getResources().getColor(
					i == position ? R.color.headbg : R.color.gray_text));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_view) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
