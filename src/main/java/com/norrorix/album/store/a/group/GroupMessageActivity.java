/*
 * Shows one group's details screen. It reads a role code and group id from the launching intent
 * and makes sure a user id exists, logging in by device identifier when the stored id is 0. It
 * then fetches group data in a background task, parses it into groupData, vedioData and userInfo,
 * and binds it to the views. The role code decides which popup menu is built (quit, dismiss or
 * apply), whether the description is editable, and which icons respond to clicks. Quit, dismiss
 * and apply go through a confirmation dialog and ManOperateTask; login results come back through
 * the handler, which reloads the group data on success.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.group.CircleGroupAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.bean.group.GroupMessage;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.loginutil.NewLoginAsyncTask;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.IntentUtils;
import com.norrorix.album.store.utils.RemoteManager;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessageActivity extends Activity implements OnClickListener
{
	/**
	 * Static reference to the live instance, set in onCreate and cleared in onDestroy only while
	 * it still points to that instance.
	 */
	public static GroupMessageActivity groupMessageActivity;
	private ImageView back_icon,menber_icon1,menber_icon2,menber_icon3,menber_icon4,menber_icon5,group_owner_icon,reload_btn;
	private TextView group_name, group_owner_name, group_address_tv, menber_num_tv, group_jieshao_tv, textview;
    private EditText group_jieshao;
	private RelativeLayout load_View, back_view;
	private ImageButton group_icon;
	private Button group_main_more_btn,group_dismiss_btn,quit_group_btn, apply_group_btn, cancel_btn1, cancel_btn2, cancel_btn3;
	private ImageLoader imageLoader;
	private PopupWindow pop;
	private IntentUtils intentUtils;
	private String jieShao;
	/**
	 * Both start at -1, but getData replaces them with the intent extras, which default to 0 when
	 * absent.
	 */
	private int roletype = -1, groupID = -1;
	/**
	 * The three lists are cleared and refilled by analyticalData on every load; vedioData is the
	 * same list object handed to circleAdapter in init, so refilling it changes what the adapter
	 * shows.
	 */
	ArrayList<Comic> vedioData = new ArrayList<Comic>();
	ArrayList<UserInfo> userInfo = new ArrayList<UserInfo>();
	ArrayList<GroupMessage> groupData = new ArrayList<GroupMessage>();
	private ListView group_newShare_listView;
	private CircleGroupAdapter circleAdapter;
	private ImageView  loadImage;
	private AnimationDrawable animationDrawable;
	private GetNormalInfo normalinfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The call order matters: getData must set roletype before init and intoPopupWindow branch
		// on it, and getUid runs last because it touches views that init looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_data);
		groupMessageActivity = this;
		getData();
		init();
		intoPopupWindow();
		getUid();
	}
	/**
	 * A missing extra yields 0 for both values, so a launch without "roletype" is treated like
	 * role 0.
	 */
	public void getData() {
		roletype = getIntent().getIntExtra("roletype", 0);
		groupID = getIntent().getIntExtra("id", 0);
	}

	public void init() {
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		load_View = (RelativeLayout) findViewById(R.id.load_view);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		group_main_more_btn = (Button) findViewById(R.id.group_main_more_btn);
		menber_icon5 = (ImageView) findViewById(R.id.menber_icon5);
		menber_icon4 = (ImageView) findViewById(R.id.menber_icon4);
		menber_icon3 = (ImageView) findViewById(R.id.menber_icon3);
		menber_icon2 = (ImageView) findViewById(R.id.menber_icon2);
		menber_icon1 = (ImageView) findViewById(R.id.menber_icon);
		back_icon = (ImageView) findViewById(R.id.back_icon);
		group_owner_icon = (ImageView) findViewById(R.id.group_owner_icon);
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		group_icon = (ImageButton) findViewById(R.id.group_icon);
		group_name = (TextView) findViewById(R.id.group_name);
		group_owner_name = (TextView) findViewById(R.id.group_owner_name);
		group_jieshao_tv = (TextView) findViewById(R.id.group_jieshao_tv);
		group_address_tv = (TextView) findViewById(R.id.group_address_tv);
		menber_num_tv = (TextView) findViewById(R.id.menber_num_tv);
		group_jieshao = (EditText) findViewById(R.id.group_jieshao);
		textview=(TextView)findViewById(R.id.textView2);
		group_newShare_listView=(ListView)findViewById(R.id.group_newShare_listView);
		// The loading ImageView's drawable must be an AnimationDrawable in the layout, otherwise
		// this cast throws; the same animation is started and stopped around every login and data
		// load.
		animationDrawable=(AnimationDrawable)loadImage.getDrawable();
		normalinfo=new GetNormalInfo();
		intentUtils=new IntentUtils();
		back_icon.setImageDrawable(getResources().getDrawable(R.drawable.aa_back_icon));
		imageLoader = new ImageLoader(this);
		back_view.setOnClickListener(this);
		group_main_more_btn.setOnClickListener(this);
		// The invite icon is always wired, but its click only opens the invite screen when
		// roletype is 2.
		menber_icon5.setOnClickListener(this);
		
		// Role 2 gets an editable description and clickable cover and member icons; roles 0 and 3
		// get the read-only text; any other role leaves both views as the layout defines them.
		if (roletype == 2) {
			group_icon.setOnClickListener(this);
			menber_icon1.setOnClickListener(this);
			menber_icon2.setOnClickListener(this);
			menber_icon3.setOnClickListener(this);
			menber_icon4.setOnClickListener(this);
			group_jieshao_tv.setVisibility(View.GONE);
			group_jieshao.setVisibility(View.VISIBLE);
		}else if(roletype == 0||roletype==3){
			group_jieshao.setVisibility(View.GONE);
			group_jieshao_tv.setVisibility(View.VISIBLE);
		}
		// Built over the still-empty vedioData list; setData attaches it to the list view once
		// data has loaded.
		circleAdapter=new CircleGroupAdapter(vedioData, this);
	}
	public void intoPopupWindow() {
		View view=null;
		// Each role inflates its own menu layout, and the cancel button in every layout uses
		// action 5, which only closes the popup. For a role other than 0, 2 or 3 no layout is
		// inflated and view stays null.
		switch (roletype) {
		case 0:
			view = LayoutInflater.from(this).inflate(R.layout.activity_group_data_popupwindow_common, null);
			quit_group_btn = (Button) view.findViewById(R.id.quit_group);
			cancel_btn1 = (Button) view.findViewById(R.id.setgroupmessage);
			quit_group_btn.setOnClickListener(new PopOnClickListener(0));
			cancel_btn1.setOnClickListener(new PopOnClickListener(5));
			break;
		case 2:
			view = LayoutInflater.from(this).inflate( R.layout.activity_group_data_popupwindow, null);
			group_dismiss_btn = (Button) view.findViewById(R.id.group_dismiss_btn);
			cancel_btn2 = (Button) view.findViewById(R.id.cancel2);
			group_dismiss_btn.setOnClickListener(new PopOnClickListener(2));
			cancel_btn2.setOnClickListener(new PopOnClickListener(5));
			break;
		case 3:
			view = LayoutInflater.from(this).inflate(R.layout.activity_group_data_popupwindow_other, null);
			apply_group_btn = (Button) view.findViewById(R.id.apply_group_btn);
			cancel_btn3 = (Button) view.findViewById(R.id.cancel3);
			apply_group_btn.setOnClickListener(new PopOnClickListener(3));
			cancel_btn3.setOnClickListener(new PopOnClickListener(5));
			break;
		}
		pop = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,false);
		// A background drawable is set together with outside-touchable and focusable so that
		// touching outside the popup or pressing back closes it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
	}
	void applyGroup(){
		final NormalDialog dialog = new NormalDialog(this);
		dialog.dismiss();
		
		// Like every server action here, this first checks for a stored user id. 0 means no
		// account yet, so a device-identifier login is started and the handler later reloads group
		// data instead of sending the application; the user must then tap apply again.
		int uid = normalinfo.getUserUid(this);
		if (uid==0) {
			reload_btn.setVisibility(View.GONE);
			load_View.setVisibility(View.VISIBLE);
			animationDrawable.start();
			String IMEI = normalinfo.getimeiInfo(this);
			NewLoginAsyncTask phoneNumberTask = new NewLoginAsyncTask(handler,this,1);
			phoneNumberTask.execute("http://api.comics.example:8080/jmcomicv2/v1/user/login.json",IMEI + "@mail.example", IMEI);
		}else {

			ManOperateTask ownerTask = new ManOperateTask(3,dialog);
			// Parameters are the operation code "3", the group id and the user id, all as strings.
			ownerTask.execute("http://api.comics.example:8080/jmcomicv2/v2/appclient/goperate.json","3",groupID+"",uid+"");
			}
	}
	/**
	 * Confirmation for action 2 of the popup; on confirm it sends operation code "7" for this
	 * group through ManOperateTask type 2, or starts a login when there is no user id yet.
	 */
	void showDialog() {
		
		final NormalDialog normalDialog = new NormalDialog(this);
		normalDialog.setTitle("删除提示");
		normalDialog.setMessage("是否解散该群");
		normalDialog.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int uid = normalinfo.getUserUid(GroupMessageActivity.this);
				if (uid==0) {
					reload_btn.setVisibility(View.GONE);
					load_View.setVisibility(View.VISIBLE);
					animationDrawable.start();
					String IMEI = normalinfo.getimeiInfo(GroupMessageActivity.this);
					NewLoginAsyncTask phoneNumberTask = new NewLoginAsyncTask(handler,GroupMessageActivity.this,1);
					phoneNumberTask.execute("http://api.comics.example:8080/jmcomicv2/v1/user/login.json",IMEI + "@mail.example", IMEI);
				}else {
					
					ManOperateTask ownerTask = new ManOperateTask(2,normalDialog);
					ownerTask.execute("http://api.comics.example:8080/jmcomicv2/v2/appclient/goperate.json","7",groupID+"",uid+"");
					}
				normalDialog.dismiss();
			}
		});
		normalDialog.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View view) {
				normalDialog.dismiss();
			}
		});
	}
	/**
	 * Confirmation for action 0 of the popup; on confirm it sends operation code "8" through
	 * ManOperateTask type 0, passing the user id twice after the group id.
	 */
	void showQuiteDialog() {
		
		final NormalDialog normalDialog = new NormalDialog(this);
		normalDialog.setTitle("操作提示");
		normalDialog.setMessage("是否退出该群");
		normalDialog.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				int uid = normalinfo.getUserUid(GroupMessageActivity.this);
				if (uid==0) {
					reload_btn.setVisibility(View.GONE);
					load_View.setVisibility(View.VISIBLE);
					animationDrawable.start();
					String IMEI = normalinfo.getimeiInfo(GroupMessageActivity.this);
					NewLoginAsyncTask phoneNumberTask = new NewLoginAsyncTask(handler,GroupMessageActivity.this,1);
					phoneNumberTask.execute("http://api.comics.example:8080/jmcomicv2/v1/user/login.json",IMEI + "@mail.example", IMEI);
				}else {
					
					ManOperateTask ownerTask = new ManOperateTask(0,normalDialog);
					ownerTask.execute("http://api.comics.example:8080/jmcomicv2/v2/appclient/goperate.json","8",groupID+"",uid+"",uid+"");
					}
				normalDialog.dismiss();
			}
		});
		normalDialog.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View view) {
				normalDialog.dismiss();
			}
		});
	}
	
	/**
	 * Entry point for the first load: with a stored user id it fetches group data directly,
	 * otherwise it shows the loading view and logs in, and the handler calls getSeverData after a
	 * successful login.
	 */
	public void getUid() {
		int uid = normalinfo.getUserUid(this);
		if (uid==0) {
			reload_btn.setVisibility(View.GONE);
			load_View.setVisibility(View.VISIBLE);
			animationDrawable.start();
			String IMEI = normalinfo.getimeiInfo(this);
			NewLoginAsyncTask phoneNumberTask = new NewLoginAsyncTask(handler,this,1);
			phoneNumberTask.execute("http://api.comics.example:8080/jmcomicv2/v1/user/login.json",IMEI + "@mail.example", IMEI);
		}else {
			getSeverData();
		}
	}

	@Override
	public void onClick(View v) {
		// The member-list intent is built on every click but only used by the four member icons,
		// which all open the same member screen with the parsed userInfo list, the role and the
		// group id.
		Intent intentMember = new Intent(this,GroupMemberShowActivity.class);
		intentMember.putExtra("UserInfo", userInfo);
		intentMember.putExtra("roletype", roletype);
		intentMember.putExtra("groupID", groupID);
		
		switch (v.getId()) {
		case R.id.back_view:
			// For role 2, leaving the screen also uploads the edited name and description together
			// with the tag and address fields kept from the first parsed group; when no group data
			// was parsed, nothing is uploaded.
			if (roletype == 2) {
				if (groupData.size()!=0) {
				jieShao = group_jieshao.getText().toString();
				String groupName = group_name.getText().toString();
				String grouptaglabel = groupData.get(0).grouptaglabel;
				
				int uid = normalinfo.getUserUid(this);
				if (uid==0) {
					reload_btn.setVisibility(View.GONE);
					load_View.setVisibility(View.VISIBLE);
					animationDrawable.start();
					String IMEI = normalinfo.getimeiInfo(this);
					NewLoginAsyncTask phoneNumberTask = new NewLoginAsyncTask(handler,this,1);
					phoneNumberTask.execute("http://api.comics.example:8080/jmcomicv2/v1/user/login.json",IMEI + "@mail.example", IMEI);
				}else {
					
					SaveAsyncTask saveTask=new SaveAsyncTask();
					// execute runs SaveAsyncTask.onPreExecute at once on this thread, so the
					// upload file is chosen from types before onBackPressed below resets it to 0.
					saveTask.execute("http://api.comics.example:8080/jmcomicv2/v2/appclient/generalupload.json",uid+"",groupName,grouptaglabel,groupData.get(0).groupaddress,groupData.get(0).groupaddressname,jieShao,groupID+"");
					}
				}
				// The activity finishes right after starting the upload or login, without waiting
				// for its result.
				onBackPressed();
			} else {
				onBackPressed();
			}
			break;
		case R.id.group_main_more_btn:
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.group_icon:
			get_picturePath();
			break;
		case R.id.menber_icon: 
			startActivity(intentMember);
			break;
		case R.id.menber_icon2:
			startActivity(intentMember);
			break;
		case R.id.menber_icon3:
			startActivity(intentMember);
			break;
		case R.id.menber_icon4:
			startActivity(intentMember);
			break;
		case R.id.menber_icon5:
			if (roletype == 2) {
				Intent intent3 = new Intent(this,GroupInviteActivity.class);
				intent3.putExtra("groupID", groupID);
				startActivity(intent3);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Counts successful cover-image saves; SaveAsyncTask attaches the saved file only when it is 1
	 * or more. For example, one crop makes it 1, so leaving through the back view uploads the new
	 * cover.
	 */
	private int types=0;
	@Override
	public void onBackPressed() {
		types=0;
		finish();
	}
	/**
	 * Reads the user id again because it may have just been set by a login; the fixed request code
	 * "100505" is sent with the group id and user id.
	 */
	public void getSeverData() {
	
		int uid = normalinfo.getUserUid(this);
		MyGroupAsyntask task = new MyGroupAsyntask();
		task.execute("http://api.comics.example:8080/jmcomicv2/v2/appclient/data_infos.json","100505",groupID+"",uid+"");
		
	}
	/**
	 * Expects a JSON object with an integer "code". Code 0 shows the server-busy toast and leaves
	 * the cleared lists empty; any other code reads "datas" and "paths". A missing key or wrong
	 * type throws JSONException, which is only printed, so the views keep what they showed before
	 * while the lists have already been cleared.
	 */
	public void analyticalData(String result) {
		try {
			groupData.clear();
			vedioData.clear();
			userInfo.clear();
			GroupMessage groupMessage=new GroupMessage();
			
			JSONObject resultObj=new JSONObject(result);
			int code=resultObj.getInt("code");
			
			if (code==0) {
				Toast.makeText(this, R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
			}else {
			JSONArray datasArray=resultObj.getJSONArray("datas");
			JSONObject pathsObj=resultObj.getJSONObject("paths");
			// Only the first entry of "datas" is used; an empty array throws here.
			JSONObject obj = datasArray.getJSONObject(0);
				
				groupMessage.groupcoverimg=obj.getString("groupcoverimg");
				groupMessage.groupname=obj.getString("groupname"); 
				groupMessage.memcount=obj.getInt("memcount"); 
				groupMessage.groupaddressname=obj.getString("groupaddressname"); 
				groupMessage.avatarimgurl=obj.getString("avatarimgurl"); 
				groupMessage.username=obj.getString("username"); 
				groupMessage.groupdes=obj.getString("groupdes");
				groupMessage.groupid=obj.getString("groupid"); 
				groupMessage.userid=obj.getString("userid");
				groupMessage.grouptaglabel=obj.getString("grouptaglabel");
				groupMessage.groupaddress=obj.getString("groupaddress");
				
				String userimgpath = pathsObj.getString("userimgpath");
				String comicpath = pathsObj.getString("comicpath");
				String recorderfullpath = pathsObj.getString("recorderfullpath");
				String groupimagepath = pathsObj.getString("groupimagepath");
				
				// Relative image names are turned into full URLs as base path + id + "/" + name;
				// for example a base "P/", group id "12" and cover "c.png" give "P/12/c.png".
				groupMessage.groupcoverimg=groupimagepath+groupMessage.groupid+"/"+groupMessage.groupcoverimg;
				groupMessage.avatarimgurl=userimgpath+groupMessage.userid+"/"+groupMessage.avatarimgurl;
				
				// The key "datas100522" fills the members list stored as datas100521, and
				// "datas100511" fills the video list.
				JSONArray datas100521 = obj.getJSONArray("datas100522");
				JSONArray datas100511 = obj.getJSONArray("datas100511");
				
				getVedio(datas100511, vedioData, comicpath, recorderfullpath, userimgpath);
				getUser(datas100521, userInfo, userimgpath);
				
				// The GroupMessage keeps the same list objects rather than copies, so later clears
				// in analyticalData also empty these fields.
				groupMessage.datas100511=vedioData;
				groupMessage.datas100521=userInfo;
				groupData.add(groupMessage);
				setData();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Delegates parsing of the video entries to CircleJSONNOComment.showJSON, which receives the
	 * target list and the three base paths.
	 */
	public void getVedio(JSONArray resultArr,ArrayList<Comic> vedioData,String comicpath,String recorderfullpath,String userimgpath) {	
			CircleJSONNOComment.showJSON(resultArr,vedioData, recorderfullpath, comicpath, userimgpath, this);
	}
	public void getUser(JSONArray resultArr,ArrayList<UserInfo> userInfo,String userimgpath) {
		// Each entry is parsed in its own try block, so one malformed member is skipped while the
		// others are still added. The avatar becomes userimgpath + uid + "/" + file name.
		for (int i = 0; i < resultArr.length(); i++) {
			try {
				JSONObject user = resultArr.getJSONObject(i);
				UserInfo info = new UserInfo();
				info.uid=user.getInt("uid");
				info.avatarimgurl = user.getString("avatarimgurl");
				info.emstatus=user.getString("emstatus");
				info.address=user.getString("address");
				info.username=user.getString("username");
				info.male=user.getInt("male");
				info.avatarimgurl=userimgpath+info.uid+"/"+info.avatarimgurl;
				userInfo.add(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public void setData() {
		// With no parsed group, only the cover shows the fallback drawable; all other views keep
		// their previous content.
		if (groupData.size()!=0) {
			
			group_newShare_listView.setAdapter(circleAdapter);
			if (groupData.get(0).groupcoverimg==null) {
				group_icon.setImageDrawable(getResources().getDrawable(R.drawable.switch_btn_toggle));
			}else {
			imageLoader.DisplayImage(groupData.get(0).groupcoverimg, this, group_icon);
			}
			if (groupData.get(0).avatarimgurl==null) {
				group_owner_icon.setImageDrawable(getResources().getDrawable( R.drawable.switch_btn_toggle));
			}else {
			imageLoader.DisplayImage(groupData.get(0).avatarimgurl, this, group_owner_icon);
			}
			// The four member slots show the first up to four avatars. With 2 members only slots 1
			// and 2 get images and slots 3 and 4 keep their current picture; with 6 members slots
			// 1 to 4 show members 0 to 3.
			int length=groupData.get(0).datas100521.size();
			if (length<4) {
				ArrayList<ImageView> menber_icon=new ArrayList<ImageView>();
				menber_icon.add(menber_icon1);
				menber_icon.add(menber_icon2);
				menber_icon.add(menber_icon3);
				menber_icon.add(menber_icon4);
				for (int i = 0; i <length; i++) {
				imageLoader.DisplayImage(groupData.get(0).datas100521.get(i).avatarimgurl, this, menber_icon.get(i));
				}
			}else if (length>=4) {
			imageLoader.DisplayImage(groupData.get(0).datas100521.get(0).avatarimgurl, this, menber_icon1);
			imageLoader.DisplayImage(groupData.get(0).datas100521.get(1).avatarimgurl, this, menber_icon2);
			imageLoader.DisplayImage(groupData.get(0).datas100521.get(2).avatarimgurl, this, menber_icon3);
			imageLoader.DisplayImage(groupData.get(0).datas100521.get(3).avatarimgurl, this, menber_icon4);
			}
			group_name.setText(groupData.get(0).groupname);
			group_owner_name.setText(groupData.get(0).username);
			// Concatenation with an empty string turns the int count into text; calling setText
			// with a bare int would look it up as a resource id.
			menber_num_tv.setText(groupData.get(0).memcount+"");
			group_address_tv.setText(groupData.get(0).groupaddressname);
			textview.setText("群号码： "+groupData.get(0).groupid);

			// Description goes to the editable field for role 2 and to the read-only text for
			// roles 0 and 3, matching the visibility chosen in init.
			if (roletype == 2) {
				group_jieshao.setText(groupData.get(0).groupdes+"");
			}else if(roletype == 0||roletype==3) {
				group_jieshao_tv.setText(groupData.get(0).groupdes+"");
			}
		}else {
			group_icon.setImageDrawable(getResources().getDrawable( R.drawable.switch_btn_toggle));
		}
		}
	/**
	 * Fetches group data with RemoteManager.GET_GROUP_DATA off the main thread and parses it on
	 * the main thread; the loading view is hidden whatever the result.
	 */
	class MyGroupAsyntask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params) {

			RemoteManager rdm = new RemoteManager();
			String result = rdm.getRemoteData(RemoteManager.GET_GROUP_DATA, params);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			load_View.setVisibility(View.GONE);
			animationDrawable.stop();
			
			if (result == null) {
				// A null result is treated as a network failure and leaves the existing data
				// untouched.
				Toast.makeText(GroupMessageActivity.this, "网络不稳定或者信号差", Toast.LENGTH_LONG).show();
			}else {
				analyticalData(result);
			}
			super.onPostExecute(result);
		}
	}
	/** 获取图片路径*/
	private static final String IMAGE_TYPE = "image/*";
	/**
	 * Request codes for the two-step cover flow: PHOTOZOOM marks the gallery pick, PHOTORESOULT
	 * the crop that follows it.
	 */
	private static final int PHOTOZOOM = 1;
	private static final int PHOTORESOULT =2;
	/**
	 * Opens the gallery for any image type; onActivityResult receives the choice under PHOTOZOOM
	 * and passes its URI to the crop step.
	 */
	public void get_picturePath(){
		Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
		 
		getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
		 
		startActivityForResult(getAlbum, PHOTOZOOM);
	}
		 
	public void startPhotoZoom(Uri uri){
		// Asks a crop activity for a square image (aspect 1:1) scaled to 150 by 150 pixels.
		// Through return-data it asks for the bitmap itself in the result's "data" extra rather
		// than a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		 
		intent.putExtra("crop", "true");
		 
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		 
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		 
		intent.putExtra("return-data", true);
		 
		startActivityForResult(intent, PHOTORESOULT);
	}
		 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		 
		// A pick without data, such as a cancelled gallery, stops the flow here and no crop is
		// started.
		if (requestCode == PHOTOZOOM){
			if (data != null){
				startPhotoZoom(data.getData());
			}
		}
		 
		if (requestCode == PHOTORESOULT){
			if (data != null){
				if (resultCode == RESULT_CANCELED) {
					
				}else {
				// The cropped bitmap is shown on the cover button at once and written to local
				// storage, which raises types so the next back-view upload includes it.
				Bitmap photo = data.getParcelableExtra("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(CompressFormat.PNG, 100, stream);
				group_icon.setImageBitmap(photo);
				SavePicInLocal(photo);
				super.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
		 
	}
	
	private String picName;
	private File file;
	class SaveAsyncTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onPreExecute() {
				// Uses the fixed cache file written by SavePicInLocal when at least one save
				// succeeded, else null so the upload goes without an image.
				if (types>=1) {
					file = new File("/mnt/sdcard/9man/mcomics/headphotocache/group_head_photo.png");
				} else {
					file = null;
				}
		}

		@Override
		protected String doInBackground(String... params) {
				RemoteManager rdm = new RemoteManager();
				// Sends the upload with request code 50, the chosen file and "2". These are
				// followed by the user id, name, tag, address, address name, description and group
				// id passed to execute.
				String result = rdm.getRemoteData(50, file, "2", params);
				return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Finishes again after the upload returns; the activity was already finished when the
			// upload started.
			onBackPressed();
			super.onPostExecute(result);
		}
	}
	/**
	 * Compresses the bitmap to PNG at quality 100 and writes it to the fixed file
	 * group_head_photo.png, creating the folder first. Any exception is printed, and types is then
	 * not raised.
	 */
	void SavePicInLocal(Bitmap bitmap) {
		OutputStream outStream = null;
		ByteArrayOutputStream out=null;
		BufferedOutputStream bos=null;
		try {
			// 通过压缩将bitmap流入到ByteArrayOutputstream
			out = new ByteArrayOutputStream();
			bitmap.compress(CompressFormat.PNG, 100, out);
			// 将ByteArrayOutputstream转换为byte[]
			byte[] bytes = out.toByteArray();
			// 新建group_head_photo.png文件存储图片
			picName = "group_head_photo.png";
			File fiicse = new File("/mnt/sdcard/9man/mcomics/headphotocache/");
			if (!fiicse.exists()) {
				fiicse.mkdirs();
			}
			File file = new File( "/mnt/sdcard/9man/mcomics/headphotocache/", picName);
			outStream = new FileOutputStream(file);
			 bos = new BufferedOutputStream(outStream);
			 bos.write(bytes);
			 // file2 is a freshly created File object, so the check passes whenever the write
			 // above finished without throwing.
			 File file2=new File("/mnt/sdcard/9man/mcomics/headphotocache/group_head_photo.png");
			 if (file2!=null) {
				 types++;
			 }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed separately so a failure closing one does not skip the others;
			// closing bos flushes its buffer into outStream before outStream itself is closed.
			if (out!= null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bos!= null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Receives messages from the NewLoginAsyncTask instances started here; only what 100 is
	 * handled, reading the user id again to see whether login stored one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
			{
				int uid = Integer.valueOf(normalinfo.getUserUid(GroupMessageActivity.this));
				// Still 0 means login failed: a network toast is shown, loading stops, and no data
				// is fetched.
				if (uid == 0) {
					Toast.makeText(GroupMessageActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
					load_View.setVisibility(View.GONE);
					reload_btn.setVisibility(View.GONE);
					animationDrawable.stop();
				} else {
					reload_btn.setVisibility(View.GONE);
					load_View.setVisibility(View.GONE);
					animationDrawable.stop();
					// With a user id the group data is loaded, whichever action had started the
					// login.
					getSeverData();
				}
				break;
			}
			default:
				break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent records session statistics between these paired onResume and onPause
		// calls.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Clearing only when it still refers to this instance keeps a newer instance registered if
		// one was created first.
		if (groupMessageActivity == this) {
			groupMessageActivity = null;
		}
		super.onDestroy();
	}
	/**
	 * Logged in means both the stored username and scolid are non-empty.
	 */
	public boolean isLogin(){
		String username = normalinfo.getUsername(this);
		String scolid = normalinfo.getScolid(this);
		if (username.length()==0||scolid.length()==0) {
			return false;
		}
		return true;
	}
	/**
	 * Maps popup buttons to actions. 0 asks to quit, and 2 asks to dismiss and closes the popup. 3
	 * applies to join, or sends the user to intentUtils.taketoUpdate when not logged in. 5 only
	 * closes the popup.
	 */
	class PopOnClickListener implements OnClickListener {

		int action;
		
		public PopOnClickListener(int action) {
			this.action = action;
		}

		@Override
		public void onClick(View v) {

			switch (action) {
			case 0:
				showQuiteDialog();
				break;
			case 2:
				showDialog();
				pop.dismiss();
				break;
			case 3:
				if (!isLogin()) {
					intentUtils.taketoUpdate(GroupMessageActivity.this, "附近的人");
				}else {
					
				applyGroup();
				}
				break;
			case 5:
				pop.dismiss();
				break;
			}
		}
	}
	/***退出、解散、申请 */
	class ManOperateTask extends AsyncTask<String, Integer, String>{
		/**
		 * type picks the remote call: 0 uses QUITE_GROUP, 2 uses DISMISS_GROUP and 3 uses request
		 * code 59.
		 */
		int type;
		NormalDialog normalDialog;
		
		public ManOperateTask(int type,NormalDialog normalDialog) {
			this.type = type;
			this.normalDialog=normalDialog;
		}

		@Override
		protected String doInBackground(String... params) {
			String result=null;
			switch (type) {
			case 0:
				RemoteManager rdm = new RemoteManager();
				result = rdm.getRemoteData(RemoteManager.QUITE_GROUP, params);
				normalDialog.dismiss();
				break;
			case 2:
				RemoteManager rdm2 = new RemoteManager();
				result = rdm2.getRemoteData(RemoteManager.DISMISS_GROUP, params);
				if (ConcernCircleGroupActivity.concernCircleGroupActivity!=null) {
					ConcernCircleGroupActivity.concernCircleGroupActivity.finish();
				}
				normalDialog.dismiss();
				break;
			case 3:
				RemoteManager rdm3 = new RemoteManager();
				result = rdm3.getRemoteData(59, params);
				normalDialog.dismiss();
				break;
			}
			
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// For types 0 and 2, any non-null reply counts as success; its content is not checked
			// before the group list screen is reopened.
			switch (type) {
			case 0:
				if (result != null) {
					// Other group screens are finished first so that a fresh GroupActivity is the
					// one on top after this screen closes.
					if (ConcernCircleGroupActivity.concernCircleGroupActivity!=null) {
						ConcernCircleGroupActivity.concernCircleGroupActivity.finish();
					}
					if (GroupActivity.intance!=null) {
						GroupActivity.intance.finish();
					}
					Intent intent0 = new Intent(GroupMessageActivity.this,GroupActivity.class);
					startActivity(intent0);
					GroupMessageActivity.this.finish();
				} else {
					Toast.makeText(GroupMessageActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				if (result != null) {
					if (GroupActivity.intance!=null) {
						GroupActivity.intance.finish();
					}
					Intent intent2 = new Intent(GroupMessageActivity.this,GroupActivity.class);
					startActivity(intent2);
					GroupMessageActivity.this.finish();
				} else {
					Toast.makeText(GroupMessageActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
				}
				break;
			case 3:
				// code starts at -1, so a reply that is null or not valid JSON never matches 0; a
				// non-null unparsable reply therefore still shows the request-sent toast.
				int code=-1;
				if (result != null) {
					try {
						code = new JSONObject(result).getInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (code==0) {
					Toast.makeText(GroupMessageActivity.this, "对不起！您已在该群中，不可重复加入！", Toast.LENGTH_LONG).show();
				}else {
					
				if (result != null) {
					Toast.makeText(GroupMessageActivity.this, "申请信息已发送，等待群主审核！", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(GroupMessageActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
				}
				}
				break;
			}
			super.onPostExecute(result);
		}
	}
}
