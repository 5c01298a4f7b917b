/*
 * Shows a list of users fetched from a server, using the search condition passed in the starting
 * Intent. onCreate builds the views, and getPrevData then reads the condition. Condition 3 first
 * asks LocationProvider for a position; the handler's message 3 uploads it on a Nearthread and
 * then calls getServiceData. The other conditions call getServiceData directly, which logs in
 * first when no uid is stored and otherwise calls getData to start a Mythread request. Every
 * server reply comes back through callbackData as handler message 2, and showJSON then replaces or
 * appends rows in the shared list.
 */
package com.norrorix.album.store.a.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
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
import com.norrorix.album.store.adapter.group.MySearchAdapter;
import com.norrorix.album.store.adapter.group.MySearchAdapter2;
import com.norrorix.album.store.bean.FriendInfo;
import com.norrorix.album.store.bean.group.SItude;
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

public class SearchManShow extends Activity implements View.OnClickListener {
	/*
	 * 定义型变量
	 */
	private int condition = -1;
	/**
	 * 0 means the next reply replaces the list and 1 means it is appended. getData and the scroll
	 * listener set it, and showJSON reads it.
	 */
	private int LOAD_MORE = 0;
	/**
	 * Set to true while a load-more request is pending, so that further scrolling starts no second
	 * page request. showJSON clears it when it handles a load-more reply, a null reply or a parse
	 * error.
	 */
	private boolean loadFlags = false;

