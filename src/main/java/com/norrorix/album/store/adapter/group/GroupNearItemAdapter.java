/*
 * Binds a list of nearby groups to list rows: each row shows the cover image, name, tag label,
 * member count and the address with its distance, and tapping a row opens GroupMessageActivity for
 * that group. getView reuses recycled rows through a ViewHolder kept in the view tag. It also
 * keeps the requested cover URL in the ImageView tag, so a row that already shows the right image
 * is not reloaded. The list is kept by reference, not copied, so changes to it appear on the next
 * getView.
 */
package com.norrorix.album.store.adapter.group;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.group.GroupMessageActivity;
import com.norrorix.album.store.bean.group.GroupItem;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 附近的群组：显示地点、距离和成员数，点击进入群资料
 */
public class GroupNearItemAdapter extends BaseAdapter {

	private List<GroupItem> mGroupList;
	private Context mContext;
	private DisplayImageOptions mOptions;

	public GroupNearItemAdapter(List<GroupItem> groupList, Context context) {
		mGroupList = groupList;
		mContext = context;
		// Options are built once per adapter rather than per row; the same circle image is also
		// the fallback that getView shows for rows without a usable cover URL.
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public int getCount() {
		return mGroupList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GroupItem item = mGroupList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the root's layout params from the XML are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_main_lv_view, null);
			holder.intanceTextView = (TextView) convertView.findViewById(R.id.intanceTextView);
			holder.userImageView = (ImageView) convertView.findViewById(R.id.userImageView);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			holder.memberCountTextView = (TextView) convertView.findViewById(R.id.memberCountTextView);
			holder.tagNameTextView = (TextView) convertView.findViewById(R.id.tagNameTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String range;
		// Below 1000 the raw value is shown in metres; from 1000 up it is divided into km with at
		// most one decimal, e.g. 850 gives "850m", 1530 gives "1.5km" and 2000 gives "2km".
		if (item.distance < 1000) {
			range = item.distance + "m";
		} else {
			range = new DecimalFormat("#.#").format((float) item.distance / 1000) + "km";
		}
		// An empty address hides the distance too and shows only the unknown-location text.
		holder.intanceTextView.setText(item.addressname.length() == 0 ? "地理位置不详" : item.addressname + " " + range);

		// The tag holds the last URL requested for this ImageView, so a recycled row showing the
		// same cover skips a new load and does not flicker.
		if (!item.coverimg.equals(holder.userImageView.getTag())) {
			holder.userImageView.setTag(item.coverimg);
			if (!item.coverimg.endsWith("/") && item.coverimg.length() > 0) {
				ImageLoader.getInstance().displayImage(item.coverimg, holder.userImageView, mOptions);
			} else {
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)), holder.userImageView, mOptions);
			}
		}
		holder.titleTextView.setText(item.name);
		holder.tagNameTextView.setText(item.taglabel);
		holder.memberCountTextView.setText(item.memcount + "");

		// A new listener is set on every bind and captures this position's item, so a recycled row
		// opens the group it currently shows, passing roletype and id as extras.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GroupMessageActivity.class);
				intent.putExtra("roletype", item.roletype);
				intent.putExtra("id", item.id);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		public TextView intanceTextView;
		public ImageView userImageView;
		public TextView titleTextView;
		public TextView memberCountTextView;
		public TextView tagNameTextView;
	}
}
