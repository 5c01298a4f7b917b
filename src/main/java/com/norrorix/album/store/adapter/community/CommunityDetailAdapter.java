/*
 * Binds CommunityDetailInfo posts to list rows, filling each row with title, emoji-processed
 * content, badges, relative time, reply count, user name and a strip of square image thumbnails.
 * getView reuses rows through a ViewHolder kept in the view tag, then passes the strip to
 * addbottomImage. A row tap opens CommunityCommentDetailActivity with the whole post, and a
 * thumbnail tap opens CommunityPhotoScaleActivity with the image list and index. Both handlers
 * cast the context to Activity for their transition, so the adapter must be built with an
 * Activity.
 */
package com.norrorix.album.store.adapter.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.community.CommunityCommentDetailActivity;
import com.norrorix.album.store.a.community.CommunityPhotoScaleActivity;
import com.norrorix.album.store.bean.community.CommunityDetailInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.community.EmojiHelper;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class CommunityDetailAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<CommunityDetailInfo> list=new ArrayList<CommunityDetailInfo>();
	private DisplayMetrics dm;
	private int width=0;
	
	private DisplayImageOptions options;
	
	public CommunityDetailAdapter(ArrayList<CommunityDetailInfo> list,Context context){
		this.list=list;
		this.context=context;
		this.dm=context.getResources().getDisplayMetrics();
		// Side of each square thumbnail in pixels is a third of the screen width after taking 32dp
		// off; on a 1080px screen at density 3 that is (1080 - 96) / 3 = 328.
		this.width=(dm.widthPixels-(int)(32*dm.density))/3;
		
		// Built once and reused for every thumbnail load.
		this.options=ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false, ImageScaleType.IN_SAMPLE_INT,0);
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
		final CommunityDetailInfo info=list.get(position);
		ViewHolder vh=null;
		// With no row to reuse, a new one is inflated and its child views are looked up once into
		// the ViewHolder tag; recycled rows just read the tag back.
		if(convertView==null){
			vh=new ViewHolder();
			convertView=LayoutInflater.from(this.context).inflate(R.layout.layout_communitydetail_item, null);
			vh.itemLayout=(LinearLayout)
					convertView.findViewById(R.id.itemlayout);
			vh.titleTextView=(TextView)convertView.findViewById(R.id.titleTextView);
			vh.newImageView=(ImageView)convertView.findViewById(R.id.newImageView);
			vh.hotImageView=(ImageView)convertView.findViewById(R.id.hotImageView);
			vh.carefulImageView=(ImageView)convertView.findViewById(R.id.carefulImageView);
			vh.contentTextView=(TextView)convertView.findViewById(R.id.contentTextView);
			vh.timeTextView=(TextView)convertView.findViewById(R.id.timeTextView);
			vh.commentcountTextView=(TextView)convertView.findViewById(R.id.commentcountTextView);
			vh.undlineView=convertView.findViewById(R.id.undlineView);
			vh.bottomImageLayout=(LinearLayout)convertView.findViewById(R.id.bottomImagelayout);
			vh.usernameTextView=(TextView)convertView.findViewById(R.id.usernameTextView);
			
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder)convertView.getTag();
		}
		vh.titleTextView.setText(info.articletitle);

		SpannableStringBuilder sb=
				EmojiHelper.getIntance().handler(this.context,info.articlecontent,1);
		
		vh.contentTextView.setText(sb);
		// Each badge is set both ways because a recycled row keeps the visibility of the post it
		// showed before; a flag above zero shows it.
		if(info.newflag>0){
			vh.newImageView.setVisibility(View.VISIBLE);
		}else{
			vh.newImageView.setVisibility(View.GONE);
		}
		if(info.goodflag>0){
			vh.carefulImageView.setVisibility(View.VISIBLE);
		}else{
			vh.carefulImageView.setVisibility(View.GONE);
		}
		if(info.hotflag>0){
			vh.hotImageView.setVisibility(View.VISIBLE);
		}else{
			vh.hotImageView.setVisibility(View.GONE);
		}
		
		this.addbottomImage(vh.bottomImageLayout, info);
		
		vh.timeTextView.setText(RelativeDateFormat.chuliTime(info.addtime));
		vh.commentcountTextView.setText("回复  "+info.articlereplynum);
		
		// A new listener on every bind makes a recycled row open the post it now shows.
		vh.itemLayout.setOnClickListener(new ItemOnclickImpl(info));
		vh.usernameTextView.setText(Util.bigToName(info.username,"用户"));
		
		return convertView;
	}
	
	class ItemOnclickImpl implements View.OnClickListener{

		private CommunityDetailInfo info;
		public ItemOnclickImpl(CommunityDetailInfo info){
			this.info=info;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,CommunityCommentDetailActivity.class);
			intent.putExtra("detailInfo", info);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
	}
	
	/**
	 * Clears the strip first, since a recycled row still holds the previous post's thumbnails,
	 * then adds one square view per non-empty comma-separated name, loaded from imagesroot plus
	 * that name. Empty names are skipped but keep their index, so "a.jpg,,b.jpg" gives views with
	 * indexes 0 and 2. If no view was added, including when articleimages is empty, the strip is
	 * hidden.
	 */
	void addbottomImage(LinearLayout imageLayout,CommunityDetailInfo info){
		imageLayout.removeAllViews();
		String articleimages=info.articleimages;
		if(articleimages.length()>0){
			imageLayout.setVisibility(View.VISIBLE);
			String[] articleimagess=articleimages.split(",");
			if(articleimagess.length>0){
				for(int i=0;i<articleimagess.length;i++){
					if(articleimagess[i].length()==0){
						continue;
					}
					
					String imagepath=info.imagesroot+articleimagess[i];
					ImageView imageView=(ImageView)LayoutInflater.from(this.context).inflate(R.layout.layout_community_detail_item_imageview, null);
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, width);
					if(imageLayout.getChildCount()!=0){
						// An 8dp gap goes before every image except the first one shown.
						params.leftMargin=(int)(8*this.dm.density);
					}
					ImageLoader.getInstance().displayImage(imagepath, imageView, this.options);
					// The viewer gets the full split array, empty entries included, so the raw
					// index i points at this image within it.
					imageView.setOnClickListener(new ImageViewClickImpl(i,articleimagess,info.imagesroot));
					imageLayout.addView(imageView, params);
				}
			}
		}
		if(imageLayout.getChildCount()==0){
			imageLayout.setVisibility(View.GONE);
		}
	}
	
	class ImageViewClickImpl implements View.OnClickListener{
		
		private int position;
		private String[] arrs;
		private String prepath;
		
		public ImageViewClickImpl(int position,String[] arrs,String prepath){
			this.position=position;
			this.arrs=arrs;
			this.prepath=prepath;
		}

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,CommunityPhotoScaleActivity.class);
			intent.putExtra("position", this.position);
			intent.putExtra("arrs", this.arrs);
			intent.putExtra("prepath", this.prepath);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.push_bottom_top, 0);
		}
		
	}
	
	class ViewHolder{
		public LinearLayout itemLayout;
		public TextView titleTextView;
		public ImageView newImageView;
		public ImageView carefulImageView;
		public ImageView hotImageView;
		public TextView contentTextView;
		public TextView timeTextView;
		public TextView commentcountTextView;
		public View undlineView;
		public LinearLayout bottomImageLayout;
		public TextView usernameTextView;
	}

}
