/*
 * An expandable list adapter that shows friends under named groups, each row with an invite button
 * that confirms and then sends an invite request in the background. Group headers come from the
 * group array and rows from the nested list at the same index, so both must line up. Header and
 * row views are recycled through holder objects kept in the view tag. A button click builds a
 * confirmation dialog whose positive action starts an AsyncTask, which posts the request through
 * RemoteManager and reports the outcome in a toast.
 */
package com.norrorix.album.store.adapter.group;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.FriendInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.utils.RemoteManager;

import java.util.ArrayList;

public class Invited_friend extends BaseExpandableListAdapter {
	private Activity activity;
	/**
	 * Outer index is the group position and inner index the child position; it is replaced by the
	 * list passed to the constructor.
	 */
	private ArrayList<ArrayList<FriendInfo>> listData = new ArrayList<ArrayList<FriendInfo>>();
	private String[] group;
	LayoutInflater inflater;
	/**
	 * Id of the group friends are invited into; it is sent with every invite request.
	 */
	private int groupID;

	private ImageLoader imageLoader;

	public Invited_friend(ArrayList<ArrayList<FriendInfo>> listData, Activity activity, String[] group, int groupID) {
		this.listData = listData;
		this.activity = activity;
		this.group = group;
		this.groupID = groupID;
		imageLoader = new ImageLoader(activity);
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getGroupCount() {
		// The header count comes from the group names alone, so listData needs at least
		// group.length entries or getChildrenCount will throw.
		return group.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder2 viewholder2 = null;
		// A fresh header is inflated only when there is no view to recycle; otherwise its holder
		// is read back from the tag.
		if (convertView == null) {
			viewholder2 = new ViewHolder2();
			convertView = LayoutInflater.from(activity).inflate(R.layout.layout_social_relationship_head, null);
			viewholder2.group_name = (TextView) convertView.findViewById(R.id.buddy_listview_group_name);
			convertView.setTag(viewholder2);
		} else {
			viewholder2 = (ViewHolder2) convertView.getTag();
		}
		viewholder2.group_name.setText(getGroup(groupPosition).toString());
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Each bind reads the item again by position, so a recycled row always shows the current
		// friend.
		FriendInfo friendInfo = listData.get(groupPosition).get(childPosition);
		ViewHolder viewholder = null;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.layout_myconcern_item, null);
			viewholder.userphoto_imageview = (ImageView) convertView.findViewById(R.id.cover_imageView);
			viewholder.unicheng_textview = (TextView) convertView.findViewById(R.id.nicheng_textView);
			viewholder.hasaddfriend = (ImageView) convertView.findViewById(R.id.hasaddfriendbtn);
			viewholder.addconcernbtn = (ImageView) convertView.findViewById(R.id.addconcern);
			viewholder.hasconcernbtn = (ImageView) convertView.findViewById(R.id.cancleconcern);
			viewholder.myfensiconcern = (ImageView) convertView.findViewById(R.id.myfensiconcern);
			viewholder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// An empty name is replaced with a fixed fallback label; a null fusername would throw
		// here.
		String name = friendInfo.fusername.length() == 0 ? "用户" : friendInfo.fusername;

		viewholder.unicheng_textview.setText(name.toString().trim());
		// Visibility, icon and backgrounds are set on every bind so no state carries over from the
		// row's previous use.
		viewholder.hasaddfriend.setVisibility(View.VISIBLE);
		viewholder.hasaddfriend.setImageDrawable(activity.getResources().getDrawable(R.drawable.invited));
		viewholder.unicheng_textview.setBackgroundColor(activity.getResources().getColor(R.color.transparent_color));
		viewholder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent_color));

		// A new listener is attached per bind, capturing this friend's name and ids so the
		// confirmation targets the row actually shown.
		viewholder.hasaddfriend.setOnClickListener(new CancelOnClickListenerImpl(groupPosition, childPosition, "邀请好友", "确定要邀请"
				+ listData.get(groupPosition).get(childPosition).fusername + "进群吗?", listData.get(groupPosition).get(childPosition).fuid,
				listData.get(groupPosition).get(childPosition).uid));

		// The check is on favatarimgurl but the image loads from fullfavatarimgurl; an empty short
		// url falls back to the default head photo.
		if (friendInfo.favatarimgurl.length() != 0) {
			imageLoader.DisplayImage(friendInfo.fullfavatarimgurl, activity, viewholder.userphoto_imageview);
		} else {
			viewholder.userphoto_imageview.setImageDrawable(activity.getResources().getDrawable(R.drawable.normal_head_photo));
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable, so the invite icon's own listener is the only click handling on
		// a row.
		return false;
	}

	class ViewHolder {
		public ImageView userphoto_imageview;
		public TextView unicheng_textview;
		public ImageView addconcernbtn, myfensiconcern, hasconcernbtn, hasaddfriend;
		public RelativeLayout itemLayout;
	}

	class ViewHolder2 {
		public TextView group_name;
	}

	/**
	 * Holds the dialog text and the two ids taken when the row was bound.
	 */
	class CancelOnClickListenerImpl implements View.OnClickListener {
		private String title, message;
		int fuid, uid;

		public CancelOnClickListenerImpl(int groupPosition, int childPosition, String title, String message, int fuid, int uid) {
			this.message = message;
			this.title = title;
			this.fuid = fuid;
			this.uid = uid;
		}

		@Override
		public void onClick(View v) {
			// No dialog is built while the activity is finishing.
			if (!activity.isFinishing()) {
				final NormalDialog dialog = new NormalDialog(activity);
				dialog.setTitle(title);
				dialog.setMessage(message);
				dialog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyAsyncTask myAsyncTask = new MyAsyncTask();
						// Arguments are passed in the order endpoint, "2", group id, uid, fuid,
						// and RemoteManager receives them as the params array.
						myAsyncTask.execute("http://api.example:8080/appservice/v2/appclient/goperate.json", "2", groupID + "", uid + "", fuid + "");
						dialog.dismiss();
					}
				});
				dialog.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		}
	}

	class MyAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread; a null result means the request failed.
			String responseMsg = new RemoteManager().getRemoteData(RemoteManager.INVITED_FRIEND, params);
			return responseMsg;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only null counts as failure, so any non-null response, whatever its content, is
			// reported as a successful invite.
			if (result == null) {
				Toast.makeText(activity, "邀请失败！请检查网络", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "邀请成功", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
