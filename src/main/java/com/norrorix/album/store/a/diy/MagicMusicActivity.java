/*
 * Runs a two-tab background-music picker. A ViewPager holds an online-music fragment and a
 * local-music fragment, with two tab labels and an underline view that follows paging. The page
 * callbacks share mCurrentIndex, mBeginPosition and mEndPosition to drag the underline during a
 * swipe and snap it when scrolling settles. Tapping the bottom view reads the chosen MusicInfo
 * from MusicDao, may ask for song details or block non-VIP users, then writes the music on a
 * worker thread. That thread posts to handler, which closes the wait dialog and goes back,
 * finishes, or opens TemplateActivity, depending on the launch extras.
 */
package com.norrorix.album.store.a.diy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.diy.MusicAdapter;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.bean.diy.MusicInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.db.diy.MusicDao;
import com.norrorix.album.store.fragment.LocalMusicFragment;
import com.norrorix.album.store.fragment.OnlineMusicFragment;
import com.norrorix.album.store.myui.NormalDialogTo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.diy.MusicEditDialog;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DisplayUtil;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.ChooseOnlineMusicfilter;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类描述:背景音乐选择
 */
public class MagicMusicActivity extends FragmentActivity implements OnClickListener, OnPageChangeListener,ChooseOnlineMusicfilter {

	private ViewPager mViewPager;
	private TextView mFirst_Text;
	private TextView mSecond_Text;
	private TranslateAnimation mAnimation;
	/**
	 * Width of one tab in pixels, the screen width divided by mTABSIZE; for example, a 1080-pixel
	 * screen gives 540, so the underline's offset for page 1 is 540.
	 */
	private int mItemWidth;
	/**
	 * Selected page index, changed only in onPageSelected; it picks which label is recoloured and
	 * where the underline settles.
	 */
	private int mCurrentIndex;
	/**
	 * Start x of the next underline translation; each scroll step starts from where the previous
	 * one ended.
	 */
	private int mBeginPosition;

	private View mUnderline_View;
	private int mScreenWidth;
	private RelativeLayout mBack_View;
	private RelativeLayout mLocal_View;
	private LinearLayout mBottom_View;
	private OnlineMusicFragment mOnlineFragment;
	private LocalMusicFragment mLocalFragment;
	private WaitDialog mWaitDialog;
	/**
	 * From the "needChoosemusic" extra; when true, finishing a write just finishes this activity,
	 * and temp .so files are not cleared at start.
	 */
	private boolean needChoosemusic;

	/**
	 * From the "from" extra; the value 10000 makes completion leave through onBackPressed and also
	 * skips deleteSoFile.
	 */
	private int mType;

	private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();

