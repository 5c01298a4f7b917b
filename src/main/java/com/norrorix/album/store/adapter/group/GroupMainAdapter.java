/*
 * Binds a list of GroupMainInfo to list rows showing a cover image, name, tag label and member
 * count. The mode given at construction decides the extra parts. Mode 1 hides the location bar and
 * the member count. Mode 2 fills the location bar with a trimmed address and a formatted distance.
 * Covers load through Universal Image Loader with a fixed placeholder resource. The ImageView's
 * tag remembers the URL it last showed, so a recycled row skips reloading the same cover.
 */
package com.norrorix.album.store.adapter.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.group.GroupMainInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 圈子Adapter
 */

public class GroupMainAdapter extends BaseAdapter {

	private Context mContext = null;

	private ArrayList<GroupMainInfo> mGroupList = new ArrayList<GroupMainInfo>();

	private DisplayImageOptions mUserOptions;

	/**
	 * In mode 1 the location bar and count are hidden. In mode 2 the location text is filled. Any
	 * other value shows the bar but leaves whatever text a recycled row already had.
	 */
	private int mType;

	public GroupMainAdapter(Context context, ArrayList<GroupMainInfo> groupList, int type) {
		mContext = context;
		mGroupList = groupList;
		mType = type;
		// The display options are built once and reused for every row, with circleimage passed as
		// the image resource.
		mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupMainInfo groupMainInfo = mGroupList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_main_lv_view, null);

			holder.intancelayout= (RelativeLayout) convertView.findViewById(R.id.intancelayout);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemlayout);
			holder.intanceTextView = (TextView) convertView.findViewById(R.id.intanceTextView);
			
			holder.userImageView = (ImageView) convertView.findViewById(R.id.userImageView);
			
			holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			holder.memberCountTextView = (TextView) convertView.findViewById(R.id.memberCountTextView);
			holder.tagNameTextView = (TextView) convertView.findViewById(R.id.tagNameTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.intancelayout.setVisibility(mType == 1 ? View.GONE : View.VISIBLE);

		if (mType == 2) {
			
			String range;
			// Distances below 1000 are shown in metres, e.g. 850 gives "850m". Larger ones are
			// shown in kilometres with at most one decimal, e.g. 1234 gives 1.234 and then
			// "1.2km", and 1000 gives "1km" because "#" drops the trailing zero.
			if (groupMainInfo.distance < 1000) {
				range = groupMainInfo.distance + "m";
			} else {
				float metre = (float) groupMainInfo.distance / 1000;

				String metreText = new DecimalFormat("#.#").format(metre);

				range = metreText + "km";
			}
			
			String addressname=groupMainInfo.addressname;
			
			// Only the part before the first ':' is kept, e.g. "Park:Gate" becomes "Park". For
			// ":x" the kept part is empty, so the row falls back to the unknown-location text. A
			// lone ":" splits into an empty array and is left unchanged.
			if (addressname.length()>0) {
				
				String[] addressnames= addressname.split(":");
				
				if (addressnames.length>0) {
					addressname=addressnames[0];
				}
			}
			
			
			holder.intanceTextView.setText(addressname.length() == 0 ? "地理位置不详" : addressname+" "+range);
		}

		// The tag holds the URL this view last loaded, so a recycled view already showing this
		// cover is not reloaded. coverimg must be non-null, since equals is called on it.
		if (!groupMainInfo.coverimg.equals(holder.userImageView.getTag())) {
			holder.userImageView.setTag(groupMainInfo.coverimg);
			// An empty URL, or one ending in '/', is replaced by the circleimage resource, loaded
			// through the same loader via its drawable scheme.
			if (!groupMainInfo.coverimg.endsWith("/") && groupMainInfo.coverimg.length() > 0) {
				ImageLoader.getInstance().displayImage(groupMainInfo.coverimg, holder.userImageView,mUserOptions);
			}else {
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)), holder.userImageView,mUserOptions);
			}

		}

		holder.titleTextView.setText(groupMainInfo.name);

		holder.tagNameTextView.setText(groupMainInfo.taglabel);

		holder.memberCountTextView.setVisibility(mType == 1 ? View.GONE : View.VISIBLE);

		// Appending "" turns the count into text before it is set.
		holder.memberCountTextView.setText(groupMainInfo.memcount + "");

		return convertView;
	}

	public class ViewHolder {
		public RelativeLayout intancelayout,itemLayout;
		public TextView intanceTextView;
		public ImageView userImageView;
		public TextView titleTextView;
		public TextView memberCountTextView;
		public TextView tagNameTextView;
	}

}
