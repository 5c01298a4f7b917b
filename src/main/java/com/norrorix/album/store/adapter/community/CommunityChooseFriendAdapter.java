/*
 * Lists friends with avatar, name and a check box for picking people to mention. Selection lives
 * in each FriendInfo's ischoose field (1 chosen, anything else not), so it survives row recycling.
 * A tap flips the field, reports the change to the filter and redraws the list. Avatars load
 * through the Universal Image Loader with one shared options object built in the constructor.
 */
package com.norrorix.album.store.adapter.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.FriendInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.utils.customfilter.ChooseFriendCustomFilter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

/**
 * 选择@好友的列表：点击一行选中或取消，结果交给ChooseFriendCustomFilter（1添加，2删除）
 */
public class CommunityChooseFriendAdapter extends BaseAdapter {

	private Context mContext;
	private ChooseFriendCustomFilter mCustomFilter;
	private ArrayList<FriendInfo> mFriendList = new ArrayList<FriendInfo>();
	/**
	 * Built once with the circleimage placeholder and reused for every row.
	 */
	private DisplayImageOptions mOptions;

	public CommunityChooseFriendAdapter(Context context, ChooseFriendCustomFilter customFilter,
			ArrayList<FriendInfo> friendList) {
		mContext = context;
		mCustomFilter = customFilter;
		mFriendList = friendList;
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public int getCount() {
		return mFriendList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFriendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FriendInfo info = mFriendList.get(position);
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_choosefriend_item, null);
			vh.headImageView = (ImageView) convertView.findViewById(R.id.userImageView);
			vh.usernameTextView = (TextView) convertView.findViewById(R.id.usernameTextView);
			vh.chooseImageView = (ImageView) convertView.findViewById(R.id.chooseImageView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The image view's tag remembers the URL last requested. A bind with the same URL skips
		// the reload, which avoids flicker while scrolling.
		if (!info.favatarimgurl.equals(vh.headImageView.getTag())) {
			vh.headImageView.setTag(info.favatarimgurl);
			// An empty URL, or one ending in "/", is treated as no avatar, and the bundled
			// circleimage drawable is shown through the loader's drawable scheme instead.
			if (info.favatarimgurl.endsWith("/") || info.favatarimgurl.length() <= 0) {
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)), vh.headImageView, mOptions);
			} else {
				ImageLoader.getInstance().displayImage(info.favatarimgurl, vh.headImageView, mOptions);
			}
		}
		vh.usernameTextView.setText(info.fusername);
		// Any value other than 1 draws the unchecked box.
		vh.chooseImageView.setImageResource(info.ischoose == 1 ? R.drawable.aaa_checkbox_checked2 : R.drawable.aaa_checkbox_normal2);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: ischoose 0 becomes 1 and the filter gets code 1 to add the friend.
				// Tapping again sets ischoose to 0 and sends 2 to remove.
				info.ischoose = info.ischoose == 1 ? 0 : 1;
				mCustomFilter.addremooveFriend(info, info.ischoose == 1 ? 1 : 2);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		public ImageView headImageView;
		public TextView usernameTextView;
		public ImageView chooseImageView;
	}
}
