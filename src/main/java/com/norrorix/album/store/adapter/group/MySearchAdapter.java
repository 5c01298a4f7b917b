/*
 * Shows a list of FriendInfo rows, each with a name, an avatar and, when the list belongs to the
 * signed-in user, friend or follow buttons chosen by the list type. Tapping a row opens that
 * person's profile. Tapping an action button asks for confirmation, then a Mythread posts the
 * request. The result comes back through callbackData to the handler, which updates the stored
 * friend or follow count and the row. The two sides share state through currentcode and
 * cancledialog, which must be set before the thread starts and are read when the reply arrives.
 */
package com.norrorix.album.store.adapter.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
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
import com.norrorix.album.store.bean.FriendInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.http.AnsynHttpRequest;
import com.norrorix.album.store.http.ObserverCallBack;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.IntentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MySearchAdapter extends BaseAdapter{
	
    private Activity activity;
    private ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
    private ImageLoader imageLoader;
    private WaitDialog cancledialog;
    /**
     * Which list this is: 1 removes friends, 2 unfollows, 3 shows each row's follow state with a
     * toggle; the same value picks the dialog branch and the getView layout.
     */
    private int type;
    /**
     * Position of the row whose request is in flight, set on confirm and read by the handler; one
     * field serves every row, so it holds the latest confirmed position.
     */
    private int currentcode = -1;
    /**
     * Owner of the list being shown; buttons appear only when this equals uid.
     */
    private int otheruserid = 0;
    /**
     * Signed-in user's uid, read once in the constructor.
     */
    private int uid = 0;
	private IntentUtils intentUtils;
    private UserDao userDao;
    private GetNormalInfo normalInfo;
    	
    /**
     * Called with the response body and the int that Mythread passed to requestByPost, and
     * forwards both to handler so the reply is handled off the request thread.
     */
    private ObserverCallBack callbackData = new ObserverCallBack() {
		
		@Override
		public void back(String data, int url) {
			
			Message message = Message.obtain();
			// The int becomes msg.what, which picks the switch case in handleMessage.
			message.what = url;
			message.obj = data;
			handler.sendMessage(message);
		}
	};
    
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so list
     * and dialog updates run there and not on Mythread.
     */
    private Handler handler = new Handler() {
    	
    	public void handleMessage(android.os.Message msg) {
    		
    		String callbackData = (String)msg.obj;
    		
    		// Re-reads the signed-in uid and its cached UserInfo, so counts are adjusted from the
    		// stored values at reply time.
    		int uid = normalInfo.getUserUid(activity);
    		UserInfo userInfo = userDao.readUser(uid);
    		
    		// A null body is treated as a network failure: the wait dialog closes and no list
    		// change is made.
    		if(callbackData == null){
    			
    			cancledialog.dismiss();
    			
    			Toast.makeText(activity, "操作失败,请检查您的网络", Toast.LENGTH_SHORT).show();
    		}else{
				
    			JSONObject jsonObject = null;
				
				int code = -1;
				String mssg = "";
				
				int fcount = 0;
    				
    			// Cases mirror Mythread's type: 1 friend removed, 2 unfollow from the follow list,
    			// 3 follow and 4 unfollow in the type-3 list; any other value is ignored.
    			switch(msg.what){
    			
    			   case 1:
    				
    				   cancledialog.dismiss();
					   
					   try {
						
						   jsonObject = new JSONObject(callbackData);
						
						   code = jsonObject.getInt("code");
						
						   // Only code 1 counts as success; otherwise the server's msg field is
						   // shown, and a missing field or bad JSON lands in the catch.
						   if(code == 1){
							
							   Toast.makeText(activity, "删除好友成功", Toast.LENGTH_SHORT).show();
							
							   fcount = userInfo.friendscount;
							
							   // Decrements only when positive, so a stored count of 3 becomes 2
							   // while 0 stays 0.
							   if(fcount > 0){
							   
								   userDao.updateFriendCount(fcount - 1, uid);
							
							   }
							
							   // The row leaves the list because the user is no longer a friend;
							   // notifyDataSetChanged makes the ListView redraw with one row
							   // fewer.
							   list.remove(currentcode);
							
							   notifyDataSetChanged();
							
						   }else{
							
							   mssg = jsonObject.getString("msg");
							
							   Toast.makeText(activity, "操作错误,错误信息为:" + mssg, Toast.LENGTH_SHORT).show();
						   }
						
					   } catch (Exception e) {
						
						   e.printStackTrace();
					   }

					   break;
    				   
    				case 2:
    					
    					cancledialog.dismiss();
    					
    					try {
    						
    						jsonObject = new JSONObject(callbackData);
    						
    						code = jsonObject.getInt("code");
    						
    						if(code == 1){
    							
    							Toast.makeText(activity, "取消关注成功", Toast.LENGTH_SHORT).show();
    							
    							fcount = userInfo.followscount;
    							
    							if(fcount > 0){
    							
    								userDao.updateFollowCount(fcount - 1, uid);
    							
    							}
    							
    							// Same as removing a friend: an unfollowed entry no longer belongs
    							// in the follow list.
    							list.remove(currentcode);
    							
    							notifyDataSetChanged();
    							
    						}else{
    							
    							mssg = jsonObject.getString("msg");
    							
    							Toast.makeText(activity, "操作错误,错误信息为:" + mssg, Toast.LENGTH_SHORT).show();
    						}
    						
    					} catch (Exception e) {
    						
    						e.printStackTrace();
    					}
    					
    					break;
    					
    				case 3:
    					
    					cancledialog.dismiss();
    					
    					try {
    						
    						jsonObject = new JSONObject(callbackData);
    						
    						code = jsonObject.getInt("code");
    						
    						if(code == 1){
    							
    							Toast.makeText(activity, "加关注成功", Toast.LENGTH_SHORT).show();
    							
    							fcount = userInfo.followscount;
    							
    							// Following always adds one, e.g. a stored 4 becomes 5, with no
    							// upper check.
    							userDao.updateFollowCount(fcount + 1, uid);
    							
    							FriendInfo friendInfo = list.get(currentcode);
    							
    							// The row stays; status 2 makes getView show the unfollow icon and
    							// listener next time it binds.
    							friendInfo.status = 2;
    							
    							list.set(currentcode, friendInfo);
    							
    							notifyDataSetChanged();
    							
    						}else{
    							
    							mssg = jsonObject.getString("msg");
    							
    							Toast.makeText(activity, "操作错误,错误信息为:" + mssg, Toast.LENGTH_SHORT).show();
    						}
    						
    					} catch (Exception e) {
    						
    						e.printStackTrace();
    					}
    					
    					break;
    					
    				case 4:
    					
    					cancledialog.dismiss();
    					
    					try {
    						
    						jsonObject = new JSONObject(callbackData);
    						
    						code = jsonObject.getInt("code");
    						
    						if(code == 1){
    							
    							Toast.makeText(activity, "取消关注成功", Toast.LENGTH_SHORT).show();
    							
    							fcount = userInfo.followscount;
    							
    							if(fcount > 0){
    							
    								userDao.updateFollowCount(fcount - 1, uid);
    							
    							}
    							
    							FriendInfo friendInfo = list.get(currentcode);
    							
    							// Back to status 1, so the row again offers a follow action,
    							// reversing case 3.
    							friendInfo.status = 1;
    							
    							list.set(currentcode, friendInfo);
    							
    							notifyDataSetChanged();
    							
    						}else{
    							
    							mssg = jsonObject.getString("msg");
    							
    							Toast.makeText(activity, "操作错误,错误信息为:" + mssg, Toast.LENGTH_SHORT).show();
    						}
    						
    					} catch (Exception e) {
    						
    						e.printStackTrace();
    					}
    					
    					break;
    					
    			}
    		}
    	};
    };

    /**
     * The list is kept by reference, so later removals here also change the caller's list.
     */
    public MySearchAdapter(Activity activity,ArrayList<FriendInfo> list,int type,int otheruserid){
    	
    	this.activity = activity;
    	
    	this.list = list;
    	
    	this.type = type;
    	
    	this.otheruserid = otheruserid;
    	
        intentUtils = new IntentUtils();
    	   
    	userDao = UserDao.getInstan(activity);
    	
    	imageLoader = new ImageLoader(activity);
    	
    	normalInfo = new GetNormalInfo();
    	
    	uid = normalInfo.getUserUid(activity);
    	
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

		// Ids are positions, so they shift when a row is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		FriendInfo friendInfo = list.get(position);
		
		ViewHolder vh = null;
		
		// A fresh row is inflated and its child views cached in a ViewHolder on the tag; recycled
		// rows reuse it and skip findViewById.
		if(convertView == null){
			
			vh = new ViewHolder();
			
			convertView = LayoutInflater.from(activity).inflate(R.layout.layout_myconcern_item_xzd, null);
			
			vh.userphoto_imageview = (ImageView)convertView.findViewById(R.id.cover_imageView);
			
			vh.unicheng_textview = (TextView)convertView.findViewById(R.id.nicheng_textView);
			
			vh.hasaddfriend = (ImageView)convertView.findViewById(R.id.hasaddfriendbtn);
			
			vh.addconcernbtn = (ImageView)convertView.findViewById(R.id.addconcern);
			
			vh.hasconcernbtn = (ImageView)convertView.findViewById(R.id.cancleconcern);
			
		    vh.myfensiconcern = (ImageView)convertView.findViewById(R.id.myfensiconcern);
		    
		    // Saves the button's original background once per inflated row so the type-3 branch
		    // can restore it after a recycled row had the aa_connection background.
		    vh.fensiBackground = vh.myfensiconcern.getBackground();
		    
		    vh.itemLayout = (RelativeLayout)convertView.findViewById(R.id.item_layout);
			
			convertView.setTag(vh);
			
		}else{
			
			vh = (ViewHolder)convertView.getTag();
		}
		
		// Viewing someone else's list hides all four action buttons; the owner branch below sets
		// its own visibility.
		if(otheruserid != uid){
			
			vh.hasaddfriend.setVisibility(View.GONE);
			
			vh.addconcernbtn.setVisibility(View.GONE);
			
			vh.hasconcernbtn.setVisibility(View.GONE);
			
			vh.myfensiconcern.setVisibility(View.GONE);
		}
		
		String name;
		
		// An empty name falls back to a generic label, which is also used in the confirmation
		// messages.
		if(friendInfo.fusername.length() == 0){
			
			name = "用户";
		}else{
			
			name = friendInfo.fusername;
		}
		
		vh.unicheng_textview.setText(name.toString().trim());
		
		// Name, avatar and the whole row share one listener type, so any of them opens the same
		// profile.
		vh.unicheng_textview.setOnClickListener(new NiChengOnClickListenerImpl(position));
		
		vh.userphoto_imageview.setOnClickListener(new NiChengOnClickListenerImpl(position));
        
		vh.itemLayout.setOnClickListener(new NiChengOnClickListenerImpl(position));
		
		if(uid == otheruserid){
			
			switch(type){
			
			   // Follow list: only the unfollow button shows, and confirming runs operation 2.
			   case 2:
				   
				   vh.hasaddfriend.setVisibility(View.GONE);
				   
				   vh.addconcernbtn.setVisibility(View.GONE);
				   
				   vh.hasconcernbtn.setVisibility(View.VISIBLE);
				   
				   vh.hasconcernbtn.setOnClickListener(new CancelOnClickListenerImpl(position, "取消关注", "确定要取消关注" + name + "吗?"));
				   
				   break;
				   
			   case 3:
				   
				   vh.myfensiconcern.setVisibility(View.VISIBLE);
				   
				   vh.hasaddfriend.setVisibility(View.GONE);
				   
				   vh.addconcernbtn.setVisibility(View.GONE);
				   
				   vh.hasconcernbtn.setVisibility(View.GONE);
				   
				   // Status 1 shows the follow icon and background with a follow prompt; any other
				   // status shows the followed icon, restores the saved background and prompts to
				   // unfollow.
				   if(friendInfo.status == 1){
					
					   vh.myfensiconcern.setImageDrawable(activity.getResources().getDrawable(R.drawable.aa_connection));
					   
					   vh.myfensiconcern.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.aa_connection));
					   
					   vh.myfensiconcern.setOnClickListener(new CancelOnClickListenerImpl(position, "加关注", "确定要关注" + name + "吗?"));
					   
				   }else{
					   
					   vh.myfensiconcern.setImageDrawable(activity.getResources().getDrawable(R.drawable.attention));
					   
					   vh.myfensiconcern.setBackgroundDrawable(vh.fensiBackground);
					
					   vh.myfensiconcern.setOnClickListener(new CancelOnClickListenerImpl(position, "取消关注", "确定要取消关注" + name + "吗?"));
				   }
				   break;
				   
			}
		}
		
		// The emptiness test is on favatarimgurl while the image is loaded from fullfavatarimgurl;
		// an empty value shows the default head photo.
		if(friendInfo.favatarimgurl.length() != 0){
			
			imageLoader.DisplayHeadPhotoImage(friendInfo.fullfavatarimgurl, activity, vh.userphoto_imageview);
		}else{
			
			vh.userphoto_imageview.setImageDrawable(activity.getResources().getDrawable(R.drawable.normal_head_photo));
		}
		
		return convertView;
	}

	class ViewHolder{
	   
		public ImageView userphoto_imageview;
		
		public ImageView hasaddfriend;
		
		public ImageView addconcernbtn;
		
		public ImageView hasconcernbtn;
		
		public ImageView myfensiconcern;
		
		public Drawable fensiBackground;
		
		public TextView unicheng_textview;
		
		public RelativeLayout itemLayout;
	}
	
	/**
	 * Listener that opens the profile of the row at its captured position.
	 */
	class NiChengOnClickListenerImpl implements View.OnClickListener {
		
		private int position;
		
		public NiChengOnClickListenerImpl(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			
			int uid = normalInfo.getUserUid(activity);
			
			FriendInfo friendInfo = list.get(position);
			
			Intent intent = new Intent();
			
			// A row for the signed-in user goes back to MainActivity with the ismyself flag set; a
			// zero uid never counts as self.
			if(friendInfo.fuid == uid && uid != 0){
				
				SharedPreferenceUtil.getInstance().setBooleanValue(activity, "ismyself", true);
				
				intent = new Intent(activity, MainActivity.class);
				
				// CLEAR_TOP returns to an existing MainActivity by closing the activities above
				// it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				
			}else{
				
				// Anyone else opens OtherUserChapterIdActivity with that person's fuid.
				intent.putExtra("otheruserid", friendInfo.fuid);
				
				intent.setClass(activity, OtherUserChapterIdActivity.class);
			}
			
			activity.startActivity(intent);
		}
	}
	
	
	/**
	 * Listener for the action buttons; title and message feed the confirmation dialog, and
	 * position names the row to act on.
	 */
	class CancelOnClickListenerImpl implements View.OnClickListener {
		
		private int position;
		
		private String message;
		
		private String title;
		
		public CancelOnClickListenerImpl(int position,String title,String message) {
			
			this.position = position;
			
			this.message = message;
			
			this.title = title;
		}
		
		@Override
		public void onClick(View v) {
			
			// Does nothing while the activity is finishing, so no dialog is shown on a closing
			// screen.
			if(!activity.isFinishing()){
				
				// Without a login, control goes to intentUtils.taketoUpdate instead of the dialog.
				if(!isLogin()){
					
	        		intentUtils.taketoUpdate(activity, "附近的人");
	        	}else{
	        		
	        		final NormalDialog dialog = new NormalDialog(activity);
		    	
					dialog.setTitle(title);
					
					dialog.setMessage(message);
					
					dialog.setPositiveButton("确定", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Stored before the thread starts so the handler knows which row the
							// reply belongs to.
							currentcode = position;
							
							dialog.dismiss();
							
							FriendInfo friendInfo = list.get(position);
							
							if(type == 1){
								
								cancledialog = new WaitDialog(activity);
								
								cancledialog.setMessage("取消好友...");
								
								Mythread thread = new Mythread(friendInfo, 1);
								
								thread.start();
								
							}else if(type == 2){
								
								cancledialog = new WaitDialog(activity);
								
								cancledialog.setMessage("取消关注...");
								
								Mythread thread = new Mythread(friendInfo, 2);
								
								thread.start();
								
							}else if(type == 3){
								
								// Type 3 picks by row state, e.g. status 1 starts operation 3
								// (follow) and status 2 starts 4 (unfollow); any other status
								// starts nothing after the dialog closes.
								if(friendInfo.status == 1){
									
									cancledialog = new WaitDialog(activity);
									
									cancledialog.setMessage("添加关注...");
									
									Mythread thread = new Mythread(friendInfo, 3);
									
									thread.start();
									
								}else if(friendInfo.status == 2){
									
									cancledialog = new WaitDialog(activity);
									
									cancledialog.setMessage("取消关注...");
									
									Mythread thread = new Mythread(friendInfo, 4);
									
									thread.start();
								}
								
							}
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
	}
	
	/**
	 * Logged in means both the stored username and scolid are non-empty.
	 */
	public boolean isLogin(){
		
		String username = normalInfo.getUsername(activity);
		
		String scolid = normalInfo.getScolid(activity);
		
		if(username.length() == 0 || scolid.length() == 0){
			
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Builds the form for one operation and posts it off the UI thread; the type it carries comes
	 * back as msg.what.
	 */
	class Mythread extends Thread{
		
		private int type;
		
		private FriendInfo friendInfo;
		
		public Mythread(FriendInfo friendInfo,int type){
			
			this.friendInfo = friendInfo;
			
			this.type = type;
		}
		
		public void run(){
			
			// Operations 2 and 4 send the same fields; they differ only in how the handler updates
			// the row.
			Map<String, String> map = new HashMap<String, String>();
			
			// 1: remove friend, 2 and 4: unfollow, 3: follow
			if(type == 1){
				
				map.put("domethod", "friends");
				
				map.put("type", "2");
			}else if(type == 2){
				
				map.put("domethod", "fans");
				
				map.put("type", "2");
			}else if(type == 3){
				
				map.put("domethod", "fans");
				
				map.put("type", "1");
			}else if(type == 4){
				
				map.put("domethod", "fans");
				
				map.put("type", "2");
			}
			
			// uid and fuid come from the row's FriendInfo, not from the signed-in user.
			map.put("uid", new StringBuilder(String.valueOf(friendInfo.uid)).toString());
			
			map.put("fuid", new StringBuilder(String.valueOf(friendInfo.fuid)).toString());
			
			// Passing type with callbackData is what routes the reply to the matching handler
			// case.
			AnsynHttpRequest.requestByPost(activity, "http://www.appserver.example:8080/jmcomicv2/v2/appclient/goperate.json", callbackData,
					type, map, false, false);
		}
	}
}
