/*
 * Backs a list of users, showing each one's avatar, name and a follow toggle button. getView binds
 * a recycled row through a ViewHolder and attaches two kinds of click listeners: one opens either
 * the current user's main screen or another user's page, the other starts a ConcernAsyncTask. That
 * task sends a follow or unfollow request in the background and, on success, flips the row's
 * fansstatus between 0 and 2 and refreshes the list. The inner classes share the adapter's
 * activity, normalInfo, list and dialog fields; dialog is created in onPreExecute and dismissed in
 * onPostExecute.
 */
package com.norrorix.album.store.adapter;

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
import com.norrorix.album.store.a.OtherUserChapterIdActivity;
import com.norrorix.album.store.bean.PraInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class DetailPraAdapter extends BaseAdapter{
	
	/** 列表数据 **/
	private ArrayList<PraInfo> list=new ArrayList<PraInfo>();
	/** 程序上下文 **/
	private Activity activity;
	/** 加载图片工具  **/
	private ImageLoader imageLoader;
	/**  获取公用信息工具 **/
	private GetNormalInfo normalInfo;
	/** 加载数据对话框 **/
	private WaitDialog dialog;

	/** 构造函数 **/
	public DetailPraAdapter(ArrayList<PraInfo> list,Activity activity) {
		// The list is stored by reference, so the follow task's list.set also changes the caller's
		// list.
		this.list = list;
		this.activity = activity;
		imageLoader=new ImageLoader(activity);
		normalInfo=new GetNormalInfo();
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
		ViewHolder vh;
		// The current user's uid is read on every bind and compared with praInfo.uid to hide the
		// follow button on the user's own row.
		int uids=normalInfo.getUserUid(activity);
		final PraInfo praInfo=list.get(position);
		// Inflates only when no recycled row is offered; otherwise the holder stored as the tag is
		// reused, avoiding repeated findViewById calls.
		if (convertView == null) {
			vh = new ViewHolder();
			
			convertView = LayoutInflater.from(activity).inflate(R.layout.layout_new_fensi_item, null);
			vh.user_photo = (ImageView) convertView.findViewById(R.id.cover_imageView);
			vh.username = (TextView) convertView.findViewById(R.id.user_name_textView);
			vh.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			vh.addimage = (ImageView) convertView.findViewById(R.id.operate_btn);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		//通用属性赋值
		vh.username.setOnClickListener((new NiChengOnClickListenerImpl(position)));
		// Listeners are reattached on every bind because a recycled row would otherwise keep
		// listeners holding an old position; the name, photo and whole row all open the same
		// profile.
		vh.user_photo.setOnClickListener((new NiChengOnClickListenerImpl(position)));
		vh.item_layout.setOnClickListener((new NiChengOnClickListenerImpl(position)));
		
		// An empty name falls back to the generic label.
		if(praInfo.fsusername.length()==0){
			vh.username.setText("用户");
		}else{
			vh.username.setText(praInfo.fsusername);
		}
		//显示图片
		if(praInfo.avatarimgurl.length()!=0){
			// Any exception from the image loader falls back to the default circle image.
			try {
				imageLoader.DisplayHeadPhotoImage(praInfo.prafullheaduserphoto, activity, vh.user_photo);
			} catch (Exception e) {
				vh.user_photo.setImageDrawable(activity.getResources().getDrawable(R.drawable.circleimage));
			}
		}else{
			vh.user_photo.setImageDrawable(activity.getResources().getDrawable(R.drawable.circleimage));
		}
		
		
		
		//判断是否是自己
		if(praInfo.uid==uids){
			vh.addimage.setVisibility(View.GONE);
		}else{
			vh.addimage.setVisibility(View.VISIBLE);
			// A fansstatus of 0 shows the not-followed icon; any other value shows the followed
			// icon.
			if(praInfo.fansstatus==0){
				//未关注
				vh.addimage.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.center_not_watch));
			}else{
				//已关注
				vh.addimage.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.center_watch));
			}
		}
		vh.addimage.setOnClickListener(new addConcernOrCancelOnclickImpl(praInfo,position));
		return convertView;
	}
	
	/** 头像 昵称的点击事件 **/
	class NiChengOnClickListenerImpl implements View.OnClickListener{

		private int position;
		public NiChengOnClickListenerImpl(int position) {
			this.position=position;
		}
		
		@Override
		public void onClick(View v) {
			int uid=normalInfo.getUserUid(activity);
			PraInfo praInfo=list.get(position);
			Intent intent=new Intent();
			// A uid of 0 never counts as the user's own row; the own row sets the "ismyself" flag
			// and clears activities above MainActivity.
			if(uid==praInfo.uid&&uid!=0){
				SharedPreferenceUtil.getInstance().setBooleanValue(activity, "ismyself", true);
				intent=new Intent(activity, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			}else{
				// Another user's page receives that user's uid as the "otheruserid" extra.
				intent.putExtra("otheruserid", praInfo.uid);
				intent.setClass(activity, OtherUserChapterIdActivity.class);
			}
			activity.startActivity(intent);
		}
		
	}
	
	//关注或者取消关注
	class addConcernOrCancelOnclickImpl implements View.OnClickListener{

		private PraInfo praInfo;
		private int position;
		public addConcernOrCancelOnclickImpl(PraInfo praInfo,int position) {
			this.praInfo=praInfo;
			this.position=position;
		}
		
		@Override
		public void onClick(View v) {
			int uids = normalInfo.getUserUid(activity);
			int type;
			// Type 1 requests a follow when fansstatus is 0, and type 2 an unfollow otherwise.
			// Parameters go as URL, type, own uid, target uid; for example, fansstatus 2, own uid
			// 5 and target 9 send "2", "5", "9".
			if(praInfo.fansstatus==0){
				type=1;
			}else{
				type=2;
			}
			ConcernAsyncTask task = new ConcernAsyncTask(praInfo,position);
			task.execute("http://www.server.example:8080/jmcomicv2/v2/appclient/goperate.json",type+"",uids+"",praInfo.uid+"");
		}
		
	}
	
	class ConcernAsyncTask extends AsyncTask<String, Integer, String> {
		private PraInfo praInfo;
		private int position;
		public ConcernAsyncTask(PraInfo praInfo,int position) {
			this.praInfo=praInfo;
			this.position=position;
		}

		@Override
		protected void onPreExecute() {
			String name;
			// The dialog text uses the user's name, or the generic label when it is null or empty.
			if(praInfo.fsusername!=null&&praInfo.fsusername.length()!=0){
				name=praInfo.fsusername;
			}else{
				name="用户";
			}
			if(praInfo.fansstatus==0){
				dialog = new WaitDialog(activity);
				dialog.setMessage("正在关注"+name+"中");
			}else{
				dialog = new WaitDialog(activity);
				dialog.setMessage("正在取消关注"+name+"中");
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// All parameters are passed unchanged to RemoteManager.
			return new RemoteManager().getRemoteData(67, params);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// A null result is reported as a network problem, and the row is left unchanged.
			if (result == null) {
				Toast.makeText(activity, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// Code 0 means the server refused; its msg is shown and fansstatus stays as it
					// was.
					if (code == 0) {
						String msg = jsonObject.getString("msg");
						Toast.makeText(activity, "服务器错误,错误信息为:"+msg, Toast.LENGTH_SHORT).show();
						return;
					}else{
						// On success the status flips: 0 becomes 2 and any nonzero value becomes
						// 0, so the next tap sends the opposite type.
						if(praInfo.fansstatus==0){
							praInfo.fansstatus=2;
							Toast.makeText(activity, "关注成功", Toast.LENGTH_SHORT).show();
						}else{
							praInfo.fansstatus=0;
							Toast.makeText(activity, "取消关注成功", Toast.LENGTH_SHORT).show();
						}
						list.set(position, praInfo);
						// Rebinding the rows makes the button icon match the new status.
						notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, "服务器错误", Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		}
	}
	
	/** 列表项控件持有类,复用已生成的布局 **/
	class ViewHolder {
		/**
		 * Holds the row's views, found once at inflation and stored as the row's tag.
		 */
		public ImageView user_photo;
		public TextView username;
		public RelativeLayout item_layout;
		public ImageView addimage;
	}
}
