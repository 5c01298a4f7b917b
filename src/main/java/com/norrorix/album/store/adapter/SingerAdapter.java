/*
 * Lists SingerInfo entries in one of two modes fixed at construction. Type 0 shows singers with an
 * avatar; any other value shows songs with a fixed icon and the original singer, plus the cover
 * singer if there is one. Tapping a row opens a music rank screen keyed by the singer name in type
 * 0, or otherwise a category detail screen keyed by the song name and given two query URLs.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.CategoryDetailActivity;
import com.norrorix.album.store.a.MusicRankActivity;
import com.norrorix.album.store.bean.SingerInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class SingerAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SingerInfo> singerList = new ArrayList<SingerInfo>();
	private DisplayImageOptions  userOptions;
	/**
	 * 0 selects the singer mode; every other value selects the song mode.
	 */
	private int type;

	public SingerAdapter(Context context,ArrayList<SingerInfo> singerList,int pType) {
		this.context = context;
		this.singerList = singerList;
		this.type = pType;
		userOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public int getCount() {
		return singerList.size();
	}

	@Override
	public Object getItem(int position) {
		return singerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SingerInfo singerinfo = singerList.get(position);
		ViewHodler viewhodler = null;
		if(convertView == null){
			viewhodler = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_rank_singermusic__item, null);
			viewhodler.item_view = (RelativeLayout) convertView.findViewById(R.id.item_view);
			viewhodler.music_image = (ImageView) convertView.findViewById(R.id.music_image);
			viewhodler.singerNameTextView = (TextView) convertView.findViewById(R.id.songnameTextView);
			viewhodler.singeryc_name_textView = (TextView) convertView.findViewById(R.id.ycnameTextView);
			convertView.setTag(viewhodler);
		}else{
			viewhodler = (ViewHodler) convertView.getTag();
		}
		
		if(type==0){
		  // sgname "A" with sgvname "B" shows "A(B)"; an empty sgvname shows just "A".
		  viewhodler.singerNameTextView.setText(singerinfo.sgvname.length()==0?singerinfo.sgname:singerinfo.sgname+"("+singerinfo.sgvname+")");
		  viewhodler.singeryc_name_textView.setVisibility(View.GONE);

		  // Reloads only when the URL differs from the one in the view's tag, so a recycled row
		  // showing the same singer is not fetched again.
		  if(!singerinfo.sgimgurl.equals(viewhodler.music_image.getTag())){
				viewhodler.music_image.setTag(singerinfo.sgimgurl);

				// An empty URL or one ending in "/" shows the bundled circleimage through the
				// loader's drawable scheme.
				if(singerinfo.sgimgurl.endsWith("/") || singerinfo.sgimgurl.length()<=0){
				  ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)), viewhodler.music_image, userOptions);
				}else{
				  ImageLoader.getInstance().displayImage(singerinfo.sgimgurl, viewhodler.music_image, userOptions);
				}
		  }
		}else{
          viewhodler.music_image.setImageResource(R.mipmap.itunes);
          viewhodler.singerNameTextView.setText(singerinfo.songname);
          // ycname "X" with fcname "Y" shows "X(翻唱:Y)"; an empty fcname shows just "X".
          viewhodler.singeryc_name_textView.setText(singerinfo.fcname.length()==0?singerinfo.ycname:singerinfo.ycname+"(翻唱:"+singerinfo.fcname+")");
		}
		// Visibility is decided by whether the secondary text is empty, which overrides the GONE
		// set above; in type 0 that text is not set here.
		viewhodler.singeryc_name_textView.setVisibility(viewhodler.singeryc_name_textView.getText().toString().length()==0?View.GONE:View.VISIBLE);
		// A new listener is attached on each bind with the current position, so a recycled row
		// opens the entry it now shows.
		viewhodler.item_view.setOnClickListener(new ItemOnClickListenerImpl(position));
		return convertView;
	}
	
	protected static class ViewHodler{
		
		public RelativeLayout item_view;
		public ImageView music_image;
		public TextView singerNameTextView;
		public TextView singeryc_name_textView;
	}
	
	private class ItemOnClickListenerImpl implements View.OnClickListener{

		private  int position;
		public ItemOnClickListenerImpl(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			Intent tIntent = null;
			// The entry is read again at tap time, so the list must still have an element at that
			// position.
			final SingerInfo singerinfo = singerList.get(position);
			if(type==0){
				tIntent = new Intent(context, MusicRankActivity.class);
				tIntent.putExtra("type", 1);
			}else{
				tIntent = new Intent(context, CategoryDetailActivity.class);
				// Two URLs from Util.GetRightUrl2 for the two action names, joined by ";".
				tIntent.putExtra("url",Util.GetRightUrl2("ChapterQueryAction_songChaptersByTime", context)+";"+Util.GetRightUrl2("ChapterQueryAction_songChaptersByHot", context));		
			}
			tIntent.putExtra("keyword", type==0?singerinfo.sgname:singerinfo.songname);
			// context must be an Activity, since it is cast for the slide transition.
			context.startActivity(tIntent);
			((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}	
	}
}
