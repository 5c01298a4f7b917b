/*
 * Shows one page-by-page list of another user's friends, follows or fans, chosen by the "type"
 * intent extra, under a title built from the passed nickname. onCreate reads the extras, builds
 * the views and starts a fetch; if no user uid is stored yet, a login task is run first and the
 * handler retries once it reports back. Mythread posts the request off the main thread, and
 * callbackData forwards the raw reply to the handler as message 2, where showJSON parses it.
 * LOAD_MORE tells showJSON whether to replace the list or append to it, and the scroll listener
 * asks for the next page when the footer comes into view.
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
import com.norrorix.album.store.utils.GetNormalInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于显示他人的关注,粉丝,朋友,其余一样
 */
public class OtherConcernActivity extends Activity implements
		View.OnClickListener {
	private RelativeLayout back_view;//返回
	private RelativeLayout loadView;//加载圈圈显示区域
	private ImageView loadImage;//圈圈
	private AnimationDrawable animationDrawable;//动画
	private ImageView reload_btn;//重新加载按钮
	
	private ListView myconcernListView;
	private MyCircleAdapter adapter;
	/**
	 * Shared by reference with the adapter, so rows appended here appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();

	public int otheruserid = 0;//他人的uid
	/**
	 * Any value other than 1, 2 or 3 leaves the title unset and sends an empty aid.
	 */
	public int types = 0;//标识 1.朋友  2.关注  3.粉丝

	private TextView title_text;
	
	private GetNormalInfo normalInfo;
	
	/**
	 * 0 means the next reply is a first page that replaces the list; 1 means it is appended to the
	 * list.
	 */
	private int LOAD_MORE = 0;//判断上拉加载更多
	private View footerView;
	/**
	 * Set while a load-more request is in flight, so idle scroll events don't start a second one.
	 */
	private boolean loadFlags = false;//判断是否需要加载更多
	private AnimationDrawable footerViewAnimationDrawable; // 底部一行 加载动画
	private String name = "";//他人的昵称
	/**
	 * Height used as negative top padding to collapse the footer while it is hidden.
	 */
	private int footerViewHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_myconcern);
		super.onCreate(savedInstanceState);
		normalInfo = new GetNormalInfo();
		// Must run before initUI, because the title is built from types and name.
		getIntentData();
		initUI();//初始化数据
		addEventListener();//添加监听
		getCurrentDataFromServer();//从服务器加载
	}
	
	/**
	 * 根据传入的id来获取
	 */
	void getCurrentDataFromServer()
	{
		// Hides the retry button and starts the spinner until a reply or failure arrives.
		reload_btn.setVisibility(View.GONE);
		loadView.setVisibility(View.VISIBLE);
		loadImage.setVisibility(View.VISIBLE);
		animationDrawable.start();
		// A stored uid of zero means there is no local account yet, so a login task is run with
		// this activity's handler; message 100 then checks the uid again.
		int uid = Integer.valueOf(normalInfo.getUserUid(OtherConcernActivity.this));
		if(uid==0)
		{
			NewLoginAsyncTask task = new NewLoginAsyncTask(handler,this,1);
			String IMEI = normalInfo.getimeiInfo(this);
			String serverurl = "http://www.album-store.example:8080/jmcomicv2/v1/user/login.json";
			String maill = IMEI+"@album-store.example";
			task.execute(serverurl,maill,IMEI);
		}else{
			// The query is for the other user's id, not the stored uid.
			getData(otheruserid);
		}
	}

	void getIntentData()
	{
		//得到前个页面传递过来的值
		name = getIntent().getStringExtra("curActivityName");
		// A missing or empty nickname falls back to the generic "用户" in the title.
		if(name==null)
		{
			name ="用户";
		}else if(name.length()==0)
		{
			name ="用户";
		}
		otheruserid = this.getIntent().getIntExtra("otheruserid", 0);
		types = getIntent().getIntExtra("type", 0);
	}

	void initUI()
	{
		loadView = (RelativeLayout) findViewById(R.id.load_view);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		//只显示一个title
		switch (types) {
		case 1:
			title_text.setText(name + "的朋友");
			break;
		case 2:
			title_text.setText(name + "的关注");
			break;
		case 3:
			title_text.setText(name + "的粉丝");
			break;

		default:
			break;
		}
		myconcernListView = (ListView) findViewById(R.id.my_listView);
		myconcernListView.setDividerHeight(0);
		footerView = getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
		ImageView loadImageView = (ImageView) footerView.findViewById(R.id.load_progressBar);
		footerViewAnimationDrawable = (AnimationDrawable)loadImageView.getDrawable();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts 60dp to pixels; for example, at density 2.0 this gives 120 px.
		footerViewHeight = (int)(60 * dm.density);  //foot中pading+内容高度
		// Adds the footer only once, so the list's item positions stay 0..size-1 with the footer
		// at position size.
		if (myconcernListView.getFooterViewsCount() == 0) {
			myconcernListView.addFooterView(footerView);
			footerView.setVisibility(View.GONE);
			footerView.setPadding(0, -footerViewHeight, 0, 0);
		}		
	}

	void addEventListener()
	{
		reload_btn.setOnClickListener(this);
		back_view.setOnClickListener(this);
		myconcernListView.setOnScrollListener(new OnScrollListenerImpl());
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.back_view:
			finish();
			break;
		case R.id.reload_btn:
			getCurrentDataFromServer();
			break;
		}
	}

	/**
	 * 解析服务器的返回值
	 */
	private ObserverCallBack callbackData = new ObserverCallBack()
	{
		@Override
		public void back(String data, int backWhat)
		{
			// data may be null on failure; showJSON handles that case.
			Message message = Message.obtain();
			message.what = 2;
			message.obj = data;
			handler.sendMessage(message);
		}
	};

	void getData(int uid)
	{
		// Resets to first-page mode so the reply replaces the list instead of adding to it.
		LOAD_MORE = 0;
		Mythread thread = new Mythread(uid,0);
		thread.start();
	}

	class Mythread extends Thread
	{
		private int uid =0;
		private int start_row = 0;
		public Mythread(int uid,int start_row)
		{
			this.uid = uid;
			this.start_row = start_row;
		}
		public void run()
		{
			// Picks the server query by list type; for any other type, aid stays empty.
			String aid = "";
			if(types==1)
			{
				aid = "1024";
			}else if(types == 2)
			{
				aid = "1025";
			}else if(types == 3)
			{
				aid = "1026";
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("aid", aid);
			// Row offset into the server's result; 0 for the first page, list.size() for later
			// pages.
			map.put("start_row", start_row+"");
			map.put("query_id", String.valueOf(uid));
			AnsynHttpRequest.requestByPost(OtherConcernActivity.this, "http://www.album-store.example:8080/jmcomicv2/v2/appclient/data_infos.json", callbackData, 2, map,false, false);
		}
	}

	/**
	 * Created on the main thread, so showJSON and all view updates run there.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case 100:
				// Reached after the login attempt: a uid still at zero means it failed, so the
				// retry button is shown; otherwise the first page is fetched.
				int uid = Integer.valueOf(normalInfo.getUserUid(OtherConcernActivity.this)) ;
				if(uid==0)
				{
					reload_btn.setVisibility(View.VISIBLE);
					loadView.setVisibility(View.GONE);
					loadImage.setVisibility(View.GONE);
					if(animationDrawable.isRunning())
					{
						animationDrawable.stop();
					}
					Toast.makeText(OtherConcernActivity.this, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
				}else{
					getData(otheruserid);
				}
				break;
				
			// Reply from the list request: stops the centre spinner and then parses.
			case 2:
				if(animationDrawable.isRunning())
				{
					animationDrawable.stop();
				}
				loadImage.setVisibility(View.GONE);
				loadView.setVisibility(View.GONE);
				String result = (String) msg.obj;
				showJSON(result);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 解析最外层
	 * @param result
	 */
	void showJSON(String result)
	{
		try {
			String userimgpath = "";
			// A null body is treated as a network failure: it clears the in-flight flag, collapses
			// the footer and offers a retry.
			if(result==null)
			{
				loadFlags = false;
				if(footerViewAnimationDrawable.isRunning())
				{
					footerViewAnimationDrawable.stop();
				}
				footerView.setVisibility(View.GONE);
				footerView.setPadding(0, -footerViewHeight, 0, 0);
				reload_btn.setVisibility(View.VISIBLE);
				Toast.makeText(this, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
			}else{
				JSONObject resobj = new JSONObject(result);
				// A code of 0 is a server-side failure; any other value is parsed as data.
				int code = resobj.getInt("code");//0代表失败 1代表成功
				if(LOAD_MORE==0)
				{
					if(code==0)
					{
						footerView.setVisibility(View.GONE);
						footerView.setPadding(0, -footerViewHeight, 0, 0);
						Toast.makeText(this, R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
					}else{
						JSONArray jsonArray = resobj.getJSONArray("datas");
						// A first page replaces any earlier rows, including rows from before a
						// retry.
						list.clear();
						if(jsonArray.length()!=0)
						{
							userimgpath = resobj.getJSONObject("paths").getString("userimgpath");
						}
						// A full page implies more may follow; for example, 10 rows show the
						// footer, while 7 or 0 rows collapse it.
						if(jsonArray.length()%10==0&&((jsonArray.length()!=0)))
						{
							footerView.setVisibility(View.VISIBLE);// 显示加载更多的FootView
							footerView.setPadding(0, 0, 0, 0);
						}else{
							footerView.setVisibility(View.GONE);
							footerView.setPadding(0, -footerViewHeight, 0, 0);
						}
						showJSONArray(jsonArray,userimgpath);
						// A first page gets a new adapter; later pages reuse it.
						showUI();
					}
				}else{
					// Cleared on every load-more reply so the next idle scroll can ask again.
					loadFlags = false;
					if(code==0)
					{
						// On failure, the footer goes back to its text state and stays visible, so
						// scrolling down again retries the same offset.
						TextView loadMoreTextView = (TextView) footerView.findViewById(R.id.load_more_textView);
						RelativeLayout loadingLayout = (RelativeLayout) footerView.findViewById(R.id.loading_layout);
						loadMoreTextView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.INVISIBLE);
						Toast.makeText(this, R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
					}else{
						JSONArray resultArr = resobj.getJSONArray("datas");
						if(resultArr.length()!=0)
						{
							userimgpath = resobj.getJSONObject("paths").getString("userimgpath");
						}
						// Another full page keeps the footer ready for the next request; a short
						// page collapses it, which stops further loads.
						if((resultArr.length()!=0)&&(resultArr.length()%10==0))
						{
							TextView loadMoreTextView = (TextView) footerView.findViewById(R.id.load_more_textView);
							RelativeLayout loadingLayout = (RelativeLayout) footerView.findViewById(R.id.loading_layout);
							loadMoreTextView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.INVISIBLE);
							if(footerViewAnimationDrawable.isRunning())
							{
								footerViewAnimationDrawable.stop();
							}
						}else{
							footerView.setVisibility(View.GONE);
							footerView.setPadding(0, -footerViewHeight, 0, 0);
						}
						showJSONArray(resultArr, userimgpath);
						adapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			// Malformed JSON or a missing field lands here and shows the retry button.
			reload_btn.setVisibility(View.VISIBLE);
			Toast.makeText(this, R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	/**
	 * 解析resultArr
	 * @param resultArr
	 */
	void showJSONArray(JSONArray resultArr,String userimgpath)
	{
		// Each row has its own try, so a bad row is skipped and the rows after it still load.
		for(int i=0;i<resultArr.length();i++)
		{
			try {
				JSONObject obj = resultArr.getJSONObject(i);
				FriendInfo info = new FriendInfo();
				info.status = obj.getInt("status");//状态0，表示相互关注，1表示单向关注代表我关注了别人 2表示单向关注代表别人关注了我

				info.uid = obj.getInt("uid");//用户UID
				info.fuid = obj.getInt("fuid");//关注者用户UID
				info.avatarimgurl = obj.getString("avatarimgurl");//用户头像图片 原图
				info.favatarimgurl = obj.getString("favatarimgurl");//关注者用户头像图片
				// Avatar path = userimgpath + fuid + "/" + file; for example, path "p/", fuid 42
				// and file "a.jpg" give "p/42/a.jpg".
				info.avatarimgurl = userimgpath+info.fuid+"/"+info.favatarimgurl;
				info.fullfavatarimgurl = userimgpath+info.fuid+"/"+info.favatarimgurl;

				info.username = obj.getString("username");//用户昵称
				info.fusername = obj.getString("fusername");//关注者用户昵称
				list.add(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	void showUI()
	{
		adapter = new MyCircleAdapter(OtherConcernActivity.this, list,types,otheruserid);
		myconcernListView.setAdapter(adapter);
	}
	class OnScrollListenerImpl implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_FLING:
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				break;
			case SCROLL_STATE_IDLE:
				//加载更多数据
				int lastposition = myconcernListView.getLastVisiblePosition();
				// With 10 rows, the footer sits at position 10, so a load starts only when
				// position 10 is the last visible one, the footer is shown and no request is
				// pending. lastposition != 0 stops this on an empty list.
				if(lastposition == list.size()&&lastposition!=0&&footerView.getVisibility()==View.VISIBLE&&(!loadFlags))
				{
					//加载更多数据
					loadFlags = true;
					TextView loadMoreTextView = (TextView) view.findViewById(R.id.load_more_textView);
					RelativeLayout loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);
					loadMoreTextView.setVisibility(View.INVISIBLE);
					loadingLayout.setVisibility(View.VISIBLE);
					if(!footerViewAnimationDrawable.isRunning())
					{
						footerViewAnimationDrawable.start();
					}
					LOAD_MORE = 1;
					// The next page starts at the current row count, e.g. 10 after one full page.
					Mythread thread = new Mythread(otheruserid,list.size());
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
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Keeps the analytics session in step with the activity's lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
