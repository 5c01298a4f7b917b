/*
 * Lists music entries, where each row shows a song name, a second line with the path or singer, a
 * choose mark and a play button. A row tap toggles the choice: it stores the "istakemusic" flag
 * through DiyData and writes either the entry or an empty MusicInfo through MusicDao. The play
 * button builds a looping MediaPlayer on a background thread, and the mPlayRequest counter throws
 * away players that a later stopMusic made stale. The selected and playing positions are static,
 * so every instance shares them. When mIsdiyorMedia is 1, an edit dialog then saves the names and
 * writes the music in the background.
 */
package com.norrorix.album.store.adapter.diy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.diy.MusicInfo;
import com.norrorix.album.store.db.diy.MusicDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.diy.MusicEditDialog;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.DiyHelper;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this list with the caller's list, so changes the caller makes show
	 * up after notifyDataSetChanged.
	 */
	private List<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	private Context mContext;
	private MediaPlayer mMediaPlayer;
	//每次停止播放时递增，用来丢弃过期的后台播放器
	private int mPlayRequest;
	/**
	 * mIslocalorOnline 0 plays and shows bmpath; 1 plays fileprefix + "musicfiles/" + songfilename
	 * and shows ycname. An mIsdiyorMedia value of 1 opens the edit dialog after playback starts.
	 */
	private int mIslocalorOnline,mIsdiyorMedia;
	//用来标记哪个item被选中
	private static int selectedposition = -1;
	//用来标记播放音乐的item
	private static int musicselectedposition = -1;
	//选择动画
	Animation ani;
	/**
	 * Holds the most recently constructed adapter; onDestory clears it.
	 */
	private static MusicAdapter mIntance;
	
	private WaitDialog mWaitDialog;

	public MusicAdapter(Context context, List<MusicInfo> musicList,int islocalorOnline,int fromDIY) {
		mIntance = this;
		mContext = context;
		mMusicList = musicList;
		mIslocalorOnline = islocalorOnline;
		mIsdiyorMedia = fromDIY;
		
		ani = AnimationUtils.loadAnimation(context,
				R.anim.imgplay_rotate);
		LinearInterpolator li = new LinearInterpolator();
		ani.setInterpolator(li);
		
		// The positions are static, so without this reset a new adapter would show marks left by
		// the previous one.
		if(selectedposition != -1){
			selectedposition = -1;
		}
		if(musicselectedposition != -1){
			musicselectedposition = -1;
		}
	}

	public static MusicAdapter getIntance(){
		return mIntance;
	}
	
	public void onDestory(){
		mIntance = null;
	}
	
	@Override
	public int getCount() {
		return mMusicList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMusicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder vh;
		
		final MusicInfo info = mMusicList.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_bmusic_item, null);
			vh.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemlayout);
			vh.songNameTextView = (TextView) convertView.findViewById(R.id.songNameTextView);
			vh.chooseImageView = (ImageView) convertView.findViewById(R.id.chooseImageView);
			vh.musicPathTextView = (TextView) convertView.findViewById(R.id.musicPathTextView);
			vh.rel_play = (RelativeLayout) convertView.findViewById(R.id.play_layout);
			vh.img_play = (ImageView) convertView.findViewById(R.id.img_play);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still carry the playing icon, so it is reset here and set again below
		// only for the playing row.
		vh.img_play.setBackgroundResource(R.mipmap.bg_music_play);
		// Listeners are rebuilt on each bind so they capture this row's current position and
		// holder.
		vh.rel_play.setOnClickListener(new ImgplayClickListener(position,vh));
		vh.itemLayout.setOnClickListener(new MyMusicClickImpl(position,vh));
		
		if(position == selectedposition){
			vh.chooseImageView.setVisibility(View.VISIBLE);
		}else{
			if(vh.chooseImageView.getVisibility() == View.VISIBLE){
				vh.chooseImageView.setVisibility(View.GONE);
			}
		}
		
		if(position == musicselectedposition){
			vh.itemLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));
			vh.img_play.setBackgroundResource(R.mipmap.music_playing);
			vh.musicPathTextView.setText("正在播放...");
			vh.musicPathTextView.setTextColor(mContext.getResources().getColor(R.color.color_normal_red));
			// The animation is started only when none is running, so rebinding does not restart
			// the rotation; all rows share one Animation object.
			if(vh.img_play.getAnimation() == null){
				vh.img_play.startAnimation(ani);
			}
		}else{
			vh.itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			vh.img_play.setBackgroundResource(R.mipmap.bg_music_play);
			vh.musicPathTextView.setText(mIslocalorOnline == 0?info.bmpath:info.ycname);
			vh.musicPathTextView.setTextColor(mContext.getResources().getColor(R.color.black));
			if(vh.img_play.getAnimation() != null){
				vh.img_play.clearAnimation();
			}
		}
		
		vh.songNameTextView.setText(info.songname);
		// Hides the second line when its text is empty, for example a blank ycname in mode 1.
		vh.musicPathTextView.setVisibility(vh.musicPathTextView.getText().toString().length() ==0 ?View.GONE:View.VISIBLE);
		
		return convertView;
	}

	private class MyMusicClickImpl implements View.OnClickListener{

		private int position;
		private ViewHolder vh;
		
		public MyMusicClickImpl(int position,ViewHolder vh) {
			this.position = position;
			this.vh = vh;
		}
		
		@Override
		public void onClick(View v) {
			// The current chosen state is read from the mark's visibility: GONE means the row is
			// not chosen, so it becomes chosen; otherwise it is unchosen and the stored music is
			// replaced by an empty MusicInfo.
			selectedposition = position;
			
			MusicInfo musicInfo = mMusicList.get(position);
			if(vh.chooseImageView.getVisibility() ==View.GONE){
				DiyData.getIntance().insertBooleanData(mContext, "istakemusic", true);
				musicInfo.ishasmusic = 1;
				musicInfo.islocaloronline = mIslocalorOnline;
				MusicDao.getInstan(mContext).insertMusic(musicInfo);
			}else{
				DiyData.getIntance().insertBooleanData(mContext, "istakemusic", false);
				vh.chooseImageView.setVisibility(View.GONE);
				selectedposition = -1;
				MusicDao.getInstan(mContext).insertMusic(new MusicInfo());
			}
			
			// Redraws every row so the previously chosen row loses its mark.
			notifyDataSetChanged();
		}
	}
	
	//清空选中和播放的标记
	public void clearAnimation(){
		// Only the markers are cleared; a running player keeps playing until stopMusic.
		selectedposition = -1;
		musicselectedposition = -1;
	}
	
	private class ImgplayClickListener implements View.OnClickListener{

		private int position;
		private ViewHolder vh;
		
		public ImgplayClickListener(int position,ViewHolder vh) {
			this.position = position;
			this.vh = vh;
		}
		
		@Override
		public void onClick(View v) {
			// The playing icon is set first; the stop branch puts the idle icon back.
			vh.img_play.setBackgroundResource(R.mipmap.music_playing);
			
			MusicInfo musicInfo = mMusicList.get(position);
			
			// A running animation serves as the "playing" flag: if it is present, this tap stops
			// playback and clears the stored music.
			if(vh.img_play.getAnimation() != null){
				vh.img_play.clearAnimation();
				vh.img_play.setBackgroundResource(R.mipmap.bg_music_play);
				musicselectedposition = -1;
				stopMusic();
				vh.musicPathTextView.setText(mIslocalorOnline == 0?musicInfo.bmpath:musicInfo.ycname);
				vh.musicPathTextView.setTextColor(mContext.getResources().getColor(R.color.black));
				
				DiyData.getIntance().insertBooleanData(mContext, "istakemusic", false);
				MusicDao.getInstan(mContext).insertMusic(new MusicInfo());
			}else{
				// Playing a row also makes it the chosen row.
				musicselectedposition = position;
				selectedposition = position;
				
				vh.img_play.startAnimation(ani);
				
				DiyData.getIntance().insertBooleanData(mContext, "istakemusic", true);
				musicInfo.ishasmusic = 1;
				musicInfo.islocaloronline = mIslocalorOnline;
				MusicDao.getInstan(mContext).insertMusic(musicInfo);
				
				if(mIslocalorOnline == 0){
					// prepare() blocks, so the new player is built off the UI thread. It is kept
					// only if no stop happened meanwhile.
					final int request;
					// stopMusic raises the counter, and its new value is captured. For example, if
					// the tap captures 3 and another stop raises the counter to 4 before prepare
					// returns, the thread releases its player instead of keeping it.
					synchronized (MusicAdapter.this) { stopMusic(); request = mPlayRequest; }
					new Thread() {
						public void run() {
							// createNetMp3 returns a player even when loading fails, so the
							// release below always has an object to work on.
							MediaPlayer mp = createNetMp3(musicInfo.bmpath);
							synchronized (MusicAdapter.this) {
								if (request == mPlayRequest) { mMediaPlayer = mp; } else { mp.release(); }
							}
						};
					}.start();
					
					if(mIsdiyorMedia == 1){
						showDialog(musicInfo);
					}
				}else if(mIslocalorOnline == 1){
					final int request;
					synchronized (MusicAdapter.this) { stopMusic(); request = mPlayRequest; }
					new Thread() {
						public void run() {
							MediaPlayer mp = createNetMp3(musicInfo.fileprefix+ "musicfiles/" + musicInfo.songfilename);
							synchronized (MusicAdapter.this) {
								if (request == mPlayRequest) { mMediaPlayer = mp; } else { mp.release(); }
							}
						};
					}.start();
					
					if(mIsdiyorMedia == 1){
						showDialog(musicInfo);
					}
				}
				
				// Only the play branch redraws the list; the stop branch updates the holder's
				// views directly.
				notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Blocks in prepare, so callers run it off the UI thread. Any exception is swallowed, and the
	 * player is then returned unprepared and not started.
	 */
	public MediaPlayer createNetMp3(String path) {
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			mp.prepare();
			mp.setLooping(true);
			mp.start();
		} catch (Exception e) {
		}
		return mp;
	}
	
	/**
	 * Synchronized on the adapter, the same monitor as the play blocks. The counter rises even
	 * when no player exists, so a player still being prepared is discarded.
	 */
	public synchronized void stopMusic(){
		mPlayRequest++;
		if(mMediaPlayer != null){
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	public class ViewHolder {
		public LinearLayout itemLayout;
		public TextView songNameTextView;
		public ImageView chooseImageView;
		public TextView musicPathTextView;
		public ImageView img_play;
		public RelativeLayout rel_play;
	}
	
	
	/**
	 * Any message clears the "istakemusic" flag and dismisses the wait dialog, but only while one
	 * is held.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(mWaitDialog != null){
				DiyData.getIntance().insertBooleanData(mContext, "istakemusic", false);
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
			
		};
	};
	
	/**
	 * Edits the song, singer and second name of an entry; the confirm button saves them and writes
	 * the music, while cancel only dismisses.
	 */
	public void showDialog(final MusicInfo musicInfo) {

		final MusicEditDialog dialog = new MusicEditDialog(mContext,musicInfo);
		dialog.setTitle(R.string.jm_enter_bmusic_str);
		dialog.setPostButton(R.string.jm_sure_str, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonHelper.getIntance().hideSoftInputView((Activity) mContext);

				musicInfo.songname = dialog.getSongName();
				musicInfo.ycname = dialog.getYcName();
				musicInfo.fcname = dialog.getFcName();
				
				// Limits: song name 1 to 30 characters, singer name 1 to 20, second name 0 to 20.
				// For example, a 31-character song name gets the song-name error and nothing is
				// saved.
				if (musicInfo.songname.length() == 0) {
					Util.toastDialogMessage((Activity) mContext, R.string.jm_enter_songname_str);
				} else if(musicInfo.songname.length() > 30){
					Util.toastDialogMessage((Activity) mContext, R.string.jm_songname_error_str);
				}else if (musicInfo.ycname.length() == 0) {
					Util.toastDialogMessage((Activity) mContext, R.string.jm_enter_ycname_str);
				} else if(musicInfo.ycname.length() > 20){
					Util.toastDialogMessage((Activity) mContext, R.string.jm_ycname_error_str);
				}else if(musicInfo.fcname.length() > 20){
					Util.toastDialogMessage((Activity) mContext, R.string.jm_fcname_error_str);
				}else {
					// Names are stored before the slow write, so the list data is updated even
					// while writing is still running.
					MusicDao.getInstan(mContext).updateMusicInfo(musicInfo);
					
					dialog.dismiss();
					mWaitDialog = new WaitDialog(mContext);
					mWaitDialog.setMessage(R.string.jm_handle_music_dialog_str);
					mWaitDialog.setCancelable(false);
					new Thread(){
						public void run() {
							// Playback is stopped before the write, and the entry is marked as
							// mode 0 before DiyHelper writes it.
							stopMusic();
							musicInfo.islocaloronline = 0;
							DiyHelper.getIntance().writeMusic(mContext, musicInfo);
							
							// The message goes to mHandler, so the wait dialog is dismissed on the
							// handler's thread.
							mHandler.sendEmptyMessage(1);
						};
					}.start();
					
				}
			}

		});
		dialog.setNaveButton(R.string.jm_cancel_str, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

}
