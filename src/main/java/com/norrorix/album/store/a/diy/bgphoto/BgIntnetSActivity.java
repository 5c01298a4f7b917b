/*
 * Lets the user browse categories of online background images and pass a chosen one on to
 * UserPhotoScaleActivity. getData fetches the category list as JSON. initViewPager turns each
 * category into a tab label and a BgIntnetFragment page, and the ViewPager listener methods slide
 * an underline under the tabs as pages move. The chosen image's relative URL and its flags are
 * read from the BGPHOTO entries of FileStorageXML and the intentToUserScale entry of DiyData.
 * Tapping 完成 downloads that image in MyThread3, saves it under the folder given in the launching
 * intent and opens the scaling screen.
 */
package com.norrorix.album.store.a.diy.bgphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.UserPhotoScaleActivity;
import com.norrorix.album.store.utils.DisplayUtil;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.video.normal.JsonDataUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BgIntnetSActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {
	/**
	 * The current time makes the tag differ per instance, so onDestroy cancels only the requests
	 * this instance started.
	 */
	private final String TAG = BgIntnetSActivity.class.getSimpleName() + System.currentTimeMillis();
	private AnimationDrawable mAnimationDrawable;
	private BgIntnetFragment mbgIntnetFragment;
	private RelativeLayout mBack_View;
	private RelativeLayout mLoad_View;
	/**
	 * True once a drag is released and the pager is settling; while true, onPageScrolled leaves
	 * the underline alone.
	 */
	private boolean mIsEnd;
	/**
	 * Begin and end positions are horizontal pixel offsets of the underline's translation,
	 * measured from the first tab slot.
	 */
	private int mBeginPosition;
	private int mCurrentIndex;
	private int mEndPosition;
	/**
	 * Width of one tab slot: the screen width split over the visible tab count.
	 */
	private int mItemWidth;
	private ImageView mReload_Btn;
	private JSONArray mJsonArray;
	private int mScreenWidth;
	private HorizontalScrollView mHorizontalScrollView;
	private TranslateAnimation mAnimation;
	private View mUnderline_View;
	private View mPx_View;
	private ViewPager mViewPager;
	/**
	 * These three lists are filled together, one entry per category, so an index in one matches
	 * the same page in the others.
	 */
	private ArrayList<BgIntnetFragment> mViewList = new ArrayList<BgIntnetFragment>();
	private ArrayList<TextView> mTextViewList = new ArrayList<TextView>();
	private ArrayList<Integer> mWidthList = new ArrayList<Integer>();
	private LinearLayout mTab_View;
	private LinearLayout mBottom_View;
	private Button mNext_ButtonF;

	private String mDictURL;
	private String mTypeURL;
	/**
	 * Set in initUI and cleared in onDestroy, so it holds the latest created instance or null once
	 * that one is destroyed.
	 */
	public static BgIntnetSActivity mIntance;
	public static BgIntnetSActivity getIntance(){
		return mIntance;
	}

	/**
	 * Number of tab slots that share the screen width, at most 4.
	 */
	private int mNormalCount=4;
	/* 模板ID*/
	private int mTemplateId = -1;
	/* 模板类型*/
	private int mType;
	/*数据文件跟路径*/
	private static String mRecorderpath;
	private RelativeLayout operate_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// initUI must run before getIntentData, which hides a button that initUI looks up. A fresh
		// create fetches at once; a recreated one leaves that to onRestoreInstanceState.
		setContentView(R.layout.activity_videotemplate);
		initUI();
		getIntentData();
		addEventListener();
		if (savedInstanceState==null){
			getData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng session calls are paired with onPause so each visible period is counted.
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
		OkHttpUtils.getInstance().cancelTag(TAG);
		mIntance = null;
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The category JSON is saved only when there is some, but the selected index is always
		// saved.
		if (mJsonArray !=null && mJsonArray.length()>0){
			outState.putString("jsonString",mJsonArray.toString());
		}
		outState.putInt("mCurrentIndex",mCurrentIndex);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			String json = savedInstanceState.getString("jsonString");
			// With saved JSON the tabs and pages are rebuilt without a network call; otherwise the
			// list is fetched again. A parse failure is only printed.
			if (json!=null && json.length()>0){
				mCurrentIndex = savedInstanceState.getInt("mCurrentIndex");
				mJsonArray = new JSONArray(json);
				initViewPager();

			}else{
				getData();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void getIntentData() {
		// The dictionary URL returns the category list. The type URL ends with "?" and is handed
		// unchanged to every page fragment.
		mDictURL = Util.GetRightUrl("com_norrorix_Server/JMApi/ChapterBkImgAction_getBkImgDicts",this);
		mTypeURL = Util.GetRightUrl("com_norrorix_Server/JMApi/ChapterBkImgAction_getBkImgsByType?",this);
		mNext_ButtonF.setVisibility(View.GONE);
		mRecorderpath = getIntent().getStringExtra("mrecorderpath");
	}

	private void initUI() {
		mIntance = this;
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        TextView title_text=(TextView) findViewById(R.id.title_text);
        title_text.setText(R.string.jm_intnet_photo);
		operate_view=(RelativeLayout) findViewById(R.id.operate_view);
		operate_view.setVisibility(View.VISIBLE);
		TextView operate_text=(TextView) findViewById(R.id.operate_text);
		operate_text.setText(R.string.jm_accomplish_str);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		mTab_View = (LinearLayout) findViewById(R.id.tab_view);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mUnderline_View = findViewById(R.id.underline_view);
		mPx_View = findViewById(R.id.px_view);
		mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
		mNext_ButtonF = (Button) findViewById(R.id.next_buttonF);
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage)) .getDrawable();
		mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mReload_Btn.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
		mBottom_View.setOnClickListener(this);
		operate_view.setOnClickListener(this);
	}

	/**
	 * The request moves through the loading states: onBefore shows the spinner and hides the
	 * content, onAfter hides the spinner, and onError or a bad response shows the reload button,
	 * whose click calls this method again.
	 */
	private void getData() {
		OkHttpUtils.get()
		.url(mDictURL)
		.tag(TAG)
		.build()
		.execute(new StringCallback() {
			@Override
			public void onBefore(Request request) {
				mLoad_View.setVisibility(View.VISIBLE);
				mReload_Btn.setVisibility(View.GONE);
				if (!mAnimationDrawable.isRunning()) {
					mAnimationDrawable.start();
				}
				mHorizontalScrollView.setVisibility(View.GONE);
				mPx_View.setVisibility(View.GONE);
				mViewPager.setVisibility(View.GONE);
				mBottom_View.setVisibility(View.GONE);
			}

			@Override
			public void onAfter() {
				mLoad_View.setVisibility(View.GONE);
				if (mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				// A callback that arrives after the screen has started finishing touches no views.
				if (BgIntnetSActivity.this == null || BgIntnetSActivity.this.isFinishing()) {
					return;
				}
				mReload_Btn.setVisibility(View.VISIBLE);
				Util.toastMessage(BgIntnetSActivity.this, R.string.jm_net_is_not_connect_str);
			}

			@Override
			public void onResponse(String response) {
				try {
					if (BgIntnetSActivity.this == null || BgIntnetSActivity.this.isFinishing()) {
						return;
					}
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					// Code 0 means the server is busy; any other code is taken as success and must
					// come with a "data" array. If that array is missing, the JSONException leads
					// to the same busy message.
					if (code == 0) {
						mReload_Btn.setVisibility(View.VISIBLE);
						Util.toastMessage(BgIntnetSActivity.this, R.string.jm_server_busy_str);
						return;
					}
					mHorizontalScrollView.setVisibility(View.VISIBLE);
					mViewPager.setVisibility(View.VISIBLE);
					mBottom_View.setVisibility(View.VISIBLE);
					mPx_View.setVisibility(View.VISIBLE);
					mJsonArray = jsonObject.getJSONArray("data");
					initViewPager();
				} catch (JSONException e) {
					e.printStackTrace();
					mReload_Btn.setVisibility(View.VISIBLE);
					Util.toastMessage(BgIntnetSActivity.this, R.string.jm_server_busy_str);
				}
			}

		});


	}

	private void initViewPager() {
		// An empty category list builds nothing, so no tab is highlighted and the pager gets no
		// adapter.
		if (mJsonArray.length() == 0) {
			return;
		}
		mNormalCount = (mJsonArray.length()<=4 ? mJsonArray.length() : 4);//获取当前显示的条目数量，总数小于4的显示全部，总数大于4的显示4个
		// The integer division truncates before 0.5f is added, so 1000 px over 3 slots gives 333
		// and 1080 over 4 gives 270.
		mItemWidth = (int) (mScreenWidth / mNormalCount+0.5f);
		for(int i = 0; i < mJsonArray.length();i++){
			try {
				// Copied into a local so the tab's click listener can capture it.
				int position=i;
				final JSONObject resObject = mJsonArray.getJSONObject(i);
				mbgIntnetFragment = new BgIntnetFragment();
				Bundle bundle = new Bundle();
				// Each page receives its category type, its index and the type URL through its
				// arguments.
				bundle.putInt("type", resObject.getInt("type"));
				bundle.putInt("viewindex",i);
				bundle.putString("url",mTypeURL);
				mbgIntnetFragment.setArguments(bundle);
				View convertView = LayoutInflater.from(this).inflate(R.layout.layout_video_text, null);
				TextView tv = (TextView) convertView.findViewById(R.id.tv);
				ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
				// Every tab label is set to one slot width, so tab i starts at i * mItemWidth.
				layoutParams.width = mItemWidth;

				String name = resObject.getString("name");
				tv.setText(name);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mViewPager.setCurrentItem(position);
					}
				});
				mTab_View.addView(convertView);
				mTextViewList.add(tv);
				// The underline width is estimated at 15 sp per character, not measured: a
				// 4-character name gives sp2px(60).
				int lenght = DisplayUtil.sp2px(this, 15 * name.length());
				mWidthList.add(lenght);
				mViewList.add(mbgIntnetFragment);
			}  catch (JSONException e) {
				e.printStackTrace();
			}
		}


		// mCurrentIndex is 0 on a fresh start or the restored value after recreation.
		setUnderlinePosition(mCurrentIndex);
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(mCurrentIndex);


	}

	/**
	 * 设置底部下划线的位置
	 * @param index 位置角标
	 */
	private void setUnderlinePosition(int index) {
		// Only the chosen tab is coloured; onPageSelected resets the others to black first.
		mTextViewList.get(index).setTextColor(getResources().getColor(R.color.headbg));
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mUnderline_View.getLayoutParams();
		layoutParams.width = mWidthList.get(index);
		// The margin centres the underline in the first slot, and the translation moves it to slot
		// index. Example: slot 270 and underline 120 give leftMargin 75.
		layoutParams.leftMargin = (mItemWidth - layoutParams.width) / 2;
		mUnderline_View.setLayoutParams(layoutParams);
	}
	@Override
	public void onPageSelected(int index) {
		for (int i = 0; i < mTextViewList.size(); i++) {
			mTextViewList.get(i).setTextColor(Color.BLACK);
		}

		setUnderlinePosition(index);

		// A zero-length TranslateAnimation with fillAfter acts as an instant move. Page 2 with 270
		// px slots places the underline at 540.
		mAnimation = new TranslateAnimation(mEndPosition, mItemWidth
				* index, 0, 0);
		mBeginPosition = mItemWidth * index;

		mCurrentIndex = index;
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(0);
		mUnderline_View.startAnimation(mAnimation);
		// Scrolls so the tab before the selected one sits at the left edge. For page 0 the target
		// is negative, which the scroll view clamps to 0.
		mHorizontalScrollView.smoothScrollTo((mCurrentIndex - 1) * mItemWidth,
				0);
	}
	@Override
	public void onPageScrolled(int index, float positionOffset, int pixels) {
		// index is the page left of the viewport. Dragging toward the next page has index equal to
		// the current page and the offset growing from 0; dragging back has index one lower and
		// the offset falling from 1. Example: slot 270, current page 1, dragging back at offset
		// 0.75 gives 270 - 67 = 203.
		if (!mIsEnd) {
			if (mCurrentIndex == index) {
				mEndPosition = mItemWidth * mCurrentIndex
						+ (int) (mItemWidth * positionOffset);
			}
			if (mCurrentIndex == index + 1) {
				mEndPosition = mItemWidth * mCurrentIndex
						- (int) (mItemWidth * (1 - positionOffset));
			}

			mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition,
					0, 0);
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(0);
			mUnderline_View.startAnimation(mAnimation);
			mHorizontalScrollView.invalidate();
			// The next frame starts where this one ended, so the underline follows the finger
			// without jumps.
			mBeginPosition = mEndPosition;
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		// 1 and 2 are ViewPager's dragging and settling states.
		if (state == 1) {
			mIsEnd = false;
		} else if (state == 2) {
			mIsEnd = true;
			mBeginPosition = mCurrentIndex * mItemWidth;
			// When the release leaves the same page selected, the underline is snapped back to its
			// slot, because the settling scroll no longer moves it.
			if (mViewPager.getCurrentItem() == mCurrentIndex) {
				mUnderline_View.clearAnimation();
				mAnimation = new TranslateAnimation(mEndPosition, mCurrentIndex
						* mItemWidth, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1);
				mUnderline_View.startAnimation(mAnimation);
				mHorizontalScrollView.invalidate();
				mEndPosition = mCurrentIndex * mItemWidth;
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Taps that come too fast after the last one are dropped.
		if (FastClickUtil.isFastDoubleClick()) return;
		switch (v.getId()) {
		case R.id.back_view:
			BgIntnetSActivity.this.onBackPressed();
			break;
		case R.id.operate_view:
			// Only when both flags are set is the stored selection downloaded. The selection flag
			// is cleared first, so the stored selection is acted on once; intentToUserScale stays
			// set until the screen closes after acting on it (onBackPressed), so a pick made after
			// a tap with nothing chosen still counts. Opened without it, the button acts as back.
			if(DiyData.getIntance().getBoolean(this, "intentToUserScale", false)){
				if(FileStorageXML.readXmlFile(this, "BGPHOTO", "bgphoto_url_flag", false)){
					FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphoto_url_flag", false);
					String url=FileStorageXML.readXmlFile(this, "BGPHOTO", "bgphoto_url", "");
					if(url!=null&&!url.equals("")){
						// The flag from JsonDataUtil decides which of bgphoto_v and bgphotoflag is
						// set true; the other is set false.
						if(JsonDataUtil.gethvflag()==1){
							FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphoto_v", true);
							FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphotoflag", false);
						}else{
							FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphoto_v", false);
							FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphotoflag", true);
						}
					// Runs the download off the main thread; MyThread3 finishes the flow.
					new MyThread3().execute(url);
				}else {
					Util.toastMessage(this,"请选择背景图片");
					}
			}
			        break;
			}else{
				BgIntnetSActivity.this.onBackPressed();
			}
			break;
		case R.id.reload_btn:
			getData();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Clears the hand-off state so the next opening starts with nothing chosen. MyThread3 also
		// calls this after a successful download, which ends the flow.
		DiyData.getIntance().insertBooleanData(this,"intentToUserScale", false);
        FileStorageXML.saveXmlFile(BgIntnetSActivity.this, "BGPHOTO", "bgphoto_url", "");
        FileStorageXML.saveXmlFile(BgIntnetSActivity.this, "BGPHOTO", "bgphoto_url_flag", false);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	
	/**
	 * Serves the fragments built in initViewPager. FragmentPagerAdapter calls getItem only for
	 * pages whose fragment is not already held by the FragmentManager.
	 */
	public class MyAdapter extends FragmentPagerAdapter{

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
	 * Downloads the image at the given relative URL, decodes it and saves it under mRecorderpath.
	 * Returns the saved name, or an empty string when nothing was saved.
	 */
	class MyThread3 extends AsyncTask<String, Integer,String >{
		protected String doInBackground(String... params) {
			InputStream in = null;
			HttpURLConnection connection = null;
			String img="";
			try {
				// The relative URL from the stored selection is appended directly to the image
				// base address.
				URL url = new URL(Util.GetRightUrl1("jmcomicv2/moban/bgimg/", BgIntnetSActivity.this)+params[0]);
				connection = (HttpURLConnection) url .openConnection();
				connection.setConnectTimeout(5000);
				connection.setRequestMethod("GET");
				int code = connection.getResponseCode();
				// Any status other than 200 leaves the stream null. decodeStream then returns
				// null, so nothing is saved and the result stays empty.
				if (code == 200) {
					in = connection.getInputStream();
				}
			} catch (Exception  e) {
				e.printStackTrace();
			}
			Bitmap photo = BitmapFactory.decodeStream(in);
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
			if (photo != null){
				// Whatever savePicInLocal returns is later appended to mRecorderpath to form the
				// file path.
				img=PhotoFileCopyUtils.getIntance().savePicInLocal(photo, mRecorderpath, "", 1);
			}
			return img;
		}
		protected void onPostExecute(String result) {
			// If nothing was saved, the screen stays with the pick still chosen, so 完成 can try again.
			if (result.equals("")) {
				FileStorageXML.saveXmlFile(BgIntnetSActivity.this, "BGPHOTO", "bgphoto_url_flag", true);
				Util.toastMessage(BgIntnetSActivity.this, R.string.jm_handle_photo_error_str);
				return;
			}
			// The scaling screen gets the full saved path as "imgpath". This screen then finishes
			// through onBackPressed, which clears the selection.
			Intent mBgPhotoActivity = new Intent(BgIntnetSActivity.this,
					UserPhotoScaleActivity.class);
			mBgPhotoActivity.putExtra("imgpath", mRecorderpath +  result );
			startActivity(mBgPhotoActivity);
			onBackPressed();
			super.onPostExecute(result);
		}
	}
}
