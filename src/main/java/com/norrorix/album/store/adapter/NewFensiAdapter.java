/*
 * Shows a read-only list of FriendInfo rows with each user's name and avatar and no follow
 * actions. getView inflates or reuses a row, binds the name (a placeholder when it is empty) and
 * the avatar, and attaches a profile-opening listener to the name, the avatar and the whole row.
 * Clicking the signed-in user's own entry sets the ismyself flag and returns to MainActivity,
 * clearing activities above it; any other entry opens OtherUserChapterIdActivity with its fuid.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.a.OtherUserChapterIdActivity;
import com.norrorix.album.store.bean.FriendInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.utils.GetNormalInfo;

import java.util.ArrayList;

public class NewFensiAdapter extends BaseAdapter {

	private ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();

	private Activity activity;

	private ImageLoader imageLoader;

	private GetNormalInfo normalInfo;

	public NewFensiAdapter(ArrayList<FriendInfo> list, Activity activity) {
		this.list = list;
		this.activity = activity;
		imageLoader = new ImageLoader(activity);
		normalInfo = new GetNormalInfo();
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
		ViewHolder viewHolder;
		FriendInfo friendInfo = list.get(position);
		// Views are inflated and cached only for a new row; a recycled row reuses the ViewHolder
		// stored as its tag.
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(activity).inflate(
					R.layout.layout_new_fensi_item, null);

			viewHolder.user_photo = (ImageView) convertView
					.findViewById(R.id.cover_imageView);
			viewHolder.username = (TextView) convertView
					.findViewById(R.id.user_name_textView);

			viewHolder.item_layout = (RelativeLayout) convertView
					.findViewById(R.id.item_layout);

			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Listeners are reattached on every bind because a recycled row may now show a different
		// position.
		viewHolder.username.setOnClickListener(new NiChengOnClickListenerImpl(
				position));
		viewHolder.user_photo.setOnClickListener(new NiChengOnClickListenerImpl(
				position));
		viewHolder.item_layout.setOnClickListener(new NiChengOnClickListenerImpl(
				position));

		if (friendInfo.fusername.length() == 0) {
			viewHolder.username.setText("用户");
		} else {
			viewHolder.username.setText(friendInfo.fusername);
		}

		// Only a non-empty favatarimgurl triggers loading fullfavatarimgurl. Otherwise the default
		// head photo is set, which also replaces any image left in a recycled row.
		if (friendInfo.favatarimgurl.length() != 0) {
			imageLoader.DisplayImage(friendInfo.fullfavatarimgurl, activity,
					viewHolder.user_photo);
		} else {
			viewHolder.user_photo.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.normal_head_photo));
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView user_photo;
		public TextView username;
		public RelativeLayout item_layout;
	}

	class NiChengOnClickListenerImpl implements OnClickListener {

		private int position;

		public NiChengOnClickListenerImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			int uid = normalInfo.getUserUid(activity);
			FriendInfo friendInfo = list.get(position);
			Intent intent = new Intent();
			// A zero uid always takes the other-user branch, even when fuid is also zero.
			if (friendInfo.fuid == uid && uid != 0) {
				SharedPreferenceUtil.getInstance().setBooleanValue(activity,
						"ismyself", true);
				
				intent = new Intent(activity,MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				intent.putExtra("otheruserid", friendInfo.fuid);
				intent.setClass(activity, OtherUserChapterIdActivity.class);
			}
			activity.startActivity(intent);
		}
	}
}
