/*
 * Hosts the photo picker and caption editor used to build a video album from the current template,
 * shown as two tabs with a sliding underline. The template's tplclass decides whether the tab bar
 * appears and which page opens. The bottom button takes the chosen photos from PhotoMainFragment
 * and requires at least eight. Then, driven by the stored "isadjust" and "istextedit" flags, it
 * rewrites the template's .so files on a worker thread. mHandler, GetParentThread and the
 * TextEditCustomFilter callbacks chain these steps; on success the chain ends by starting
 * CheckLocalVersionThread.
 */
package com.norrorix.album.store.a.video.show;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.ChildSoInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.db.diy.TemplateDao;
import com.norrorix.album.store.db.video.VideoDao;
import com.norrorix.album.store.fragment.media.PhotoMainFragment;
import com.norrorix.album.store.fragment.media.TextFragment;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DisplayUtil;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.TextEditCustomFilter;
import com.norrorix.album.store.utils.display.CheckLocalVersionThread;
import com.norrorix.album.store.utils.diy.PhotoDiyHelper;
import com.norrorix.album.store.utils.diy.textedit.GetParentThread;
import com.norrorix.album.store.utils.diy.textedit.TextEditHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class VideoPhotoMainActivity extends FragmentActivity implements View.OnClickListener, TextEditCustomFilter, Animation.AnimationListener{
	private PhotoMainFragment mPhotoMainFragment;
	private TextFragment mTextFragment;
	private FragmentTransaction mTransaction;
	private TextView mFirst_Text,mSecond_Text;
	private RelativeLayout mBack_View;
	private LinearLayout mTab_View,mBottom_View;
	private View mUnderline_View,mPx_View;
	private TranslateAnimation mAnimation;
	private int mItemWidth,mCurrentItem,mLastOffset,mScreenWidth;
	private WaitDialog mWaitDialog;
	/**
	 * Set in getIntentData and cleared in onDestroy, so getIntance is null once the screen is
	 * destroyed.
	 */
	public static VideoPhotoMainActivity mIntance = null;
	/**
	 * Replaced by the picker fragment's list on each bottom-button press; stays empty if that
	 * fragment never existed.
	 */
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	private ArrayList<ChildSoInfo> mTextList = new ArrayList<ChildSoInfo>();
	private Comic mComic = new Comic();
	private String mTEMP_FILE,DIY_FILE,mTEMP_VIDEO_MP4;
	private int mLoginUid;
	private boolean mIsHight = false;
	/**
	 * New photos make the template's child files anew (GetParentThread), so captions edited beside
	 * them are written after that, in getTextEditSuccess.
	 */
	private boolean mIsTextAfterAdjust = false;
	/**
	 * Fragment tags indexed by mCurrentItem: index 0 for the photo page, index 1 for the caption
	 * page.
	 */
	private String[]mArrs = new String[]{ "PHOTO", "TEXT" };
	public static VideoPhotoMainActivity getIntance() {
		return mIntance;
	}
	/**
	 * True only when every listed permission is granted; an empty list counts as granted.
	 */
	public boolean hasPermission(String... perms) {
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(this,perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
	protected void requestPermission(int requestCode, String... perms) {
		ActivityCompat.requestPermissions(this, perms, requestCode);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videophotomain);
		if (savedInstanceState != null) {
			// After recreation the fragment manager has already restored both fragments. They are
			// found by tag so that setTabSelection shows them instead of adding copies.
			mPhotoMainFragment = (PhotoMainFragment) getSupportFragmentManager().findFragmentByTag(mArrs[0]);
			mTextFragment = (TextFragment) getSupportFragmentManager().findFragmentByTag(mArrs[1]);
		}
		getIntentData();
		initUI();
		// Asks for all three storage and camera permissions with request code 5 if any one is not
		// granted.
		if (!hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
			requestPermission(5,android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
					android.Manifest.permission. CAMERA,android.Manifest.permission. READ_EXTERNAL_STORAGE );
		}
		addEventListener();
	}
	
	@Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIntance = null;
	}
	/**
	 * Reads no intent extras. It loads the current template from TemplateDao, the temp, DIY and
	 * temp-video paths from ConstansInfo, and user settings from DiyData. The high-definition flag
	 * is keyed per user, e.g. login uid 42 reads "HighDefi42"; with no stored uid it reads
	 * "HighDefi0".
	 */
	private void getIntentData(){
		mIntance = this;
		mComic = TemplateDao.getInstan(this).getTemplate();
		mTEMP_FILE = ConstansInfo.getTEMP_FILE(mIntance);
		DIY_FILE = ConstansInfo.getDIY_FILE(mIntance);
		mTEMP_VIDEO_MP4 = ConstansInfo.getTEMP_VIDEO_MP4(mIntance);
		mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
		mIsHight = DiyData.getIntance().getBoolean(this, "HighDefi"+mLoginUid, false);
	}
	
	private void initUI(){
		// 获取屏幕的宽度
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		// Each of the two tabs is half the screen wide, e.g. 1080 px gives 540.
		mItemWidth = (int) ((mScreenWidth / 2) + 0.5f);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		TextView title_Text = (TextView) findViewById(R.id.title_text);
		// Template classes 2 and 4 title the screen for choosing photos; any other class titles it
		// for text editing.
		title_Text.setText(mComic.tplclass == 2 || mComic.tplclass == 4 ? R.string.jm_album_choose_str: R.string.jm_textedit_str);
		mFirst_Text = (TextView) findViewById(R.id.first_text);
		mSecond_Text = (TextView) findViewById(R.id.second_text);
		mTab_View = (LinearLayout) findViewById(R.id.tab_view);
		mUnderline_View = findViewById(R.id.underline_view);
		mPx_View = findViewById(R.id.px_view);
		mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
		setLayoutParams();
	}
	
	private void addEventListener(){
		mBack_View.setOnClickListener(this);
		mBottom_View.setOnClickListener(this);
		mFirst_Text.setOnClickListener(this);
		mSecond_Text.setOnClickListener(this);
	}
	private void setLayoutParams(){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mUnderline_View.getLayoutParams();
		lp.width = DisplayUtil.sp2px(this, 30.0f);
		// Centres the 30 sp underline inside the first tab; later moves are done by translation
		// from this spot.
		lp.leftMargin = (mItemWidth - lp.width) / 2;
		mUnderline_View.setLayoutParams(lp);
		// 非tplclass 4 时隐藏标签栏，tplclass 3 直接显示文字页
		if(mComic.tplclass != 4){
			mPx_View.setVisibility(View.GONE);
			mTab_View.setVisibility(View.GONE);
			if (mComic.tplclass == 3) {
				mCurrentItem = 1;
			}
		}
		// Opens on tab 0 unless tplclass 3 set it to 1 above.
		setTabSelection();
	}
	
	/**
	 * 根据当前的item来设置选中的tab页面。
	 * 
	 */
	private void setTabSelection() {
		// 开启一个Fragment事务
		mTransaction = getSupportFragmentManager().beginTransaction();
		// 先隐藏掉所有的Fragment
		hideFragments();
		// 把图片移动到新的位置
		startAnimation();
		// mCurrentItem must be 0 or 1. A fragment is created and tagged only the first time its
		// tab is chosen; after that it is just shown again.
		switch (mCurrentItem) {
		case 0:
			if (mPhotoMainFragment == null) {
				mPhotoMainFragment = new PhotoMainFragment();
				Bundle bundle = new Bundle();
				// Passes type 4 to the picker in its arguments, which the fragment keeps across
				// recreation.
				bundle.putInt("type", 4);
				mPhotoMainFragment.setArguments(bundle);
				mTransaction.add(R.id.content_view, mPhotoMainFragment, mArrs[0]);
			}else {
				mTransaction.show(mPhotoMainFragment);
			}
			break;
		case 1:
			if (mTextFragment == null) {
				mTextFragment = new TextFragment();
				mTransaction.add(R.id.content_view, mTextFragment,mArrs[1]);
			} else {
				mTransaction.show(mTextFragment);
			}
			break;
		default:
			break;
		}
		// Allows the commit even after state was saved, accepting that this tab change may be lost
		// if the activity is then destroyed.
		mTransaction.commitAllowingStateLoss();
	}
	
	private void startAnimation() {
		mUnderline_View.clearAnimation();
		// Slides the underline from the previous tab's offset to the new one. For example, from
		// tab 0 to tab 1 on a 1080 px screen it moves from 0 to 540 px.
		mAnimation = new TranslateAnimation(mLastOffset, mCurrentItem * mItemWidth, 0, 0);
		mAnimation.setFillAfter(true); //设置一个动画效果执行完毕后，View对象保留在终止的位置
		mAnimation.setDuration(250);
		mUnderline_View.startAnimation(mAnimation);
		// onAnimationEnd then recolours the tab labels once the slide finishes.
		mAnimation.setAnimationListener(this);
	}
	private void hideFragments() {
		if (mPhotoMainFragment != null) {
			mTransaction.hide(mPhotoMainFragment);
		}
		if (mTextFragment != null) {
			mTransaction.hide(mTextFragment);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (FastClickUtil.isFastDoubleClick()) {
			return;
		}
		boolean mIsadjust,mIstextedit;
		switch(v.getId()){
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.first_text:
			// Records where the underline sits now so startAnimation begins there; tapping the tab
			// already selected changes nothing on screen.
			mLastOffset = mCurrentItem * mItemWidth;
			if (mCurrentItem != 0) {
				mCurrentItem = 0;
				setTabSelection();
			}
			break;
		case R.id.second_text:
			mLastOffset = mCurrentItem * mItemWidth;
			if (mCurrentItem != 1) {
				mCurrentItem = 1;
				setTabSelection();
			}
			break;
		case R.id.bottom_view:
			// 拿到相册中选中的照片List
			if(PhotoMainFragment.getIntance() != null){
				mPhotoList = PhotoMainFragment.getIntance().mPhotoList;
			}
			// Fewer than eight chosen photos only shows a toast and stops.
			if (mPhotoList.size() < 8) {
				Util.toastMessage(this, R.string.jm_choose_album_limit_str);
			} else {
				mIsadjust = DiyData.getIntance().getBoolean(this, "isadjust",false);
				mIstextedit = DiyData.getIntance().getBoolean(this, "istextedit",false);
				// With neither flag set, no file needs rework and the template goes straight to
				// getTextEditSuccess.
				if (mIsadjust || mIstextedit) {
					handlePhoto(mIsadjust, mIstextedit);
				} else {
					getTextEditSuccess(mComic);
				}				
			}
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Uses the picker fragment's static instance; when none exists the screen simply closes.
		mPhotoMainFragment = PhotoMainFragment.getIntance();
		if(mPhotoMainFragment == null){
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else{
			// 返回时先复原大图或退出文字编辑状态
			if (mPhotoMainFragment.mIsFull) {
				mPhotoMainFragment.setMaskTransformation();
			}else if(mPhotoMainFragment.mCurrentItem == 1){
				mPhotoMainFragment.putData(0, "");
			}
			else{
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}	
	}

	private void handlePhoto(final boolean isadjust,final boolean istextedit) {
		// The caption pass is deferred to getTextEditSuccess only when photos and captions both
		// changed. The deferred call passes false, true and so clears this flag.
		mIsTextAfterAdjust = isadjust && istextedit;
		mWaitDialog = new WaitDialog(this);
		mWaitDialog.setMessage(R.string.jm_handle_file_dialog_str);
		mWaitDialog.setCancelable(false);
		new Thread() {
			@Override
			public void run() {
				boolean mBoolean = true;
				int ret = 0;
				// Captions are written here only when photos are unchanged, using the list from
				// the live TextFragment.
				if (istextedit && !isadjust) {
					if(TextFragment.getIntance() != null){
						mTextList = TextFragment.getIntance().mTextList;
					}					
					if (mTextList != null && mTextList.size() > 0) {
						// Each child file, s1.so through s<soCount>.so in the temp folder, is
						// updated in turn, with ret carried from one call into the next.
						for (int i = 1; i <= mComic.soCount; i++) {
							File mFile = new File(mTEMP_FILE + "s"+ i + ".so");
							ret = TextEditHelper.getIntance().updateChildText(VideoPhotoMainActivity.this, mFile, mTextList, ret);
						}
					}
				}
				// For new photos, the preview file is reset from s1.so and the stored temp video
				// row is updated. PhotoDiyHelper then rebuilds the DIY data from the photo list,
				// and a false result becomes the error toast.
				if (isadjust) {
					TextEditHelper.getIntance().initPreviewVideoFile(mTEMP_FILE+ "s1.so", "");
					VideoDao.getInstan(VideoPhotoMainActivity.this).updateTransCodeAndVideoPathByType(mTEMP_VIDEO_MP4, 2, 1);
					mBoolean = PhotoDiyHelper.getIntance().initData(VideoPhotoMainActivity.this, mIsHight, DIY_FILE,mPhotoList);
				}
				Message msg = Message.obtain();
				// obj carries success and arg1 whether photos were adjusted, so the handler knows
				// whether GetParentThread must run next.
				msg.obj = mBoolean;
				msg.arg1 = isadjust ? 1 : 0;
				mHandler.sendMessage(msg);
			};
		}.start();
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clears the stored text-edit flag on every result, success or failure.
			DiyData.getIntance().insertBooleanData(VideoPhotoMainActivity.this, "istextedit",false);
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
			// A false result only shows an error. Adjusted photos continue in GetParentThread with
			// this activity as its callback; anything else goes straight to getTextEditSuccess.
			if (msg.obj != null && !(boolean) msg.obj) {
				Util.toastMessage(VideoPhotoMainActivity.this,R.string.jm_handle_photo_error_str);
			} 
			else if (msg.arg1 == 1) {
				new GetParentThread(VideoPhotoMainActivity.this,VideoPhotoMainActivity.this, mTEMP_FILE,mWaitDialog).start();
			}else {
				getTextEditSuccess(mComic);
			}
		}
	};
	
	@Override
	public void getTextEditSuccess(Comic comic) {
		// Keeps the template handed back before either running the deferred caption pass or
		// starting CheckLocalVersionThread with 6.
		mComic = comic;
		if (mIsTextAfterAdjust) {
			handlePhoto(false, true);
			return;
		}
		new CheckLocalVersionThread(this, mComic, 6).start();
	}
	@Override
	public void getTextEditFail() {
		// Failure only closes the wait dialog; the user stays on this screen.
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		TextView[] mTextViews = new TextView[2];
		mTextViews[0] = mFirst_Text;
		mTextViews[1] = mSecond_Text;
		// Relies on mCurrentItem being 0 or 1: the selected label takes the header colour and the
		// other turns black.
		mTextViews[mCurrentItem].setTextColor(getResources().getColor(R.color.headbg));
		mTextViews[1 - mCurrentItem].setTextColor(Color.BLACK);
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	@Override
	public void onAnimationStart(Animation animation) {
	}
}
