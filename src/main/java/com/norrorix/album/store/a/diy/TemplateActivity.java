/*
 * Lets the user pick a template from categories served over HTTP, then moves on to an upload,
 * purchase or editing step depending on the template. onCreate builds the views and uses the
 * intent's "type" to choose which dictionary and list URLs apply. getData then fetches the
 * category array, and initViewPager turns each entry into a tab label plus a SceneFragment that
 * receives the list URL and its category type. The chosen template id lives in DiyData's
 * "templateid" integer, which is reset to -1 on create and read when the bottom bar is tapped.
 * Page-change callbacks slide an underline under the tabs by animating between mBeginPosition and
 * mEndPosition.
 */
package com.norrorix.album.store.a.diy;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.media.MediaUploadActivity;
import com.norrorix.album.store.a.user.DaliyTaskActivity;
import com.norrorix.album.store.a.video.show.VideoPhotoMainActivity;
import com.norrorix.album.store.alipay.AlipyActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.db.diy.TemplateDao;
import com.norrorix.album.store.fragment.media.SceneFragment;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DisplayUtil;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.BuySceneThread;
import com.norrorix.album.store.utils.customfilter.SceneCustomFilter;
import com.norrorix.album.store.utils.customfilter.TextEditCustomFilter;
import com.norrorix.album.store.utils.display.CheckLocalVersionThread;
import com.norrorix.album.store.utils.diy.textedit.GetParentThread;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for text-edit and scene-purchase results through the two filter
 * interfaces.
 */
