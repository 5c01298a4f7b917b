/*
 * Builds the group invite screen: a four-group expandable list filled from the server, plus a
 * keyword search that opens InvitedShow with its results. onCreate reads the group ID, binds the
 * views, attaches the Invited_friend adapter to listData, then starts loading. If the stored uid
 * is 0, a login task runs first, and its handler message either restarts the load or shows the
 * reload button. Loading is a chain of GetConcernAsyncTask runs with types 0 to 3, each started
 * from the previous one's onPostExecute. Each run hands its response to showJSON, which appends
 * one list to listData, while the search reuses showJSON with type 10 to fill searchList instead.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.group.Invited_friend;
import com.norrorix.album.store.bean.FriendInfo;
import com.norrorix.album.store.loginutil.NewLoginAsyncTask;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupInviteActivity extends Activity implements
		View.OnClickListener
{
	// 存储虚拟账户的值
	public int			uid;
	// 可拓展的列表
	private ExpandableListView expandablelistview;
	// 按钮
	private Button				edit_btn;
	// 重新加载
	private ImageView reload_btn;
	// 列表数据源
	private ArrayList<ArrayList<FriendInfo>> listData;
	/**
	 * Built in showUI over listData, the group labels and groupID. showJSON and the expand
	 * listener call notifyDataSetChanged on it after listData changes, so showUI must run before
	 * any load finishes.
	 */
	private Invited_friend adapter;
	/**
	 * Source of the stored uid and the device IMEI; it is created before init so
	 * getCurrentDataFromServer can use it.
	 */
	private GetNormalInfo normalInfo;
	// 获取搜索EXIt的内容
	private EditText			group_invite_et;
	// 正在加载的界面
	private RelativeLayout    load_view;
	/**
	 * Taken from loadImage in init, so that image's drawable must be an AnimationDrawable or the
	 * cast fails. It is started when a load begins and stopped by SearchTask.
	 */
	private AnimationDrawable animationDrawable;
	// 搜索按钮
	private ImageButton		group_invite_ib;
	// 默认的文本
	private String[]			group	= new String[]{"最近联系人",
											"朋友",
											"关注",
											"粉丝"};
	// 存储查找到的列表
	private ArrayList<FriendInfo> searchList = new ArrayList<FriendInfo>();
	// 搜索是否成功
	private boolean searchDone;
	/**
	 * Last text read from the search box by getET; it is sent as the final search parameter.
	 */
	private String keywords;
	// 得到群ID
	private int groupID=-1;
	// 正在加载图片
	private ImageView loadImage;
	/**
	 * The order matters here. getData sets groupID before showUI hands it to the adapter, init
	 * binds expandablelistview before showUI sets its adapter, and the adapter exists before the
	 * load tasks can call notifyDataSetChanged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_invite);
		normalInfo = new GetNormalInfo();
		// 初始化元件
		init();
		// 获取数据
		getData();
		// 显示界面
		showUI();
		// 获取网络数据
		getCurrentDataFromServer();
		expandablelistview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
		{
			@Override
			public void onGroupExpand(int groupPosition)
			{
				// Refreshes the child rows whenever a group opens.
				adapter.notifyDataSetChanged();
			}
		});
		// 当列表关闭时设置
		expandablelistview.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
		{
			@Override
			public void onGroupCollapse(int groupPosition)
			{
			}
		});
		/**
		 * 子项点击触发（监听器）
		 */
		expandablelistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// Returning false leaves the click unconsumed, so the list keeps its default
				// handling.
				return false;
			}
		});
	}
	/**
	 * 获取数据
	 */
	public void getData(){
		// 获取群ID
		groupID = getIntent().getIntExtra("groupID", 0);
	}
	/**
	 * 初始化元件
	 */
	public void init(){
		loadImage = (ImageView) findViewById(R.id.loadImage);
		edit_btn = (Button) findViewById(R.id.group_main_more_btn);
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		group_invite_ib = (ImageButton) findViewById(R.id.group_invite_ib);
		expandablelistview = (ExpandableListView) findViewById(R.id.my_friend_group);
		group_invite_et = (EditText) findViewById(R.id.group_invite_et);
		listData = new ArrayList<ArrayList<FriendInfo>>();
		load_view = (RelativeLayout) findViewById(R.id.load_view);
		edit_btn.setOnClickListener(this);
		group_invite_ib.setOnClickListener(this);
		reload_btn.setOnClickListener(this);
		// 获取正在加载的动画
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
	}
	/**
	 * 显示界面
	 */
	public void showUI(){
		// listData is appended to in place later on, and the adapter learns of each change through
		// notifyDataSetChanged.
		adapter = new Invited_friend(listData,this,group,groupID);
		expandablelistview.setAdapter(adapter);
	}
	
	/**
	 * 监听器
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
		case R.id.group_main_more_btn:
			// The more button acts as back and goes through the overridden onBackPressed below.
			onBackPressed();
			break;
		case R.id.group_invite_ib:
			getET();
			break;
		case R.id.reload_btn:
			// showJSON only appends, so clearing first stops a reload from stacking a second set
			// of four lists after the existing ones.
			listData.clear();
			getCurrentDataFromServer();
			break;
		}
	}
	/**
	 * 获取EditText的内容
	 */
	public void getET(){
		 keywords = group_invite_et.getText().toString();
		// Only a length of 0 is rejected, so text made only of spaces still starts a search.
		if(keywords.length()==0){
			Toast.makeText(this, "请输入要搜索的内容", Toast.LENGTH_LONG).show();
		}else{
			SearchTask search = new SearchTask();
			// The parameters are the request code "100013", a "0", then the keywords; the reply is
			// handled in SearchTask.onPostExecute.
			search.execute("http://www.app-server.example:8080/jmcomicv2/v2/appclient/data_infos.json",
					"100013", 0 + "",keywords);
		}
	}
	/**
	 * 获取网络数据
	 */
	public void getCurrentDataFromServer(){
		// 隐藏刷新图片
		reload_btn.setVisibility(View.GONE);
		// The loading overlay stays up until the first group's reply arrives, or until the login
		// path ends with the uid still 0.
		load_view.setVisibility(View.VISIBLE);
		animationDrawable.start();
		// A stored uid of 0 means no account yet, so the login branch runs instead of the fetch.
		uid = Integer.valueOf(normalInfo
				.getUserUid(this));
		// 虚拟账号为空，登陆
		if (uid == 0)
		{
			// 登陆网络
			NewLoginAsyncTask loginAsync = new NewLoginAsyncTask(handler,
					GroupInviteActivity.this, 1);
			// The IMEI serves as the login identity: it is sent once with a domain suffix and once
			// bare.
			String IMEI = normalInfo
					.getimeiInfo(this);
			String urlStr = "http://www.app-server.example:8080/jmcomicv2/v1/user/login.json";
			// 注册用IMEI
			loginAsync.execute(urlStr, IMEI + "@app-server.example", IMEI);
		}
		// 虚拟账号不为空，从服务器获取数据
		else
		{
			// Type 0 starts the chain; each finished task starts the next type, up to type 3.
			GetConcernAsyncTask getConcernAsyncTask = new GetConcernAsyncTask(0);
			getConcernAsyncTask.execute("http://www.app-server.example:8080/jmcomicv2/v2/appclient/data_infos.json",
					"102906", uid + "");
		}
	}
	/**
	 * Receives messages from NewLoginAsyncTask; only what 100 is handled.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// 如果网络未连接
				case 100:
					// The uid is read again instead of reusing the field. If it is now non-zero,
					// the load restarts through the fetch branch; if it is still 0, the reload
					// button and a toast are shown.
					int uid = Integer.valueOf(normalInfo
							.getUserUid(GroupInviteActivity.this));
					if (uid == 0)
					{
						reload_btn.setVisibility(View.VISIBLE);
						load_view.setVisibility(View.GONE);
						Toast.makeText(GroupInviteActivity.this, "网络未连接或信号差",
								Toast.LENGTH_SHORT).show();
					}
					else
					{
						getCurrentDataFromServer();
					}
					break;
			}
		};
	};
	
	// 访问网络依次获取列表中各分组的数据
	class GetConcernAsyncTask extends AsyncTask<String, Intent, String>
	{
		// 对应列表中的分组，0到3依次获取
		private int	type	= 0;
		/**
		 * type picks both the remote call and the task that follows: 0 leads to 1, 1 to 2, 2 to 3,
		 * and 3 ends the chain.
		 */
		public GetConcernAsyncTask(int type)
		{
			this.type = type;
		}
		@Override
		protected String doInBackground(String... params)
		{
			String result = null;
			// Type 0 uses the recent-contacts call; every other type uses call 57, with its own
			// request code in params.
			if (type == 0)
			{
				result = new RemoteManager().getRemoteData(
						RemoteManager.GET_RECENT_CONTACTS, params);
			}
			else
			{
				result = new RemoteManager().getRemoteData(
						57, params);
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result)
		{
			// 隐藏加载界面
			load_view.setVisibility(View.GONE);
			// showJSON runs before the next task starts and the tasks run one after another, so
			// lists are appended in type order and listData index i lines up with group[i]. The
			// next task starts even after a null or code 0 reply, because those cases still append
			// an empty list.
			showJSON(result, type);
			if (type == 0)
			{
				// 获取下一组数据
				GetConcernAsyncTask getFollow = new GetConcernAsyncTask(1);
				// Types 1 to 3 send their request code, then "0", then the uid twice.
				getFollow.execute("http://www.app-server.example:8080/jmcomicv2/v2/appclient/data_infos.json",
						"1024", 0 + "",
						uid + "", uid + "");
			}
			else if (type == 1)
			{
				// 获取下一组数据
				GetConcernAsyncTask getFans = new GetConcernAsyncTask(2);
				getFans.execute("http://www.app-server.example:8080/jmcomicv2/v2/appclient/data_infos.json",
						"1025", 0 + "", uid
								+ "", uid + "");
			}
			else if (type == 2)
			{
				// 获取最后一组数据
				GetConcernAsyncTask getLast = new GetConcernAsyncTask(3);
				getLast.execute("http://www.app-server.example:8080/jmcomicv2/v2/appclient/data_infos.json",
						"1026", 0 + "", uid
								+ "", uid + "");
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * 显示JSON信息
	 * @param result
	 * @param type
	 */
	void showJSON(String result, int type)
	{
		try
		{
			// 所有的朋友圈，关注，粉丝，关注的发布圈
			ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
			// 用于包装获得的整个字符串的对象
			JSONObject resobj;
			// Built up front for the code checks; the type 0 branch parses result again and never
			// reads "code".
			resobj = result == null ? null : new JSONObject(result);
			//头文件地址
			String userimgpath = "http://www.app-server.example:8080/jmcomicv2/avatarimgs/";
			int code;
			if (type == 0)
			{
				// A null reply still appends an empty list, so later groups keep their positions.
				if(result == null)
				{
					listData.add(list);
					adapter.notifyDataSetChanged();
					return;
				}
				JSONObject obj = null;
				JSONArray reArray = new JSONObject(result).getJSONArray("datas");
				for (int i = 0; i < reArray.length(); i++)
				{
					FriendInfo info = new FriendInfo();
					obj = reArray.getJSONObject(i);
					info.fuid = obj.getInt("uid");
					info.avatarimgurl = obj.getString("avatarimgurl");
					info.favatarimgurl = obj.getString("avatarimgurl");
					// avatarimgurl and fullfavatarimgurl both become the avatar base path plus the
					// uid and the file name. For example, uid 42 with "a.jpg" gives base +
					// "42/a.jpg", while favatarimgurl keeps the bare name.
					info.avatarimgurl = userimgpath + info.fuid + "/"
							+ info.favatarimgurl;
					info.fullfavatarimgurl = userimgpath + info.fuid + "/"
							+ info.favatarimgurl;
					info.fusername = obj.getString("username");
					info.type = type;
					list.add(info);
				}
			}
			// 搜索的
			else if(type ==10){
				// searchDone is reset first and set true only after every entry parses. A null
				// reply, a code of 0 or a parse exception therefore leaves it false, and
				// SearchTask opens nothing.
				searchList.clear();
				searchDone = false;
				if(result == null)
				{
					load_view.setVisibility(View.GONE);
					reload_btn.setVisibility(View.VISIBLE);
					Toast.makeText(GroupInviteActivity.this,
							"网络未连接或信号差", Toast.LENGTH_SHORT).show();
					return;
				}
				// A code of 0 is reported as server busy.
				code = resobj.getInt("code");
				if (code == 0)
				{
					Toast.makeText(GroupInviteActivity.this,
							R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
					return;
				}
				JSONArray jsonArray = resobj.getJSONArray("datas");
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject obj = jsonArray.getJSONObject(i);
					FriendInfo info = new FriendInfo();
					// faddress
					info.faddress = obj.getString("faddress");
					// favatarimgurl
					info.favatarimgurl = obj.getString("favatarimgurl");
					// fusername
					info.fusername = obj.getString("fusername");
					// fuid
					info.fuid = obj.getInt("fuid");
					// fsocialid
					info.fsocialid = obj.getString("fsocialid");
					// fusay
					info.fusay = obj.getString("fusay");
					info.fullfavatarimgurl = userimgpath + info.fuid + "/"
							+ info.favatarimgurl;
					searchList.add(info);
				}
				searchDone = true;
				// Returns before the shared append below, so search results never enter listData.
				return;
			}
			// 其余分组的
			else 
			{
				if(result == null)
				{
					load_view.setVisibility(View.GONE);
					reload_btn.setVisibility(View.VISIBLE);
					Toast.makeText(GroupInviteActivity.this,
							"网络未连接或信号差", Toast.LENGTH_SHORT).show();
					// Appends an empty list even on failure, so the group positions stay aligned.
					listData.add(list);
					adapter.notifyDataSetChanged();
					return;
				}
				code = resobj.getInt("code");
				if (code == 0)
				{
					Toast.makeText(GroupInviteActivity.this,
							R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
					listData.add(list);
					adapter.notifyDataSetChanged();
					return;
				}
				JSONArray jsonArray = resobj.getJSONArray("datas");
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject obj = jsonArray.getJSONObject(i);
					FriendInfo info = new FriendInfo();
					// 状态0 未加关注，1 已加关注，2 互相关注
					info.status = obj.getInt("status");
					// 当前登录的用户ID
					info.uid = obj.getInt("uid");
					// 互相关注或者已加关注的用户ID
					info.fuid = obj.getInt("fuid");
					// 用户头像
					info.avatarimgurl = obj.getString("avatarimgurl");
					// 互相关注或者已加关注的用户头像
					info.favatarimgurl = obj.getString("favatarimgurl");
					// Same composition as in type 0: base path, fuid, "/", then the file name.
					info.avatarimgurl = userimgpath + info.fuid + "/"
							+ info.favatarimgurl;
					info.fullfavatarimgurl = userimgpath + info.fuid + "/"
							+ info.favatarimgurl;
					// 用户名称
					info.username = obj.getString("username");
					// 互相关注或者已加关注的用户名称
					info.fusername = obj.getString("fusername");
					info.type = type;
					list.add(info);
				}
			}
			// Reached after a full parse for types other than 10. Any exception in the try skips
			// it, and nothing is appended for that call.
			listData.add(list);
			adapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 搜索好友
	 */
	private class SearchTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			String result = new RemoteManager()
					.getRemoteData(
							RemoteManager.SEARCH_USERDETAIL,
							params);
			return result;
		}
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Stops the animation left running by the initial load, if it is still running; the
			// overlay is hidden either way.
			if(animationDrawable.isRunning()){
				animationDrawable.stop();
			}
			load_view.setVisibility(View.GONE);
			showJSON(result, 10);
			// searchDone is false after any failure in showJSON, so InvitedShow opens only with a
			// parsed list, which may be empty.
			if (!searchDone)
				return;
			Intent intent = new Intent(GroupInviteActivity.this,
					InvitedShow.class);
			intent.putExtra("groupID", groupID);
			// searchList travels as a serializable extra under "listdata", and InvitedShow reads
			// it back with the same key.
			intent.putExtra("listdata", searchList);
			startActivity(intent);
		}
	}
	@Override
	public void onBackPressed()
	{
		// Finishes any of the three group screens still held in their static fields, then opens a
		// new GroupActivity and closes this one.
		if (GroupActivity.intance != null)
			GroupActivity.intance.finish();
		if (ConcernCircleGroupActivity.concernCircleGroupActivity != null)
			ConcernCircleGroupActivity.concernCircleGroupActivity.finish();
		if (GroupMessageActivity.groupMessageActivity != null)
			GroupMessageActivity.groupMessageActivity.finish();
		Intent intent = new Intent(this,GroupActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// 统计sdk
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// 统计sdk
		MobclickAgent.onPause(this);
	}
}
