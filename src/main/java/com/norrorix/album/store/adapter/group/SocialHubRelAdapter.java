/*
 * Binds FriendInfo entries into relationship rows showing name, signature and avatar, with a
 * default head photo when no avatar URL is set. Tapping a row opens the tapped user's profile, or
 * returns to MainActivity when the entry is the signed-in user. The screen's title text is also
 * passed along so the profile screen gets the current screen's name.
 */
package com.norrorix.album.store.adapter.group;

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

public class SocialHubRelAdapter extends BaseAdapter {
	private ArrayList<FriendInfo> listData;
	private Activity activity;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private GetNormalInfo normalInfo;
	/**
	 * Looked up once in the constructor, so the adapter must be built after the activity's layout
	 * containing title_text is set; the click handler reads its text.
	 */
	private TextView headtv;

	public SocialHubRelAdapter(ArrayList<FriendInfo> listData, Activity activity) {
		this.listData = listData;
		this.activity = activity;
		imageLoader = new ImageLoader(activity);
		this.inflater = LayoutInflater.from(activity);
		normalInfo = new GetNormalInfo();
		headtv = (TextView) activity.findViewById(R.id.title_text);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_socialhub_relationship, null);
			vh.man_name = (TextView) convertView.findViewById(R.id.man_name);
			vh.man_age = (TextView) convertView.findViewById(R.id.man_age);
			vh.personal_sign = (TextView) convertView.findViewById(R.id.personal_sign);
			vh.man_range = (TextView) convertView.findViewById(R.id.man_range);
			vh.man_login_time = (TextView) convertView.findViewById(R.id.man_login_time);
			vh.man_icon = (ImageView) convertView.findViewById(R.id.man_icon);
			vh.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// 设置数据
		vh.man_name.setText(listData.get(position).fusername);
		vh.personal_sign.setText(listData.get(position).fusay);
		// The check is on favatarimgurl while fullfavatarimgurl is loaded. Setting the default
		// drawable in the other branch keeps recycled rows from showing a previous user's photo.
		if (listData.get(position).favatarimgurl.length() != 0) {
			imageLoader.DisplayHeadPhotoImage(listData.get(position).fullfavatarimgurl, activity, vh.man_icon);
		} else {
			vh.man_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.normal_head_photo));
		}
		
		// A new listener is attached on each bind, so a recycled row always opens the entry for
		// its current position.
		vh.rl.setOnClickListener(new MyOnClickListener(position));
		return convertView;
	}

	class MyOnClickListener implements OnClickListener {
		private int Position;

		public MyOnClickListener(int position) {
			Position = position;
		}

		/**
		 * An entry whose fuid equals the signed-in uid (non-zero) sets "ismyself" and clears back
		 * to MainActivity. Otherwise the profile screen gets the fuid and the trimmed title text
		 * as "curActivityName".
		 */
		@Override
		public void onClick(View v) {
			int uid = normalInfo.getUserUid(activity);
			FriendInfo friendInfo = listData.get(Position);

			Intent intent = new Intent();
			if (friendInfo.fuid == uid && uid != 0) {
				SharedPreferenceUtil.getInstance().setBooleanValue(activity,
						"ismyself", true);
				intent = new Intent(activity, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				intent.putExtra("otheruserid", friendInfo.fuid);
				intent.putExtra("curActivityName", headtv.getText().toString().trim());
				intent.setClass(activity, OtherUserChapterIdActivity.class);
			}

			activity.startActivity(intent);
		}

	}
	class ViewHolder {
		public TextView man_name, man_age, personal_sign, man_range,
				man_login_time;
		public ImageView man_icon;
		public RelativeLayout rl;
	}
}
