/*
 * Shows a group's latest albums as rows with the author avatar, name, title and cover. Two option
 * sets are built once in the constructor: avatars fall back to the round circleimage placeholder
 * and covers to jm_image_bg_default. Rows are recycled through a holder in the view tag. They are
 * display-only, and no click handling is attached here.
 */
package com.norrorix.album.store.adapter.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 群资料里的群内最新作品：作者头像、名字、标题和封面
 */
public class CircleGroupAdapter extends BaseAdapter {

	private ArrayList<Comic> mComicList;
	private Context mContext;
	/**
	 * Two sets are kept because the avatar and the cover need different placeholders; all other
	 * settings are the same.
	 */
	private DisplayImageOptions mUserOptions, mCoverOptions;

	public CircleGroupAdapter(ArrayList<Comic> comicList, Context context) {
		mComicList = comicList;
		mContext = context;
		mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
		mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public int getCount() {
		return mComicList.size();
	}

	@Override
	public Object getItem(int position) {
		return mComicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comic comic = mComicList.get(position);
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_circle_group_item, null);
			vh.headImageView = (ImageView) convertView.findViewById(R.id.headImageView);
			vh.usernameTextView = (TextView) convertView.findViewById(R.id.usernameTextView);
			vh.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			vh.coverImageView = (ImageView) convertView.findViewById(R.id.coverImageView);
			convertView.setTag(vh);
		} else {
			// A recycled row already carries its holder, so only the texts and images are reset
			// below.
			vh = (ViewHolder) convertView.getTag();
		}
		vh.usernameTextView.setText(comic.username);
		vh.titleTextView.setText(comic.title);
		// Both images are requested on every bind, with no tag check, so the loader replaces
		// whatever a recycled row showed.
		ImageLoader.getInstance().displayImage(comic.fullheadimg, vh.headImageView, mUserOptions);
		ImageLoader.getInstance().displayImage(comic.fullcoverimg, vh.coverImageView, mCoverOptions);
		return convertView;
	}

	class ViewHolder {
		public ImageView headImageView;
		public TextView usernameTextView;
		public TextView titleTextView;
		public ImageView coverImageView;
	}
}
