/*
 * Shows another user's profile (avatar, name, VIP level, address, follow, fan and chapter counts,
 * follow state) above a pager holding that user's chapter list. onCreate reads the target user id
 * from the intent and the logged-in id from stored data, builds the views and fetches the profile
 * from the server unless the activity is being recreated. A successful reply is parsed into
 * mUserInfo, drawn by showUserUI and followed by the pager setup. onResume and a restore with
 * mIsLoad set redraw from the local user store instead of the network. concernSuccess applies a
 * follow or unfollow to the counts, the local stores and any live ChapterDetailActivity.
 */
package com.norrorix.album.store.a.user;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.ChapterDetailActivity;
import com.norrorix.album.store.a.UserListActivity;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.fragment.HotFragment;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.ConcernCustomFilter;
import com.norrorix.album.store.utils.download.DownloadHelper;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.user.UserInfoJson;
import com.norrorix.album.store.view.StickyNavLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class HotUserChapterIdActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, ConcernCustomFilter {

	/**
	 * The current time is appended so each instance tags its own requests, and onDestroy cancels
	 * only those.
	 */
	private final String TAG = HotUserChapterIdActivity.class.getSimpleName()
			+ System.currentTimeMillis();

	private RelativeLayout mBack_View;
	private TextView mTitle_Text;

	private RelativeLayout mLoad_View;
	private ImageView mReload_Btn;
	private RelativeLayout mBgs_Big;

	public DisplayImageOptions mUserOptions;
	private ImageView mUser_Image;
	private TextView mUsername_Text, mVipLevel_Text, mVipYear_Text,
			mAddress_Text;

	private Button mConcern_Btn, mFan_Btn, mMv_Btn;
	private StickyNavLayout mStickyNavLayout;

	/********** ViewPager **********/
	private ViewPager mViewPager;
	private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();

	private AnimationDrawable mAnimationDrawable;

	/**
	 * Set to true only after a successful profile reply; saved with the instance state so a
	 * recreated screen can skip the network.
	 */
	private boolean mIsLoad;

	private LinearLayout mBottom_View, mFan_View, mConcern_View;

	private HotFragment mMvFragment;
	/******************************/

	private ImageView mAddConcern_Btn;

	/**
	 * Both default to 0 when the intent extra or the stored value is absent.
	 */
	public int mLoginUid, mOtherUserId;
	public WaitDialog mWaitDialog;

	private UserInfo mUserInfo = new UserInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_otheruser_chapterid);

		getIntentData();
		initUI();
		addEventListener();

		// On recreation onRestoreInstanceState decides between redrawing from local data and
		// fetching again.
		if (savedInstanceState == null) {
			getData();
		}

	}

	@Override
	protected void onResume() {

		super.onResume();

		MobclickAgent.onResume(this);
		// onResume also runs right after onCreate, so mUserInfo is replaced by the locally stored
		// record for mOtherUserId on every return to the foreground, and the views show whatever
		// that store holds.
		mUserInfo = UserDao.getInstan(this).readUser(mOtherUserId);
		showUserUI();

	}

	@Override
	protected void onPause() {

		super.onPause();

		MobclickAgent.onPause(this);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Pending profile requests tagged with this instance are dropped so their callbacks do not
		// run against a destroyed screen.
		OkHttpUtils.getInstance().cancelTag(TAG);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		DownloadHelper.getIntance().setVedioData(this);

		// The scroll offset and the load flag are read back in onRestoreInstanceState.
		outState.putInt("scrollTop", mStickyNavLayout.getFinalY());
		outState.putBoolean("mIsLoad", mIsLoad);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		DownloadHelper.getIntance().isVedioNeedDownload(this);

		// If the earlier fetch had succeeded, the profile is rebuilt from the local store, the
		// pager is re-created and the scroll offset is restored after it; otherwise the fetch is
		// repeated.
		mIsLoad = savedInstanceState.getBoolean("mIsLoad");
		if (mIsLoad) {

			mUserInfo = UserDao.getInstan(this).readUser(mOtherUserId);
			showUserUI();

			addViewPager();
			mStickyNavLayout.setFinalY(savedInstanceState.getInt("scrollTop"));

		} else {
			getData();
		}

	}

	private void getIntentData() {

		mUserOptions = ImageLoadUtil
				.getIntance()
				.initImgOptinos(R.mipmap.circleimage, true, true, false,
						ImageScaleType.IN_SAMPLE_INT, 0);
		mOtherUserId = getIntent().getIntExtra("otheruserid", 0);
		mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);

	}

	private void initUI() {

		mBgs_Big = (RelativeLayout) findViewById(R.id.bgs_big);
		mBgs_Big.setBackgroundDrawable(getResources().getDrawable(
				R.mipmap.my_head_bg));

		mUsername_Text = (TextView) findViewById(R.id.username_text);
		mVipLevel_Text = (TextView) findViewById(R.id.viplevel_text);
		mVipYear_Text = (TextView) findViewById(R.id.vipyear_text);

		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_userinfo_str);

		mViewPager = (ViewPager) findViewById(R.id.stiviewPaper);

		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage))
				.getDrawable();
		mReload_Btn = (ImageView) findViewById(R.id.reload_btn);

		mUser_Image = (ImageView) findViewById(R.id.user_image);
		mAddress_Text = (TextView) findViewById(R.id.address_text);
		mStickyNavLayout = (StickyNavLayout) findViewById(R.id.stickNavLayout);

		mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
		mConcern_Btn = (Button) findViewById(R.id.concern_btn);
		mFan_Btn = (Button) findViewById(R.id.fan_btn);
		mMv_Btn = (Button) findViewById(R.id.mv_btn);

		mFan_View = (LinearLayout) findViewById(R.id.fan_view);
		mConcern_View = (LinearLayout) findViewById(R.id.concern_view);

		mAddConcern_Btn = (ImageView) findViewById(R.id.addconcern_btn);

		mStickyNavLayout.init(45, 0);

		// The bottom bar starts hidden and nothing in this class shows it again.
		mBottom_View.setVisibility(View.GONE);

	}

	private void addEventListener() {

		mBack_View.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
		mFan_View.setOnClickListener(this);
		mConcern_View.setOnClickListener(this);
		mUser_Image.setOnClickListener(this);
		mReload_Btn.setOnClickListener(this);

	}

	/**
	 * Sends the logged-in id and the viewed user's id; onBefore hides the content and starts the
	 * loading animation, onAfter stops it, and any failure leaves the reload button visible with a
	 * toast.
	 */
	private void getData() {

		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("loginuid", String.valueOf(mLoginUid));
		hashMap.put("uid", String.valueOf(mOtherUserId));

		OkHttpUtils.get()
				.url(Util.GetRightUrl2("UserQueryAction_getUserInfo", this))
				.tag(TAG).params(hashMap).build()
				.execute(new StringCallback() {

					@Override
					public void onBefore(Request request) {

						mStickyNavLayout.setVisibility(View.GONE);
						mLoad_View.setVisibility(View.VISIBLE);
						mReload_Btn.setVisibility(View.GONE);
						mAnimationDrawable.start();

					}

					@Override
					public void onAfter() {

						mAnimationDrawable.stop();
						mLoad_View.setVisibility(View.GONE);

					}

					@Override
					public void onError(Call call, Exception e) {

						// The isFinishing check keeps the toast and view changes from running once
						// the activity is closing.
						if (HotUserChapterIdActivity.this != null
								&& !HotUserChapterIdActivity.this.isFinishing()) {

							mReload_Btn.setVisibility(View.VISIBLE);
							Util.toastMessage(HotUserChapterIdActivity.this,
									R.string.jm_net_is_not_connect_str);

						}

					}

					@Override
					public void onResponse(String result) {

						try {

							if (HotUserChapterIdActivity.this != null
									&& !HotUserChapterIdActivity.this
											.isFinishing()) {
								JSONObject jsonObject = new JSONObject(result);

								// Only a code of exactly 0 is treated as a server failure; any
								// other value, for example 1 or -1, takes the success path.
								if (jsonObject.getInt("code") == 0) {

									mReload_Btn.setVisibility(View.VISIBLE);
									Util.toastMessage(
											HotUserChapterIdActivity.this,
											R.string.jm_server_busy_str);

								} else {

									// mIsLoad is set before drawing, so it stays true even if
									// parsing below throws and the catch shows the reload button.
									mIsLoad = true;
									mReload_Btn.setVisibility(View.GONE);
									mStickyNavLayout
											.setVisibility(View.VISIBLE);

									mUserInfo = UserInfoJson
											.getIntance()
											.showJSON(
													HotUserChapterIdActivity.this,
													jsonObject, 1);
									showUserUI();

									addViewPager();

								}
							}

						} catch (Exception e) {

							mReload_Btn.setVisibility(View.VISIBLE);
							Util.toastMessage(HotUserChapterIdActivity.this,
									R.string.jm_server_busy_str);

						}

					}
				});

	}

	/**
	 * Draws mUserInfo into the header; it expects avatarimgurl to be non-null because both checks
	 * call methods on it.
	 */
	private void showUserUI() {

		// An empty URL or one ending in "/" (a bare directory) falls back to the bundled
		// circleimage drawable, loaded through the image loader's drawable scheme so the same
		// options apply.
		if (mUserInfo.avatarimgurl.endsWith("/")
				|| mUserInfo.avatarimgurl.length() <= 0) {
			ImageLoader.getInstance().displayImage(
					ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)),
					mUser_Image, mUserOptions);
		} else {
			ImageLoader.getInstance().displayImage(mUserInfo.avatarimgurl,
					mUser_Image, mUserOptions);
		}
		mUsername_Text.setText(mUserInfo.username);
		// The level is viptotaltime / 12 + 1 with integer division, so 25 gives 2 + 1 = "VIP 3"
		// and 11 gives "VIP 1"; when vipid is 0 or less the text is left as it was.
		if (mUserInfo.vipid > 0) {
			mVipLevel_Text.setText("VIP "
					+ String.valueOf(mUserInfo.viptotaltime / 12 + 1));
		}
		// Shown only once viptotaltime reaches 12.
		mVipYear_Text.setVisibility(mUserInfo.viptotaltime >= 12 ? View.VISIBLE
				: View.GONE);
		mAddress_Text.setText(mUserInfo.address);

		// Counts pass through Util.bigToMax before display.
		mConcern_Btn.setText(Util.bigToMax(mUserInfo.followscount));
		mFan_Btn.setText(Util.bigToMax(mUserInfo.fanscount));
		mMv_Btn.setText(Util.bigToMax(mUserInfo.chapterscount));

		// concernstatus 0 shows the add-follow icon; any other value shows the followed icon.
		mAddConcern_Btn
				.setImageResource(mUserInfo.concernstatus == 0 ? R.mipmap.newaddconcern
						: R.mipmap.newhasconcern);

	}

	private void addViewPager() {

		addFragment();

		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(0);

	}

	/**
	 * Reuses the first fragment the fragment manager already holds, which is the case after
	 * recreation; if the lookup throws for any reason (no list, an empty list, or a fragment of
	 * another type), a new HotFragment is built with the user id and the chapter-list URL as
	 * arguments.
	 */
	private void addFragment() {

		List<Fragment> fragmentList = getSupportFragmentManager()
				.getFragments();

		try {
			mMvFragment = (HotFragment) fragmentList.get(0);
		} catch (Exception e) {
			mMvFragment = new HotFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("otheruserid", mOtherUserId);
			bundle.putString("url", Util.GetRightUrl2(
					"ChapterQueryAction_userChapters", this));
			mMvFragment.setArguments(bundle);
		}

		mViewList.add(mMvFragment);

	}

	/**
	 * Serves pages straight from mViewList, so the page count is that list's size.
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
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	/**
	 * type 1 means a follow: fanscount goes up by one and concernstatus becomes 1; any other type
	 * is an unfollow, so fanscount 10 becomes 9 and concernstatus becomes 0.
	 */
	@Override
	public void concernSuccess(int type, int position) {

		mUserInfo.fanscount = type == 1 ? (mUserInfo.fanscount + 1)
				: (mUserInfo.fanscount - 1);
		mUserInfo.concernstatus = type == 1 ? 1 : 0;

		mAddConcern_Btn.setImageResource(type == 1 ? R.mipmap.newhasconcern
				: R.mipmap.newaddconcern);

		// The new status is written for the viewed user in the comic store, and the logged-in
		// user's follow count is updated with the same type.
		HomeComicDao.getInstan(this).updateConcernStatus(mOtherUserId,
				mUserInfo.concernstatus);

		// Unlike showUserUI, the fan count here is shown as a plain number without Util.bigToMax.
		mFan_Btn.setText(String.valueOf(mUserInfo.fanscount));

		UserDao.getInstan(this).updateFollowCount(type, mLoginUid);

		// The live ChapterDetailActivity, if any, receives the arguments in the order position,
		// then type.
		if (ChapterDetailActivity.getIntance() != null) {
			ChapterDetailActivity.getIntance().concernSuccess(position, type);
		}

	}

	@Override
	public void onClick(View v) {

		// Taps that FastClickUtil reports as a fast repeat are ignored entirely.
		if (!FastClickUtil.isFastDoubleClick()) {

			Intent intent;

			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();

				break;

			case R.id.user_image:

				intent = new Intent(this, UserInfoDetailActivity.class);
				intent.putExtra("otheruserid", mOtherUserId);
				startActivity(intent);

				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

				break;

			// The fan list and the follow list open the same UserListActivity, told apart by type
			// 1 or 2 and a matching title.
			case R.id.fan_view:

				intent = new Intent(this, UserListActivity.class);
				intent.putExtra("otheruserid", mOtherUserId);
				intent.putExtra("type", 1);
				intent.putExtra("title", getResources().getString(
						R.string.jm_fans_str));
				startActivity(intent);

				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

				break;

			case R.id.concern_view:

				intent = new Intent(this, UserListActivity.class);
				intent.putExtra("otheruserid", mOtherUserId);
				intent.putExtra("type", 2);
				intent.putExtra("title", getResources().getString(
						R.string.jm_concerns_str));
				startActivity(intent);

				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

				break;

			// Only visible after a failed fetch; it repeats the whole request, loading animation
			// included.
			case R.id.reload_btn:

				getData();

				break;

			default:
				break;
			}

		}

	}

	/**
	 * The back arrow and the system back key both finish with the right-slide animation.
	 */
	@Override
	public void onBackPressed() {

		finish();

		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}
}
