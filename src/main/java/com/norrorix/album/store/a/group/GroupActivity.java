/*
 * Shows the user's groups and nearby groups on two ViewPager pages, each a ListView whose backing
 * list the JSON parsers clear and refill. Startup wires the views, the "more" popup and the tab
 * underline, then loads the user's groups; when no uid is stored it first runs a login task given
 * the handler, whose case 100 re-reads the uid and resumes the load. A successful load of the
 * user's groups starts a location lookup through a LocationProvider built with the same handler,
 * and its case 3 fires the nearby-group request, so nearby groups are always fetched after the
 * user's groups. Creating a group first asks the server for the user's group count and allows at
 * most two.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.group.GroupItemAdapter;
import com.norrorix.album.store.adapter.group.GroupNearItemAdapter;
import com.norrorix.album.store.adapter.group.MyPagerAdapter;
import com.norrorix.album.store.bean.group.GroupItem;
import com.norrorix.album.store.bean.group.SItude;
import com.norrorix.album.store.loginutil.NewLoginAsyncTask;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.IntentUtils;
import com.norrorix.album.store.utils.RemoteManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupActivity extends Activity {

	private LayoutInflater mInflater;
	private ImageView back_icon;
	private ImageView loadImage;
	private AnimationDrawable animationDrawable;
	private RelativeLayout back_view;
	private RelativeLayout load_view;
	private TextView title_text;
	private View underLine;
	/**
	 * Screen width in pixels, captured once in InitImageView; the underline and each tab position
	 * are half of it.
	 */
	private int m_width;
	private RadioButton Rb_mygroup;
	private RadioButton Rb_neargroup;
	private ViewPager mViewPager;
	private List<View> listView;
	private List<GroupItem> listData;
	private List<GroupItem> listNearData;
	private Button btn_more;
	private ListView lv;
	GroupItemAdapter adapter;
	GroupNearItemAdapter nAdapter;
	private IntentUtils intentUtils;
	private GetNormalInfo normalInfo;
	private TextView create_tv;
	private TextView search_tv;
	private PopupWindow pop;
	/**
	 * Written by analyJSON from the server count, or -1 when the reply can't be parsed;
	 * GroupNumTask reads it right after.
	 */
	private int groupNum;// 群的个数
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy.
	 */
	public static GroupActivity intance;// 本类的对象
	LocationProvider mLocationProvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_group_main);
		intance = this;
		// Order matters: into creates the lists, views and LocationProvider that InitImageView,
		// InitViewPager and getMyGroupData use.
		into();
		intoPopupWindow();
		InitImageView();
		InitViewPager();// 页卡内容
		getMyGroupData();

	}

	public void into() {
		loadImage = (ImageView) findViewById(R.id.loadImage);
		back_icon = (ImageView) findViewById(R.id.back_icon);
		load_view = (RelativeLayout) findViewById(R.id.load_view);
		btn_more = (Button) findViewById(R.id.group_main_more_btn);
		Rb_mygroup = (RadioButton) findViewById(R.id.my_group_radioButton);
		Rb_neargroup = (RadioButton) findViewById(R.id.near_group_radioButton);
		mViewPager = (ViewPager) findViewById(R.id.group_main_vp);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		underLine = findViewById(R.id.group_underline_view);
		intentUtils = new IntentUtils();
		// handler is a field initializer, so it already exists when into runs from onCreate.
		mLocationProvider = new LocationProvider(GroupActivity.this, handler);
		listData = new ArrayList<GroupItem>();// 群组信息
		listNearData = new ArrayList<GroupItem>();// 附近的群组
		normalInfo = new GetNormalInfo();
		back_icon.setImageDrawable(getResources().getDrawable(R.drawable.aa_back_icon));
		btn_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.aa_more_button));
		// The loading ImageView's drawable must be an AnimationDrawable in the layout, or this
		// cast throws.
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
		// The int passed to each MyOnClickListener picks its branch in onClick: 0 and 1 switch
		// tabs, 2 toggles the popup, 3 creates, 4 searches, 6 finishes.
		btn_more.setOnClickListener(new MyOnClickListener(2));
		Rb_mygroup.setOnClickListener(new MyOnClickListener(0));
		Rb_neargroup.setOnClickListener(new MyOnClickListener(1));
		back_view.setOnClickListener(new MyOnClickListener(6));
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		title_text.setText("群组");
	}

	public void intoPopupWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_group_main_head_btn_more, null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		// A background drawable together with outside-touchable and focusable lets a touch outside
		// the popup dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		create_tv = (TextView) view.findViewById(R.id.creategroup_tv);
		search_tv = (TextView) view.findViewById(R.id.searchgroup);
		create_tv.setOnClickListener(new MyOnClickListener(3));
		search_tv.setOnClickListener(new MyOnClickListener(4));
	}

	/**
	 * The count comes back in GroupNumTask, which decides whether GroupCreate may open.
	 */
	public void getGroupNum() {// 获取创建群的个数
		int uid = Integer.valueOf(normalInfo.getUserUid(GroupActivity.this));
		GroupNumTask mTask = new GroupNumTask();
		mTask.execute("http://www.photoalbum.example:8080/jmcomicv2/v2/appclient/data_infos.json", "100507", uid + "");

	}

	/**
	 * Each call inflates a fresh page and binds it to the given adapter; lv ends up pointing at
	 * the last page built.
	 */
	public View viewpagerActivity(BaseAdapter adapter) {
		mInflater = this.getLayoutInflater();
		View view = mInflater.inflate(R.layout.group_main_listview, null);
		lv = (ListView) view.findViewById(R.id.group_main_listview);
		lv.setAdapter(adapter);
		return view;
	}

	/**
	 * Page 0 lists listData (the user's groups) and page 1 lists listNearData; the parsers refill
	 * these same list objects and then notify the adapters.
	 */
	private void InitViewPager() {// viewPage
		adapter = new GroupItemAdapter(listData, GroupActivity.this, 0);
		nAdapter = new GroupNearItemAdapter(listNearData, GroupActivity.this);
		listView = new ArrayList<View>();
		listView.add(viewpagerActivity(adapter));
		listView.add(viewpagerActivity(nAdapter));
		mViewPager.setAdapter(new MyPagerAdapter(listView));
		mViewPager.setCurrentItem(0);
	}

	private void InitImageView() {
		DisplayMetrics display = getResources().getDisplayMetrics();// 获取主显示器的像素信息
		m_width = display.widthPixels;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) underLine.getLayoutParams();
		// With a 1080 px wide screen the underline is 540 px wide; integer division drops an odd
		// pixel.
		lp.width = m_width / 2;// 定下划线的总长度;
		underLine.setLayoutParams(lp);
	}

	/**
	 * Moves the underline under tab index 0 or 1: for a 1080 px screen, index 1 gives leftMargin
	 * 540.
	 */
	void setUnderlinePosition(int index) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) underLine.getLayoutParams();
		lp.width = m_width / 2;
		lp.leftMargin = (m_width / 2) * index;
		underLine.setLayoutParams(lp);
	}

	/**
	 * Shows the loading animation; it is stopped in MyGroupTask.onPostExecute or in handler case
	 * 100 when login leaves uid at 0.
	 */
	public void getMyGroupData() {
		load_view.setVisibility(View.VISIBLE);
		animationDrawable.start();
		int uid = Integer.valueOf(normalInfo.getUserUid(GroupActivity.this));
		// A uid of 0 means no stored account, so the device logs in with its IMEI as account and
		// IMEI plus a fixed suffix as password instead of requesting groups.
		if (uid == 0) {
			NewLoginAsyncTask task = new NewLoginAsyncTask(handler, GroupActivity.this, 1);
			String IMEI = normalInfo.getimeiInfo(GroupActivity.this);
			String password = IMEI + "@photoalbum.example";
			task.execute("http://www.photoalbum.example:8080/jmcomicv2/v1/user/login.json", password, IMEI);
			uid = Integer.valueOf(normalInfo.getUserUid(GroupActivity.this));
		} else {
			// The same aid and URL are sent from handler case 100 once login has produced a uid.
			String aid = "100501";
			MyGroupTask myTask = new MyGroupTask(0);
			myTask.execute("http://www.photoalbum.example:8080/jmcomicv2/v2/appclient/data_infos.json", aid, uid + "");
		}

	}

	/**
	 * Rebuilds listNearData from the "datas" array, whose keys carry a "group" prefix unlike
	 * analysisData's; roletype is fixed at 3 for every nearby group.
	 */
	public void analysisNearData(String result) {// 附近群组
		listNearData.clear();
		try {
			String userimgpath = "http://www.photoalbum.example:8080/jmcomicv2/groupicon/";
			JSONObject json = new JSONObject(result);
			JSONArray jsonArray = json.getJSONArray("datas");
			for (int i = 0; i < jsonArray.length(); i++) {
				GroupItem groupInfo = new GroupItem();
				JSONObject obj = jsonArray.getJSONObject(i);
				groupInfo.id = obj.getInt("groupid");
				groupInfo.createtime = obj.getString("groupcreatetime");
				groupInfo.addressname = obj.getString("groupaddressname");
				groupInfo.address = obj.getString("groupaddress");
				groupInfo.name = obj.getString("groupname");
				groupInfo.coverimg = obj.getString("groupcoverimg");
				groupInfo.roletype = 3;
				groupInfo.taglabel = obj.getString("grouptaglabel");
				groupInfo.distance = obj.getInt("distance");
				groupInfo.memcount = obj.getInt("memcount");
				// Turns the bare file name into a full icon URL under the group's id, e.g. id 42
				// and "a.jpg" give ".../groupicon/42/a.jpg".
				groupInfo.coverimg = userimgpath + groupInfo.id + "/" + groupInfo.coverimg;
				listNearData.add(groupInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(GroupActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
		}
		// Both adapters are notified whether parsing succeeded or not.
		adapter.notifyDataSetChanged();
		nAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds listData from the "datas" array of the user's-groups reply, keeping each group's
	 * server roletype.
	 */
	public void analysisData(String result) {
		listData.clear();
		try {
			String userimgpath = "http://www.photoalbum.example:8080/jmcomicv2/groupicon/";
			JSONObject json = new JSONObject(result);
			JSONArray jsonArray = json.getJSONArray("datas");
			for (int i = 0; i < jsonArray.length(); i++) {
				GroupItem groupInfo = new GroupItem();
				JSONObject obj = jsonArray.getJSONObject(i);
				groupInfo.id = obj.getInt("id");
				groupInfo.createtime = obj.getString("createtime");
				groupInfo.newworkcount = obj.getInt("newworkcount");// 新作品
				groupInfo.jointime = obj.getString("jointime");
				groupInfo.addressname = obj.getString("addressname");
				groupInfo.address = obj.getString("address");
				groupInfo.description = obj.getString("description");
				groupInfo.name = obj.getString("name");
				groupInfo.coverimg = obj.getString("coverimg");
				groupInfo.roletype = obj.getInt("roletype");
				groupInfo.taglabel = obj.getString("taglabel");
				// Same icon path rule as for nearby groups: base path, group id, slash, file name.
				groupInfo.coverimg = userimgpath + groupInfo.id + "/" + groupInfo.coverimg;
				listData.add(groupInfo);
				Log.i("qwe","name = " +groupInfo.roletype);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(GroupActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
		}
		adapter.notifyDataSetChanged();
		nAdapter.notifyDataSetChanged();
	}

	/**
	 * One listener class serves tabs, popup entries and the back view, switching on the index
	 * given at construction.
	 */
	class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			switch (index) {
			case 0:
				mViewPager.setCurrentItem(index);
				setUnderlinePosition(0);
				break;
			case 1:
				mViewPager.setCurrentItem(index);
				setUnderlinePosition(1);
				break;
			case 2:// 更多
				// The more button toggles the popup, which appears anchored at the bottom of the
				// window.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
				break;
			case 3:// 创建群
				String username = normalInfo.getUsername(GroupActivity.this);
				String scolid = normalInfo.getScolid(GroupActivity.this);
				// Group creation needs both username and scolid non-empty; otherwise taketoUpdate
				// receives the current title text.
				if (username.length() != 0 && scolid.length() != 0) {
					getGroupNum();
					pop.dismiss();
				} else {
					intentUtils.taketoUpdate(GroupActivity.this,
							title_text.getText().toString());
				}

				break;
			// The popup is dismissed before the search screen starts.
			case 4:// 搜索群
				Intent searchIntent = new Intent(GroupActivity.this, SearchGroup.class);
				pop.dismiss();
				GroupActivity.this.startActivity(searchIntent);
				break;
			case 6:
				GroupActivity.this.finish();
				break;
			default:
				break;
			}

		}

	}

	class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {// 当viewpage选中的时候
			// Keeps the underline in step with swipes; tab clicks also set it directly.
			if (arg0 == 0) {
				setUnderlinePosition(0);
			} else if (arg0 == 1) {
				setUnderlinePosition(1);
				Log.i("qwe", "22222");
			}
		}
	}

	/**
	 * type 0 fetches the user's groups and type 1 nearby groups; onPostExecute routes the reply to
	 * the matching parser.
	 */
	class MyGroupTask extends AsyncTask<String, Integer, String> {

		int type;

		public MyGroupTask(int type) {
			this.type = type;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			switch (type) {
			case 0:
				result = new RemoteManager().getRemoteData(
						RemoteManager.MY_GROUP, params);
				break;
			case 1:
				result = new RemoteManager().getRemoteData(
						RemoteManager.NEAR_GROUP, params);
				break;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The loader is hidden for every outcome, including a null reply.
			animationDrawable.stop();
			load_view.setVisibility(View.INVISIBLE);
			if (result == null) {
				Toast.makeText(GroupActivity.this, "网络未连接或网速慢", Toast.LENGTH_SHORT)
						.show();
			} else {
				// A successful user-groups load chains into the location lookup, which later
				// triggers the type 1 request.
				if (type == 0) {
					analysisData(result);
					getlocation();
				} else {
					if (type == 1) {
						analysisNearData(result);
					}
				}
			}
			super.onPostExecute(result);
		}

	}

	class GroupNumTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = new RemoteManager().getRemoteData(
					65, params);
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			// Example: count 1 opens GroupCreate, count 2 shows the limit toast, and an unparsable
			// reply (-1) shows the network toast.
			analyJSON(result);
			if (groupNum < 0) {
				Toast.makeText(GroupActivity.this, "网络未连接或网速慢", Toast.LENGTH_SHORT)
						.show();
			} else if (groupNum >= 2) {
				Toast.makeText(GroupActivity.this, "抱歉目前每个人最多建两个群",
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(GroupActivity.this, GroupCreate.class);
				startActivity(intent);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Only the first element of "datas" is read; an empty array or malformed reply throws and sets
	 * groupNum to -1.
	 */
	public void analyJSON(String result) {
		JSONArray gnumberJsonArray;
		try {
			gnumberJsonArray = new JSONObject(result).getJSONArray("datas");
			JSONObject countObject = gnumberJsonArray.getJSONObject(0);
			groupNum = countObject.getInt("count");

		} catch (Exception e) {
			e.printStackTrace();
			groupNum = -1;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates stop whenever the screen leaves the foreground.
		mLocationProvider.stopListener();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points here, so a newer instance created meanwhile keeps its
		// reference.
		if (intance == this) {
			intance = null;
		}
		super.onDestroy();
	}

	public void getlocation() {
		mLocationProvider.startLocation();
	}

	/**
	 * Latest location result; replaced on each successful fix and cleared when the fix fails.
	 */
	private ArrayList<SItude> msitudeList = new ArrayList<SItude>();

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:// 定位结果

				// Without a fix the nearby request still runs, sending "0,0" as coordinates and
				// "100000" as the second parameter.
				if (msg.obj == null) {
					mLocationProvider.stopListener();
					msitudeList.clear();
					Toast.makeText(GroupActivity.this, "获取定位信息失败，请检查您的网络！ ",
							Toast.LENGTH_LONG).show();
					MyGroupTask myNearTask = new MyGroupTask(1);
					myNearTask
							.execute("http://www.photoalbum.example:8080/jmcomicv2/v2/appclient/goperate.json", 0
									+ "," + 0 + "", "100000", normalInfo.getUserUid(GroupActivity.this) + "");
				} else if (msg.obj != null) {
					mLocationProvider.stopListener();
					// Unchecked cast: the location result must be an ArrayList of SItude, and its
					// first entry is read below.
					msitudeList = (ArrayList<SItude>) msg.obj;
					int uid = Integer.valueOf(normalInfo.getUserUid(GroupActivity.this));
					if (uid == 0) {
						NewLoginAsyncTask task = new NewLoginAsyncTask(handler, GroupActivity.this, 1);
						String IMEI = normalInfo.getimeiInfo(GroupActivity.this);
						String password = IMEI + "@photoalbum.example";
						task.execute("http://www.photoalbum.example:8080/jmcomicv2/v1/user/login.json",
								password, IMEI);
						uid = Integer.valueOf(normalInfo.getUserUid(GroupActivity.this));
					} else {
						MyGroupTask myNearTask = new MyGroupTask(1);
						// Coordinates go as one "latitude,longitude" string, e.g. 30.5 and 114.3
						// give "30.5,114.3", followed by "10000" and the uid.
						myNearTask.execute("http://www.photoalbum.example:8080/jmcomicv2/v2/appclient/goperate.json",
								msitudeList.get(0).latitude + ","
										+ msitudeList.get(0).longitude, 10000 + "", uid
										+ "");
					}
				}

				break;
			// Case 100 re-reads the stored uid after login: still 0 stops the loader with a
			// network toast, otherwise the user's groups are requested.
			case 100:
				int uid = Integer.valueOf(normalInfo.getUserUid(GroupActivity.this));
				if (uid == 0) {
					animationDrawable.stop();
					load_view.setVisibility(View.INVISIBLE);
					Toast.makeText(GroupActivity.this, "请检查您的网络", Toast.LENGTH_SHORT)
							.show();
				} else {

					String aid = "100501";
					MyGroupTask myTask = new MyGroupTask(0);
					myTask.execute("http://www.photoalbum.example:8080/jmcomicv2/v2/appclient/data_infos.json", aid, uid
							+ "");
				}
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
