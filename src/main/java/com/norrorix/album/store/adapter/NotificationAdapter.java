/*
 * Shows the user's notifications as list rows and handles what a tap, a long press or an
 * accept/reject button press does. getView picks the avatar, the text and either two buttons or a
 * status label from each entry's type, action and status. A button press starts a GroupAsyncTask,
 * which posts the choice to the server. On success it writes the new status into the entry, the
 * list and NotificationDao, then redraws, so the row shows a label in place of the buttons. The
 * adapter holds the caller's list by reference, and that same list is handed to DeleteDialog.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.HomeDiyInfoDetailActivity;
import com.norrorix.album.store.a.OtherUserChapterIdActivity;
import com.norrorix.album.store.a.WebUrlActivity;
import com.norrorix.album.store.a.group.GroupMessageActivity;
import com.norrorix.album.store.bean.NotificationInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.NotificationDao;
import com.norrorix.album.store.myui.DeleteDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class NotificationAdapter extends BaseAdapter {
	
	/**
	 * Kept on the adapter rather than in the task so that onPostExecute can dismiss the dialog
	 * that onPreExecute created; each new task replaces it.
	 */
	WaitDialog groupDialog;
	private Context context;
	private ArrayList<NotificationInfo> list = new ArrayList<NotificationInfo>();
	ImageLoader imageLoader;
	public NotificationAdapter(Context context,ArrayList<NotificationInfo> list){
		this.context = context;
		this.list = list;
		this.imageLoader = new ImageLoader(context);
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

	/**
	 * Rows are recycled through ViewHolder, so every visible property is set again on each call
	 * rather than only when the row is first inflated.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh;
		NotificationInfo info = list.get(position);
		if (convertView == null) {
			vh = new ViewHolder();

			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.layout_pranotification_item, null);
			vh.item_layout = (LinearLayout)convertView.findViewById(R.id.item_layout);
			vh.userphoto = (ImageView)convertView.findViewById(R.id.cover_imageView);
			vh.textview = (TextView)convertView.findViewById(R.id.textView);
			vh.after_text = (TextView)convertView.findViewById(R.id.after_text);
			vh.green_btn = (Button)convertView.findViewById(R.id.green_btn);
			vh.disgreen_btn = (Button)convertView.findViewById(R.id.disgreen_btn);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Type 1 entries always get the app logo. For other types, a non-empty avatarimgurl loads
		// fullavatarimgurl. The cast to Activity sits inside the try, so if the context is not an
		// Activity the row falls back to the round placeholder.
		if(info.type != 1){
			if(info.avatarimgurl != null && info.avatarimgurl.length() != 0){
				try{
					imageLoader.DisplayHeadPhotoImage(info.fullavatarimgurl, (Activity)context, vh.userphoto);
				}catch(Exception e){
					vh.userphoto.setImageResource(R.drawable.circleimage);
				}
			}else{
				vh.userphoto.setImageResource(R.drawable.circleimage);
			}
		}else{
			vh.userphoto.setImageResource(R.drawable.ic_logo);
		}
		
		// A fixed placeholder name is used when username is null or empty, so the sentence below
		// never starts with "null".
		String username ="用户";
		if(info.username != null && info.username.length() != 0){
			username = info.username;
		}
		// Type 5 appends the group name and a group suffix after the content. Type 1 shows the
		// content alone with no user name.
		if(info.type == 5){
			vh.textview.setText(username+info.content+info.groupname+"群");
		}else if(info.type == 1){
			vh.textview.setText(info.content);
		}else{
			vh.textview.setText(username+info.content);
		}
		
		int action = info.action;
		// All three controls are hidden first because a recycled view may still show the buttons
		// or label of the row it last displayed; each branch then turns on only what its status
		// needs.
		vh.green_btn.setVisibility(View.GONE);
		vh.disgreen_btn.setVisibility(View.GONE);
		vh.after_text.setVisibility(View.GONE);
		if(info.type == 5){
			// Type 5 uses status 0 for undecided, showing both buttons, 1 for rejected and 2 for
			// agreed. Accept sends 1 and reject sends 0, matching the branches in GroupAsyncTask
			// for actions 101 and 102.
			if(action == 101 || action == 102){
				switch (info.status) {
				case 0:
					vh.green_btn.setVisibility(View.VISIBLE);
					vh.disgreen_btn.setVisibility(View.VISIBLE);
					vh.after_text.setVisibility(View.GONE);
					vh.green_btn.setOnClickListener(new ButtonOnClickImpl(info,1,position,vh.item_layout));
					vh.disgreen_btn.setOnClickListener(new ButtonOnClickImpl(info,0,position,vh.item_layout));
					break;
				case 1:
					vh.green_btn.setVisibility(View.GONE);
					vh.disgreen_btn.setVisibility(View.GONE);
					vh.after_text.setVisibility(View.VISIBLE);
					vh.after_text.setText("已拒绝");
					break;
				case 2:
					vh.green_btn.setVisibility(View.GONE);
					vh.disgreen_btn.setVisibility(View.GONE);
					vh.after_text.setVisibility(View.VISIBLE);
					vh.after_text.setText("已同意");
					break;

				default:
					break;
				}
			}
		}else if(info.type == 6){
			// Type 6 uses status 0 for undecided, 2 for added and 3 for rejected. Here reject
			// sends 2, which GroupAsyncTask maps to status 3 for action 201.
			switch (info.status) {
			case 0:
				vh.green_btn.setVisibility(View.VISIBLE);
				vh.disgreen_btn.setVisibility(View.VISIBLE);
				vh.green_btn.setVisibility(View.VISIBLE);
				vh.after_text.setVisibility(View.GONE);
				vh.green_btn.setOnClickListener(new ButtonOnClickImpl(info,1,position,vh.item_layout));
				vh.disgreen_btn.setOnClickListener(new ButtonOnClickImpl(info,2,position,vh.item_layout));
				break;
			case 2:
				vh.green_btn.setVisibility(View.GONE);
				vh.disgreen_btn.setVisibility(View.GONE);
				vh.after_text.setVisibility(View.VISIBLE);
				vh.after_text.setText("已添加");
				break;
			case 3:
				vh.green_btn.setVisibility(View.GONE);
				vh.disgreen_btn.setVisibility(View.GONE);				
				vh.after_text.setVisibility(View.VISIBLE);
				vh.after_text.setText("已拒绝");
				break;
			default:
				break;
			}
			
		}else if(info.type != 5 && info.type != 6){
			vh.green_btn.setVisibility(View.GONE);
			vh.disgreen_btn.setVisibility(View.GONE);
			vh.after_text.setVisibility(View.VISIBLE);
			vh.after_text.setVisibility(View.GONE);
		}
		
		// Both listeners are rebuilt on every bind, so the position they carry always matches the
		// row now shown.
		vh.item_layout.setOnClickListener(new LayoutOnclickImpl(position));
		vh.item_layout.setOnLongClickListener(new LayoutLongClickImpl(position, info));

		return convertView;
	
	}
	
	/**
	 * Plays the item animation on the row and removes the entry only when it ends. The position
	 * must still point to the same entry at that moment, because it is removed by index.
	 */
	protected void removeListItem(View rowView,final int positon) {
		Animation animation = AnimationUtils.loadAnimation(rowView.getContext(), R.anim.item_anim);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				list.remove(positon);
				animation.cancel();
				notifyDataSetChanged();
			}
		});
		rowView.startAnimation(animation);
	}
	
	class ViewHolder {
		public LinearLayout item_layout;
		public ImageView userphoto;
		public TextView textview;
		public TextView after_text;
		public Button green_btn;
		public Button disgreen_btn;
	}
	
	/**
	 * Opens a screen chosen by type. Types 2 and 3 open the chapter detail for cpid, 6 and 7 open
	 * the sender's page for uid, 5 branches on action, and 1 opens url in a web view.
	 */
	class LayoutOnclickImpl implements View.OnClickListener{
		
		private int posiiton;
		
		public LayoutOnclickImpl(int posiiton){
			this.posiiton = posiiton;
		}

		@Override
		public void onClick(View v) {
			
			NotificationInfo info = list.get(posiiton);
			if(info.type == 2 || info.type == 3){
				Intent intent = new Intent();
				intent.setClass(context, HomeDiyInfoDetailActivity.class);
				intent.putExtra("isfrommessage", 1);
				intent.putExtra("chapterid", info.cpid);
				intent.putExtra("ismvortime", 0);
				intent.putExtra("islineorpoint", 2);
				context.startActivity(intent);
			}else if(info.type == 6 || info.type == 7){
				Intent intent = new Intent();
				intent.putExtra("otheruserid", info.uid);
				intent.setClass(context, OtherUserChapterIdActivity.class);
				context.startActivity(intent);
			}else if(info.type == 5){
				if(info.action == 101){//邀请
                    Intent intent = new Intent();
                    intent.putExtra("roletype", 0);
                    intent.putExtra("id", info.groupid);
                    intent.setClass(context, GroupMessageActivity.class);
                    context.startActivity(intent);
				}else if(info.action == 102){
                    Intent intent = new Intent();
                    intent.putExtra("otheruserid", info.uid);
                    intent.setClass(context, OtherUserChapterIdActivity.class);
                    context.startActivity(intent);
				}
			}else if(info.type == 1){
				// The web view opens only for a non-empty url; otherwise the tap does nothing.
				if(info.url.length() != 0){
					Intent intent = new Intent();
					intent.putExtra("url", info.url);
					intent.setClass(context, WebUrlActivity.class);
					context.startActivity(intent);
				}
			}
		}
		
	}
	
    class LayoutLongClickImpl implements View.OnLongClickListener{
    	
    	private int position;
    	private NotificationInfo notificationInfo;
    	
		public LayoutLongClickImpl(int position,NotificationInfo notificationInfo){
			this.position = position;
			this.notificationInfo = notificationInfo;
		}
    	
		/**
		 * Returning true consumes the long press, so the row's click listener does not also fire
		 * and open a screen.
		 */
		@Override
		public boolean onLongClick(View v) {
			DeleteDialog deleteDialog = new DeleteDialog((Activity)context, notificationInfo, position,
						NotificationAdapter.this, list);
			deleteDialog.setTitle(notificationInfo.username != null&& notificationInfo.username.length() != 0 ? notificationInfo.username:"用户");
			return true;
		}
    	
    }
	
	class ButtonOnClickImpl implements View.OnClickListener{
		
		private NotificationInfo notificationInfo;
		private int position;
		private int type;
		private View view;
		
		public ButtonOnClickImpl(NotificationInfo notificationInfo,int type,int position, View view){
			this.notificationInfo = notificationInfo;
			this.type = type;
			this.position = position;
			this.view = view;
		}
		
		/**
		 * Dispatches on the entry's action, not its type, so a press on an entry whose action is
		 * not 101, 102 or 201 starts no request.
		 */
		@Override
		public void onClick(View v) {
			int grouptype = 0;
			int action = notificationInfo.action;
			int uid = GetNormalInfo.getIntance().getUserUid(context);
			// grouptype becomes 6 for action 101 and 5 for action 102. It stays 0 for 201, whose
			// request does not send it.
			if(action == 101){
				grouptype = 6;
			}else if(action == 102){
				grouptype = 5;
			}
			if(action == 101){
				GroupAsyncTask task = new GroupAsyncTask(notificationInfo,type,position,view);
				task.execute(new String[]{"http://api.example:8080/jmcomicv2/v2/appclient/goperate.json", String.valueOf(uid) ,String.valueOf(type),String.valueOf(grouptype),String.valueOf(notificationInfo.groupid),String.valueOf(notificationInfo.uid)});
			}else if(action == 102){
				GroupAsyncTask task = new GroupAsyncTask(notificationInfo,type,position,view);
				task.execute(new String[]{"http://api.example:8080/jmcomicv2/v2/appclient/goperate.json", String.valueOf(uid) ,String.valueOf(type),String.valueOf(grouptype),String.valueOf(notificationInfo.groupid),String.valueOf(notificationInfo.uid)});
			}else if(action == 201){
				GroupAsyncTask task = new GroupAsyncTask(notificationInfo,type,position,view);
				// Action 201 sends a shorter parameter list: endpoint, own uid, the other user's
				// uid, then the choice. It has no group id or grouptype.
				task.execute(new String[]{"http://api.example:8080/jmcomicv2/v2/appclient/goperate.json", String.valueOf(uid) ,String.valueOf(notificationInfo.uid),String.valueOf(type)});
			}
		}
		
	}
	
	@SuppressWarnings("rawtypes")
	class GroupAsyncTask extends AsyncTask<String, Integer, String>{
		
		private NotificationInfo notificationInfo;
		private int type;
		private int position;
		
		public GroupAsyncTask(NotificationInfo notificationInfo,int type,int position ,View view){
			this.notificationInfo = notificationInfo;
			this.type = type;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
		
			// The progress message is built from action and choice. For 101 or 102 with a choice
			// other than 1 or 0, msg stays null.
			String msg = null;
			switch (notificationInfo.action) {
			case 101:
				if(type == 1){
					msg = "正在接受"+notificationInfo.username+"的邀请";
				}else if(type == 0){
					msg = "正在拒绝"+notificationInfo.username+"的邀请";
				}
				break;
			case 102:
				if(type == 1){
					msg = "正在接受"+notificationInfo.username+"的申请";
				}else if(type == 0){
					msg = "正在拒绝"+notificationInfo.username+"的申请";
				}
				break;
			case 201:
				if(type == 1){
					msg = "正在添加"+notificationInfo.username+"为好友";
				}else{
					msg = "正在拒绝添加"+notificationInfo.username+"为好友";
				}
				break;

			default:
				break;
			}

			groupDialog = new WaitDialog((Activity)context);
			groupDialog.setMessage(msg);
			
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			RemoteManager remoteManager = new RemoteManager();
			if(notificationInfo.action == 201){
				result = remoteManager.getRemoteData(18, params);
			}else if(notificationInfo.action == 101){
				result = remoteManager.getRemoteData(62, params);
			}else if(notificationInfo.action == 102){
				result = remoteManager.getRemoteData(63, params);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The outcome depends on the result. A null result means no connection. A code of 0 is
			// treated as a server-side failure and shows msg. Any other code counts as success.
			groupDialog.dismiss();
			if (result == null) {
				Toast.makeText(context, "网络未连接或信号差", Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						String msg = jsonObject.getString("msg");
						Toast.makeText(context, "服务器错误,错误信息为：" + msg,Toast.LENGTH_LONG).show();
						return;
					} else {
						String msg = "";
						// Example: action 101 with choice 1 sets status 2. On redraw, getView's
						// type 5 branch hides the buttons and shows the agreed label. Action 201
						// with choice 2 sets status 3, which type 6 shows as rejected.
						switch (notificationInfo.action) {
						case 101:
							if(type == 1){
								msg = "已同意"+notificationInfo.username+"的邀请";
								notificationInfo.status = 2;
							}else if(type == 0){
								msg ="已拒绝"+notificationInfo.username+"的邀请";
								notificationInfo.status = 1;
							}
							break;
						case 102:
							if(type == 1){
								msg = "已同意"+notificationInfo.username+"的申请";
								notificationInfo.status = 2;
							}else if(type == 0){
								msg ="已拒绝"+notificationInfo.username+"的申请";
								notificationInfo.status = 1;
							}
							break;
						case 201:
							if(type == 1){
								msg = "已添加"+notificationInfo.username+"为好友";
								notificationInfo.status = 2;
							}else if(type == 2){
								msg = "已拒绝"+notificationInfo.username+"的申请";
								notificationInfo.status = 3;
							}
							break;

						default:
							break;
						}
						// The status is stored in memory and in NotificationDao by id, so it
						// survives reloads. notifyDataSetChanged then redraws the row.
						list.set(position, notificationInfo);
						NotificationDao.getInstan(context).updateStatus(notificationInfo.id, notificationInfo.status);
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "服务器错误", Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}
		}
		
	}

}
