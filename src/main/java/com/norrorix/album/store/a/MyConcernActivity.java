/*
 * Shows one of three friend-related lists, chosen by the intent extra "type", as a paged ListView
 * filled from a JSON endpoint. On start it reads the type, wires the views and fetches the first
 * page. If no user id is stored yet, it first runs a login task built with the device IMEI;
 * otherwise a Mythread posts the request. Every response comes back through callbackData, which
 * hands it to the handler as message 2, so showJSON runs on the main thread. LOAD_MORE tells
 * showJSON whether to replace the list or append to it, and reaching the footer while scrolling
 * requests the next page starting at list.size().
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.MyCircleAdapter;
import com.norrorix.album.store.bean.FriendInfo;
import com.norrorix.album.store.http.AnsynHttpRequest;
import com.norrorix.album.store.http.ObserverCallBack;
import com.norrorix.album.store.loginutil.NewLoginAsyncTask;
import com.norrorix.album.store.msg.ServiceHelper;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好友 
 * 我的关注
 * 我的粉丝
 */
public class MyConcernActivity extends Activity implements View.OnClickListener{

	private RelativeLayout back_view;//返回
	private TextView title_text;//标题
	private ListView myconcernListView;
	/**
	 * Shared with the adapter: a first-page response clears it, and showJSONArray appends to it in
	 * both paths.
	 */
	private ArrayList<FriendInfo> list=new ArrayList<FriendInfo>();
	private MyCircleAdapter adapter;
	public int uid=0;
	/**
	 * types 1, 2 and 3 pick both the title and the request's aid value; any other value leaves the
	 * title unset and sends an empty aid.
	 */
	public int types=0;private GetNormalInfo normalInfo;
	private ImageView loadImage;
	private AnimationDrawable animationDrawable;
	
	private ImageView reload_btn;//重新刷新
	private RelativeLayout loadView;
	private View footerView;
	private AnimationDrawable footerViewanimationDrawable;
	/**
	 * 0 means the pending response is a first page and 1 means it is a next page; getData and the
	 * scroll listener set it, and showJSON reads it.
	 */
	private int LOAD_MORE=0;
	/**
	 * True while a next-page request is in flight, so the scroll listener does not start a second
	 * one; showJSON clears it on a null or next-page result.
	 */
	private boolean loadFlags=false;
	/**
	 * Footer height in pixels, 60dp scaled by density; for example, density 2 gives 120. A top
	 * padding of minus this value collapses the footer row.
	 */
	private int footerViewHeight=0;
	/**
	 * May run off the main thread, so it only forwards the raw response (null on failure) as
	 * message 2; the url argument is not used.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(String data, int url) {
			Message message = Message.obtain();
			message.what = 2;
			message.obj = data;
			handler.sendMessage(message);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myconcern);
		super.onCreate(savedInstanceState);
		normalInfo=new GetNormalInfo();
		getIntentData();
		initUI();
		addEventListener();
		getCurrentDataFromServer();
	}
	
	void getIntentData(){

		
		types=getIntent().getIntExtra("type", 0);
	}
	
	/**
	 * Builds a new adapter over the same list on every first-page load and passes the list type
	 * and the stored uid.
	 */
	void showUI(){
		int uids=normalInfo.getUserUid(this);
		adapter=new MyCircleAdapter(MyConcernActivity.this,list,types,uids);
		myconcernListView.setAdapter(adapter);
		
	}
	/**
	 * 从服务器上获取最新数据
	 */
	void getCurrentDataFromServer() {

		// Shows the loading spinner and hides reload while any request is pending.
		reload_btn.setVisibility(View.GONE);
		loadView.setVisibility(View.VISIBLE);
		loadImage.setVisibility(View.VISIBLE);
		animationDrawable.start();
		uid=Integer.valueOf(normalInfo.getUserUid(this));
		if(uid==0){
			// The task gets the handler; handler case 100 later re-reads the stored uid and either
			// fetches or shows the reload button.
			NewLoginAsyncTask task = new NewLoginAsyncTask(handler, this, 1
					);
			String IMEI=normalInfo.getimeiInfo(this);
			task.execute("http://www.app.example:8080/jmcomicv2/v1/user/login.json", IMEI + "@app.example",
					IMEI);
		}else{
			getData(uid);
		}
	}
	
