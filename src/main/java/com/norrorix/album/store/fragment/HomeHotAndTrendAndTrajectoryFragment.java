/*
 * Shows a pageable list of Comic items for one of three feeds picked by the "type" argument, with
 * pull-to-refresh and a footer row that loads the next page. On fresh creation it first shows rows
 * cached by HomeComicDao, then fetches fresh data; with no stored user uid it runs a login task
 * that reports back to the handler, otherwise it posts a request whose reply reaches the handler
 * through callbackData. showData2CurrentListView either replaces the list or appends to it,
 * depending on LOAD_MORE. The flags LOAD_MORE, isrefresh, isFirst and loadFlags decide which path
 * a reply takes, so they are set before getData or getCurrentData is called. A first-page reply
 * can also start a version check and an invitation request.
 */
package com.norrorix.album.store.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.HomeActivity;
import com.norrorix.album.store.adapter.HomeComicAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.http.AnsynHttpRequest;
import com.norrorix.album.store.http.ObserverCallBack;
import com.norrorix.album.store.loginutil.NewLoginAsyncTask;
import com.norrorix.album.store.msg.ServiceHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.HomeJSON;
import com.norrorix.album.store.utils.RemoteManager;
import com.norrorix.album.store.utils.ShowDialogUtils;
import com.norrorix.album.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only so the reload button can call back into getData.
 */
public class HomeHotAndTrendAndTrajectoryFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Read from the arguments in onCreate; values 1, 2 and 3 each choose a request aid, and 2 also
	 * changes the cache query flags.
	 */
	private int type;
	/**
	 * 0 makes the next reply replace the list; 1, set only by the scroll listener, makes it
	 * append. It stays 1 until pull-to-refresh, onResume or a restore with an empty list sets it
	 * back to 0.
	 */
	private int LOAD_MORE = 0; // 加载更多变量
	private ListView hotListView; // 热门列表
	private View hotView;// 热门UI对象
	HomeComicAdapter adapter =null;  // 热门Adapter
	private GetNormalInfo normalInfo;//获取正常插入信息
	private HomeComicDao comicDao;//对数据库进行操作
	ArrayList<Comic> comicList=new ArrayList<Comic>(); // 热门数据集
	
	private PullToRefreshListView pullToRefreshListView; // 热门下拉刷新
	/**
	 * Set when a next-page request is sent and cleared when its reply or parse failure is handled,
	 * so fast scrolling cannot send a second request.
	 */
	private boolean loadFlags = false; // 是否正在加载更多 默认为false
	private boolean isrefresh=false; // 判断是否为下拉刷新
	
	private RelativeLayout load_view; // 加载页面
	private ImageView loadImage; // 加载图片
	private AnimationDrawable animationDrawable;
	private ImageView reload_btn; // 重新加载按钮
	
	private boolean isPrepared;// Fragment创建完毕标志
	
	/**
	 * Kept so lazyLoad can tell a restored fragment from a fresh one.
	 */
	private Bundle savedInstanceStates=null;
	
	/**
	 * lazyLoad fetches only while this is true; it is cleared once a non-empty first page arrives
	 * or the fragment is restored.
	 */
	private boolean isFirst=true; // 是否需要首次加载数据
	
	private View footerView; // 脚部View
	private AnimationDrawable footerAnimationDrawable;
	/**
	 * The footer's height in pixels; used as negative top padding to collapse the footer as well
	 * as hiding it.
	 */
	private int footerViewHeight=0;
	
	private DiyData diyData;

	// 保存列表数据
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Restored in onCreateView by casting back to ArrayList<Comic>, so the list can be shown
		// without a new request.
		outState.putSerializable("comicList",comicList);
		super.onSaveInstanceState(outState);
	}
	

	// Fragment创建
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments holding "type"; with no arguments
		// getArguments() returns null and this line throws.
		type = getArguments().getInt("type");
	}
	

	/**
	 * Builds the view tree once, attaches the load-more footer, and on fresh creation shows cached
	 * rows under the loading overlay.
	 */
	private void initUI(Bundle savedInstanceState) {

		if(getActivity()!=null){
			hotView = getActivity().getLayoutInflater().inflate(R.layout.hots_hometab,null);

			pullToRefreshListView = (PullToRefreshListView) hotView.findViewById(R.id.hotlistView);
			hotListView = pullToRefreshListView.getRefreshableView();
			// 新增加载更多
			footerView = getActivity().getLayoutInflater().inflate(
					R.layout.jm_listview_load_more_item, null);
			DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
			// Converts 60dp to pixels; at density 2.0 this gives 120.
			footerViewHeight= (int)(60*dm.density);
			// Stops a second footer being added if the list already has one.
			if (hotListView.getFooterViewsCount() == 0) {
				hotListView.addFooterView(footerView);
				footerView.setVisibility(View.GONE);
				footerView.setPadding(0, -footerViewHeight, 0, 0);
			}
			ImageView load_progressBar = (ImageView) footerView
					.findViewById(R.id.load_progressBar);
	
			footerAnimationDrawable = (AnimationDrawable) load_progressBar
					.getDrawable();

			
			hotListView.setDividerHeight(0);
			
			normalInfo=new GetNormalInfo();
			
			comicDao = HomeComicDao.getInstan(getActivity());//初始化数据库操作
			
			diyData=new DiyData();
			
			load_view = (RelativeLayout) hotView.findViewById(R.id.load_view);
			loadImage = (ImageView) hotView.findViewById(R.id.loadImage);
			reload_btn = (ImageView) hotView.findViewById(R.id.reload_btn);
	                
			animationDrawable = (AnimationDrawable) loadImage.getDrawable();
									
			//加载数据库里面的数据
			int ismvortime=0;
			// Cache query flags: type 2 uses 1 and 0, every other type uses 0 and 2, the same
			// values showJSON passes when rows are parsed.
			int islineorpoint=2;
			if(type==2){
				ismvortime=1;
				islineorpoint=0;
			}
			//首次创建时从数据库加载缓存数据
			if(savedInstanceState==null){
				// Reads cached rows with mark 1 for this type; showData2CurrentListView deletes
				// that same mark and type before storing new rows.
				comicList=comicDao.getComicInfos(type, 1, ismvortime, islineorpoint,getActivity());
				//数据库中有缓存时先显示
				if(comicList.size()!=0){
					//填充内容
					adapter=new HomeComicAdapter(getActivity(), comicList,type,1);;
					hotListView.setAdapter(adapter);
					// Pages are treated as 10 rows: fewer than 10 cached rows means no next page,
					// so the footer stays collapsed.
					if(comicList.size()<10){
						footerView.setVisibility(View.GONE);
						footerView.setPadding(0, -footerViewHeight, 0, 0);
					}else{
						footerView.setVisibility(View.VISIBLE);
						footerView.setPadding(0, 0, 0, 0);	
					}
				}
				// The overlay is shown even over cached rows because getData runs next through
				// lazyLoad.
				load_view.setVisibility(View.VISIBLE);
				loadImage.setVisibility(View.VISIBLE);
				reload_btn.setVisibility(View.GONE);
				animationDrawable.start();
			}
		}
	}

	/**
	 * 监听
	 */
	void addEventListener() {
		// 重新加载事件
		reload_btn.setOnClickListener(this);
		
		// 热门滚动事件
		hotListView.setOnScrollListener(new OnScrollListenerImpl());
		
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull resets to the first page; isrefresh makes getData skip the overlay, since
				// the pull header already shows progress.
				LOAD_MORE = 0;
				isrefresh=true;
				isFirst=true;
				getData();
			}
		});
		
	}

	// 原生创建的方法
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(getActivity()!=null){
			savedInstanceStates=savedInstanceState;
			// hotView is null only on the first call for this instance; later calls reuse it and
			// detach it from its old parent, since a View can have only one parent.
			if (hotView == null) {
				if(savedInstanceState==null){
					comicList.clear();
					// Must be set before lazyLoad, which does nothing until the fragment is
					// prepared.
					isPrepared=true;
					isFirst=true;
					// 初始化UI
					initUI(savedInstanceState);
					// 监听
					addEventListener();
					//进行数据请求
					lazyLoad();
				}else{
					// Cleared on restore so lazyLoad does not refetch a list that comes from the
					// bundle.
					isFirst=false;
					// 初始化UI
					initUI(savedInstanceState);
					// 监听
					addEventListener();
					comicList.clear();
					comicList=(ArrayList<Comic>) savedInstanceState.getSerializable("comicList");
					// An empty saved list triggers a first-page fetch instead of showing an empty
					// adapter.
					if(comicList.size()==0){
						LOAD_MORE=0;
						getData();
					}else{
						adapter=new HomeComicAdapter(getActivity(), comicList,type,1);;
						hotListView.setAdapter(adapter);
						// The restored size decides the footer: 20 rows is a multiple of 10 and
						// shows it, 23 hides it.
						if(comicList.size()%10!=0){
							footerView.setVisibility(View.GONE);
							footerView.setPadding(0, -footerViewHeight, 0, 0);
						}else if(comicList.size()%10==0){
							footerView.setVisibility(View.VISIBLE);
							footerView.setPadding(0, 0, 0, 0);
						}
					}
				}	
			} else {
				ViewGroup parent = (ViewGroup) hotView.getParent();
				if (parent != null) {
					parent.removeView(hotView);
				}
			}
		}
		return hotView;
	}
	
	@Override
	protected void lazyLoad() {
		if(getActivity()!=null){
			// isVisible comes from BaseFragment; both the fragment's readiness and its visibility
			// are needed before any fetch.
			if(isPrepared&&isVisible){
				if(savedInstanceStates==null||comicList.size()==0){
					if(isFirst){
						// Resets the counters of all three feeds; onResume refetches a feed's
						// first page only when its counter is above 0.
						diyData.insertIntegerData(getActivity(), "homefirstloadcount", 0);
						diyData.insertIntegerData(getActivity(), "homesecondloadcount", 0);
						diyData.insertIntegerData(getActivity(), "homethirdloadcount", 0);
						getData();
					}
				}
			}
		}
	}
	
	/**
	 * 调用可见时候请求
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(getActivity()!=null){
			// Each type reads its own counter from DiyData; a value above 0 is reset to 0 and the
			// first page is reloaded with the overlay.
			switch (type) {
			case 1:
				int homefirstloadcount=diyData.getIntegerData(getActivity(), "homefirstloadcount", 0);
				if(homefirstloadcount>0){
					diyData.insertIntegerData(getActivity(), "homefirstloadcount", 0);
					LOAD_MORE = 0;
					isFirst=true;
					isrefresh=false;
					getData();
				}
				break;
			case 2:
				int homesecondloadcount=diyData.getIntegerData(getActivity(), "homesecondloadcount", 0);
				if(homesecondloadcount>0){
					diyData.insertIntegerData(getActivity(), "homesecondloadcount", 0);
					LOAD_MORE = 0;
					isFirst=true;
					isrefresh=false;
					getData();
				}
				break;
			case 3:
				int homethirdloadcount=diyData.getIntegerData(getActivity(), "homethirdloadcount", 0);
				if(homethirdloadcount>0){
					diyData.insertIntegerData(getActivity(), "homethirdloadcount", 0);
					LOAD_MORE = 0;
					isFirst=true;
					isrefresh=false;
					getData();
				}
				break;
			default:
				break;
			}
		}
	}
	
	// 获取数据
	void getData() {
		// 如果不是下拉刷新状态则显示加载页面
		if (!isrefresh) {
			reload_btn.setVisibility(View.GONE);
			load_view.setVisibility(View.VISIBLE);
			loadImage.setVisibility(View.VISIBLE);
			if (!animationDrawable.isRunning()) {
				animationDrawable.start();
			}
		}
		// 如果用户id为0，则需要自自动登陆，否则就只需要访问热门数据
		int uid = normalInfo.getUserUid(getActivity());
		// A uid of 0 means no user is stored, so the login task runs first with the handler; case
		// 100 there checks the uid again.
		if (uid == 0) {
			String IMEI=GetNormalInfo.getIntance().getimeiInfo(getActivity());
			NewLoginAsyncTask task=new NewLoginAsyncTask(handler, getActivity(),1);
			task.execute("http://www.photoapp.example:8080/jmcomicv2/v1/user/login.json",IMEI+"@photoapp.example",IMEI);
		} else {
			// Row offset 0 asks for the first page.
			getCurrentData(0);
		}
	}

	/**
	 * 监测更新功能
	 */
	void CheckUpdate(){
		// The reply is tagged 6 so the handler sends it to ChuLiUpdateData.
		Map<String, String> map = new HashMap<String, String>();
		map.put("aid", "1006");
		map.put("start_row", "0");
		map.put("query_id", "31");
		AnsynHttpRequest.requestByPost(getActivity(), "http://www.photoapp.example:8080/jmcomicv2/v2/"
				+ "appclient/data_infos.json", callbackData,6, map,false,false);
	}
	
	/**
	 * 获取指定类型的数据 hot type
	 * 
	 * @param startRow
	 */
	void getCurrentData(int startRow) {
		int uid = normalInfo.getUserUid(getActivity());
		Map<String, String> map = new HashMap<String, String>();
		// The aid follows the type; a type other than 1, 2 or 3 sends no aid.
		if (type == 1){
			map.put("aid", "200011");
		}
		else if (type == 2) {
			map.put("aid", "10000011");
		} else if (type == 3){
			map.put("aid", "200012");
		}
		map.put("login_uid", uid + "");
		// start_row is the row offset: the scroll listener passes comicList.size(), so after two
		// full pages it is 20.
		map.put("start_row", startRow + "");
		// The reply is tagged 1 so the handler sends it to showData2CurrentListView.
		AnsynHttpRequest.requestByPost(getActivity(), "http://www.photoapp.example:8080/jmcomicv2/v2/"
				+ "appclient/data_infos.json", callbackData,
				1, map,false,false);
	}


	/**
	 * 处理返回
	 *
	 */
	private Handler handler = new Handler() {
		// Every network reply is handled here, on the thread whose Looper created the handler, so
		// views can be changed safely.
		public void handleMessage(android.os.Message msg) {
			String msgObj=null;
			// 单个视图拿数据
			switch (msg.what) {
				case 1:
					try {
						msgObj=(String)msg.obj;
						showData2CurrentListView(msgObj);
					} catch (Exception e) {
						// Any exception from handling a page reply is printed and dropped here;
						// showData2CurrentListView itself catches only JSONException.
						e.printStackTrace();
					}
					break;
				case 6:
					msgObj=(String)msg.obj;
					ChuLiUpdateData(msgObj);
					break;
				case 100:
					// If still no uid after login, loading stops and the reload button is shown;
					// otherwise getData runs again and now takes the request path.
					if (GetNormalInfo.getIntance().getUserUid(getActivity()) == 0) {
						footerView.setVisibility(View.GONE);
						footerView.setPadding(0, -footerViewHeight, 0, 0);
						if(isrefresh){
							pullToRefreshListView.onRefreshComplete();
							isrefresh = false;
						}
						loadImage.setVisibility(View.GONE);				
						load_view.setVisibility(View.GONE);
						reload_btn.setVisibility(View.VISIBLE);
						if (animationDrawable.isRunning()) {
							animationDrawable.stop();
						}
					} else {
						getData();
					}
					break;
			}
		};
	};
	

	private ObserverCallBack callbackData = new ObserverCallBack() {
		// Passes the response text and its tag to the handler; a null response reaches
		// showData2CurrentListView as a network failure.
		public void back(String res, int i) {
			Message msg = Message.obtain();
			msg.what = i;
			msg.obj = res;
			handler.sendMessage(msg);
		};
	};
	
	
	/**
	 * 显示数据
	 * 
	 * @param result
	 */

	void showData2CurrentListView(String result) {
		try {
			String comicpath="";
			String recorderfullpath="";
			String userimgpath="";
			// Kept before isrefresh is cleared so the version check can still skip replies from a
			// pull-to-refresh.
			boolean wasRefresh=isrefresh;
			if(isrefresh){
				pullToRefreshListView.onRefreshComplete();
				isrefresh=false;
			}
			load_view.setVisibility(View.GONE);
			loadImage.setVisibility(View.GONE);
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			// A null result leaves the list unchanged, collapses the footer and clears loadFlags
			// so scrolling can retry.
			if(result==null){
				loadFlags = false;
				footerView.setVisibility(View.GONE);
				footerView.setPadding(0, -footerViewHeight, 0, 0);
				Toast.makeText(getActivity(), "网络未连接或信号差", Toast.LENGTH_SHORT).show();
			}else{
				JSONObject resultObj = new JSONObject(result);
				int code=resultObj.getInt("code");
				if (LOAD_MORE == 0) {
					//判断更新 和好友关系
					if(getActivity()!=null&&!getActivity().isFinishing()){
						int updatestate=DiyData.getIntance().getIntegerData(getActivity(), "updatestate", -1);
						// The check runs only for type 1, not after a pull, and only while
						// "updatestate" has no stored value; ChuLiUpdateData stores 1 or 0 once it
						// succeeds.
						if(!wasRefresh&&type==1&&updatestate==-1){
							CheckUpdate();
						}
						int uid = normalInfo.getUserUid(getActivity());
						if(uid!=0){
							makeFriend();
						}	
					}
					// 将数据添加到原先的容器对象中
					if (code==0) { // 代码为0的情况以后完整表示掉线或其他问题
						footerView.setVisibility(View.GONE);
						footerView.setPadding(0, -footerViewHeight, 0, 0);
						Toast.makeText(getActivity(), R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
					} else {	
						// The list is cleared before parsing, so an empty "datas" array shows an
						// empty list.
						comicList.clear();
						JSONArray resultArr = resultObj.getJSONArray("datas");
						if(resultArr.length()!=0){
							isFirst=false;
							// The old cache is deleted only when new rows came back, so an empty
							// reply keeps the old cache.
							comicDao.deleteByMarkIdAndComicType(1, type);//删除数据库里面该类型的缓存数据
							JSONObject jsonObject=resultObj.getJSONObject("paths");
							comicpath=jsonObject.getString("comicpath");
							recorderfullpath=jsonObject.getString("recorderfullpath");
							userimgpath=jsonObject.getString("userimgpath");
						}
						showJSON(resultArr, comicList,comicpath,recorderfullpath,userimgpath);
						adapter=new HomeComicAdapter(getActivity(), comicList,type,1);;
						hotListView.setAdapter(adapter);
						if(resultArr.length()!=0){
							// Only a full page keeps the footer: 10 or 20 rows show it, 7 rows
							// hide it.
							if((resultArr.length()%10)==0){
								footerView.setVisibility(View.VISIBLE);
								footerView.setPadding(0, 0, 0, 0);
							}else{
								footerView.setVisibility(View.GONE);
								footerView.setPadding(0, -footerViewHeight, 0, 0);
							}
						}else{
							footerView.setVisibility(View.GONE);
							footerView.setPadding(0, -footerViewHeight, 0, 0);
						}
					}
				} else {
					// Next-page branch; loadFlags is cleared whatever the outcome.
					loadFlags = false;
					// On failure the footer goes back to its text state but stays visible, so
					// scrolling to the end again retries.
					if (code==0) { // 代码为0的情况以后完整表示掉线或其他问题
						TextView loadMoreTextView = (TextView) footerView
								.findViewById(R.id.load_more_textView);
						RelativeLayout loadingLayout = (RelativeLayout) footerView
								.findViewById(R.id.loading_layout);
						loadMoreTextView.setVisibility(View.VISIBLE);
						if (footerAnimationDrawable.isRunning()) {
							footerAnimationDrawable.stop();
						}
						loadingLayout.setVisibility(View.INVISIBLE);
						Toast.makeText(getActivity(), R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
					}else {
						JSONArray resultArr = resultObj.getJSONArray("datas");
						if(resultArr.length()!=0){
							JSONObject jsonObject=resultObj.getJSONObject("paths");
							comicpath=jsonObject.getString("comicpath");
							recorderfullpath=jsonObject.getString("recorderfullpath");
							userimgpath=jsonObject.getString("userimgpath");
						}
						// A full next page resets the footer to its text state for the following
						// page; a short or empty page collapses it.
						if(resultArr.length()!=0&&(resultArr.length()%10)==0){
							TextView loadMoreTextView = (TextView) footerView
									.findViewById(R.id.load_more_textView);
							RelativeLayout loadingLayout = (RelativeLayout) footerView
									.findViewById(R.id.loading_layout);
							loadMoreTextView.setVisibility(View.VISIBLE);
							if (footerAnimationDrawable.isRunning()) {
								footerAnimationDrawable.stop();
							}
							loadingLayout.setVisibility(View.INVISIBLE);
						}else{
							footerView.setVisibility(View.GONE);
							footerView.setPadding(0, -footerViewHeight, 0, 0);
						}
						// Rows are appended to the same list the adapter holds, so
						// notifyDataSetChanged is enough.
						showJSON(resultArr, comicList,comicpath,recorderfullpath,userimgpath);
						hotListView.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed reply resets the footer to its text state and clears loadFlags, so
			// another request can be sent.
			loadFlags = false;
			if (footerAnimationDrawable.isRunning()) {
				footerAnimationDrawable.stop();
			}
			footerView.findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
			footerView.findViewById(R.id.load_more_textView).setVisibility(View.VISIBLE);
			Toast.makeText(getActivity(), R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * 
	 * 功能:处理版本更新信息
	 */
	void ChuLiUpdateData(String result){
		// Compares the installed versionCode with the first "datas" entry. Any difference stores
		// updatestate 1 and offers a download from downpath plus apk_url; equal values store 0.
		// Any exception is ignored, leaving updatestate unset so the check runs again.
		if(result!=null){	
			int versionCode;
			try {
				versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
				JSONObject jsonObject=new JSONObject(result);
				int code=jsonObject.getInt("code");
				if(code!=0){
					JSONObject jsonObject2 = jsonObject.getJSONObject("paths");
					String downpath = jsonObject2.getString("downpath");
					String serverip = jsonObject2.getString("serverip");
					String serverport = jsonObject2.getString("serverport");
					JSONObject obj = jsonObject.getJSONArray("datas").getJSONObject(0);
					int VersionCode = obj.getInt("version_code");
					// Installed 12 and reply 13 prompts a download; installed 12 and reply 12
					// stores 0.
					if(VersionCode!=versionCode){
						DiyData.getIntance().insertIntegerData(getActivity(), "updatestate", 1);
						String apkUrl = obj.getString("apk_url");
						apkUrl=downpath+apkUrl;
						String apkMsg = obj.getString("apk_msg");
						String viersionName = obj.getString("version_name");
						if(!getActivity().isFinishing()){
							ShowDialogUtils.promptDownload(apkUrl,apkMsg,viersionName,getActivity());
						}
					}else{
						DiyData.getIntance().insertIntegerData(getActivity(), "updatestate", 0);
					}
					if(getActivity()!=null){
						// Runs for any nonzero code, whether or not the versions match.
						ServiceHelper.getIntance().isServiceStart(getActivity(), serverip, serverport);
					}
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * 处理json
	 * 
	 * @param resultArr
	 * @param comicList
	 */
	void showJSON(JSONArray resultArr, ArrayList<Comic> comicList,String comicpath,String recorderfullpath,String userimgpath) {
		// Same flags as the cache query in initUI, so parsed rows match what getComicInfos reads
		// for this type.
		int ismvoretime=0;
		int islineorpoint=2;
		if(type==2){
			ismvoretime=1;
			islineorpoint=0;
		}
		HomeJSON.showJSON(resultArr, comicList,recorderfullpath,comicpath,userimgpath,getActivity(),type,1,ismvoretime,islineorpoint);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_btn:
			getData();
			break;
		default:
			break;
		}
	}
	
	/**
	 *  申请成为好友
	 */
	public void makeFriend(){
		String yaoQingCode="";
		// The fragment must be hosted by HomeActivity; any other host makes this cast throw.
		HomeActivity parentActivity=(HomeActivity)getActivity();
		try {
			// A read failure leaves the code empty, so nothing is sent.
			yaoQingCode=FileStorageXML.readXmlFile(parentActivity, "yaoqingma", "yaoqingma", "");
		} catch (Exception e) {}
		// A code equal to this fixed value is neither processed nor cleared.
		if(!yaoQingCode.equals("dinggechaojishuai0000000000")){
			if(!yaoQingCode.equals("")){
				String xxcode=yaoQingCode+"xxzzongas";
				// The marker test runs on the code with a fixed suffix appended; if it fails, no
				// request is sent but the stored code is still cleared below.
				if(xxcode.contains("xxxzongSB")){
					String aimuid=yaoQingCode.substring(9);
					//接收邀请
					if(aimuid!=null&&!aimuid.equals("")&&aimuid.length()>7&&aimuid.matches("^[0-9]*$")){
						// For aimuid "12345678901" this takes "78901" and compares it with the
						// user's own uid to block self-invites.
						String actualCode=aimuid.substring(6);
						GetNormalInfo normalinfo=new GetNormalInfo();
						int uid=normalinfo.getUserUid(getActivity());
						if(!(uid+"").trim().equals(actualCode)){
							MFAsynctask mTask=new MFAsynctask();
							mTask.execute("http://www.photoapp.example:8080/jmcomicv2/v2/appclient/goperate.json","invitesomeone",uid+"",aimuid);
						}else{
							Toast.makeText(getActivity(), "无法邀请自己！", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(getActivity(),"接受邀请失败，请手动输入对方邀请码！", Toast.LENGTH_LONG).show();
					}
				}
				// The stored code is cleared after any non-empty attempt, so an invitation is
				// processed at most once.
				FileStorageXML.saveXmlFile(parentActivity, "yaoqingma", "yaoqingma", "");
			}
		}
	}
	
	/**
	 * 添加好友
	 *
	 */
	class MFAsynctask extends AsyncTask<String, Integer, String> {
	
		@Override
		protected String doInBackground(String... params) {
			// Sends the params as given (url, action, own uid, target) with request id 71 to
			// RemoteManager, off the main thread.
			String result  = new RemoteManager().getRemoteData(71, params);
			return result;
		}
	
		@Override
		protected void onPostExecute(String result) {
			String code = null;
			JSONObject object = null;
			try {
				object = new JSONObject(result);
				code = object.getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// "1" means success and "0" shows the response's "msg"; a non-JSON response leaves
			// code null and shows nothing.
			if ("1".equals(code)) {
				Toast.makeText(getActivity(), "好友添加成功", Toast.LENGTH_LONG).show();
			} else if ("0".equals(code)) {
				try {
					String msg = object.getString("msg");
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
				} catch (JSONException e) { e.printStackTrace(); }
			}
			super.onPostExecute(result);
		}
	
	}

	/**
	 * 滚动监听--上拉
	 */
	class OnScrollListenerImpl implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// The check passes when the adjusted last position equals the list size or one
				// more; with 20 items, last visible positions 21 or 22 match.
				int lastposition = hotListView.getLastVisiblePosition() - 1;
				if ((lastposition == comicList.size() || (lastposition - 1 == comicList
						.size()))) {
					// 判断最后一个listview的item是否初始化，防止误识别，如果在onScroll中判断，
					// 快速滑动的时候会造成上一个view的滑动状态调用
					if (lastposition != 0 && footerView.getVisibility() == View.VISIBLE) {
						// 判断是否已经加载剩余item，防止快速滑动时多次请求
						if (!loadFlags) {
							loadFlags = true;
							// 将视图设为可见，提示用户正在加载数据 TextView文字，ImageView动画图片
							TextView loadMoreTextView = (TextView) footerView.findViewById(R.id.load_more_textView);
							RelativeLayout loadingLayout = (RelativeLayout) footerView.findViewById(R.id.loading_layout);
							loadMoreTextView.setVisibility(View.INVISIBLE);
							loadingLayout.setVisibility(View.VISIBLE);
							footerAnimationDrawable.start();
							// The reply is appended, and the offset is the row count already
							// shown.
							LOAD_MORE = 1;
							getCurrentData(comicList.size());
						}
					}
					break;
				}
			}
		}

		/**
		 * All loading starts from onScrollStateChanged once scrolling stops, so nothing happens
		 * here.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	}
	
	
}