	/**
	 * 定义引用型变量
	 */
	private ImageView loadImage;
	private RelativeLayout loadView;
	private ListView myconcernListView;
	private View footerView;
	private com.norrorix.album.store.adapter.group.MySearchAdapter adapter;
	private com.norrorix.album.store.adapter.group.MySearchAdapter2 adapter2;
	private AnimationDrawable animationDrawable;
	private AnimationDrawable footeranimationDrawable;
	private GetNormalInfo normalInfo;
	private int uid;
	/**
	 * Rows shared by both adapters and filled only by showJSONArray. Its size also serves as the
	 * start_row of the next page.
	 */
	private ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
	private RelativeLayout back_view;
	private String sex, emotion, name;
	/**
	 * Copied from the condition inside Mythread.run on a worker thread. It picks the adapter and
	 * decides whether the distance fields are parsed.
	 */
	private int type = -1;
	/**
	 * Holds the footer height in pixels. A top padding of minus this value pushes the footer out
	 * of sight.
	 */
	private int footerViewHeight = 0;
	private ImageView back_icon;
	private TextView title_text;
	private View serial_title_layout;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_myconcern);
		init();
		getPrevData();

	}

	/**
	 * description: 初始化组件及监听器
	 *
	 */
	public void init() {
		serial_title_layout = super.findViewById(R.id.serial_title_layout);
		title_text = (TextView) super.findViewById(R.id.title_text);
		loadView = (RelativeLayout) super.findViewById(R.id.load_view);
		back_view = (RelativeLayout) super.findViewById(R.id.back_view);
		loadImage = (ImageView) super.findViewById(R.id.loadImage);
		back_icon = (ImageView) super.findViewById(R.id.back_icon);
		myconcernListView = (ListView) super.findViewById(R.id.my_listView);

		myconcernListView.setDividerHeight(0);
		this.animationDrawable = (AnimationDrawable) loadImage.getDrawable();

		normalInfo = new GetNormalInfo();
		this.footerView = getLayoutInflater().inflate(
				R.layout.jm_listview_load_more_item, null);
		ImageView loadImageView = (ImageView) footerView
				.findViewById(R.id.load_progressBar);
		this.footeranimationDrawable = (AnimationDrawable) loadImageView
				.getDrawable();

		DisplayMetrics dm = super.getResources().getDisplayMetrics();
		// 60 dp converted to pixels: with a density of 2.0 this gives 120.
		footerViewHeight = (int) (dm.density * 60);
		// Guards against adding the footer twice. The footer starts hidden by both GONE and the
		// negative padding.
		if (myconcernListView.getFooterViewsCount() == 0) {
			myconcernListView.addFooterView(footerView);
			footerView.setVisibility(View.GONE);
			// 设置内边距的技巧，就是利用负的内边距来隐藏该组件
			footerView.setPadding(0, -footerViewHeight, 0, 0);
		}
		// Receives the handler, whose case 3 expects either a list of SItude or null.
		mLocationProvider = new LocationProvider(SearchManShow.this, handler);

		// The scroll listener drives paging through the footer view.
		myconcernListView.setOnScrollListener(new OnScrollListenerImpl());
		back_view.setOnClickListener(this);

		this.serial_title_layout.setBackgroundColor(Color.parseColor("#D03B00"));
		this.back_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.aa_back_icon));
		this.title_text.setTextColor(getResources().getColor(
				android.R.color.white));

	}

	public void setTitles(String title) {
		title_text.setText(title);
	}

	public void getPrevData() {
		// A missing extra gives 0. That falls to the last branch, and getData's switch starts no
		// request for it.
		condition = super.getIntent().getIntExtra("condition", 0);
		title = getIntent().getStringExtra("title");
		setTitles(title);
		// Condition 3 sends no request until a location arrives. Condition 1 first reads the
		// filters that the usersearch request sends.
		if (condition == 3) {
			getlocation();
		} else if (condition == 1) {
			sex = super.getIntent().getStringExtra("sex");
			emotion = super.getIntent().getStringExtra("emotion");
			name = super.getIntent().getStringExtra("name");

			getServiceData();

		} else {
			this.getServiceData();
		}

	}

	/**
	 * 显示界面 return void
	 */
	void showUI() {
		// Builds a fresh adapter on each first-page load. The load-more path later only notifies
		// this instance.
		int uids = normalInfo.getUserUid(SearchManShow.this);
		adapter = new MySearchAdapter(this, list, 3, uids);
		myconcernListView.setAdapter(adapter);
	}

	/**
	 * The location variant, used when type is 3.
	 */
	void showUINear() {
		int uids = normalInfo.getUserUid(SearchManShow.this);
		adapter2 = new MySearchAdapter2(this, list, 3, uids);
		myconcernListView.setAdapter(adapter2);
	}

	/**
	 * 获取服务器的数据
	 */
	public void getServiceData() {
		// The loading view stays up until message 2 arrives or the login fails.
		this.loadView.setVisibility(View.VISIBLE);
		animationDrawable.start();
		// A uid of 0 means no stored login. The login task is given the handler, and handler case
		// 100 then re-reads the uid.
		uid = Integer.valueOf(normalInfo.getUserUid(SearchManShow.this));
		if (uid == 0) {
			NewLoginAsyncTask task = new NewLoginAsyncTask(handler,
					SearchManShow.this, 1);
			String IMEI = normalInfo.getimeiInfo(SearchManShow.this);
			// Both the account name and the password are derived from the device IMEI.
			task.execute(
					"http://www.comicstore.example:8080/jmcomicv2/v1/user/login.json",
					IMEI + "@comicstore.example", IMEI);
		} else {
			getData(uid, 0, 0);
		}
	}

	private ArrayList<SItude> msitudeList = new ArrayList<SItude>();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the Activity's thread. Message 2 carries a server reply, 100 follows the login
		// and 3 carries the location result.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				if (animationDrawable.isRunning())
					animationDrawable.stop();
				loadView.setVisibility(View.GONE);
				String result = (String) msg.obj;
				showJSON(result);
				break;
			case 100:
				// The uid is read again after the login attempt. If it is still 0, the user sees a
				// network toast and the loading view is hidden.
				int uid = Integer.valueOf(normalInfo
						.getUserUid(SearchManShow.this));
				if (uid == 0) {
					loadView.setVisibility(View.GONE);
					Toast.makeText(SearchManShow.this, "网络未连接或信号差",
							Toast.LENGTH_SHORT).show();
				} else {
					getData(uid, 0, 0);
				}
				break;

			case 3:
				// Clearing the list lets onResume retry the location, because it checks
				// msitudeList.isEmpty().
				if (msg.obj == null) {
					msitudeList.clear();
					Toast.makeText(SearchManShow.this, "获取定位信息失败，请检查您的网络！ ",
							Toast.LENGTH_LONG).show();
				} else if (msg.obj != null) {
					// Both the upload thread and the later Mythread read element 0 of this list.
					msitudeList = (ArrayList<SItude>) msg.obj;
					int muid = Integer.valueOf(normalInfo
							.getUserUid(SearchManShow.this));
					// 异步上传位置，获取在范围内的查询
					Nearthread nThread = new Nearthread(muid);
					nThread.start();
					getServiceData();
				}

				break;
			}
		};
	};

	/**
	 * 根据获取数据条件变量获取不同的服务器数据 return void
	 */
	public void getData(int uid, int row, int loadMore) {
		// Each case records loadMore and then starts a request. Cases 2, 4, 5 and 6 pass a fixed
		// aid, while cases 1 and 3 leave aid at 0 because their branches never send it.
		switch (condition) {
		case 1:
			LOAD_MORE = loadMore;
			Mythread thread = new Mythread(row, uid, condition);
			thread.start();
			break;
		case 2:
			LOAD_MORE = loadMore;
			Mythread thread1 = new Mythread(100016, row, uid, condition);
			thread1.start();
			break;
		case 3:
			LOAD_MORE = loadMore;
			Mythread thread2 = new Mythread(row, uid, condition);
			thread2.start();
			break;
		case 4:
			LOAD_MORE = loadMore;
			Mythread thread3 = new Mythread(100012, row, uid, condition);
			thread3.start();
			break;
		case 5:
			LOAD_MORE = loadMore;
			Mythread thread4 = new Mythread(100017, row, uid, condition);
			thread4.start();
			break;
		case 6:
			LOAD_MORE = loadMore;
			Mythread thread5 = new Mythread(100015, row, uid, condition);
			thread5.start();
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the POST parameters for one request on a background thread. The reply goes to
	 * callbackData.
	 */
	class Mythread extends Thread {

		private int aid;
		private int start_row;
		private int uid;
		private int types;

		public Mythread(int aid, int start_row, int uid, int condition) {

			this.aid = aid;
			this.start_row = start_row;
			this.uid = uid;
			this.types = condition;
		}

		public Mythread(int start_row, int uid, int condition) {
			this.start_row = start_row;
			this.uid = uid;
			this.types = condition;
		}

		public void run() {
			// This write happens on the worker thread, before the reply is posted back to the
			// handler.
			type = types;
			// Three request shapes exist: a nearby search by coordinates, a user search by
			// filters, and a data query by aid for the other conditions.
			if (types == 3) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("loginuid", new StringBuilder(String.valueOf(uid))
						.toString());
				map.put("start_row", new StringBuilder(String
						.valueOf(start_row)).toString());
				// Sends the coordinates as "latitude,longitude", for example "31.2,121.4".
				map.put("address", new StringBuilder(String
						.valueOf(msitudeList.get(0).latitude)).append(",")
						.append(msitudeList.get(0).longitude).toString());
				// 所在城市
				map.put("adderssname", msitudeList.get(0).City);
				map.put("domethod", "usernearby");
				map.put("range", "100000");
				AnsynHttpRequest.requestByPost(
						SearchManShow.this,
						"http://www.comicstore.example:8080/jmcomicv2/v2/appclient/goperate.json",
						callbackData, 2, map, false, false);
			} else if (types == 1) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("start_row", new StringBuilder(String
						.valueOf(start_row)).toString());
				map.put("loginuid", new StringBuilder(String.valueOf(uid))
						.toString());
				map.put("male", sex);
				map.put("emstatus", emotion);
				map.put("keyword", name);
				map.put("domethod", "usersearch");
				// 访问点接口
				AnsynHttpRequest.requestByPost(
						SearchManShow.this,
						"http://www.comicstore.example:8080/jmcomicv2/v2/appclient/goperate.json",
						callbackData, 2, map, false, false);

			} else {
				// Reached for conditions 2, 4, 5 and 6, which all use the aid-based endpoint.
				Map<String, String> map = new HashMap<String, String>();
				map.put("aid", new StringBuilder(String.valueOf(aid))
						.toString());
				map.put("start_row", new StringBuilder(String
						.valueOf(start_row)).toString());
				map.put("login_uid", new StringBuilder(String.valueOf(uid))
						.toString());
				// 访问点接口
				AnsynHttpRequest.requestByPost(
						SearchManShow.this,
						"http://www.comicstore.example:8080/jmcomicv2/v2/appclient/data_infos.json",
						callbackData, 2, map, false, false);
			}
		}
	}

	/**
	 * description: 解析json
	 *
	 * @param result
	 */
	void showJSON(String result) {
		// The whole parse sits in one try, so a missing "code", "datas" or "paths" key ends up in
		// the catch below.
		try {
			String userimgpath = "";
			// A null reply means the request failed. The list and the adapters are left untouched.
			if (result == null) {
				loadFlags = false;
				loadView.setVisibility(View.GONE);
				Toast.makeText(SearchManShow.this, "网络未连接或信号差",
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject resobj = new JSONObject(result);
				int code = resobj.getInt("code");
				// LOAD_MORE 0 is a first page, which rebuilds the list and the adapter. Any other
				// value appends to the existing list.
				if (LOAD_MORE == 0) {

					// A code of 0 only shows the busy toast and keeps the current list.
					if (code == 0) {
						Toast.makeText(this, R.string.jm_server_busy_str, Toast.LENGTH_SHORT)
								.show();
					} else {
						JSONArray jsonArray = resobj.getJSONArray("datas");
						list.clear();
						// "paths" is read only when rows exist, so an empty reply works without
						// it.
						if (jsonArray.length() != 0) {
							JSONObject jsonOject = resobj
									.getJSONObject("paths");
							userimgpath = jsonOject.getString("userimgpath");
						}
						// A non-empty multiple of 10 rows shows the footer as a sign that more may
						// follow. For example, 20 rows show it, while 7 or 0 rows hide it.
						if (jsonArray.length() % 10 == 0
								&& jsonArray.length() != 0) {
							footerView.setVisibility(View.VISIBLE);
							footerView.setPadding(0, 0, 0, 0);
						} else {
							footerView.setVisibility(View.GONE);
							// 设置内边距的技巧，就是利用负的内边距来隐藏该组件
							footerView.setPadding(0, -footerViewHeight, 0, 0);
						}
						// Rows are appended to the just-cleared list before a new adapter wraps
						// it.
						showJSONArray(jsonArray, userimgpath);
						// 定位界面改变
						if (type == 3) {
							showUINear();
						} else {
							showUI();
						}

					}
				}

				else {

					// Clearing the flag here allows the next scroll to the footer to request
					// again, even after a busy reply.
					loadFlags = false;
					// A busy reply resets the footer from its spinner back to the "load more"
					// text.
					if (code == 0) {
						TextView loadMoreTextView = (TextView) footerView
								.findViewById(R.id.load_more_textView);
						RelativeLayout loadingLayout = (RelativeLayout) footerView
								.findViewById(R.id.loading_layout);
						loadMoreTextView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.INVISIBLE);
						if (footeranimationDrawable.isRunning()) {
							footeranimationDrawable.stop();
						}
						Toast.makeText(this, R.string.jm_server_busy_str, Toast.LENGTH_SHORT)
								.show();

					} else {
						JSONArray resultArr = resobj.getJSONArray("datas");
						if (resultArr.length() != 0) {
							JSONObject jsonOject = resobj
									.getJSONObject("paths");
							userimgpath = jsonOject.getString("userimgpath");

						}
						// A full page keeps the footer visible and restores its text. A short page
						// hides it, which ends paging.
						if (resultArr.length() != 0
								&& resultArr.length() % 10 == 0) {
							TextView loadMoreTextView = (TextView) footerView
									.findViewById(R.id.load_more_textView);
							RelativeLayout loadingLayout = (RelativeLayout) footerView
									.findViewById(R.id.loading_layout);

							loadMoreTextView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.INVISIBLE);

							if (footeranimationDrawable.isRunning()) {
								footeranimationDrawable.stop();
							}
						} else {
							footerView.setVisibility(View.GONE);
							// 设置内边距的技巧，就是利用负的内边距来隐藏该组件
							footerView.setPadding(0, -footerViewHeight, 0, 0);
						}
						showJSONArray(resultArr, userimgpath);

						// 定位界面改变
						if (type == 3) {
							// Relies on the adapter created by the first page, because load-more
							// only runs once the footer is visible.
							adapter2.notifyDataSetChanged();
						} else {
							adapter.notifyDataSetChanged();
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse error resets both the page loading view and the footer spinner.
			loadFlags = false;
			loadView.setVisibility(View.GONE);
			footerView.findViewById(R.id.load_more_textView).setVisibility(View.VISIBLE);
			footerView.findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
			if (footeranimationDrawable.isRunning()) {
				footeranimationDrawable.stop();
			}
			Toast.makeText(SearchManShow.this, R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * description: 解析json-Array
	 *
	 * @param jsonArray
	 * @param userimgpath
	 */
	void showJSONArray(JSONArray jsonArray, String userimgpath) {
		// 顺序
		int i;
		// 当前登录用户的uid
		int uid = normalInfo.getUserUid(SearchManShow.this);
		try {
			// Each row has its own try, so a malformed row is skipped and the rest are still
			// added.
			for (i = 0; i < jsonArray.length(); i++) {
				try {
				JSONObject obj = jsonArray.getJSONObject(i);
				FriendInfo info = new FriendInfo();
				// uid is the logged-in user, while fuid is the listed user.
				info.uid = uid;
				info.fuid = obj.getInt("fuid");
				info.avatarimgurl = obj.getString("favatarimgurl");
				info.favatarimgurl = obj.getString("favatarimgurl");
				// Overwrites the value set two lines above. For example, path "p/", fuid 7 and
				// file "a.jpg" give "p/7/a.jpg".
				info.avatarimgurl = userimgpath + info.fuid + "/"
						+ info.favatarimgurl;
				info.fullfavatarimgurl = userimgpath + info.fuid + "/"
						+ info.favatarimgurl;
				info.fusername = obj.getString("fusername");
				info.status = 1;

				// Only the location reply carries the address and distance fields.
				if (type == 3) {
					info.faddressname = obj.getString("faddressname");
					info.distance = obj.getInt("distance");
				}

				list.add(info);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	class OnScrollListenerImpl implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// The footer comes right after the rows, so its position equals list.size(). For
				// example, with 10 rows the footer sits at index 10.
				int lastposition = myconcernListView.getLastVisiblePosition();

				if (lastposition == list.size() && lastposition != 0) {
					// A visible footer means the last page was full. loadFlags blocks a repeat
					// request while one is pending.
					if (footerView.getVisibility() == View.VISIBLE
							&& !loadFlags) {
						loadFlags = true;
						TextView loadMoreTextView = (TextView) view
								.findViewById(R.id.load_more_textView);
						RelativeLayout loadingLayout = (RelativeLayout) view
								.findViewById(R.id.loading_layout);
						loadMoreTextView.setVisibility(View.INVISIBLE);
						loadingLayout.setVisibility(View.VISIBLE);
						if (!footeranimationDrawable.isRunning()) {
							footeranimationDrawable.start();
						}
						LOAD_MORE = 1;
						// 获取加载更多数据
						int uid = Integer.valueOf(normalInfo
								.getUserUid(SearchManShow.this));

						// The current row count is used as the start_row offset, so the next page
						// begins after the loaded rows.
						getData(uid, list.size(), 1);
					}

				}
				break;
			}

		}
	};

	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(String result, int what) {
			// Wraps every reply in message 2, so showJSON runs inside the handler regardless of
			// the "what" value passed in.
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = result;
			handler.sendMessage(msg);

		}
	};

	/**
	 * Handles only the reply to the location upload. It shows a toast and never reads the content.
	 */
	private ObserverCallBack callbackData1 = new ObserverCallBack() {

		@Override
		public void back(String result, int what) {
			if (result != null && result.length() != 0) {
				Toast.makeText(SearchManShow.this, "已获取您的地理位置",
						Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(SearchManShow.this, "获取定位信息失败，请检查您的网络!",
						Toast.LENGTH_LONG).show();

			}

		}
	};

	/**
	 * 异步更新地理位置
	 * 
	 */
	class Nearthread extends Thread {
		private int uid;

		public Nearthread(int uid) {
			this.uid = uid;
		}

		/**
		 * Sends the first stored position with domethod upuseraddress. It runs alongside the
		 * nearby search that getServiceData starts.
		 */
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("loginuid", new StringBuilder(String.valueOf(uid))
					.toString());
			map.put("address", new StringBuilder(String.valueOf(msitudeList
					.get(0).latitude)).append(",")
					.append(msitudeList.get(0).longitude).toString());
			// 所在城市
			map.put("adderssname", msitudeList.get(0).City);
			map.put("domethod", "upuseraddress");
			// 接口访问
			AnsynHttpRequest.requestByPost(
					SearchManShow.this,
					"http://www.comicstore.example:8080/jmcomicv2/v2/appclient/goperate.json",
					callbackData1, 2, map, false, false);

		}

	}

	// 初始化绑定服务变量
	LocationProvider mLocationProvider;
	/**
	 * Records that onPause stopped location updates, so that onResume knows whether to restart
	 * them.
	 */
	private boolean locationPaused = false;

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates stop on every pause, even after a position has already arrived.
		mLocationProvider.stopListener();
		locationPaused = true;
		MobclickAgent.onPause(this);
	}

	/**
	 * 异步回调，获取定位信息
	 */
	public void getlocation() {
		// 开始定位
		mLocationProvider.startLocation();

	}

	@Override
	public void onClick(View v) {
		// The only registered click target is back_view, so any click closes the screen.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Restarts the location only for condition 3, after a pause, and only while no position is
		// stored.
		if (locationPaused && condition == 3 && msitudeList.isEmpty()) {
			locationPaused = false;
			mLocationProvider.startLocation();
		}
	}
}