public class TemplateActivity extends FragmentActivity implements OnClickListener, OnPageChangeListener,
		TextEditCustomFilter, SceneCustomFilter {

	// Request tag, used to cancel pending requests in onDestroy
	private final String TAG = TemplateActivity.class.getSimpleName()
			+ System.currentTimeMillis();

	/**
	 * Both URLs are chosen in getIntentData from mType: mDictURL lists the categories, and
	 * mTypeURL is handed to every SceneFragment.
	 */
	private String mDictURL;
	private String mTypeURL;

	private RelativeLayout mBack_View;

	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mTab_View;
	private ViewPager mViewPager;
	private View mUnderline_View;
	private View mPx_View;
	private LinearLayout mBottom_View;
	private Button mNext_ButtonF;

	private RelativeLayout mLoad_View;
	private ImageView mReload_Btn;
	private AnimationDrawable mAnimationDrawable;

	/**
	 * These three lists are filled together in initViewPager, so the same index refers to one
	 * category's fragment, tab label and underline width.
	 */
	private ArrayList<SceneFragment> mViewList = new ArrayList<SceneFragment>();
	private ArrayList<TextView> mTextViewList = new ArrayList<TextView>();
	private ArrayList<Integer> mWidthList = new ArrayList<Integer>();

	/**
	 * Set in initUI and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static TemplateActivity mIntance;
	public static TemplateActivity getIntance() {
		return mIntance;
	}

	private SceneFragment mSceneFragment;

	private int mScreenWidth;
	/**
	 * Width in pixels of one tab; underline offsets are always a multiple of it plus a drag
	 * fraction.
	 */
	private int mItemWidth;
	/**
	 * Number of tabs that fit on screen, capped at 4 by initViewPager; any further tabs scroll
	 * horizontally.
	 */
	private int mNormalCount = 4;

	private TranslateAnimation mAnimation;
	/**
	 * mBeginPosition and mEndPosition are x offsets in pixels for the underline translation.
	 * mIsEnd becomes true once a swipe starts settling, which stops the drag tracking in
	 * onPageScrolled.
	 */
	private int mBeginPosition;
	private int mEndPosition;
	private boolean mIsEnd;
	private int mCurrentIndex;

	private JSONArray mJsonArray;

	/**
	 * 0 selects normal templates; any other value selects video templates, although onClick only
	 * acts on 1.
	 */
	private int mType;
	/**
	 * Snapshot of the "templateid" preference taken on each bottom-bar tap; -1 means nothing is
	 * chosen.
	 */
	private int mTemplateId = -1;

	private Comic mComic;
	private String mTEMP_FILE;

	private WaitDialog mWaitDialog;

	public static boolean isFirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videotemplate);
		initUI();
		getIntentData();
		// Clears any selection left from an earlier visit, so the user must pick again.
		if (DiyData.getIntance().getIntegerData(this, "templateid", -1) != -1) {
			DiyData.getIntance().insertIntegerData(this, "templateid", -1);
		}
		addEventListener();
		// On recreation onRestoreInstanceState rebuilds from the saved JSON or fetches it, so
		// fetching here as well would build the tabs twice.
		if (savedInstanceState == null) {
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling pending requests keeps their callbacks from touching views after the screen
		// is gone.
		OkHttpUtils.getInstance().cancelTag(TAG);
		mIntance = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The raw category JSON is saved so a restore can rebuild the tabs without a network call;
		// the selection is saved with it only when one exists.
		if (mJsonArray != null && mJsonArray.length() > 0) {
			outState.putString("jsonString", mJsonArray.toString());
			if (DiyData.getIntance().getIntegerData(this, "templateid", -1) != -1) {
				outState.putInt("templateid",
						DiyData.getIntance().getIntegerData(this, "templateid",
								-1));
			}

		}
		outState.putInt("mCurrentIndex", mCurrentIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			String jsonString = savedInstanceState.getString("jsonString");
			if (jsonString != null && jsonString.length() > 0) {
				int tempId = savedInstanceState.getInt("templateid", -1);
				// onCreate has already reset the preference to -1 by this point, so on recreation
				// the saved id is written back.
				if (DiyData.getIntance().getIntegerData(this, "templateid", -1) == -1
						&& tempId != -1) {
					DiyData.getIntance().insertIntegerData(this, "templateid",
							tempId);
				}
				// The index must be set before initViewPager, which uses it to place the underline
				// and choose the start page.
				mCurrentIndex = savedInstanceState.getInt("mCurrentIndex");
				mJsonArray = new JSONArray(jsonString);
				initViewPager();
			} else {
				getData();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run after initUI, because it sets text on mNext_ButtonF.
	 */
	private void getIntentData() {
		mTEMP_FILE = ConstansInfo.getTEMP_FILE(this);
		mType = getIntent().getIntExtra("type", 0);
		isFirst = getIntent().getBooleanExtra("isfirst", false);
		if (mType == 0) {
			mDictURL = Util.GetRightUrl2("TemplateAction_getNormalTemplateDicts", this);
			mTypeURL = Util.GetRightUrl2("TemplateAction_getNormalTemplatesByType", this);
			mNext_ButtonF.setText(R.string.jm_next_str);
		} else {
			mDictURL = Util.GetRightUrl2("TemplateAction_getVideoTemplateDicts", this);
			mTypeURL = Util.GetRightUrl2("TemplateAction_getVideoTemplatesByType", this);
			mNext_ButtonF.setText(R.string.jm_sure_str);
		}
	}

	private void initUI() {
		mIntance = this;

		mScreenWidth = getResources().getDisplayMetrics().widthPixels;

		mBack_View = ((RelativeLayout) findViewById(R.id.back_view));

		TextView title_Text = ((TextView) findViewById(R.id.title_text));
		title_Text.setText(R.string.jm_template_choose_str);

		mHorizontalScrollView = ((HorizontalScrollView) findViewById(R.id.scrollView));
		mTab_View = ((LinearLayout) findViewById(R.id.tab_view));
		mViewPager = ((ViewPager) findViewById(R.id.viewPager));
		mUnderline_View = findViewById(R.id.underline_view);
		mPx_View = findViewById(R.id.px_view);
		mBottom_View = ((LinearLayout) findViewById(R.id.bottom_view));
		mNext_ButtonF = ((Button) findViewById(R.id.next_buttonF));

		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		ImageView imageView = (ImageView) findViewById(R.id.loadImage);
		mAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
		mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mReload_Btn.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
		mBottom_View.setOnClickListener(this);
	}

	/**
	 * onBefore shows the loading animation and hides the content, and onAfter hides the loader.
	 * onResponse treats code 0 as a busy server and shows the reload button; any other code shows
	 * the content, stores "data" and builds the pager.
	 */
	private void getData() {

		OkHttpUtils.get().url(mDictURL).tag(TAG).build().execute(new StringCallback() {

			@Override
			public void onBefore(Request request) {
				mLoad_View.setVisibility(View.VISIBLE);
				mReload_Btn.setVisibility(View.GONE);
				if (!mAnimationDrawable.isRunning())
					mAnimationDrawable.start();
				mHorizontalScrollView.setVisibility(View.GONE);
				mPx_View.setVisibility(View.GONE);
				mViewPager.setVisibility(View.GONE);
				mBottom_View.setVisibility(View.GONE);
			}

			@Override
			public void onAfter() {
				mLoad_View.setVisibility(View.GONE);
				if (mAnimationDrawable.isRunning())
					mAnimationDrawable.stop();
			}

			@Override
			public void onError(Call call, Exception e) {
				if (null == TemplateActivity.this || TemplateActivity.this.isFinishing())
					return;
				mReload_Btn.setVisibility(View.VISIBLE);
				Util.toastMessage(TemplateActivity.this, R.string.jm_net_is_not_connect_str);
			}

			@Override
			public void onResponse(String result) {
				try {
					if (null == TemplateActivity.this || TemplateActivity.this.isFinishing())
						return;

					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 0) {
						mReload_Btn.setVisibility(View.VISIBLE);
						Util.toastMessage(TemplateActivity.this,R.string.jm_server_busy_str);
					} else {
						mHorizontalScrollView.setVisibility(View.VISIBLE);
						mViewPager.setVisibility(View.VISIBLE);
						mBottom_View.setVisibility(View.VISIBLE);
						mPx_View.setVisibility(View.VISIBLE);
						mJsonArray = jsonObject.getJSONArray("data");
						initViewPager();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mReload_Btn.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Tab width example: with 3 categories on a 1080 px screen, mItemWidth = 1080/3 = 360. With 6
	 * categories only 4 fit, so each tab is 270 px. The integer division happens before adding
	 * 0.5f, so 1000/3 gives 333, not 333.5.
	 */
	private void initViewPager() {
		if (mJsonArray.length() == 0)
			return;
		// An empty array returns early, which avoids dividing by zero and calling
		// setUnderlinePosition on an empty list.
		mNormalCount = mJsonArray.length() <= 4 ? mJsonArray.length() : 4;

		mItemWidth = (int) (mScreenWidth / mNormalCount + 0.5f);
		for (int i = 0; i < mJsonArray.length(); i++) {
			// The loop index is copied into a final variable so each tab's click listener can jump
			// to its own page.
			final int position = i;
			try {
				JSONObject resObject = mJsonArray.getJSONObject(i);
				mSceneFragment = new SceneFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("type", resObject.getInt("type"));
				bundle.putInt("viewindex", i);
				bundle.putString("url", mTypeURL);
				mSceneFragment.setArguments(bundle);

				View view = LayoutInflater.from(this).inflate(R.layout.layout_video_text, null);
				TextView tv = (TextView) view.findViewById(R.id.tv);
				tv.getLayoutParams().width = mItemWidth;
				String name = resObject.getString("name");
				tv.setText(name);
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mViewPager.setCurrentItem(position);
					}
				});
				mTab_View.addView(view);
				mTextViewList.add(tv);
				// The underline width is estimated as 15sp per character and converted to pixels,
				// so a 4-character name gets 60sp.
				mWidthList.add(DisplayUtil.sp2px(this, name.length() * 15f));
				mViewList.add(mSceneFragment);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// mCurrentIndex is 0 on a fresh start and the saved index after recreation.
		setUnderlinePosition(mCurrentIndex);
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(mCurrentIndex);
	}

	/**
	 * Colours the tab and centres the underline inside it: a 270 px tab with a 120 px underline
	 * gets leftMargin (270-120)/2 = 75. Sideways movement between tabs comes from the translate
	 * animations, not from this margin.
	 */
	private void setUnderlinePosition(int index) {
		mTextViewList.get(index).setTextColor(getResources().getColor(R.color.headbg));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mUnderline_View
				.getLayoutParams();
		lp.width = mWidthList.get(index);
		lp.leftMargin = (mItemWidth - lp.width) / 2;
		mUnderline_View.setLayoutParams(lp);
	}

	/**
	 * Serves the fragments already built in mViewList, so the page count equals the number of
	 * parsed categories.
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
	 * The worker thread clears the stored image lists and saved photos only when tplclass is below
	 * 2 or equal to 3. It then posts to mHandler, so GetParentThread is started from the main
	 * thread with the wait dialog created here.
	 */
	private void getTemplateInfo(final Comic comic) {
		mWaitDialog = new WaitDialog(this);
		mWaitDialog.setMessage(R.string.jm_get_teplate_info_dialog_str);
		mWaitDialog.setCancelable(false);
		new Thread() {
			public void run() {
				if (comic.tplclass < 2 || comic.tplclass == 3) {
					DiyData.getIntance().insertStringData(
							TemplateActivity.this, "tempImages", "");
					DiyData.getIntance().insertStringData(
							TemplateActivity.this, "recorderImages", "");
					PhotoDao.getInstan(TemplateActivity.this).deletePhotos();
				}
				mHandler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there;
	 * it ignores msg.what.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			new GetParentThread(TemplateActivity.this, TemplateActivity.this,
					ConstansInfo.getTEMP_FILE(TemplateActivity.this), mWaitDialog).start();

		}
	};

	/**
	 * State 1 is dragging and state 2 is settling. If the swipe settles back on the same page, the
	 * underline snaps back to the current tab with a 1 ms animation.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == 1) {
			mIsEnd = false;
		} else if (state == 2) {
			mIsEnd = true;
			mBeginPosition = mCurrentIndex * mItemWidth;
			if (mViewPager.getCurrentItem() == mCurrentIndex) {
				mUnderline_View.clearAnimation();
				mAnimation = new TranslateAnimation(mEndPosition,
						mCurrentIndex * mItemWidth, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1);
				mUnderline_View.startAnimation(mAnimation);
				mHorizontalScrollView.invalidate();
				mEndPosition = mCurrentIndex * mItemWidth;
			}
		}

	}

	/**
	 * While dragging, the underline follows the finger. With mItemWidth 270 and current tab 1,
	 * position 1 at offset 0.25 gives 270+67 = 337 (a drag right). Position 0 at offset 0.5 gives
	 * 270-135 = 135 (a drag left).
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (!mIsEnd) {
			if (mCurrentIndex == position) {
				mEndPosition = mItemWidth * mCurrentIndex
						+ (int) (mItemWidth * positionOffset);
			}
			if (mCurrentIndex == position + 1) {
				mEndPosition = mItemWidth * mCurrentIndex
						- (int) (mItemWidth * (1 - positionOffset));
			}
			// A zero-duration animation with fillAfter simply moves the underline and keeps it
			// there.
			mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition, 0,
					0);
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(0);
			mUnderline_View.startAnimation(mAnimation);
			mHorizontalScrollView.invalidate();
			// Each frame starts from where the previous one ended.
			mBeginPosition = mEndPosition;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// All labels turn black first, because setUnderlinePosition only colours the new tab.
		for (int i = 0; i < mTextViewList.size(); i++) {
			mTextViewList.get(i).setTextColor(Color.BLACK);
		}
		setUnderlinePosition(position);
		mAnimation = new TranslateAnimation(mEndPosition, position * mItemWidth,
				0, 0);
		mBeginPosition = position * mItemWidth;
		mCurrentIndex = position;
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(0);
		mUnderline_View.startAnimation(mAnimation);
		// Scrolls the strip so the tab before the current one sits at the left edge: index 3 with
		// 270 px tabs scrolls to 540. For index 0 the negative target is clamped by the scroll
		// view.
		mHorizontalScrollView.smoothScrollTo((mCurrentIndex - 1) * mItemWidth,
				0);
	}

	/**
	 * Type 0 offers ways to get more coins. Any other type marks the template as bought: it
	 * updates the first matching entry in that page's cached list, bounds-checked by mViewIndex,
	 * and then updates the stored template.
	 */
	@Override
	public void paySuccess(int type) {
		if (type == 0) {
			showIntentDialog();
		} else {
			if (mComic.mViewIndex < mViewList.size()) {
				ArrayList<Comic> mComicList = mViewList.get(mComic.mViewIndex).mComicList;
				if (mComicList != null && mComicList.size() > 0) {
					for (int i = 0; i < mComicList.size(); i++) {
						Comic comic = mComicList.get(i);
						if (mTemplateId == comic.templateid) {
							comic.authorized = 1;
							mComicList.set(i, comic);
							break;
						}
					}
				}
			}
			mComic.authorized = 1;
			TemplateDao.getInstan(this).updateTemlate(mComic);
		}
	}

	/**
	 * The dialog is dropped after dismissal so a later request creates a fresh one.
	 */
	@Override
	public void getTextEditFail() {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	/**
	 * The parameter shadows the field and replaces it. Templates with tplclass 2 or higher open
	 * the video editor directly; lower ones go through CheckLocalVersionThread first.
	 */
	@Override
	public void getTextEditSuccess(Comic mComic) {
		this.mComic = mComic;
		if (mComic.tplclass >= 2) {
			intentActivity();
		} else {
			new CheckLocalVersionThread(this, mComic, 6).start();
		}
	}
	private void intentActivity() {
		startActivity(new Intent(TemplateActivity.this,
				VideoPhotoMainActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	/**
	 * The fast-double-click guard applies to every button, so a quick second tap is ignored.
	 */
	@Override
	public void onClick(View v) {
		if (FastClickUtil.isFastDoubleClick())
			return;
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.reload_btn:
			getData();
			break;
		case R.id.bottom_view:
			// The selection is read fresh on each tap, and the full template comes from
			// TemplateDao.
			mTemplateId = DiyData.getIntance().getIntegerData(this,
					"templateid", -1);
			if (mTemplateId != -1) {
				mComic = TemplateDao.getInstan(this).getTemplate();
				if (mType == 0) {
					// A priced template the user has not bought opens the purchase dialog instead
					// of the upload screen.
					if (mComic.price > 0 && mComic.authorized != 1) {
						showBuyDialog();
					} else {
						Intent intent = new Intent(this,
								MediaUploadActivity.class);
						intent.putExtra("videotype", 3); // 传递视频类型
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				} else {
					if (mType == 1) {
						// A stored template whose templateid is -1 must first be prepared on a
						// worker thread; otherwise it goes straight to the text-edit success path.
						if (mComic.templateid == -1) {
							getTemplateInfo(mComic);
						} else {
							getTextEditSuccess(mComic);
						}
					}
				}
			} else {
				Util.toastMessage(this, R.string.jm_choose_template_str);
			}
			break;
		}
	}

	/**
	 * The positive button only dismisses the dialog. The negative button, after its own debounce,
	 * starts BuySceneThread with mTemplateId and this activity as the callback target.
	 */
	private void showBuyDialog() {
		final NormalDialog mNormalDialog = new NormalDialog(this);
		mNormalDialog.setTitle(R.string.jm_buytemplate_str);
		mNormalDialog.setMessage(getResources().getString(R.string.jm_buytemplate_intro_str)+"   "+mComic.price);
		mNormalDialog.setPositiveButton("免费模板", new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mNormalDialog.dismiss();
			}
		});
		mNormalDialog.setNegativeButton("我是土豪", new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (FastClickUtil.isFastDoubleClick())
					return;
				mNormalDialog.dismiss();
				new BuySceneThread(TemplateActivity.this, TemplateActivity.this,
						mTemplateId).start();
			}
		});

	}

	/**
	 * Offers two exits: the daily task screen or the recharge screen, each with the forward slide
	 * animation.
	 */
	private void showIntentDialog() {
		final NormalDialog dialog = new NormalDialog(TemplateActivity.this);
		dialog.setTitle(R.string.jm_prompt_tips_str);
		dialog.setMessage(R.string.jm_export_message_corn_limit_str);
		dialog.setPositiveButton(R.string.jm_eran_corn_str,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(TemplateActivity.this,
								DaliyTaskActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				});
		dialog.setNegativeButton(R.string.jm_want_recharge_str,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent data = new Intent(TemplateActivity.this,
								AlipyActivity.class);
						startActivity(data);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);

					}
				});
	}

	/**
	 * Finishes with the right-slide animation, mirroring the left-slide used when screens open.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