	private MusicInfo mMusicInfo = new MusicInfo();
    private UserInfo muserinfo;
    /**
     * Static, so it outlives this instance; only showonlinemusic(true) sets it and nothing here
     * resets it, so afterwards every onRestart rechecks VIP status.
     */
    private static boolean isFromlocaoMusic =false;
	private final int mTABSIZE = 2;
	/**
	 * End x of the latest underline translation; scroll callbacks write it and onPageSelected
	 * starts from it.
	 */
	private int mEndPosition;
	/**
	 * Set when the pager reports settling; while true, onPageScrolled stops moving the underline,
	 * until a new drag clears it.
	 */
	private boolean mIsEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorydetail);
		// The extras must be read first because the deleteSoFile check below depends on both of
		// them.
		getIntentData();
		if (!needChoosemusic && mType != 10000) {
			deleteSoFile();
		}
		initUI();
		addEventListener();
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
		if (MusicAdapter.getIntance() != null) {
			MusicAdapter.getIntance().stopMusic();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (MusicAdapter.getIntance() != null) {
			MusicAdapter.getIntance().onDestory();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(isFromlocaoMusic){
		    // Rereads the user on return, since VIP state may have changed while away; a user
		    // without VIP, or with an expired one, is put back on the online tab.
		    muserinfo = UserDao.getInstan(this).readUser(DiyData.getIntance().getIntegerData(this, "loginuid", 0));
            if (muserinfo.vipid <= 0 || Util.isVipOver(muserinfo.vipdeadline)) {
                mViewPager.setCurrentItem(0);
            }
		}
		if (MusicAdapter.getIntance() != null) {
			MusicAdapter.getIntance().notifyDataSetChanged();
		}
	}

	private void getIntentData() {
		mType = getIntent().getIntExtra("from", 0);
		needChoosemusic = getIntent().getBooleanExtra("needChoosemusic", false);
	}

	private void initUI() {
        // Loaded once here; the bottom-view click reads this copy for its VIP check.
        muserinfo = UserDao.getInstan(this).readUser(DiyData.getIntance().getIntegerData(this, "loginuid", 0));
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mItemWidth = mScreenWidth / mTABSIZE;
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(getResources().getString(R.string.jm_bmusic_choose_str));
		/**
		 * 获取ViewPager组件
		 */
		mViewPager = (ViewPager) findViewById(R.id.viewPager);

		mFirst_Text = (TextView) findViewById(R.id.first_text);
		mFirst_Text.setText(R.string.jm_online_music_str);
		mFirst_Text.setTextColor(getResources().getColor(R.color.headbg));
		mSecond_Text = (TextView) findViewById(R.id.second_text);
		mSecond_Text.setText(R.string.jm_local_music_str);

		/**
		 * 获取下划线组件
		 */
		mUnderline_View = findViewById(R.id.underline_view);
		mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
		mBottom_View.setVisibility(View.VISIBLE);
		setUnderlinePosition(0);

		mLocal_View = (RelativeLayout) findViewById(R.id.local_view);
		mLocal_View.setVisibility(View.VISIBLE);

		addFragment();
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(0);
	}

	private void addEventListener() {
		mViewPager.setOnPageChangeListener(this);
		mFirst_Text.setOnClickListener(this);
		mSecond_Text.setOnClickListener(this);
		mBack_View.setOnClickListener(this);
		mLocal_View.setOnClickListener(this);
		mBottom_View.setOnClickListener(this);
	}

	/**
	 * Ignores position: it sizes the underline to 60 sp in pixels and centres it in the first tab
	 * through leftMargin. For example, with mItemWidth 540 and a width of 180, the margin is
	 * (540-180)/2 = 180. Later moves are translation animations, not margin changes.
	 */
	private void setUnderlinePosition(int position) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mUnderline_View.getLayoutParams();
		lp.width = DisplayUtil.sp2px(this, 60);
		lp.leftMargin = (mItemWidth - lp.width) / 2;
		mUnderline_View.setLayoutParams(lp);
	}

	private void addFragment() {
		// The FragmentManager may already hold fragments, for example after the activity is
		// recreated; reusing them avoids duplicates. If the list is null, too short or holds
		// another type, the catch builds a new fragment instead.
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		try {
			mOnlineFragment = (OnlineMusicFragment) fragmentList.get(0);
		} catch (Exception e) {
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			mOnlineFragment = new OnlineMusicFragment();
			mOnlineFragment.setArguments(bundle);
		}
		try {
			mLocalFragment = (LocalMusicFragment) fragmentList.get(1);
		} catch (Exception e) {
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			mLocalFragment = new LocalMusicFragment();
			mLocalFragment.setArguments(bundle);
			// Only a newly built local fragment gets this activity as its filter here.
			mLocalFragment.setFilter(this);
		}
		// The add order fixes the page indices: 0 is online and 1 is local, matching the tab
		// labels and the texts array in onPageSelected.
		mViewList.add(mOnlineFragment);
		mViewList.add(mLocalFragment);
	}

	@Override
	public void onPageSelected(int position) {
		if (MusicAdapter.getIntance() != null) {
			MusicAdapter.getIntance().stopMusic();
		}
		TextView texts[] = { mFirst_Text, mSecond_Text };
		texts[mCurrentIndex].setTextColor(getResources().getColor(R.color.black));
		texts[position].setTextColor(getResources().getColor(R.color.headbg));
		// 向右滑动mCurrentIndex要加，向左滑动mCurrentIndex要减去偏移量
		mAnimation = new TranslateAnimation(mEndPosition, mItemWidth * position, 0, 0);
		mBeginPosition = mItemWidth * position;
		mCurrentIndex = position;
		mAnimation.setFillAfter(true);// True:图片停在动画结束位置
		mAnimation.setDuration(0);// 设置动画持续时间
		mUnderline_View.startAnimation(mAnimation);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (!mIsEnd) {
			if (mCurrentIndex == position) {
				// positionOffset是当前页滑动了的偏移量
				mEndPosition = mItemWidth * mCurrentIndex + (int) (mItemWidth * positionOffset);
			}
			// While dragging back, the pager reports the page to the left, so the underline sits
			// short of the current tab by the unscrolled fraction; for example, index 1 and offset
			// 0.75 give 540-135 = 405.
			if (mCurrentIndex == position + 1) {
				mEndPosition = mItemWidth * mCurrentIndex - (int) (mItemWidth * (1 - positionOffset));
			}
			// Each scroll callback adds one zero-duration translation from the last end to the new
			// end.
			mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition, 0, 0);
			mAnimation.setFillAfter(true);// True:图片停在动画结束位置
			mAnimation.setDuration(0);// 设置动画持续时间
			mUnderline_View.startAnimation(mAnimation);
			mBeginPosition = mEndPosition;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// In ViewPager scroll states, 1 means dragging and 2 means settling.
		if (state == 1) {// 开始滚动
			mIsEnd = false;
		} else if (state == 2) {// 结束滚动
			mIsEnd = true;
			mBeginPosition = mCurrentIndex * mItemWidth;
			// If the pager is settling on the selected page, this snaps the underline to that
			// tab's exact offset, undoing drift from the int casts during scrolling.
			if (mViewPager.getCurrentItem() == mCurrentIndex) {
				mUnderline_View.clearAnimation();
				mAnimation = new TranslateAnimation(mEndPosition, mCurrentIndex * mItemWidth, 0, 0);
				mAnimation.setFillAfter(true);// True:图片停在动画结束位置
				mAnimation.setDuration(1);// 设置动画持续时间
				mUnderline_View.startAnimation(mAnimation);
				mEndPosition = mCurrentIndex * mItemWidth;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped before anything else runs.
		if (FastClickUtil.isFastDoubleClick()) {
			return;
		}
		// Any preview that is playing is stopped before any click action.
		if (MusicAdapter.getIntance() != null) {
			MusicAdapter.getIntance().stopMusic();
			MusicAdapter.getIntance().clearAnimation();
		}
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.first_text:
		case R.id.second_text:
			mViewPager.setCurrentItem(v.getId() == R.id.first_text ? 0 : 1);
			break;
		case R.id.bottom_view:
			mMusicInfo = MusicDao.getInstan(this).getMusicInfo();
			// When a song is chosen with islocaloronline 0 and the user has no VIP or an expired
			// one, the local fragment's dialog is shown instead of writing.
			if (mMusicInfo.ishasmusic == 1 && mMusicInfo.islocaloronline == 0 && (muserinfo.vipid <= 0||Util.isVipOver(muserinfo.vipdeadline))) {
				mLocalFragment.showdialog();
			} else if (mMusicInfo.ishasmusic == 0) {
				FileHelper.getIntance().deleteTemp(ConstansInfo.getMUSICSO_FILE(this));
				handler.sendEmptyMessage(1);
			} else {
				// An empty bmpath skips the write and completes directly.
				if (mMusicInfo.bmpath.length() > 0) {
					// When islocaloronline is 1 the write starts at once; otherwise the user must
					// first confirm the names in MusicEditDialog.
					if (mMusicInfo.islocaloronline == 1) {
						showWriteDialog();
					} else {
						final MusicEditDialog dialog = new MusicEditDialog(this, mMusicInfo);
						dialog.setTitle(R.string.jm_enter_bmusic_str);
						dialog.setPostButton(R.string.jm_sure_str, new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								CommonHelper.getIntance().hideSoftInputView(MagicMusicActivity.this);
								mMusicInfo.songname = dialog.getSongName();
								mMusicInfo.ycname = dialog.getYcName();
								mMusicInfo.fcname = dialog.getFcName();
								// Checks run in this order: song name required and at most 30
								// characters; ycname required and at most 20; fcname optional but
								// at most 20. The first failure shows a toast and leaves the
								// dialog open.
								if (mMusicInfo.songname.length() == 0) {
									Util.toastDialogMessage(MagicMusicActivity.this, R.string.jm_enter_songname_str);
								} else if (mMusicInfo.songname.length() > 30) {
									Util.toastDialogMessage(MagicMusicActivity.this, R.string.jm_songname_error_str);
								}else if (mMusicInfo.ycname.length() ==0) {
									Util.toastDialogMessage(MagicMusicActivity.this, R.string.jm_enter_ycname_str);
								} else if (mMusicInfo.ycname.length() > 20) {
									Util.toastDialogMessage(MagicMusicActivity.this, R.string.jm_ycname_error_str);
								} else if (mMusicInfo.fcname.length() > 20) {
									Util.toastDialogMessage(MagicMusicActivity.this, R.string.jm_fcname_error_str);
								} else {
									// Saved before the worker thread reads mMusicInfo in
									// showWriteDialog.
									MusicDao.getInstan(MagicMusicActivity.this).updateMusicInfo(mMusicInfo);
									dialog.dismiss();
									showWriteDialog();
								}
							}
						});
						dialog.setNaveButton(R.string.jm_cancel_str, new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			}
			break;
		case R.id.local_view:
			// Help text on where to copy local songs, how to fill in the song and singer names,
			// and searching online songs.
			String text = "1：如果本地歌曲在列表中没有出现，请找到你要的本地歌曲并拷贝到sd卡的9man/mcomics/musicfiles目录下后,再回退到前一步'照片选择',点击'下一步'你要选择的歌曲就会在本地歌曲列表中列出来。\n"
					+ "2：请正确填写歌曲名和歌手名,歌曲名和歌手名要分开填写,相册播放的时候歌词就可能会自动出来。\n"
					 + "3：网络歌曲中可以点击'搜索'按钮,搜索你要的歌手的歌曲。\n"
					 + "4：如果还有不清楚的问题,请加群12345678咨询。";
			final NormalDialogTo dialog = new NormalDialogTo(this);
			dialog.setTitle(R.string.jm_prompt_tips_str);
			dialog.setMessage(text);
			dialog.setNegativeButton(R.string.jm_sure_str, new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (MusicAdapter.getIntance() != null) {
			// Clears the adapter's animation before leaving, then slides out to the right.
			MusicAdapter.getIntance().clearAnimation();
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Created on the main thread, so messages sent from the worker thread are handled on the UI
	 * thread; the message's content is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg2) {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
			if (mType == 10000) {
				onBackPressed();
			} else {
				// needChoosemusic returns to the caller; otherwise TemplateActivity opens with
				// "isfirst" set.
				if(needChoosemusic){
					finish(); 
				}else{
					Intent in = new Intent(MagicMusicActivity.this, TemplateActivity.class);
					in.putExtra("isfirst", true);
					startActivity(in);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}

	};

	// 显示进度条
	private void showWriteDialog() {
		// Kept in a field so handler can dismiss and null it once the work ends; it cannot be
		// cancelled by the user.
		mWaitDialog = new WaitDialog(this);
		mWaitDialog.setMessage(R.string.jm_handle_music_dialog_str);
		mWaitDialog.setCancelable(false);
		new Thread() {
			@Override
			public void run() {
				// The file write runs off the UI thread, and message 1 is sent after writeMusic
				// returns.
				DiyHelper.getIntance().writeMusic(MagicMusicActivity.this, mMusicInfo);
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * Serves the two pages straight from mViewList, so the page count and order follow
	 * addFragment.
	 */
	public class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// 返回当前ViewPager下的fragment当前布局相对应的每个Fragment
			return mViewList.get(position);
		}

		@Override
		public int getCount() {
			// 返回ViewPager下的Fragment数量
			return mViewList.size();
		}
	}

	/**
	 * In the temp directory, deletes files whose names contain ".so", except modifysoundarray.so
	 * and diy.so; subdirectories are left untouched.
	 */
	private void deleteSoFile() {
		String tempfile = ConstansInfo.getTEMP_FILE(this);
		File file = new File(tempfile);
		if (file.exists()) {
			File[] files = file.listFiles();
			if (files.length > 0) {
				for (File f : files) {
					if (f.isFile()) {
						String name = f.getName();
						if (name.contains(".so") && !name.equals("modifysoundarray.so")
								&& !name.equals("modifysoundarray.so") && !name.equals("diy.so"))
							f.delete();
					}
				}
			}
		}
	}

	@Override
	public void showonlinemusic(boolean isfrom) {
		if(isfrom){
			isFromlocaoMusic=isfrom;
		}else{
			mViewPager.setCurrentItem(0);
		}
	}
}
