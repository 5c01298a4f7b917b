/*
 * Binds a list of group members to rows showing name, signature, a gender icon and an avatar,
 * reusing row views through a ViewHolder kept in each view's tag. When roletype is 2, each row
 * gets a click listener: tapping the current user's own row sets the "ismyself" preference and
 * opens MainActivity, while any other row gets a confirmation dialog built for it. Confirming that
 * dialog starts an AsyncTask that sends the group ID, current uid and target uid to the server off
 * the main thread, then reports the result in a toast. The inner classes share the adapter's
 * listData, activity and groupID.
 */
package com.norrorix.album.store.adapter.group;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;

import java.util.ArrayList;

public class SocialHubRelAdapterUserInfo extends BaseAdapter{

	private ArrayList<UserInfo> listData = new ArrayList<UserInfo>();
	private LayoutInflater inflater;
	private Activity activity;
	private ImageLoader imageLoader;

	/**
	 * Only the value 2 enables the row click handling in getView; any other value leaves rows
	 * without a listener from this adapter.
	 */
	private int roletype;
	private int groupID;
	private GetNormalInfo normalInfo;

	/**
	 * The list is stored by reference, so later changes the caller makes to it appear here once
	 * the adapter is told to refresh.
	 */
	public SocialHubRelAdapterUserInfo(ArrayList<UserInfo> listData, Activity activity, int roletype, int groupID) {
		this.listData = listData;
		this.activity = activity;
		this.roletype = roletype;
		this.groupID = groupID;
		imageLoader = new ImageLoader(activity);
		inflater = LayoutInflater.from(activity);
		normalInfo = new GetNormalInfo();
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
		// The position doubles as the ID, so IDs follow list order rather than identifying a
		// member.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh; 
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child views are looked up once and cached in the tag; reused rows skip those lookups.
		if(convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_socialhub_relationship, null);
			vh.man_name = (TextView) convertView.findViewById(R.id.man_name);
			vh.man_age = (TextView) convertView.findViewById(R.id.man_age);
			vh.personal_sign = (TextView) convertView.findViewById(R.id.personal_sign);
			vh.man_range = (TextView) convertView.findViewById(R.id.man_range);
			vh.man_login_time = (TextView) convertView.findViewById(R.id.man_login_time);
			vh.man_icon = (ImageView) convertView.findViewById(R.id.man_icon);
			vh.male_iv = (ImageView) convertView.findViewById(R.id.male_iv);
			vh.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.man_name.setText(listData.get(position).username);
		vh.personal_sign.setText(listData.get(position).usay);
		int male = listData.get(position).male;
		// 1 shows the male icon, 2 the female icon, and any other value clears it, so a recycled
		// row never keeps the previous member's icon.
		if(male == 1) {
			vh.male_iv.setImageDrawable(activity.getResources().getDrawable(R.drawable.male));
		}else if(male == 2) {
			vh.male_iv.setImageDrawable(activity.getResources().getDrawable(R.drawable.female));
		}else {
			vh.male_iv.setImageDrawable(null);
		}
		// A null avatar URL falls back to the default head photo, which also overwrites any image
		// left on a recycled row.
		if(listData.get(position).avatarimgurl != null) {
			imageLoader.DisplayImage(listData.get(position).avatarimgurl, activity, vh.man_icon);
		}else {
			vh.man_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.normal_head_photo));
		}
		if(roletype == 2) {
			// The dialog's target fuid comes from the item's uid.
			vh.rl.setOnClickListener(new MyOnClickListener(position,"踢出本群", "您确定要将" + listData.get(position).username + "踢出本群吗？", listData.get(position).uid));
		}
		return convertView;
	}
	
	class ViewHolder{
		public TextView man_name, man_age, personal_sign, man_range, man_login_time;
		public ImageView man_icon, male_iv;
		public RelativeLayout rl;
	}
	class MyOnClickListener implements View.OnClickListener{

		/**
		 * The index is fixed when the row is bound, and onClick looks the member up in listData
		 * again at that index.
		 */
		private int Position;
		private String message; //弹出对话框所要显示的内容
		private String title;
		int fuid;
		public MyOnClickListener(int Position, String title, String message, int fuid){
			this.Position = Position;
			this.message = message;
			this.title = title;
			this.fuid = fuid;
		}

		@Override
		public void onClick(final View v) {
			int uid = normalInfo.getUserUid(activity);
			UserInfo friendInfo = listData.get(Position);
			Intent i = new Intent();
			// A uid of 0 is never treated as the current user, so it can never match a member's
			// uid. Only a real match flags "ismyself" and builds the MainActivity intent.
			if (friendInfo.uid == uid && uid != 0) {
				SharedPreferenceUtil.getInstance().setBooleanValue(
						activity, "ismyself", true);
				i = new Intent(activity,
						MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(i);
			} else {
				final NormalDialog dialog = new NormalDialog(activity);
				dialog.setTitle(title);
				dialog.setMessage(message);
				dialog.setPositiveButton("确定", new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View allfriend_dpy_layout) {
						// The current uid is read again when the user confirms, rather than
						// reusing the value read when the row was tapped.
						final int uid = normalInfo.getUserUid(activity);
						MyAsyncTask task = new MyAsyncTask();
						// The server call gets its arguments in this order: the URL, "8", the
						// group ID, the current uid and the target uid, all as strings.
						task.execute("http://www.server.example:8080/jmcomicv2/v2/appclient/goperate.json","8", groupID+"", uid+"", MyOnClickListener.this.fuid+"");
						dialog.dismiss();
					}
				});
				dialog.setNegativeButton("取消", new android.view.View.OnClickListener() {
				
					@Override
					public void onClick(View allfriend_dpy_layout) {
						dialog.dismiss();
					}
				});
			}
		}
	}
	class MyAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			RemoteManager proxy = new RemoteManager();
			// This runs on a background thread, so the blocking RemoteManager call stays off the
			// UI thread.
			String dataFromServer = proxy.getRemoteData(53,params);
			return dataFromServer;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a null result counts as failure; any non-null reply counts as success, and its
			// content is never checked.
			if(result == null) {
				Toast.makeText(activity, "踢出失败！请检查网络", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(activity, "踢出成功", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
