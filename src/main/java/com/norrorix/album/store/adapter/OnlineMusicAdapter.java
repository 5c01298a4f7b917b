/*
 * Lists online songs and marks the one currently picked, as stored in MusicDao. For each row,
 * getView reads the stored pick and compares the last segment of its path with the row's file name
 * to show or hide the check mark. A tap uses that mark's visibility as the state. It stores this
 * song as the pick, or an empty record to clear it, then redraws every row so the mark follows the
 * change.
 */
package com.norrorix.album.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.MusicInfo;
import com.norrorix.album.store.bean.OnlineMusicInfo;
import com.norrorix.album.store.db.MusicDao;

import java.util.ArrayList;

public class OnlineMusicAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<OnlineMusicInfo> musicList = new ArrayList<OnlineMusicInfo>();
	private MusicDao musicDao;

	public OnlineMusicAdapter(Context context,ArrayList<OnlineMusicInfo> musicList){
		this.context = context;
		this.musicList = musicList;
		this.musicDao = MusicDao.getInstan(context);
	}

	@Override
	public int getCount() {
		return musicList.size();
	}

	@Override
	public Object getItem(int position) {
		return musicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		OnlineMusicInfo musicInfo = musicList.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.layout_onlinemusic_item, null);
			vh.itemLayout = (LinearLayout)convertView.findViewById(R.id.item_layout);
			vh.songnametextView = (TextView)convertView.findViewById(R.id.songname_textView);
			vh.ycnameteTextView = (TextView)convertView.findViewById(R.id.ycname_textView);
			vh.chooseImageView = (ImageView)convertView.findViewById(R.id.choose_image);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		vh.songnametextView.setText(musicInfo.songname);
		// A "<unknown>" artist is blanked in the list entry itself, so later binds of the same row
		// also hide the artist line.
		if(musicInfo.ycname.contains("<unknown>")){
			musicInfo.ycname = "";
		}
		if(musicInfo.ycname.length() == 0){
			vh.ycnameteTextView.setVisibility(View.GONE);
		}else{
			vh.ycnameteTextView.setVisibility(View.VISIBLE);
			vh.ycnameteTextView.setText(musicInfo.ycname);
		}
		
		// The stored pick is read again for every row. Example: musicpath "x/y/song.mp3" splits to
		// last segment "song.mp3", which matches a row whose songfilename is "song.mp3". An empty
		// musicpath splits to one empty segment, so no row is marked.
		MusicInfo info = musicDao.getMusicInfo();
		String[] path = info.musicpath.split("/");
		String paths = "";
		if(paths != null && path.length > 0){
			paths = path[path.length-1];
		}
		if (paths.equals(musicInfo.songfilename) && paths.length() != 0 && musicInfo.songfilename.length() != 0) {
			vh.chooseImageView.setVisibility(View.VISIBLE);
		} else {
			vh.chooseImageView.setVisibility(View.GONE);
		}
		
		if(paths.length() == 0){
			vh.chooseImageView.setVisibility(View.GONE);
		}
		
		vh.itemLayout.setOnClickListener(new LayoutOnclickImpl(vh,musicInfo));
		return convertView;
	}
	
	class LayoutOnclickImpl implements View.OnClickListener{
		
		private ViewHolder vh;
		private OnlineMusicInfo musicInfo;

		public LayoutOnclickImpl(ViewHolder vh,OnlineMusicInfo musicInfo){
			this.vh = vh;
			this.musicInfo = musicInfo;
		}

		@Override
		public void onClick(View v) {
			// A hidden mark means this row is not the pick, so it becomes the pick. Tapping the
			// marked row clears the pick instead.
			if (vh.chooseImageView.getVisibility() == View.GONE) {
				MusicInfo info = new MusicInfo();
				info.ishasmusic = 1;
				info.islocaloronline = 0;
				info.isrecorder = 0;
				info.issingslef = 0;
				info.musicname = musicInfo.songname;
				// Only the bare file name is stored as musicpath. The last-segment comparison in
				// getView therefore matches it directly.
				info.musicpath = musicInfo.songfilename;
				info.resingername = "";
				info.localpath = "";
				info.ycname = musicInfo.ycname;
				musicDao.insertMusic(info);
			} else {
				MusicInfo info = new MusicInfo();
				info.ishasmusic = 0;
				info.islocaloronline = 0;
				info.isrecorder = 0;
				info.issingslef = 0;
				info.musicname = "";
				info.musicpath = "";
				info.resingername ="";
				info.localpath = "";
				info.ycname = "";
				musicDao.insertMusic(info);
			}
			// A full redraw is needed because selecting one song must also remove the mark from
			// the row that held it before.
			OnlineMusicAdapter.this.notifyDataSetChanged();
		}
		
	}
	
	class ViewHolder {
		public TextView songnametextView;
		public TextView ycnameteTextView;
		public ImageView chooseImageView;
		private LinearLayout itemLayout;
	}

}
