/*
 * Lists background music choices and lets one be picked, stored as the current selection through
 * MusicDao and previewed with a MediaPlayer. getView marks the row whose bmpath matches the stored
 * localpath. Tapping an unmarked row stores it and starts playing it; tapping the marked row stops
 * playback and stores an empty selection. notifyDataSetChanged then redraws every row so the marks
 * follow the stored record.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.BMusicInfo;
import com.norrorix.album.store.bean.MusicInfo;
import com.norrorix.album.store.db.MusicDao;

import java.util.ArrayList;
import java.util.List;

/************************************************************
 * 说明:选择背景音乐界面适配adapter
 ************************************************************/
public class BMusicAdapter extends BaseAdapter 
{
	private Activity activity;
	
	private List<BMusicInfo> list = new ArrayList<BMusicInfo>();
	
	private MusicDao musicDao;
	
	/**
	 * Static, so one player is shared by every adapter instance; null means nothing is playing.
	 */
	public static MediaPlayer mediaPlayer;
	
	public BMusicAdapter(Activity activity,List<BMusicInfo> list) 
	{
		super();
		this.activity = activity;
		this.list = list;
		musicDao = MusicDao.getInstan(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) 
	{
		final BMusicInfo musicInfo = list.get(position);
		ViewHolder holder;
		if (view == null) 
		{
			holder = new ViewHolder();
			view = LayoutInflater.from(activity).inflate(R.layout.activity_bmusic_item, null);
			holder.item_layout = (LinearLayout) view.findViewById(R.id.item_layout);
			holder.music_textView = (TextView) view.findViewById(R.id.music_name_textView);
			holder.choose_image = (ImageView) view.findViewById(R.id.choose_image);
			holder.music_fromtextView = (TextView) view.findViewById(R.id.music_from_textView);
			view.setTag(holder);
		}
		else  
			holder = (ViewHolder) view.getTag();
		
		//绑定事件
		holder.item_layout.setOnClickListener(new MyMusicClickImpl(position,holder));
		//显示文字
		holder.music_textView.setText(musicInfo.bmname);
		//显示路径
		holder.music_fromtextView.setText(musicInfo.bmpath);
		//判断当前选择音乐
		MusicInfo info = musicDao.getMusicInfo();
		// Reads the stored selection on every row bind; a matching path shows the check mark.
		if (info.localpath.equals(musicInfo.bmpath)) 
			holder.choose_image.setVisibility(View.VISIBLE);
		else
			holder.choose_image.setVisibility(View.GONE);
		
		//去掉音乐
		if (info.localpath.length() == 0)
			holder.choose_image.setVisibility(View.GONE);
		
		return view;
	}
	
	
	
	class MyMusicClickImpl implements View.OnClickListener
	{
		private int position;
		private ViewHolder vh;
		
		public MyMusicClickImpl(int position,ViewHolder vh) 
		{
			this.position = position;
			this.vh = vh;
		}
		@Override
		public void onClick(View v) 
		{
			final BMusicInfo info = list.get(position);
			// The mark's visibility decides the toggle: hidden selects this row, visible clears
			// the selection.
			if (vh.choose_image.getVisibility() == View.GONE)
			{
				MusicInfo musicInfo = new MusicInfo();
				musicInfo.ishasmusic = 1;
				musicInfo.islocaloronline = 1;
				musicInfo.isrecorder = 0;
				musicInfo.issingslef = 0;
				musicInfo.localpath = info.bmpath;
				musicInfo.resingername = "";
				musicInfo.ycname = info.musicauthor;
				musicInfo.musicname = info.musictitle;
				musicInfo.resingername = "";
				// musicpath gets a fixed temporary file path while localpath holds the chosen
				// source.
				musicInfo.musicpath = "/mnt/sdcard/9man/mcomics/recorder/temp/musics1/0.mp3";
				musicDao.insertMusic(musicInfo);
				
				// Any previous preview is stopped and released before a new one is made, so only
				// one player is held in the static field.
				if (mediaPlayer != null) 
				{
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
				if (mediaPlayer == null) 
				{
					try {
						mediaPlayer = createNetMp3(info.bmpath);
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
			}
			else
			{
				if (mediaPlayer != null) 
				{
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
				vh.choose_image.setVisibility(View.GONE);
				MusicInfo musicInfo = new MusicInfo();
				musicInfo.ishasmusic = 0;
				musicInfo.islocaloronline = 1;
				musicInfo.isrecorder = 0;
				musicInfo.issingslef = 0;
				musicInfo.localpath = "";
				musicInfo.resingername = "";
				musicInfo.ycname = "";
				musicInfo.musicname = "";
				musicInfo.resingername = "";
				musicInfo.musicpath = "";
				musicDao.insertMusic(musicInfo);
			}
			// Redraws all rows so the check marks match the newly stored record.
			notifyDataSetChanged();
		}
	}

	public MediaPlayer createNetMp3(String path) 
	{
		MediaPlayer mp = new MediaPlayer();
		try 
		{
			mp.setDataSource(path);
			// prepare blocks until the source is ready. On failure the exception is printed and
			// the unprepared player is still returned, so callers always get a non-null object.
			mp.prepare();
			mp.start();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return mp;
	}

	
	class ViewHolder
	{
		public LinearLayout item_layout;
		public TextView music_textView;
		public ImageView choose_image;
		public TextView music_fromtextView;
	}
	
	/**
	 * Names over 15 characters keep their first 15 plus "..." and an extension. For example
	 * "a_very_long_song_title.mp3" becomes "a_very_long_son....mp3", and any long name without
	 * ".mp3" gets ".wma".
	 */
	String interWord(String name) 
	{
		if (name.length() > 15) 
		{
			String zh;
			if (name.contains(".mp3")) 
				zh = ".mp3";
			else
				zh = ".wma";
			String name1 = name.substring(0, 15);
			name = name1 + "..." + zh;
		}
		return name;
	}
}
