/*
 * Binds CommunityMainInfo themes to rows showing a cover image, title, optional description and a
 * divider, reusing rows through a ViewHolder kept in the view tag. Tapping a row opens
 * CommunityDetailActivity for that theme. The click handler casts the context to Activity for its
 * transition, so the adapter must be built with an Activity.
 */
package com.norrorix.album.store.adapter.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.community.CommunityDetailActivity;
import com.norrorix.album.store.bean.community.CommunityMainInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class CommunityMainAdapter extends BaseAdapter{

	private DisplayImageOptions userOptions;
	
	private ArrayList<CommunityMainInfo> list=new ArrayList<CommunityMainInfo>();
	private Context context;
	
	public CommunityMainAdapter(ArrayList<CommunityMainInfo> list,Context context){
		this.list=list;
		this.context=context;
		this.userOptions=ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT,0);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final CommunityMainInfo info=list.get(position);
		ViewHolder vh=null;
		if(convertView==null){
			vh=new ViewHolder();
			convertView=LayoutInflater.from(this.context).inflate(R.layout.layout_community_item, null);
			vh.itemLayout=(LinearLayout)convertView.findViewById(R.id.itemlayout);
			vh.headImageView=(ImageView)convertView.findViewById(R.id.headImageView);
			vh.titleTextView=(TextView)convertView.findViewById(R.id.titleTextView);
			vh.contentTextView=(TextView)convertView.findViewById(R.id.contentTextView);
			vh.countTextView=(TextView)convertView.findViewById(R.id.countTextView);
			vh.undlineView=convertView.findViewById(R.id.underlineView);
			
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder)convertView.getTag();
		}
		
		// The cover URL is kept in the image view's tag so a recycled row showing the same theme
		// skips reloading; a load starts only when the URL differs from the last one bound.
		if(!info.themecoverimg.equals(vh.headImageView.getTag())){
		    vh.headImageView.setTag(info.themecoverimg);
			// An empty URL or one ending in / is treated as having no image, so the circleimage
			// resource is loaded through the loader's drawable scheme with the same options.
			if(info.themecoverimg.endsWith("/")||info.themecoverimg.length()<=0){
		    	ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)),vh.headImageView,userOptions); 
		    	
		    }else{
		    	ImageLoader.getInstance().displayImage(info.themecoverimg,vh.headImageView,userOptions);  
		    }   
		}
		
		vh.titleTextView.setText(info.themetitle);
		vh.contentTextView.setText(info.themedescription);
		// An empty description is hidden so the row collapses; otherwise it is made visible again,
		// since the row may be recycled from one that hid it.
		if(info.themedescription.length()==0){
			vh.contentTextView.setVisibility(View.GONE);
		}else{
			vh.contentTextView.setVisibility(View.VISIBLE);
		}
		vh.countTextView.setText("今日  "+info.themetodaynum);
		vh.countTextView.setVisibility(View.GONE);
		
		// Only the last row loses its divider; in a list of 5, position 4 gets no line.
		vh.undlineView.setVisibility(position==list.size()-1?View.GONE:View.VISIBLE);
		vh.itemLayout.setOnClickListener(new ItemOnclickImpl(info));
		
		return convertView;
	}
	
	class ItemOnclickImpl implements View.OnClickListener{

		private CommunityMainInfo info;
		
		public ItemOnclickImpl(CommunityMainInfo info){
			this.info=info;
		}
		@Override
		public void onClick(View v) {
			// Only themeid and themetitle are sent, not the whole info object.
			Intent intent=new Intent(context, CommunityDetailActivity.class);
			intent.putExtra("themeid", info.themeid);
			intent.putExtra("themetitle", info.themetitle);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		
	}
	
	class ViewHolder{
		public LinearLayout itemLayout;
		public ImageView headImageView;
		public TextView titleTextView;
		public TextView contentTextView;
		public TextView countTextView;
		public View undlineView;
	}

}
