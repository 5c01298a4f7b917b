/*
 * Lets the user pick background music from an online tab and a local tab in a ViewPager, with an
 * underline under the tab titles that follows the swipe. On confirm it reads the current selection
 * from MusicDao, refuses a repeat of the old song and a VIP-only choice without a valid VIP, and
 * may let the user edit the song details. It then writes the music on a background thread and ends
 * through one Handler. That Handler either goes back or hands the stored MusicInfo to the static
 * filter set through setFilter. The underline fields, the fragments and mMusicInfo are shared by
 * the page callbacks, the click handler and that Handler.
 */
package com.norrorix.album.store.a.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.lrc.AddLrcActivity;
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
import com.norrorix.album.store.utils.customfilter.ChangeMusicCustomFilter;
import com.norrorix.album.store.utils.customfilter.ChooseOnlineMusicfilter;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ChooseOnlineMusicfilter so a newly created LocalMusicFragment can call
 * showonlinemusic on this activity.
 */
public class ChangeMusicActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener,ChooseOnlineMusicfilter{
	private TextView mFirst_Text;
	private TextView mSecond_Text;
	private Button btn_bottom;
	private View mUnderline_View;
	/**
	 * mBeginPosition and mEndPosition are the underline's x offsets in pixels; each new
	 * TranslateAnimation starts from the last end value.
	 */
	private int mBeginPosition;
	private int mEndPosition;
	private int mCurrentIndex;
	private int mScreenWidth;
	/**
	 * Width of one tab, the screen width divided by mTABSIZE: a 1080 px screen gives 540.
	 */
	private int mItemWidth;
	private TranslateAnimation mAnimation;
	private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();
	private OnlineMusicFragment mOnlineFragment;
	private LocalMusicFragment mLocalFragment;
	/**
	 * Read from the "from" extra; the value 10000 makes the Handler go back instead of passing on
	 * a result.
	 */
	private int mType;
	private UserInfo muserinfo;
	/**
	 * Static, so it is set before this activity starts and gets the chosen MusicInfo in the
	 * Handler.
	 */
	private static ChangeMusicCustomFilter mFilter;
	private MusicInfo mMusicInfo = new MusicInfo();
	private WaitDialog mWaitDialog;
	private final int mTABSIZE = 2;
	/**
	 * Name of the song already in use; confirming a song with the same name is refused.
	 */
	private String oldsongname;
	private ViewPager mViewPager;
	/**
	 * Static flag set by showonlinemusic(true) and read in onRestart.
	 */
	private static boolean isFromlocaoMusic = false;
	/**
	 * True from settling until the next drag; while true, onPageScrolled does not move the
	 * underline.
	 */
	private boolean mIsEnd = false;
	private RelativeLayout mBack_View,mLocal_View;
    private LinearLayout mBottom_View;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorydetail);
		getIntentData();
		initUI();
		// Listeners are attached after initUI because they need the views it looks up.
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
		// Stops any preview playing in the shared adapter when the screen is left.
		if(MusicAdapter.getIntance()!=null){
			MusicAdapter.getIntance().stopMusic();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(MusicAdapter.getIntance()!=null){
			MusicAdapter.getIntance().onDestory();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if(isFromlocaoMusic){
			// Reads the logged-in user again so a VIP change made while away is seen; without a
			// valid VIP the pager returns to the online tab.
			muserinfo = UserDao.getInstan(this).readUser(DiyData.getIntance().getIntegerData(this, "loginuid", 0));
			if(muserinfo.vipid<=0||Util.isVipOver(muserinfo.vipdeadline)){
				mViewPager.setCurrentItem(0);
			}
        }
		if(MusicAdapter.getIntance()!=null){
			MusicAdapter.getIntance().notifyDataSetChanged();
		}
	}
	private void getIntentData(){
		Intent intent = getIntent();
		mType = intent.getIntExtra("from", 0);
		oldsongname = intent.getStringExtra("oldmusic");
	}
	private void initUI() {
		muserinfo = UserDao.getInstan(this).readUser(DiyData.getIntance().getIntegerData(this, "loginuid", 0));
		mScreenWidth = getResources().getDisplayMetrics().widthPixels ;
		mItemWidth = (mScreenWidth/mTABSIZE );
		//返回
		mBack_View = (RelativeLayout)findViewById(R.id.back_view);
		TextView mTitle_View = (TextView)findViewById(R.id.title_text);
		mTitle_View.setText(getResources().getString(R.string.jm_bmusic_choose_str));
		//viewPager
		mViewPager = (ViewPager) findViewById(R.id.viewPager);  
		//左
		mFirst_Text = (TextView)findViewById(R.id.first_text);
		mFirst_Text.setText(R.string.jm_online_music_str);
		mFirst_Text.setTextColor(getResources().getColor(R.color.headbg));
		//右
		mSecond_Text = (TextView)findViewById(R.id.second_text);
		mSecond_Text.setText(R.string.jm_local_music_str);
		
		 mUnderline_View = findViewById(R.id.underline_view);
		 //底部
		 mBottom_View = (LinearLayout)findViewById(R.id.bottom_view);
		 btn_bottom = (Button)findViewById(R.id.btn_bottom);
		 btn_bottom.setText(R.string.jm_confirm_str);
		 mBottom_View.setVisibility(View.VISIBLE);
		 //本地音乐说明
		 mLocal_View = (RelativeLayout)findViewById(R.id.local_view);
		 mLocal_View.setVisibility(View.VISIBLE);
		 // Centres the underline inside the first tab; the index argument does not change the
		 // result.
		 setUnderlinePosition(0);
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
	public static void setFilter(ChangeMusicCustomFilter filter){
		mFilter = filter;
	}
	/**
	 * 设置底线中心位置
	 * 
	 * @param index
	 */
	private void setUnderlinePosition(int index) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mUnderline_View.getLayoutParams();
		lp.width = DisplayUtil.sp2px(this, 60);
		// Centres the line in a tab: if 60 sp is 180 px and a tab is 540 px, the margin is (540 -
		// 180) / 2 = 180.
		lp.leftMargin = (mItemWidth - lp.width) / 2;
		mUnderline_View.setLayoutParams(lp);
	}
	/**
	 * Reuses fragments the FragmentManager already holds, by position, so a recreated activity
	 * does not add duplicates. Any exception, such as a missing or short list or a wrong cast,
	 * falls back to a new fragment. Only a new local fragment gets this activity as its filter.
	 */
	private void addFragment() {
		FragmentManager fmg = this.getSupportFragmentManager();
		List<Fragment> fragmentList = fmg.getFragments();

		try {
			mOnlineFragment = (OnlineMusicFragment)fragmentList.get(0);
        } catch (Exception e) {
        	Bundle bundle = new Bundle();
        	bundle.putInt("type", 0);
        	mOnlineFragment = new OnlineMusicFragment();
        	mOnlineFragment.setArguments(bundle);
        }
		try {
			mLocalFragment = (LocalMusicFragment)fragmentList.get(1);
         } catch (Exception e) {
         	Bundle bundle = new Bundle();
         	bundle.putInt("type", 0);
         	mLocalFragment = new LocalMusicFragment();
         	mLocalFragment.setArguments(bundle);
         	mLocalFragment.setFilter(this);
 		}
		// Order fixes the pages: online is 0 and local is 1, matching the tab title indices.
		mViewList.add(mOnlineFragment);
		mViewList.add(mLocalFragment);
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
		if(MusicAdapter.getIntance()!=null){
			MusicAdapter.getIntance().stopMusic();
		}
		// Array positions match the page positions, so the previous tab turns black and the
		// selected one takes the highlight colour.
		TextView[] mViewindex = { mFirst_Text, mSecond_Text };
		mViewindex[mCurrentIndex].setTextColor(getResources().getColor(R.color.black));
		mViewindex[position].setTextColor(getResources().getColor(R.color.headbg));
		// Zero duration with fillAfter moves the underline at once and keeps it at the tab's
		// offset, e.g. page 1 gives 540.
		mAnimation = new TranslateAnimation(mEndPosition,mItemWidth * position, 0, 0);
		mBeginPosition = mItemWidth * position;
		mCurrentIndex = position;
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(0);
		mUnderline_View.startAnimation(mAnimation);
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if(!mIsEnd){
			// Dragging toward the next page: with 540 px tabs, page 0 and offset 0.5, the end is
			// 270.
			if (mCurrentIndex == position) {
				mEndPosition = mItemWidth * mCurrentIndex + (int) (mItemWidth * positionOffset); // 乘以矢量
			}
			// The page to the left is coming in: current 1, position 0, offset 0.75 gives 540 -
			// 135 = 405.
			if (mCurrentIndex == position + 1) {
				mEndPosition = mItemWidth * mCurrentIndex - (int) (mItemWidth* (1 - positionOffset)); // 减去矢量
			}
			mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition, 0,0);
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(0);
			mUnderline_View.startAnimation(mAnimation);
			// The next scroll frame animates on from where this one ended.
			mBeginPosition = mEndPosition;
		}
		
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		// ViewPager state 1 is dragging and 2 is settling; state 0 is not handled here.
		if(state==1){
			mIsEnd = false;
		}else if(state==2){
			mIsEnd = true;
			mBeginPosition = mCurrentIndex * mItemWidth;
			// If the page did not change, onPageSelected will not run, so the underline snaps back
			// to the current tab here.
			if (mViewPager.getCurrentItem() == mCurrentIndex){
				mUnderline_View.clearAnimation();
				mAnimation = new TranslateAnimation(mEndPosition,mCurrentIndex * mItemWidth, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1);
				mUnderline_View.startAnimation(mAnimation);
				mEndPosition = mCurrentIndex * mItemWidth;
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Ignores quick repeat clicks so confirm cannot start two writes.
		if (FastClickUtil.isFastDoubleClick()) {
	          return;
		}
		// Any click stops the preview and its animation first.
		if(MusicAdapter.getIntance()!=null){
			MusicAdapter.getIntance().stopMusic();
			MusicAdapter.getIntance().clearAnimation();
		}
		switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.bottom_view:
				
				// The selection comes from MusicDao, not from the fragments.
				mMusicInfo = MusicDao.getInstan(this).getMusicInfo();
				// The same-name check runs only when a non-empty old name was passed in.
				if(oldsongname!=null&&!oldsongname.equals("")&&mMusicInfo.songname.equals(oldsongname)){
					Util.toastMessage(this, "相同歌曲无需更换");
					return;
				}else{
					// When islocaloronline is 0, a user with no vipid or an expired VIP gets the
					// local fragment's dialog and nothing is written.
					if(mMusicInfo.islocaloronline==0&&(muserinfo.vipid<=0||Util.isVipOver(muserinfo.vipdeadline))){
						mLocalFragment.showdialog();
						return;
					}
					// With ishasmusic 0 the temp music file is deleted and the Handler finishes
					// without writing.
					if(mMusicInfo.ishasmusic==0){
						FileHelper.getIntance().deleteTemp(ConstansInfo.getMUSICSO_FILE(this));
						handler.sendEmptyMessage(1);
						return;
					}
					// An empty bmpath skips both the dialog and the write and goes straight to the
					// Handler.
					if(mMusicInfo.bmpath.length()>0){
						if(mMusicInfo.islocaloronline==1){
							showWriteDialog();
						}else{
							final MusicEditDialog dialog = new MusicEditDialog(this,mMusicInfo);
							dialog.setTitle(R.string.jm_enter_bmusic_str);
							dialog.setPostButton(R.string.jm_sure_str, new View.OnClickListener() {
								
								@Override
								public void onClick(View view) {
									CommonHelper.getIntance().hideSoftInputView(ChangeMusicActivity.this);
									mMusicInfo.songname = dialog.getSongName();
									mMusicInfo.ycname = dialog.getYcName();
									mMusicInfo.fcname = dialog.getFcName();
									// Song name must be 1–30 characters, ycname 1–20, fcname at
									// most 20 and may be empty; only valid input is saved to
									// MusicDao before the write.
									if(mMusicInfo.songname.length()==0){
										Util.toastDialogMessage(ChangeMusicActivity.this,R.string.jm_enter_songname_str);
									}else if(mMusicInfo.songname.length()>30){
										Util.toastDialogMessage(ChangeMusicActivity.this,R.string.jm_songname_error_str);
									}else if(mMusicInfo.ycname.length()==0){
										Util.toastDialogMessage(ChangeMusicActivity.this,R.string.jm_enter_ycname_str);
									}else if(mMusicInfo.ycname.length()>20){
										Util.toastDialogMessage(ChangeMusicActivity.this,R.string.jm_ycname_error_str);
									}else if(mMusicInfo.fcname.length()>20){
										Util.toastDialogMessage(ChangeMusicActivity.this,R.string.jm_fcname_error_str);
									}else{
										MusicDao.getInstan(ChangeMusicActivity.this).updateMusicInfo(mMusicInfo);
										dialog.dismiss();
										showWriteDialog();
									}
								}
							});
							dialog.setNaveButton(R.string.jm_cancel_str, new View.OnClickListener() {
								
								@Override
								public void onClick(View view) {
									dialog.dismiss();
								}
							});
						}
					}else{
						handler.sendEmptyMessage(1);
					}
				}
				
				break;
			case R.id.first_text:
				// The id is already known in each case, so first_text selects page 0 and
				// second_text page 1.
				mViewPager.setCurrentItem(v.getId()==R.id.first_text?0:1);
			break;
			case R.id.second_text:
				mViewPager.setCurrentItem(v.getId()==R.id.first_text?0:1);
			break;
			case R.id.local_view://提示
				// Help text for the local tab, shown in a dialog with a single dismiss button.
				String message = "1："+"如果本地歌曲在列表中没有出现，请找到你要的本地歌曲并拷贝到sd卡的9man/mcomics/musicfiles目录下后,"
						+ "再回退到前一步'照片选择',点击'下一步'你要选择的歌曲就会在本地歌曲列表中列出来。\n"+
						"2：请正确填写歌曲名和歌手名,歌曲名和歌手名要分开填写,相册播放的时候歌词就可能会自动出来。\n"+
						"3：网络歌曲中可以点击'搜索'按钮,搜索你要的歌手的歌曲。"+"\n"+
						"4：如果还有不清楚的问题,请加群12345678咨询。";
				final NormalDialogTo dialog = new NormalDialogTo(this);
				dialog.setTitle(R.string.jm_prompt_tips_str);
				dialog.setMessage(message);
				dialog.setNegativeButton(R.string.jm_sure_str, new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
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
		if(MusicAdapter.getIntance()!=null){
			MusicAdapter.getIntance().clearAnimation();
		}
		// Going back removes the selected music record from MusicDao, so nothing chosen here is
		// kept.
		MusicDao.getInstan(this).deleteMusic();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * The wait dialog cannot be cancelled while writeMusic runs off the UI thread; message 1 then
	 * returns control to the Handler.
	 */
	private void showWriteDialog() {
		mWaitDialog = new WaitDialog(this);
		mWaitDialog.setMessage(R.string.jm_handle_music_dialog_str);
		mWaitDialog.setCancelable(false);
		new Thread() {
			public void run() {
				DiyHelper.getIntance().writeMusic(ChangeMusicActivity.this, mMusicInfo);
				handler.sendEmptyMessage(1);
			};
		}.start();
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread; every
	 * sender uses message 1 and the content is not read.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(mWaitDialog!=null){
				mWaitDialog.dismiss();
				mWaitDialog=null;
			}
			// With mType 10000 it leaves through onBackPressed, which also deletes the MusicDao
			// record.
			if(mType == 10000){
				onBackPressed();
			}else{
				// Reads the record again so edits saved from the dialog are included; the filter
				// is called only while an AddLrcActivity instance exists.
				mMusicInfo = MusicDao.getInstan(ChangeMusicActivity.this).getMusicInfo();
				if(AddLrcActivity.getIntance()!=null){
					mFilter.getchangeresult(mMusicInfo);
				}
				finish();
			}
		};
	};
	@Override
	public void showonlinemusic(boolean islocalmusic) {
		if(islocalmusic){
			isFromlocaoMusic = islocalmusic;
		}else{
			mViewPager.setCurrentItem(0);
		}
	}

}
