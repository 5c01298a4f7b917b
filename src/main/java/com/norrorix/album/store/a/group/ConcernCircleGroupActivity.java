/*
 * Shows a group's posts in three swipeable tabs, each a pull-to-refresh list filled from paged
 * JSON requests to the server. Creation reads the group id and role from the intent and builds
 * three parallel per-tab sets (page view, list, footer, spinner, data list, adapter), indexed 0 to
 * 2. It then makes sure a user id exists, logging in with a device-derived account first when the
 * stored id is 0. The radio group and the pager keep each other in step, and selecting a tab
 * fetches its first page only while that tab holds no posts. Stopping a drag toward the end near a
 * multiple of ten rows requests the next page, offset by the posts already held, with a per-tab
 * flag stopping overlapping requests.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MyConcernActivity;
import com.norrorix.album.store.adapter.CircleAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.loginutil.NewLoginAsyncTask;
import com.norrorix.album.store.utils.CircleJSON;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConcernCircleGroupActivity extends Activity implements OnClickListener,OnCheckedChangeListener,OnPageChangeListener{
	
	/**
	 * Points at the most recently created instance so other code can reach it; onDestroy clears it
	 * only when it still refers to the instance being destroyed, so an older instance finishing
	 * does not wipe a newer one.
	 */
	public static ConcernCircleGroupActivity concernCircleGroupActivity;
	
	/**
	 * Request kinds given to RankAsyncTask: a first page clears and refills the tab's list, while
	 * a later page is appended to it.
	 */
	private static final int LOADING_FIRST = 0;
	private static final int LOADING_MORE = 1;
	
	/**
	 * Parallel per-tab lists, filled in tab order 0, 1, 2 by initUI and initCurrentView, so index
	 * i in each one refers to the same tab.
	 */
	List<View> views = new ArrayList<View>();
	List<ListView> lvs = new ArrayList<ListView>();
	List<View> footerViews = new ArrayList<View>();
	List<RelativeLayout> loadViews = new ArrayList<RelativeLayout>();
	ArrayList<ArrayList<Comic>> comicsList = new ArrayList<ArrayList<Comic>>();
	List<CircleAdapter> rcAdapters = new ArrayList<CircleAdapter>();
	
	/**
	 * True while a load-more request is outstanding for that tab; it is set in the scroll listener
	 * and cleared on every response path, including null and malformed replies.
	 */
	boolean[] loadFlags = new boolean[3];
	
	/**
	 * Per-tab scroll tracking: last holds the previous first visible row, isPull is true when the
	 * list last moved toward its end, and isScroll is true from a touch scroll until the list
	 * comes to rest.
	 */
	int[] last = new int[3];
	private boolean[] isPull = new boolean[3];
	boolean[] isScroll = new boolean[3];
	
	RelativeLayout backView;//返回上一级
	TextView backTextView;//上一级名称
	TextView titleTextView;//title名字
	RadioGroup rankMenuRadioGroup;//分类切换
	View underlineView;//标题下划线
	ViewPager container;
	
	private RelativeLayout rank_menu_layout;
	private ImageView reload_btn;
	private ImageView quazibtn;
	
	int m_width;
	int m_height;
	private View view;
	private ImageView back_icon1;
	private EditText editText;
	private LinearLayout layout;
	private GetNormalInfo normalInfo;
	RelativeLayout myfriend_concern_fensi_view;
	
	/**
	 * Filled from the intent: types is passed on to MyConcernActivity, roletype decides whether
	 * the more button opens group messages, and groupID is sent with every data request.
	 */
	private int types = 0;
	private int roletype = -1;
	private int groupID = -1;
	private RelativeLayout load_View;
	
	/**
	 * Handles message 100 from the login task started in ChuLiData. If the stored uid is still 0
	 * the login is taken as failed and only the reload button shows; otherwise the tabs are
	 * revealed and the first tab's page is requested.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				int uid = Integer.valueOf(normalInfo.getUserUid(ConcernCircleGroupActivity.this));
				if(uid ==0){
					Toast.makeText(ConcernCircleGroupActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
					load_View.setVisibility(View.GONE);
					reload_btn.setVisibility(View.VISIBLE);
				}else{
					reload_btn.setVisibility(View.GONE);
					load_View.setVisibility(View.GONE);
					container.setVisibility(View.VISIBLE);
					rank_menu_layout.setVisibility(View.VISIBLE);
					getCurrentDataFromServer(0);
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_concerncircle);		
		normalInfo = new GetNormalInfo();
		// Setup order matters: initUI creates the adapters and screen width that initCurrentView
		// uses, addEventListener needs the lists and back view from initCurrentView, and ChuLiData
		// runs last because it changes those views.
		concernCircleGroupActivity = this;
		getIntentData();
		initUI();
		initCurrentView();
		addEventListener();
		ChuLiData();
	}

	/**
	 * With uid 0 it hides the content behind the loading view and logs in with an account built
	 * from the device identifier, leaving the data load to the handler; with a known uid it
	 * requests the first tab at once. The reload button runs this again.
	 */
	void ChuLiData() {
		int uid = normalInfo.getUserUid(this);
		if (uid == 0) {
			reload_btn.setVisibility(View.GONE);
			load_View.setVisibility(View.VISIBLE);
			container.setVisibility(View.GONE);
			rank_menu_layout.setVisibility(View.GONE);
			String IMEI = normalInfo.getimeiInfo(this);
			NewLoginAsyncTask task = new NewLoginAsyncTask(handler,this,1);
			task.execute("http://www.server.example:8080/jmcomicv2/v1/user/login.json",IMEI+"@mail.example",IMEI);
		} else {
			getCurrentDataFromServer(0);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is opened here and closed in onPause, so the two calls stay
		// paired.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (concernCircleGroupActivity == this) {
			concernCircleGroupActivity = null;
		}
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Missing extras default to 0, so the -1 starting values of roletype and groupID never survive
	 * this call.
	 */
	void getIntentData() {
		types = getIntent().getIntExtra("type",0);
		roletype = getIntent().getIntExtra("roletype", 0);
		groupID = getIntent().getIntExtra("id", 0);
	}

	void initUI() {
		rank_menu_layout = (RelativeLayout)this.findViewById(R.id.rank_menu_layout);		
		reload_btn = (ImageView)this.findViewById(R.id.reload_btn);//加载失败重新加载按键
		
		back_icon1 = (ImageView)this.findViewById(R.id.back_icon);//返回按键
		load_View = (RelativeLayout)findViewById(R.id.load_view);
		layout = (LinearLayout)findViewById(R.id.layout);
		editText = (EditText)findViewById(R.id.comment_edittext);
		view = findViewById(R.id.title_head);
		// The screen width sizes the tab underline, one third of it per tab.
		DisplayMetrics display = this.getResources().getDisplayMetrics();
		m_width = display.widthPixels;
		m_height = display.heightPixels; 
		
		myfriend_concern_fensi_view = (RelativeLayout)findViewById(R.id.more_btn);
		myfriend_concern_fensi_view.setVisibility(View.VISIBLE);
		quazibtn = (ImageView) findViewById(R.id.more_iv);
		backTextView = (TextView)findViewById(R.id.back_textView);//留下上一级名称
		backTextView.setText(getIntent().getStringExtra("curActivityName"));
		titleTextView = (TextView)findViewById(R.id.title_text);//本级Title名称
		String titleName = getIntent().getStringExtra("groupname");
		titleTextView.setText(titleName);
		titleTextView.setTextColor(getResources().getColor(R.color.white));
		view.setBackgroundColor(Color.parseColor("#d03b00"));//设置标题栏背景颜色
		back_icon1.setImageDrawable(getResources().getDrawable(R.drawable.aa_back_icon));
		back_icon1.setVisibility(View.VISIBLE);
		
		// Each adapter is bound to its own data list, so filling comicsList.get(i) and notifying
		// rcAdapters.get(i) refreshes tab i; all three get the trimmed title as it stands at this
		// moment.
		for(int i=0;i<3;i++){
			ArrayList<Comic> comicList = new ArrayList<Comic>();
			comicsList.add(comicList);
			CircleAdapter rcAdapter = new CircleAdapter(comicList,ConcernCircleGroupActivity.this,titleTextView.getText().toString().trim());
			rcAdapters.add(rcAdapter);
		}
	}

	void initCurrentView() {
		backView = (RelativeLayout)findViewById(R.id.back_view);
		rankMenuRadioGroup = (RadioGroup)findViewById(R.id.rank_menu_radioGroup);
		underlineView = findViewById(R.id.underline_view);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) underlineView.getLayoutParams();
		lp.width = m_width/3;
		underlineView.setLayoutParams(lp);
		
		container = (ViewPager)findViewById(R.id.container_viewPager);
       
		// Each tab inflates its own page; the footer is added before setAdapter, and the list
		// stays invisible until a first page with posts arrives.
		for(int i = 0;i<3 ;i++){
			View contentView = getLayoutInflater().inflate(R.layout.activity_orderby_music ,null);
			PullToRefreshListView pullToRefreshListView = (PullToRefreshListView)contentView.findViewById(R.id.concern_listView);
			ListView lv = pullToRefreshListView.getRefreshableView();
			View footerView = getLayoutInflater().inflate(R.layout.jm_listview_load_more_item,null);
			lv.addFooterView(footerView);//给lv添加脚标
			lv.setAdapter(rcAdapters.get(i));
			lv.setVisibility(View.INVISIBLE);
			RelativeLayout loadView = (RelativeLayout) contentView.findViewById(R.id.load_view);
			footerViews.add(footerView);
			lvs.add(lv);
			loadViews.add(loadView);
			views.add(contentView);
		}
		
		// The pager adapter only hands out these three prebuilt pages, it never creates new ones.
		RankViewPagerAdapter rvPagerAdapter = new RankViewPagerAdapter();
		container.setAdapter(rvPagerAdapter);
		container.setCurrentItem(0);
	}

	void addEventListener() {
		reload_btn.setOnClickListener(this);
		backView.setOnClickListener(this);//返回
		rankMenuRadioGroup.setOnCheckedChangeListener(this);//分类切换
		container.setOnPageChangeListener(this);
		quazibtn.setOnClickListener(new JumpGroupMessageLestener(roletype));
		
		// Each listener keeps its tab index so the shared per-tab arrays are updated for the right
		// list.
		for(int i= 0;i<3;i++){
			lvs.get(i).setOnScrollListener(new RankOnScrollListener(i));
		}
	}
	
	/**
	 * Example: on a 1080-pixel-wide screen, index 2 gives a width of 360 and a left margin of 720.
	 */
	void setUnderlinePosition(int index){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) underlineView.getLayoutParams();
		lp.width = m_width/3;
		lp.leftMargin = m_width/3*index;
		underlineView.setLayoutParams(lp);
	}
	
	/**
	 * Fetches only when the tab holds no posts, so a loaded tab keeps its data when revisited,
	 * while a tab whose last reply was empty is requested again each time it is selected. The tab
	 * code is chosen by index and sent with offset 0, the group id and the user id.
	 */
	void getCurrentDataFromServer(int index){
		if(comicsList.get(index).size()==0){
			lvs.get(index).setVisibility(View.INVISIBLE);
			loadViews.get(index).setVisibility(View.VISIBLE);
			String aastring = "";
			if (index == 0) {
				aastring = "100516";
			} else if (index == 1) {
				aastring = "100517";
			} else if (index == 2) {
				aastring = "100518";
			}
			
			GetNormalInfo normalInfo = new GetNormalInfo();//获取用户ID
			String uid = new StringBuilder().append(normalInfo.getUserUid(this)).toString();
			
			RankAsyncTask rat = new RankAsyncTask(index,LOADING_FIRST);
			rat.execute("http://www.server.example:8080/jmcomicv2/v2/appclient/data_infos.json",aastring,String.valueOf(0),new StringBuilder().append(groupID).toString(),uid);
		}
	}
	
	/**
	 * Parses the server reply for tab index. A code of 0 is shown as server busy. The paths object
	 * is read only when datas is non-empty; otherwise the three path strings stay empty.
	 */
	void showData2CurrentListView(int index,int type,String result){
		try {
			String comicpath = "";
			String recorderfullpath = "";
			String userimgpath = "";
			JSONObject resultObj = new JSONObject(result);
			int code = resultObj.getInt("code");
			if(type==LOADING_FIRST){
				if(code == 0){
					Toast.makeText(this, R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
				}else{
					lvs.get(index).setVisibility(View.VISIBLE);
					JSONArray resultArr = resultObj.getJSONArray("datas");
					ArrayList<Comic> comicList = comicsList.get(index);
					comicList.clear();
					if(resultArr.length()!=0){
						// The scroll listener treats zero or one footer as having no load-more
						// footer, so with one footer the page footer is added here before a new
						// first page is shown.
						if(lvs.get(index).getFooterViewsCount()==1){
							lvs.get(index).addFooterView(footerViews.get(index));//添加脚标
						}
						JSONObject jsonObject = resultObj.getJSONObject("paths");
						comicpath = jsonObject.getString("comicpath");
						recorderfullpath = jsonObject.getString("recorderfullpath");
						userimgpath = jsonObject.getString("userimgpath");
					}
					// An empty first page hides the list and drops the footer, so nothing is shown
					// for that tab.
					if(resultArr.length()==0){//当帖子为0时，数据不显示
						lvs.get(index).setVisibility(View.INVISIBLE);
						lvs.get(index).removeFooterView(footerViews.get(index));
					}else{
						// Pages are taken to be ten posts long, so a count that is not a multiple
						// of ten means the last page and the footer goes. Example: 7 posts gives 7
						// % 10 = 7 and the footer is removed; 10 or 20 posts keep it.
						if(resultArr.length()%10!=0){
							lvs.get(index).removeFooterView(footerViews.get(index));
						}
						showJSON(resultArr,comicList,comicpath,recorderfullpath,userimgpath);
						rcAdapters.get(index).notifyDataSetChanged();
					}
				}
			}else{
				// Cleared before parsing so the next load-more can start whatever this reply
				// holds.
				loadFlags[index] = false;
				if(code==0){
					View footerView = footerViews.get(index);
					TextView loadMoreTextView = (TextView)footerView.findViewById(R.id.load_more_textView);
					RelativeLayout loadingLayout = (RelativeLayout)footerView.findViewById(R.id.loading_layout);
					loadMoreTextView.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.INVISIBLE);
					Toast.makeText(this, R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
				}else{
					JSONArray resultArr = resultObj.getJSONArray("datas");
					ArrayList<Comic> comicList = comicsList.get(index);
					if(resultArr.length()!=0){
						JSONObject jsonObject = resultObj.getJSONObject("paths");
						comicpath = jsonObject.getString("comicpath");
						recorderfullpath = jsonObject.getString("recorderfullpath");
						userimgpath = jsonObject.getString("userimgpath");
					}
					// Same ten-per-page rule as the first page; when more may follow, the footer
					// switches back from spinner to text so the next scroll can trigger it.
					if(resultArr.length()==0 || resultArr.length()%10!=0){//没有下一页时
						lvs.get(index).removeFooterView(footerViews.get(index));//移除脚标
					}else{
						View footerView = footerViews.get(index);
						TextView loadMoreTextView = (TextView)footerView.findViewById(R.id.load_more_textView);
						RelativeLayout loadingLayout = (RelativeLayout)footerView.findViewById(R.id.loading_layout);
						loadMoreTextView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.INVISIBLE);
					}
					// Appends without clearing, so the offset of the next request,
					// comicList.size(), grows by this page's count.
					showJSON(resultArr,comicList,comicpath,recorderfullpath,userimgpath);
					rcAdapters.get(index).notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			// A malformed reply resets the tab like a failed request: flag cleared, footer text
			// restored and the busy message shown.
			e.printStackTrace();
			loadFlags[index] = false;
			footerViews.get(index).findViewById(R.id.load_more_textView).setVisibility(View.VISIBLE);
			footerViews.get(index).findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
			Toast.makeText(this, R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
		}
	}
	

	void showJSON(JSONArray resultArr,ArrayList<Comic> comicList,String comicpath,String recorderfullpath,String userimgpath) {
		// The path arguments are passed to CircleJSON in a different order from this method's
		// parameters, with recorderfullpath before comicpath.
		CircleJSON.showJSON(resultArr, comicList, recorderfullpath, comicpath, userimgpath, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view://返回上一级事件
			finish();
			break;
		case R.id.myquanzi_view:
			Intent intent = new Intent();
			intent.putExtra("type", types);
			intent.putExtra("curActivityName", titleTextView.getText().toString().trim());
			intent.setClass(this, MyConcernActivity.class);
			startActivity(intent);
			break;
		case R.id.reload_btn:
			ChuLiData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.new_radioButton:
			setUnderlinePosition(0);
			container.setCurrentItem(0);
			break;
		case R.id.follow_radioButton:
			setUnderlinePosition(1);
			container.setCurrentItem(1);
			break;
		case R.id.hot_radioButton:
			setUnderlinePosition(2);
			container.setCurrentItem(2); 
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int index) {		
		// Keeps the radio group in step after a swipe, relying on the radio buttons being the
		// group's children in tab order. The isChecked guard skips setChecked when the change came
		// from the radio group itself.
		RadioButton rb = (RadioButton) rankMenuRadioGroup.getChildAt(index);
		if(!rb.isChecked()){
			rb.setChecked(true);
		}
		getCurrentDataFromServer(index);
	}

	private class RankViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the view itself, so comparing identity is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page is removed only from the pager; it stays in views so instantiateItem can
			// add it back later.
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			container.addView(view);
			return view;
		}
	}

	class RankOnScrollListener implements OnScrollListener{
		
		private int position;
				
		public RankOnScrollListener(int position) {
			this.position = position;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// isScroll stays true through any fling after a drag, because only the idle state
			// clears it. Example: firstVisibleItem rising from 3 to 5 sets isPull true, falling
			// sets it false, and an equal value leaves it unchanged.
			if (isScroll[position]) {// 仅在手指拖动时记录滑动方向
				if (firstVisibleItem > last[position]) {
					isPull[position] = true;
				} else if (firstVisibleItem < last[position]) {
					isPull[position] = false;
				}
				last[position] = firstVisibleItem;

			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				isScroll[position] = false;

				// 当不滚动时
				int lastposition = lvs.get(position).getLastVisiblePosition() - 1;
				// lastposition is the last visible position minus one, and a load may start when
				// it, or the row before it, is a nonzero multiple of ten. Example: last visible
				// position 11 gives 10 and 10 % 10 = 0; 12 gives 11 and (11 - 1) % 10 = 0; 1 gives
				// 0, which is excluded.
				if (((lastposition % 10) == 0 || ((lastposition - 1) % 10) == 0)&& lastposition != 0) {// 除去脚标和末尾
					// Zero or one footer means the load-more footer was removed after a short or
					// empty page, so no request is made.
					if (lvs.get(position).getFooterViewsCount() == 0 || lvs.get(position).getFooterViewsCount() == 1) {
																																			
					} else {
						// footerview已添加
						// 判断是否向上滑动
						if (isPull[position]) {
							// A request still running for this tab blocks another one.
							if (loadFlags[position]) {

							} else {
								loadFlags[position] = true;
								// view is the list that raised the event, so these lookups find
								// its own footer's text and spinner.
								TextView loadMoreTextView = (TextView)view.findViewById(R.id.load_more_textView);
								RelativeLayout loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);
								loadMoreTextView.setVisibility(View.INVISIBLE);
								loadingLayout.setVisibility(View.VISIBLE);
								
								String aastring = "";
								if(position==0){
									aastring="100516";
								}else if(position==1){
									aastring="100517";
								}else if(position==2){
									aastring="100518";
								}
								// 加载下一页

								GetNormalInfo normalInfo = new GetNormalInfo();// 获取用户ID

								String uid = new StringBuilder().append(
										normalInfo.getUserUid(ConcernCircleGroupActivity.this)).toString();

								// The offset is the number of posts already held, so with 20 posts
								// loaded the next request starts from 20.
								RankAsyncTask rat = new RankAsyncTask(position,LOADING_MORE);
								ArrayList<Comic> comicList = comicsList.get(position);
								rat.execute("http://www.server.example:8080/jmcomicv2/v2/appclient/data_infos.json",aastring,String.valueOf(comicList.size()),
										new StringBuilder().append(groupID).toString(),uid);
							}
						}
					}
				}
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				isScroll[position] = true;
				// Starting a drag closes the comment input bar, clears its text and hides the
				// keyboard.
				if(layout.getVisibility() == View.VISIBLE){
					layout.setVisibility(View.GONE);
					editText.setText("");
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);					
				}
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				break;
			}
		}		
	}
	
	/**
	 * Fetches one page in the background and passes the reply to showData2CurrentListView on the
	 * main thread, with the tab index and load kind it was created with.
	 */
	private class RankAsyncTask extends AsyncTask<String, Integer, String> {
		
		private int index;
		private int type;
	
		public RankAsyncTask(int index,int type) {
			this.index = index;
			this.type = type;
		}
		
		@Override
		protected String doInBackground(String... params) {
			RemoteManager remoteManager = new RemoteManager();
			String result = remoteManager.getRemoteData(9,params);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The tab's loading view is hidden whatever the outcome; a null reply counts as a
			// network failure and restores the footer the same way a parse error does.
			loadViews.get(index).setVisibility(View.INVISIBLE);
			if(result==null){
				loadFlags[index] = false;
				footerViews.get(index).findViewById(R.id.load_more_textView).setVisibility(View.VISIBLE);
				footerViews.get(index).findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
				Toast.makeText(ConcernCircleGroupActivity.this, "网络未连接或网速慢", Toast.LENGTH_SHORT).show();
			}else{
				showData2CurrentListView(index, type, result);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Opens the group message screen for role types 0 and 2 only; other roles do nothing. The
	 * switch reads the activity's roletype, not the stored type field, though both hold the same
	 * value as built in addEventListener.
	 */
	class JumpGroupMessageLestener implements OnClickListener {
		int type = 0;

		public JumpGroupMessageLestener(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			switch (roletype) {
			case 0:
				Intent mIntent = new Intent(ConcernCircleGroupActivity.this,
						GroupMessageActivity.class);
				mIntent.putExtra("roletype", roletype);
				mIntent.putExtra("id",getIntent().getIntExtra("id", 0));
				startActivity(mIntent);
				break;
			case 2:
				Intent mIntent1 = new Intent(ConcernCircleGroupActivity.this,
						GroupMessageActivity.class);
				mIntent1.putExtra("roletype", roletype);
				mIntent1.putExtra("id",getIntent().getIntExtra("id", 0));
				startActivity(mIntent1);
				break;
			default:
				break;
			}
		}
	}
}
