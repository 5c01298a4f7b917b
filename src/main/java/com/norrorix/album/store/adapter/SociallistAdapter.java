/*
 * Feeds a list view with social-circle entries, one row per item showing a cover image, title,
 * message, comment count and a count line; tapping the row's LinearLayout opens
 * SocialChapterDataActivity for that entry. getView inflates a row once, caches its views in a
 * Viewholder kept on the row's tag, and rebinds those views from mlist on every call, replacing
 * the click listener each time.
 */
package com.norrorix.album.store.adapter;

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
import com.norrorix.album.store.a.group.SocialChapterDataActivity;
import com.norrorix.album.store.bean.SocialCircleInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class SociallistAdapter  extends BaseAdapter {
	
	private Context mContext;
	/**
	 * The list is held by reference, not copied, so later changes to it show once the adapter is
	 * refreshed.
	 */
	private ArrayList<SocialCircleInfo> mlist;
	
	public SociallistAdapter(Context context, ArrayList<SocialCircleInfo> list){
		this.mContext = context;
		mlist = list;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.socialcircle_list, null);
			holder = new Viewholder();
			holder.title_text = (TextView)convertView.findViewById(R.id.title);
			holder.title_message = (TextView)convertView.findViewById(R.id.textmessage);
			holder.img = (ImageView)convertView.findViewById(R.id.img);
			holder.comment_text = (TextView)convertView.findViewById(R.id.conment_text);
			holder.pra_text = (TextView)convertView.findViewById(R.id.pranum_text);
			holder.ll_socialcircle = (LinearLayout)convertView.findViewById(R.id.ll_socialcircle); 
			convertView.setTag(holder);
		}else {
			// A recycled row already carries its Viewholder, so findViewById runs only once per
			// inflated row.
			holder = (Viewholder) convertView.getTag();
		}
   		ImageLoader.getInstance().displayImage(mlist.get(position).coverimgurl, holder.img, ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0));
   		holder.title_text.setText(mlist.get(position).title);
		holder.title_message.setText(mlist.get(position).textmessage);
		// Concatenating with an empty string hands setText a String; if commentnum is an int,
		// setText(int) would treat it as a resource id.
		holder.comment_text.setText(""+mlist.get(position).commentnum);
		holder.pra_text.setText(mlist.get(position).pranum+"人觉得好");
		// A new listener on each bind ties the click to the item now at this position, replacing
		// the one from the row's previous use.
		holder.ll_socialcircle.setOnClickListener(new ItemClickListener(mlist.get(position)));
		return convertView;
	}
	
	private class Viewholder{
		private TextView title_text,comment_text,title_message,pra_text;
		private ImageView img;
		private LinearLayout ll_socialcircle;
	}
	
	class ItemClickListener implements View.OnClickListener{

		/**
		 * Holds the item itself rather than its position, so the click sends the object that was
		 * bound even if the list shifts later.
		 */
		SocialCircleInfo minfo;
		
		public ItemClickListener(SocialCircleInfo info){
			minfo = info;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,SocialChapterDataActivity.class);
			// This putExtra overload needs SocialCircleInfo to be Serializable or Parcelable; it
			// is stored under "detailinfo", and its classification goes in under "title".
			intent.putExtra("detailinfo", minfo);
			intent.putExtra("title", minfo.classification);
			mContext.startActivity(intent);
		}
		
	}
	
}
