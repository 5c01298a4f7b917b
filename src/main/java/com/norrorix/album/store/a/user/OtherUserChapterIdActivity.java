/*
 * Shows another user's profile: it takes the user id from the launching intent, fetches that
 * profile as JSON over OkHttp, fills the header views, and hosts one MainFragment in a ViewPager
 * that lists the user's chapters. The profile is also read back from UserDao on every resume, so
 * the header can show before the request returns and picks up changes that concernSuccess stores.
 * Saved state keeps a loaded flag and the sticky scroll position, so a recreated activity rebuilds
 * from the local store instead of fetching again. Follow and unfollow run on
 * AddOrCancelConcernThread, which reports back through concernSuccess, and the bottom bar is
 * hidden when the profile is the logged-in user's own.
 */
package com.norrorix.album.store.a.user;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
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
import com.norrorix.album.store.fragment.MainFragment;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.AddOrCancelConcernThread;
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

public class OtherUserChapterIdActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener,ConcernCustomFilter {
	/**
	 * The current time is part of the tag, so onDestroy cancels only this instance's requests and
	 * not those of another open copy of this screen.
	 */
	private String TAG = OtherUserChapterIdActivity.class.getSimpleName()+System.currentTimeMillis();
	
	private RelativeLayout mBack_View;
	private RelativeLayout mAddConcern_View;
	private RelativeLayout mLoad_View;
	private LinearLayout mBottom_View;
	private StickyNavLayout mStickyNavLayout;
	private ViewPager mViewPager;
	public WaitDialog mWaitDialog;
	private ImageView mReload_Btn;
	private TextView mAddress_Text,mTitle_Text,mUsername_Text,mVipLevel_Text,mVipYear_Text;
	private ImageView mUser_Image,mAddConcern_Btn;
	private Button mConcern_Btn,mFan_Btn,mMv_Btn;
	private LinearLayout mFan_View,mConcern_View;
	private  MainFragment mMvFragment;
	private RelativeLayout mBgs_Big,mSendEmail_View;
	
	public DisplayImageOptions mUserOptions;

	/**
	 * Set to true only after a successful profile response; it is saved across recreation and
	 * decides between restoring from UserDao and fetching again.
	 */
	private boolean  mIsLoad;
	/**
	 * Backs MyAdapter; each addFragment call appends one entry.
	 */
	private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();
	public int mOtherUserId,mLoginUid;
	/**
	 * Starts as an empty UserInfo and is replaced by the UserDao read in onResume or by the parsed
	 * server response.
	 */
	private UserInfo mUserInfo = new UserInfo();
	
