/*
 * Backs a three-group expandable list of social relations (friends, mutual follows and follows)
 * and lets the user change those relations from the list. getChildView picks which action icon a
 * row shows from its group, its type and, in the third group, its status, and wires click
 * listeners. Tapping a name, avatar or row opens a profile; tapping the icon builds a confirm
 * dialog. Confirming stores the row's group and child index in shared fields and starts a Mythread
 * that posts the change. The reply comes back through callbackData to mHandler, which reads those
 * fields, edits listData in place and refreshes the list.
 */
package com.norrorix.album.store.adapter.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.a.OtherUserChapterIdActivity;
import com.norrorix.album.store.bean.FriendInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.http.AnsynHttpRequest;
import com.norrorix.album.store.http.ObserverCallBack;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.GetNormalInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyBaseExpandableListAdapter extends BaseExpandableListAdapter{
	/**
	 * Both fields are set to the same Activity in the constructor; context is used for inflating,
	 * activity for toasts, resources, image loading and starting screens.
	 */
	private Activity context,activity;
	private String[] group;
	/**
	 * Outer index is the group position, matching group; the constructor replaces this empty list
	 * with the caller's list, which the handler then edits in place, so the caller's data changes
	 * too.
	 */
	private ArrayList<ArrayList<FriendInfo>> listData = new ArrayList<ArrayList<FriendInfo>>();
	/**
	 * Scratch reference that the handler points at group 2 or group 1 while scanning for a
	 * matching uid.
	 */
	private ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
	LayoutInflater inflater; 
	private ImageLoader imageLoader;
	/**
	 * Created just before each request starts and dismissed by the handler on any reply, so it
	 * must be assigned before the thread runs.
	 */
	private WaitDialog cancledialog;
	private GetNormalInfo normalInfo ;


	

	/**
	 * Child and group index of the row whose action was confirmed, -1 until the first confirm; the
	 * handler uses them to find the row to update, so they name the latest confirmed row when a
	 * reply arrives.
	 */
	private int currentcode = -1,greadcode = -1;

	

	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(String data,int url) {
			
			// Wrapping the reply in a Message moves the list and dialog updates onto the handler's
			// thread; the request code becomes msg.what, which selects the handler case.
			Message message = Message.obtain();
			message.what = url;
			message.obj = data;
			mHandler.sendMessage(message);
			
		}
	};
	
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the adapter; construction therefore has to happen on a thread with a Looper,
	 * normally the UI thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			
			String backstring = (String) msg.obj;
			// A null body is treated as a network failure for every request type, and listData is
			// left untouched.
			if(backstring == null)
			{
				cancledialog.dismiss();
				Toast.makeText(activity, "操作失败,请检查您的网络", Toast.LENGTH_SHORT).show();
			}else
			{
				switch (msg.what) {
				case 1://删除好友
					cancledialog.dismiss();
					
					try {
						
						JSONObject jsonObject = new JSONObject(backstring);
						int code = jsonObject.getInt("code");
						// Only code 1 counts as success; any other code shows the server's msg
						// field and leaves the list unchanged.
						if( code == 1)
						{
																							 
							Toast.makeText(activity, "删除好友成功", Toast.LENGTH_SHORT).show();	
							// Removes the confirmed row from its group; child indices after it
							// shift down by one.
							listData.get(greadcode).remove(currentcode);
							notifyDataSetChanged();
							
						}else
						{
							String mssg = jsonObject.getString("msg");
							Toast.makeText(activity, "操作错误,错误信息为:"+mssg, Toast.LENGTH_SHORT).show();	

						}
						
						
					} catch (Exception e) {
						// A malformed body or missing key ends here with only a log; the wait
						// dialog was already dismissed above.
						e.printStackTrace();
					}
					
					break;
				case 2://取消相互关注
					cancledialog.dismiss();
					try {
						
						JSONObject jsonObject = new JSONObject(backstring);
						int code = jsonObject.getInt("code");
						if( code == 1)
						{
																							 
							Toast.makeText(activity, "取消关注成功", Toast.LENGTH_SHORT).show();	
							//------取消我的相互关注，添加到 我的关注中去
							FriendInfo info = listData.get(greadcode).get(currentcode);
							// Only rows of type 2, the mutual-follow rows, are moved; for other
							// types the list is just refreshed.
							if(info.type == 2)
							{
								int uid = info.uid;
								list = listData.get(2);
								// Finds the first row in group 2 with the same uid and sets its
								// status to 1, so getChildView shows it with the not-watching icon
								// and its next confirm sends a follow request (type 3).
								for (int i = 0; i < list.size(); i++) {
									FriendInfo info2 = list.get(i);
									if(info2.uid == uid)
									{
										info2 = listData.get(2).get(i);
										info2.status = 1;
										break;
									}
								}
								// Removes the mutual-follow row once its follow counterpart has
								// been updated.
								listData.get(greadcode).remove(currentcode);
							}
							
							notifyDataSetChanged();	
						}else
						{
							String mssg = jsonObject.getString("msg");
							Toast.makeText(activity, "操作错误,错误信息为:"+mssg, Toast.LENGTH_SHORT).show();	

						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				case 3:// 加关注
					cancledialog.dismiss();
					try {
						
						JSONObject jsonObject = new JSONObject(backstring);
						int code = jsonObject.getInt("code");
						if( code == 1)
						{
																							 
							Toast.makeText(activity, "加关注成功", Toast.LENGTH_SHORT).show();	
							
							FriendInfo friendInfo = listData.get(greadcode).get(currentcode);
							// Status 2 makes this group 2 row show the mutual icon and offer
							// unfollow on its next tap.
							friendInfo.status = 2;
							friendInfo.type = 2;
							// Group 1 holds mutual follows. It gets its own copy, which keeps type 2
							// when this row is set back to 3.
							FriendInfo mutualInfo = new FriendInfo();
							mutualInfo.uid = friendInfo.uid;
							mutualInfo.fuid = friendInfo.fuid;
							mutualInfo.username = friendInfo.username;
							mutualInfo.fusername = friendInfo.fusername;
							mutualInfo.avatarimgurl = friendInfo.avatarimgurl;
							mutualInfo.favatarimgurl = friendInfo.favatarimgurl;
							mutualInfo.fullfavatarimgurl = friendInfo.fullfavatarimgurl;
							mutualInfo.status = friendInfo.status;
							mutualInfo.type = friendInfo.type;
							listData.get(1).add(mutualInfo);
							// Set back to 3 after the copy so the row stays handled by the group 2
							// branch of getChildView, which only configures type 3 rows.
							friendInfo.type = 3;
							listData.get(greadcode).set(currentcode, friendInfo);
							notifyDataSetChanged();	
						}else
						{
							String mssg = jsonObject.getString("msg");
							Toast.makeText(activity, "操作错误,错误信息为:"+mssg, Toast.LENGTH_SHORT).show();	

						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				case 4:// 取消关注
					cancledialog.dismiss();
					try {
						
						JSONObject jsonObject = new JSONObject(backstring);
						int code = jsonObject.getInt("code");
						if( code == 1)
						{
																							 
							Toast.makeText(activity, "取消关注成功", Toast.LENGTH_SHORT).show();	
							FriendInfo info = listData.get(greadcode).get(currentcode);
							// Only follow rows (type 3) are updated; the first group 1 entry with
							// the same uid is removed, so the mutual follow disappears from the
							// second group.
							if(info.type == 3)
							{
								int uid = info.uid;
								list = listData.get(1);
								for (int i = 0; i < list.size(); i++) {
									FriendInfo info2 = list.get(i);
									if(info2.uid == uid)
									{
										listData.get(1).remove(i);
										break;
									}
								}
								// Status 1 switches the row back to the not-watching icon and the
								// follow action.
								info.status = 1;
								
								listData.get(greadcode).set(currentcode, info);
							}
							notifyDataSetChanged();
						}else
						{
							String mssg = jsonObject.getString("msg");
							Toast.makeText(activity, "操作错误,错误信息为:"+mssg, Toast.LENGTH_SHORT).show();	

						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;					
				}
			}
		}
	};


		

	          
	/**
	 * listData needs at least as many inner lists as group has names, since children are looked up
	 * by group position; the handler also reaches groups 1 and 2 directly.
	 */
	public MyBaseExpandableListAdapter(Activity context , ArrayList<ArrayList<FriendInfo>> listData,String[] group) {
		this.context = context;
		activity = context;
		this.group = group;
		this.listData = listData;
		imageLoader = new ImageLoader(activity);
		inflater = LayoutInflater.from(context);
		normalInfo = new GetNormalInfo();
	}
	

	@Override
	public int getGroupCount() {
		// get 组的个数
		return group.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {//得到 子元素的个数
		// Indexes listData with the group position, so a group name without a matching inner list
		// would throw.
		return listData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		//get  得到 组
		return group[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		//得到 组的  组元素
		return listData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		//得到 组的 id
		return groupPosition;
	}

	/**
	 * Child ids are the child position only, so rows at the same index in different groups share
	 * an id.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// 得到 子元素的 id
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		//  显示 组 view
		ViewHolder2 holder = null;
		if(convertView == null){ 
			 holder = new ViewHolder2();
			 // Inflated without a parent; the holder stored in the tag lets recycled headers skip
			 // findViewById.
			 convertView = LayoutInflater.from(context).inflate(R.layout.layout_social_relationship_head, null);
			 holder.group_name = (TextView) convertView.findViewById(R.id.buddy_listview_group_name);
			 convertView.setTag(holder);
			 
		} else {
			 holder = (ViewHolder2) convertView.getTag();
		}
		
		holder.group_name.setText(getGroup(groupPosition).toString());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		//显示子 view
		ViewHolder vh = null;

		// Row data is read once and used both for the displayed name and to pick the action icon.
		final FriendInfo friendInfo = listData.get(groupPosition).get(childPosition);
		if (convertView == null) {
			
			vh = new ViewHolder();
			convertView =  LayoutInflater.from(context).inflate(R.layout.layout_myconcern_item, null);
			vh.userphoto_imageview = (ImageView) convertView.findViewById(R.id.cover_imageView);
			vh.unicheng_textview = (TextView) convertView.findViewById(R.id.nicheng_textView);
			vh.hasaddfriend = (ImageView) convertView.findViewById(R.id.hasaddfriendbtn);
			vh.addconcernbtn = (ImageView) convertView.findViewById(R.id.addconcern);
			vh.hasconcernbtn = (ImageView) convertView.findViewById(R.id.cancleconcern);
			vh.myfensiconcern = (ImageView) convertView.findViewById(R.id.myfensiconcern);
			vh.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		String name="";
		// An empty fusername shows the placeholder name; a null fusername would throw here.
		if(friendInfo.fusername.length() == 0)
		{
			name = "用户";
		}else
		{
			name = friendInfo.fusername;
		}
		vh.unicheng_textview.setText(name.toString().trim());
		
		// Name, avatar and whole row all open the same profile, each through its own listener
		// instance holding the positions.
		vh.unicheng_textview.setOnClickListener(new NiChengOnClickListenerImpl(groupPosition, childPosition));
		vh.userphoto_imageview.setOnClickListener(new NiChengOnClickListenerImpl(groupPosition, childPosition));
		vh.itemLayout.setOnClickListener(new NiChengOnClickListenerImpl(groupPosition, childPosition));
		//设置值
		
		switch (groupPosition) {
		// Each branch sets visibility and a listener only when the row type matches its group;
		// rows of another type get neither here.
		case 0://我的好友
			if(friendInfo.type == 1)
			{
				vh.hasaddfriend.setVisibility(View.VISIBLE);
				vh.addconcernbtn.setVisibility(View.GONE);
				vh.hasconcernbtn.setVisibility(View.GONE);
				vh.myfensiconcern.setVisibility(View.GONE);
				vh.hasaddfriend.setOnClickListener(new CancelOnClickListenerImpl(groupPosition, childPosition, "删除好友", "确定要删除"+listData.get(groupPosition).get(childPosition).fusername+"好友吗?"));
			}
			
			break;
		case 1:// 我的相互关注
			if(friendInfo.type == 2)
			{
				vh.hasaddfriend.setVisibility(View.GONE);
				vh.addconcernbtn.setVisibility(View.GONE);
				vh.myfensiconcern.setVisibility(View.GONE);
				vh.hasconcernbtn.setVisibility(View.VISIBLE);
				vh.hasconcernbtn.setOnClickListener(new CancelOnClickListenerImpl(groupPosition, childPosition, "取消关注", "确定要取消关注"+listData.get(groupPosition).get(childPosition).fusername+"吗?"));
			}
		
			break;
		case 2:// 我的关注
			if(friendInfo.type == 3)
			{
				vh.myfensiconcern.setVisibility(View.VISIBLE);
				vh.hasaddfriend.setVisibility(View.GONE);
				vh.addconcernbtn.setVisibility(View.GONE);
				vh.hasconcernbtn.setVisibility(View.GONE);
				// Status 1 shows the not-watching icon and a follow dialog (type 3); any other
				// status shows the mutual icon and a cancel dialog, which starts type 4 only when
				// status is 2.
				if( friendInfo.status == 1)
				{
					vh.myfensiconcern.setImageDrawable(activity.getResources().getDrawable(R.drawable.center_not_watch));
					vh.myfensiconcern.setOnClickListener(new CancelOnClickListenerImpl(groupPosition, childPosition, "加关注", "确定要关注"+name+"吗?"));
				}else
				{
					vh.myfensiconcern.setImageDrawable(activity.getResources().getDrawable(R.drawable.xianghuconcern));
					vh.myfensiconcern.setOnClickListener(new CancelOnClickListenerImpl(groupPosition, childPosition, "取消关注", "确定要取消关注"+name+"吗?"));
				}
			}
			
			break;

		default:
			break;
		}
			
		
		//设置头像
		if(friendInfo.favatarimgurl.length() != 0)
		{
			imageLoader.DisplayImage(friendInfo.fullfavatarimgurl, activity, vh.userphoto_imageview);
		}else
		{
			vh.userphoto_imageview.setImageDrawable(activity.getResources().getDrawable(R.drawable.normal_head_photo));
		}

		
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// 子项可被选择
		return true;
	}
	class ViewHolder
	{
		public ImageView userphoto_imageview;//用户头像
		public TextView unicheng_textview;//昵称
		public ImageView hasaddfriend; // 是否是我的好友（好友）
		public ImageView addconcernbtn; //添加关注
		public ImageView hasconcernbtn; // 是否关注好友（相互关注）
		public ImageView myfensiconcern;// 我的关注和粉丝
		public RelativeLayout itemLayout;
					
	}
	class ViewHolder2
	{
		public TextView group_name;
	}
	
	/**
	 * Posts one relation change off the UI thread; type selects the server operation and is also
	 * passed with the request so the reply reaches the matching handler case.
	 */
	class Mythread extends Thread
	{
		private FriendInfo friendInfo ;
		private int type ;
		public Mythread(FriendInfo friendInfo , int type) {
			this.friendInfo = friendInfo;
			this.type = type;
		}
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			// Types 2 and 4 send the same parameters and differ only in how the handler updates
			// the list afterward; a type outside 1 to 4 sends only uid and fuid.
			if(type == 1)//取消好友关注
			{
				map.put("domethod", "friends");
				map.put("type", "2");
			}else if( type == 2)//取消关注
			{
				map.put("domethod", "fans");
				map.put("type", "2");
			}else if( type == 3)// 添加关注
			{
				map.put("domethod", "fans");
				map.put("type", "1");
			}else if( type == 4)// 取消关注
			{
				map.put("domethod", "fans");
				map.put("type", "2");
			}
			map.put("uid", friendInfo.uid+"");
			map.put("fuid", friendInfo.fuid+"");
			// Posts the form map with callbackData and type; the handler's switch cases 1 to 4
			// correspond to the four types above.
			AnsynHttpRequest.requestByPost(activity, "http://www.server.example:8080/jmcomicv2/v2/appclient/goperate.json", callbackData, type, map, false, false);
		}
	}
	/**
	 * Opens a profile for the row whose positions were captured when getChildView bound it.
	 */
	class NiChengOnClickListenerImpl implements View.OnClickListener
	{
		private int groupPosition,childPosition ;
		public NiChengOnClickListenerImpl(int groupPosition , int childPosition)
		{
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
			
		}
		@Override
		public void onClick(View view) {
			int uid = normalInfo.getUserUid(activity);
            
            final FriendInfo friendInfo = listData.get(groupPosition).get(childPosition);
            Intent intent = new Intent();
            // Tapping your own entry sets ismyself and returns to MainActivity, clearing screens
            // above it; a uid of 0 never matches, so with uid 0 every row, even one with fuid 0,
            // opens the other-user screen.
            if (friendInfo.fuid == uid && uid != 0) {
                SharedPreferenceUtil.getInstance().setBooleanValue(activity, "ismyself", true);
                intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            } else {
                intent.putExtra("otheruserid", friendInfo.fuid);
                intent.setClass(activity, OtherUserChapterIdActivity.class);
            }
            activity.startActivity(intent);
		}
		
	}

	/**
	 * Builds the confirm dialog for a row's action icon; title and message are fixed when
	 * getChildView binds the row.
	 */
	class CancelOnClickListenerImpl implements View.OnClickListener
	{
		private int groupPosition,childPosition ;
		private String message ;
		private String title ;

		public CancelOnClickListenerImpl(int groupPosition , int childPosition , String title , String message)
		{
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
			this.message = message ;
			this.title = title;
			
		}
		@Override
		public void onClick(View view) {
			
			
			// No dialog is built once the activity is finishing.
			if(!activity.isFinishing())
			{
				final NormalDialog dialog = new NormalDialog(activity);	
				dialog.setTitle(title);
				dialog.setMessage(message);
				
				dialog.setPositiveButton("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Recorded before the request starts because the handler reads them to
						// locate the row when the reply arrives.
						currentcode = childPosition;
						greadcode = groupPosition;
						dialog.dismiss();
						FriendInfo friendInfo = listData.get(groupPosition).get(childPosition);
						// groupPosition+1 maps groups 0, 1 and 2 to these three branches; for
						// example, confirming in group 2 with status 2 starts a type 4 request.
						if(groupPosition+1 == 1)//我的好友
						{
							//取消好友的关注
							cancledialog = new WaitDialog(activity);
							cancledialog.setMessage("取消好友...");
							Mythread mythread = new Mythread(friendInfo, 1);
							mythread.start();
						}else if(groupPosition+1 == 2)//我的相互关注
						{
							//取消关注
							cancledialog = new WaitDialog(activity);
							cancledialog.setMessage("取消关注...");
							Mythread mythread = new Mythread(friendInfo, 2);
							mythread.start();
						}else if(groupPosition+1 == 3)// 我的关注
						{
							// In group 2 the request type comes from status; any status other than
							// 1 or 2 starts nothing, though the indices were already recorded.
							if(friendInfo.status == 1)
							{
								//添加关注
								cancledialog = new WaitDialog(activity);
								cancledialog.setMessage("添加关注...");
								Mythread mythread = new Mythread(friendInfo, 3);
								mythread.start();
							}else if(friendInfo.status == 2)
							{
								//取消关注
								cancledialog = new WaitDialog(activity);
								cancledialog.setMessage("取消关注...");
								Mythread mythread = new Mythread(friendInfo, 4);
								mythread.start();
							}
						}
						
					}
				});
				// Cancel only closes the dialog; no indices are recorded and no request starts.
				dialog.setNegativeButton("取消", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						dialog.dismiss();
						
					}
				});

			}
		}
		
	}
	
}