	/**
	 * Resets LOAD_MORE so the response is treated as a fresh first page starting at row 0.
	 */
	void getData(int uid){
		LOAD_MORE=0;
		Mythread thread=new Mythread(uid,0);
		thread.start();
	}
	
	/**
	 * 初始化页面
	 */
	void initUI(){
		loadImage = (ImageView) this.findViewById(R.id.loadImage);
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
		reload_btn=(ImageView) this.findViewById(R.id.reload_btn);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text=(TextView) this.findViewById(R.id.title_text);
		switch(types){
		case 1:
		title_text.setText(this.getResources().getString(R.string.main_my_myfriend));
			break;
		case 2:
			title_text.setText(this.getResources().getString(R.string.main_my_myconcern));
			break;
		case 3:
			title_text.setText(this.getResources().getString(R.string.main_my_myfensi));
			break;
		}
		myconcernListView=(ListView) this.findViewById(R.id.my_listView);
		myconcernListView.setDividerHeight(0);
		footerView = this.getLayoutInflater().inflate(
				R.layout.jm_listview_load_more_item, null);
		ImageView loadImageView = (ImageView) footerView
				.findViewById(R.id.load_progressBar);
		footerViewanimationDrawable = (AnimationDrawable) loadImageView
				.getDrawable();
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		footerViewHeight = (int) (dm.density * 60);
		// Guard keeps the footer from being added twice; it starts hidden and collapsed until a
		// full page arrives.
		if (myconcernListView.getFooterViewsCount() == 0) {
			myconcernListView.addFooterView(footerView);
			footerView.setVisibility(View.GONE);
			footerView.setPadding(0, -footerViewHeight, 0, 0);
		}
		loadView=(RelativeLayout) this.findViewById(R.id.load_view);
		
	}
	
