/*
 * Feeds a RecyclerView of square tiles, one per FriendInfo, each showing the user's avatar and
 * name. The constructor computes the tile side once and builds shared layout params and avatar
 * options. onBindViewHolder applies these, loads the avatar only when its URL differs from the one
 * tagged on the image, and attaches a click listener that opens that user's page.
 */
package com.norrorix.album.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.FriendInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class HotResourceAdapter extends RecyclerView.Adapter<HotResourceAdapter.MyViewHolder> {

	private Context context;
	private ArrayList<FriendInfo> mList = new ArrayList<>();
	/**
	 * Tile side in pixels: the screen width less 4 dp, halved; if the helpers return 1080 and 12,
	 * the side is 534.
	 */
	private int mWidth;
	/**
	 * These two params objects are shared by every bound item instead of being created per row.
	 */
	private RelativeLayout.LayoutParams mParams;
	private RelativeLayout.LayoutParams mImgParams;
	private DisplayImageOptions mUserOptions;

	public HotResourceAdapter(Context context,final ArrayList<FriendInfo> hotUserList) {
		this.context = context;
		mList = hotUserList;
		mWidth = (Util.getScreenWidth(context)-Util.dip2px(context,4))/2;
		mUserOptions =  ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
		mParams = new RelativeLayout.LayoutParams(mWidth,mWidth);
		mImgParams = new RelativeLayout.LayoutParams(mWidth,mWidth);
	}

	// Create new views
	@Override
	public HotResourceAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View mView = LayoutInflater.from(context).inflate(R.layout.layout_hot_resource_item, parent, false);
		MyViewHolder vh = new MyViewHolder(mView);
		return vh;
	}

	@Override
	public void onBindViewHolder(HotResourceAdapter.MyViewHolder holder, int position) {
		final  FriendInfo info = mList.get(position);
		holder.mItem_View.setLayoutParams(mParams);
		holder.mCover_Image.setLayoutParams(mImgParams);
		// The URL on the tag lets a recycled holder that already shows this avatar skip a new
		// load; avatarimgurl must be non-null.
		if (!info.avatarimgurl.equals(holder.mCover_Image.getTag())) {
			holder.mCover_Image.setTag(info.avatarimgurl);
			// An empty URL, or one ending in a slash, shows the bundled circle image through the
			// drawable scheme instead.
			if (info.avatarimgurl.endsWith("/") || info.avatarimgurl.length() <= 0) {
				ImageLoader.getInstance().displayImage(
						ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)), holder.mCover_Image,
						mUserOptions);
			} else {
				ImageLoader.getInstance().displayImage(info.avatarimgurl, holder.mCover_Image, mUserOptions);
			}
		}
		holder.mName_Text.setText(info.username);
		// A fresh listener on each bind captures this row's FriendInfo, so a recycled holder never
		// opens the previous user's page.
		holder.mItem_View.setOnClickListener(new ItemOnClickListenerImpl(info));
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	/**
	 * Ids equal positions, so an item's id changes whenever rows shift.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public class MyViewHolder extends RecyclerView.ViewHolder{
		//发现好友的布局
		public ImageView mCover_Image;
		public RelativeLayout mItem_View;
		public TextView mName_Text;

		public MyViewHolder(View itemView) {
			super(itemView);
			mCover_Image =(ImageView)itemView.findViewById(R.id.cover_image);
			mItem_View =(RelativeLayout)itemView.findViewById(R.id.item_view);
			mName_Text= (TextView)itemView.findViewById(R.id.name_text);

		}
	}

	/**
	 * Ignores taps that follow the previous one too quickly, then opens the hot user page for the
	 * captured uid.
	 */
	private class ItemOnClickListenerImpl implements View.OnClickListener {
		private FriendInfo mInfo;

		public ItemOnClickListenerImpl(FriendInfo info) {
			mInfo= info;
		}

		@Override
		public void onClick(View v) {

			if (FastClickUtil.isFastDoubleClick()) {
				return;
			}
			CommonHelper.getIntance().intentToHotUserActivity(context, mInfo.uid);
		}
	}

}