	private AnimationDrawable mAnimationDrawable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otheruser_chapterid);
		getIntentData();
		initUI();
		addEventListener();
		// Fetch only on a fresh start; on recreation onRestoreInstanceState chooses between
		// restoring and refetching.
		if (savedInstanceState==null) {
			getData();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-read on every resume so that profile changes stored by concernSuccess, or by screens
		// opened from here, show on return.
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
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with isVedioNeedDownload in onRestoreInstanceState.
		DownloadHelper.getIntance().setVedioData(this);
		// The sticky header's scroll offset is stored here and reapplied after the pager is
		// rebuilt on restore.
		outState.putInt("scrollTop", mStickyNavLayout.getFinalY());
		outState.putBoolean("mIsLoad", mIsLoad);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DownloadHelper.getIntance().isVedioNeedDownload(this);
		mIsLoad = savedInstanceState.getBoolean("mIsLoad");
		// A restore after a successful load rebuilds the header and pager from UserDao with no
		// network call; otherwise the request is sent again.
		if (mIsLoad) {
			mUserInfo = UserDao.getInstan(this).readUser(mOtherUserId);
			showUserUI();
			addViewPager();
			mStickyNavLayout.setFinalY(savedInstanceState.getInt("scrollTop"));
		}else {
			getData();
		}
	}
	
	
	private void getIntentData() {
		// Built here because onCreate runs this before the first onResume, and showUserUI needs
		// these options for every avatar load.
		mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
		// A missing extra gives 0.
		mOtherUserId = getIntent().getIntExtra("otheruserid", 0);
		mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
	}
	

	private void initUI() {
		mBgs_Big = (RelativeLayout) findViewById(R.id.bgs_big);
		mBgs_Big.setBackgroundDrawable(getResources().getDrawable(R.mipmap.my_head_bg));
		mUsername_Text = (TextView) findViewById(R.id.username_text);
		mVipLevel_Text = (TextView) findViewById(R.id.viplevel_text);
		mVipYear_Text = (TextView) findViewById(R.id.vipyear_text);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_userinfo_str);
		mViewPager = (ViewPager) findViewById(R.id.stiviewPaper);
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		ImageView loadImage = (ImageView) findViewById(R.id.loadImage);
		mAnimationDrawable = (AnimationDrawable) loadImage.getDrawable();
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
		mSendEmail_View = (RelativeLayout) findViewById(R.id.sendemail_view);
		mAddConcern_View = (RelativeLayout) findViewById(R.id.addconcern_view);
		mAddConcern_Btn = (ImageView) findViewById(R.id.addconcern_btn);
		// Viewing one's own profile hides the bottom bar, and the sticky layout's second init
		// value (0 here, 50 otherwise) changes with it.
		if (mLoginUid == mOtherUserId) {
			mStickyNavLayout.init(45,0);
			mBottom_View.setVisibility(View.GONE);
		}else {
			mStickyNavLayout.init(45,50);
			mBottom_View.setVisibility(View.VISIBLE);
		}
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
		mFan_View.setOnClickListener(this);
		mConcern_View.setOnClickListener(this);
		mUser_Image.setOnClickListener(this);
		mSendEmail_View.setOnClickListener(this);
		mAddConcern_View.setOnClickListener(this);
		mReload_Btn.setOnClickListener(this);
	}

	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		// A logged-out viewer (stored uid 0) sends the fixed value 31 as loginuid instead of 0.
		if (mLoginUid == 0) {
			map.put("loginuid", String.valueOf(31));
		}else {
			map.put("loginuid", String.valueOf(mLoginUid));
		}
		map.put("uid", String.valueOf(mOtherUserId));
		// GET to the user-info action with loginuid and uid, tagged so onDestroy can cancel it.
		OkHttpUtils
		.get()
		.url(Util.GetRightUrl2("UserQueryAction_getUserInfo", this))
		.tag(TAG)
		.params(map)
		.build()
		.execute(new StringCallback() {
			@Override
			public void onBefore(Request request) {
				mStickyNavLayout.setVisibility(View.GONE);
				mBottom_View.setVisibility(View.GONE);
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
				if (OtherUserChapterIdActivity.this != null && !OtherUserChapterIdActivity.this.isFinishing()) {
					mReload_Btn.setVisibility(View.VISIBLE);
					Util.toastMessage(OtherUserChapterIdActivity.this, R.string.jm_net_is_not_connect_str);
				}
			}

			@Override
			public void onResponse(String result) {
				try {
					if (OtherUserChapterIdActivity.this != null && !OtherUserChapterIdActivity.this.isFinishing()) {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						// Only code 0 is treated as a failure ("server busy"); any other value,
						// for example 1, counts as success and the body is parsed into mUserInfo.
						if (code==0) {
							mReload_Btn.setVisibility(View.VISIBLE);
							Util.toastMessage(OtherUserChapterIdActivity.this, R.string.jm_server_busy_str);
						}
						else {
							mIsLoad = true;
							mReload_Btn.setVisibility(View.GONE);
							mStickyNavLayout.setVisibility(View.VISIBLE);
							// The returned UserInfo replaces the one read from UserDao in
							// onResume.
							mUserInfo = UserInfoJson.getIntance().showJSON(OtherUserChapterIdActivity.this, jsonObject,1);
							showUserUI();
							addViewPager();
						}
					}
				} catch (Exception e) {
					// A malformed body or missing "code" key leaves the reload button visible and
					// the content still hidden.
					mReload_Btn.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Fills the header from mUserInfo; it is called both with the UserDao copy in onResume and
	 * with the parsed response.
	 */
	private void showUserUI() {
		if(!mUserInfo.avatarimgurl.endsWith("/")&&mUserInfo.avatarimgurl.length()>0){
			ImageLoader.getInstance().displayImage(mUserInfo.avatarimgurl, mUser_Image,mUserOptions);
		}else {
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)), mUser_Image,mUserOptions);
		}
		mUsername_Text.setText(mUserInfo.username);
		if (mUserInfo.vipid>0) {
			// The level is integer division by 12 plus one: viptotaltime 25 gives 25/12 = 2, so
			// "VIP 3". When vipid is 0 or less the text is not changed.
			mVipLevel_Text.setText("VIP "+String.valueOf(mUserInfo.viptotaltime/12+1));
		}
		// The year badge shows once viptotaltime reaches 12.
		mVipYear_Text.setVisibility(mUserInfo.viptotaltime>=12?View.VISIBLE:View.GONE);
		mAddress_Text.setText(mUserInfo.address);
		mConcern_Btn.setText(Util.bigToMax(mUserInfo.followscount));
		mFan_Btn.setText(Util.bigToMax(mUserInfo.fanscount));
		mMv_Btn.setText(Util.bigToMax(mUserInfo.chapterscount));
		// concernstatus 0 shows the add icon; any other value shows the already-following icon.
		mAddConcern_Btn.setImageResource(mUserInfo.concernstatus==0?R.mipmap.newaddconcern:R.mipmap.newhasconcern);
	}
	
	private void addViewPager() {
		// Repeats the own-profile check from initUI, because onBefore hid the bottom bar during
		// the request.
		mBottom_View.setVisibility(mLoginUid==mOtherUserId?View.GONE:View.VISIBLE);
		addFragment();
		// A new adapter is attached on each call, over whatever mViewList holds at that point.
		MyAdapter mAdapter = new MyAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// 设置viewpager管理的第一个fragment
		mViewPager.setCurrentItem(0);
	}

	/**
	 * Pages come straight from mViewList by position, and the page count is its size.
	 */
	public class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}
		@Override
		public Fragment getItem(int clickIndex) {
			return mViewList.get(clickIndex);
		}
		@Override
		public int getCount() {
			return mViewList.size();
		}
	}

	private void addFragment() {
		// After recreation the fragment manager already holds the restored fragment, so the first
		// one is reused to keep its state.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		try {
			mMvFragment = (MainFragment) fragments.get(0);
		} catch (Exception e) {
			mMvFragment = new MainFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("markid", 4);
			bundle.putInt("otheruserid", mOtherUserId);
			bundle.putString("url", Util.GetRightUrl2("ChapterQueryAction_userChapters", this));
			mMvFragment.setArguments(bundle);
		}
		mViewList.add(mMvFragment);
	}

	/**
	 * These page-change callbacks must be implemented but do nothing here.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int clickIndex) {
	}

	/** 关注/取消关注成功后更新界面和本地数据 */
	@Override
	public void concernSuccess(int mType, int mWhere) {
		// mType 1 counts as a follow and anything else as an unfollow: 10 fans become 11 after a
		// follow, or 9 after an unfollow.
		mUserInfo.fanscount = mType==1?mUserInfo.fanscount+1:mUserInfo.fanscount-1;
		mUserInfo.concernstatus = mType==1?1:0;
		mAddConcern_Btn.setImageResource(mType==1?R.mipmap.newhasconcern:R.mipmap.newaddconcern);
		// The new status is written to HomeComicDao for this user.
		HomeComicDao.getInstan(this).updateConcernStatus(mOtherUserId, mUserInfo.concernstatus);
		// Stored too, as onResume reads the profile back from UserDao.
		UserDao.getInstan(this).insertUser(this, mUserInfo);
		mFan_Btn.setText(String.valueOf(mUserInfo.fanscount));
		// The logged-in user's follow count is adjusted in UserDao by mType.
		UserDao.getInstan(this).updateFollowCount(mType, mLoginUid);
		// Forwards the result to a live ChapterDetailActivity; note the arguments there go in the
		// order (mWhere, mType).
		if (ChapterDetailActivity.getIntance()!=null) {
			ChapterDetailActivity.getIntance().concernSuccess(mWhere,mType);
		}
	}

	@Override
	public void onClick(View view) {
		// FastClickUtil drops rapid repeat clicks, so a double tap cannot start two screens or two
		// follow requests.
		if (!FastClickUtil.isFastDoubleClick()) {// 防止快速点击
			switch (view.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.user_image:
				Intent homeIntent = new Intent(this, UserInfoDetailActivity.class);
				homeIntent.putExtra("otheruserid", mOtherUserId);
				startActivity(homeIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.fan_view:
				Intent mIntent_fan = new Intent(this, UserListActivity.class);
				mIntent_fan.putExtra("otheruserid",mOtherUserId);
				mIntent_fan.putExtra("type", 1);
				mIntent_fan.putExtra("title", getResources().getString(R.string.jm_fans_str));
				startActivity(mIntent_fan);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.concern_view:
				Intent mIntent_concern = new Intent(this, UserListActivity.class);
				mIntent_concern.putExtra("otheruserid",mOtherUserId);
				mIntent_concern.putExtra("type", 2);
				mIntent_concern.putExtra("title", getResources().getString(R.string.jm_concerns_str));
				startActivity(mIntent_concern);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.sendemail_view:
				// The message screen receives the id, name and avatar URL from mUserInfo, so it
				// gets whatever has been loaded so far.
				Intent emailIntent = new Intent(this, MsgActivity.class);
				emailIntent.putExtra("fuid", mOtherUserId);
				emailIntent.putExtra("fusername",mUserInfo.username);
				emailIntent.putExtra("favatarimgurl",mUserInfo.avatarimgurl);
				startActivity(emailIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.addconcern_view:
				// Following requires a logged-in user; otherwise UpdateUserInfoDialog takes over
				// and no request is sent.
				if (mUserInfo.concernstatus == 0) {
					if (!UpdateUserInfoDialog.getIntance().checkIsLogin(this)) {
						UpdateUserInfoDialog.getIntance().takeToUpdateInfo(this);
						return;
					}
					// This activity is passed as the callback, so the result comes back through
					// concernSuccess; the action value 1 here versus 2 below is the only
					// difference between the two requests.
					new AddOrCancelConcernThread(this,this,0,1,mOtherUserId).start();
				} else {
					// Unfollowing asks for confirmation first, and the request starts only from
					// the positive button.
					final NormalDialog normalDialog = new NormalDialog(this);
					normalDialog.setTitle(R.string.jm_prompt_tips_str);
					normalDialog.setMessage(R.string.jm_cancel_concern_message_preson_str);
					normalDialog.setPositiveButton(R.string.jm_sure_str,new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							normalDialog.dismiss();
							new AddOrCancelConcernThread(OtherUserChapterIdActivity.this,OtherUserChapterIdActivity.this,0,2,mOtherUserId).start();
						}
					});
					normalDialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							normalDialog.dismiss();
						}
					});
				}
				break;
			case R.id.reload_btn:
				getData();
				break;	
			default:
				break;
			}
		}
	}

	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 将微博授权结果转发给监听的广播接收者 */
        if (requestCode==32973&&resultCode==RESULT_OK) {
			Intent mIntent = new Intent("action.weiboCallback");
			mIntent.putExtra("requestCode", requestCode);
			mIntent.putExtra("resultCode", resultCode);
			mIntent.putExtra("data", data);
			LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
		}
	}
}