	void addEventListener(){
		reload_btn.setOnClickListener(this);
		back_view.setOnClickListener(this);
		myconcernListView.setOnScrollListener(new OnScrollListenerImpl());
		
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.back_view:
			this.finish();
			break;
		case R.id.reload_btn:
			getCurrentDataFromServer();
			break;
		}
	}
	
	void showJSON(String result){
		try {
			String userimgpath = "";
			// A null result stands for a network failure; clearing loadFlags lets a later scroll
			// retry the next page.
			if (result == null) {
				loadFlags = false;
				footerView.setVisibility(View.GONE);
				footerView.setPadding(0, -footerViewHeight, 0, 0);
				loadView.setVisibility(View.GONE);
				reload_btn.setVisibility(View.VISIBLE);
				Toast.makeText(this, "网络未连接或信号差", Toast.LENGTH_SHORT)
						.show();
			} else {
				JSONObject resobj = new JSONObject(result);
				int code = resobj.getInt("code");
				if (LOAD_MORE == 0) {
					// A code of 0 is shown to the user as the server being busy.
					if (code == 0) {
						footerView.setVisibility(View.GONE);
						footerView.setPadding(0, -footerViewHeight, 0, 0);
						Toast.makeText(this, R.string.jm_server_busy_str,
								Toast.LENGTH_SHORT).show();
					} else {
						
						JSONArray jsonArray = resobj.getJSONArray("datas");
						// Cleared before parsing, so a reload replaces the entries instead of
						// duplicating them.
						list.clear();
						JSONObject object = resobj.getJSONObject("paths");
						userimgpath = object.getString("userimgpath");
						// 心跳包ip
						String serverip = object.getString("serverip");
						// 心跳包port
						String serverport = object.getString("serverport");
						// 启动消息服务
						ServiceHelper.getIntance().isServiceStart(this, serverip, serverport);
						
						showJSONArray(jsonArray,userimgpath);
						showUI();
						// A page of exactly a multiple of 10 items suggests more may follow: 10
						// shows the footer, while 7 or 0 collapses it, which stops further paging.
						if (jsonArray.length() != 0
								&& jsonArray.length() % 10 == 0) {
							footerView.setVisibility(View.VISIBLE);
							footerView.setPadding(0, 0, 0, 0);
						} else {
							footerView.setVisibility(View.GONE);
							footerView.setPadding(0, -footerViewHeight, 0, 0);
						}
					}
				} else {
					// Cleared on both the success and the busy path, so paging can start again.
					loadFlags = false;
					if (code == 0) {
						TextView loadMoreTextView = (TextView) footerView
								.findViewById(R.id.load_more_textView);
						RelativeLayout loadingLayout = (RelativeLayout) footerView
								.findViewById(R.id.loading_layout);
						// 文本框显示出来
						loadMoreTextView.setVisibility(View.VISIBLE);
						// 加载圈隐藏
						loadingLayout.setVisibility(View.INVISIBLE);
						Toast.makeText(this, R.string.jm_server_busy_str,
								Toast.LENGTH_SHORT).show();
					} else {
						JSONArray resultArr = resobj.getJSONArray("datas");
						// paths is read only when items arrived; with an empty page, userimgpath
						// stays empty and nothing is appended.
						if (resultArr.length() != 0) {
							JSONObject pathObject = resobj.getJSONObject("paths");
							userimgpath = pathObject.getString("userimgpath");
						}
						if (resultArr.length() != 0
								&& resultArr.length() % 10 == 0) {
							TextView loadMoreTextView = (TextView) footerView
									.findViewById(R.id.load_more_textView);
							RelativeLayout loadingLayout = (RelativeLayout) footerView
									.findViewById(R.id.loading_layout);
							// 文本框显示出来
							loadMoreTextView.setVisibility(View.VISIBLE);
							// 加载圈隐藏
							loadingLayout.setVisibility(View.INVISIBLE);
							if (footerViewanimationDrawable.isRunning()) {
								footerViewanimationDrawable.stop();
							}
						} else {
							footerView.setVisibility(View.GONE);
							footerView.setPadding(0, -footerViewHeight, 0, 0);
						}
						showJSONArray(resultArr,userimgpath);
						// The adapter already holds the list, so a refresh is enough after
						// appending.
						adapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			// A parse failure or a missing key lands here, leaving the reload button to restart
			// from the first page.
			reload_btn.setVisibility(View.VISIBLE);
			Toast.makeText(this, R.string.jm_server_busy_str,
					Toast.LENGTH_SHORT).show();
			output("aaa:",e);
			e.printStackTrace();
		}
	
	
	}
	/**
	 * Formats the message, the exception class, its localized message and one tab-indented line
	 * per stack frame into a buffer.
	 */
	public synchronized void output(String msg,Exception e) {
		StringBuffer buf = new StringBuffer(msg);
		buf.append(" : ").append(msg).append("\n");
		buf.append(e.getClass()).append(" : ");
		buf.append(e.getLocalizedMessage());
		buf.append("\n");
		StackTraceElement[] stack = e.getStackTrace();
		for (StackTraceElement trace : stack) {
			buf.append("\t at ").append(trace.toString()).append("\n");
		}
	}
	
	/**
	 * Each entry has its own try, so a malformed item is skipped and the rest are still added.
	 */
	void showJSONArray(JSONArray jsonArray,String userimgpath){
		for(int i=0;i<jsonArray.length();i++){
		try{
			JSONObject obj=jsonArray.getJSONObject(i);
			FriendInfo info=new FriendInfo();
			info.status=obj.getInt("status");
			info.uid=obj.getInt("uid");
			info.fuid=obj.getInt("fuid");
			info.avatarimgurl=obj.getString("avatarimgurl");
			info.favatarimgurl=obj.getString("favatarimgurl");
			// The image URL is path + fuid + "/" + file name; for example, "p/", 7 and "a.jpg"
			// give "p/7/a.jpg".
			info.avatarimgurl=userimgpath+info.fuid+"/"+info.favatarimgurl;
			info.fullfavatarimgurl=userimgpath+info.fuid+"/"+info.favatarimgurl;
			info.username=obj.getString("username");
			info.fusername=obj.getString("fusername");
			list.add(info);
		}catch(Exception e){
			e.printStackTrace();
		}
		}
	}
	
	/**
	 * Runs on the main thread, so UI updates from background results happen here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 2:
				// Stops the first-load spinner before handling the response, whichever page it
				// belongs to.
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
				}
				loadImage.setVisibility(View.GONE);
				loadView.setVisibility(View.GONE);
				String result = (String) msg.obj;
				showJSON(result);
				break;
			case 100:
				int uid = Integer.valueOf(normalInfo.getUserUid(MyConcernActivity.this));
				if (uid == 0) {
					reload_btn.setVisibility(View.VISIBLE);
					loadView.setVisibility(View.GONE);
					Toast.makeText(MyConcernActivity.this, "网络未连接或信号差", Toast.LENGTH_SHORT)
							.show();
				} else {
						getData(uid);
				}
				break;

			}
		}

	};
	/**
	 * Performs the network post off the main thread; start_row is the offset of the first wanted
	 * row.
	 */
	class Mythread extends Thread {
		public Mythread( int uid,int start_row) {
			this.uid=uid;
			this.start_row=start_row;
		}
		private int uid;
		private int start_row=0;
		public void run() {
			String aastring="";
			if(types==1){
				aastring="1024";
			}else if(types==2){
				aastring="1025";
			}else if(types==3){
				aastring="1026";
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("aid", aastring);
			// Sent as text; the scroll listener uses list.size(), so after 10 rows the next
			// request asks from row 10.
			map.put("start_row", start_row+"");
			map.put("query_id", String.valueOf(uid));
			// The 2 passed here comes back as the callback's url argument, which callbackData
			// ignores.
			AnsynHttpRequest.requestByPost(MyConcernActivity.this, "http://www.app.example:8080/jmcomicv2/v2/appclient/data_infos.json",callbackData, 2, map, false, false);
		}
	}
	class  OnScrollListenerImpl implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// The footer sits right after the list rows, so a last visible position equal to
				// list.size() means the footer itself is showing; with 10 rows, that is position
				// 10. Non-zero excludes an empty list.
				int lastposition = myconcernListView.getLastVisiblePosition();
				if (lastposition == list.size() && lastposition != 0
						&& footerView.getVisibility() == View.VISIBLE
						&& loadFlags == false) {
					loadFlags = true;
					// 获取到加载自动
					TextView loadMoreTextView = (TextView) view
							.findViewById(R.id.load_more_textView);
					RelativeLayout loadingLayout = (RelativeLayout) view
							.findViewById(R.id.loading_layout);
					// 文本框隐藏
					loadMoreTextView.setVisibility(View.INVISIBLE);
					// 加载圈显示
					loadingLayout.setVisibility(View.VISIBLE);
					if (!footerViewanimationDrawable.isRunning()) {
						footerViewanimationDrawable.start();
					}
					// 请求数据
					LOAD_MORE = 1;
					int uid = Integer.valueOf(normalInfo
							.getUserUid(MyConcernActivity.this));
					Mythread thread=new Mythread(uid,list.size());
					thread.start();
				}

				break; 
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	}
	
	
	/**
	 * 友盟统计调用
	 */
	@Override
	protected void onResume() {
		// Umeng session tracking needs onResume and onPause reported in pairs for each activity.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 友盟统计调用
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	} 
}
