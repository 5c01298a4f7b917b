/*
 * Shows a paged list of comics fetched by POST from a URL given in the fragment's arguments, with
 * request parameters chosen by the page mark (search keyword, location for the nearby list, or
 * another user's id). lazyLoad starts getData when the fragment is prepared, visible and empty.
 * getData either asks for a location first, whose callback getLocationInfo calls getData again, or
 * posts the request. A reply fills mComicList, showUI builds the adapter and places ads, and
 * showorhideFooterView decides from the page size whether scrolling to the end asks for more. When
 * a first-page load fails, marks 1 and 2 fall back to rows read through HomeComicDao. The list and
 * scroll state survive recreation through the Bundle and SharedPreferences.
 */
package com.norrorix.album.store.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.HomeActivity;
import com.norrorix.album.store.adapter.MainAdapter;
import com.norrorix.album.store.bean.AdvertisementInfo;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.GsonUtils;
import com.norrorix.album.store.utils.Home2Json;
import com.norrorix.album.store.utils.SharedPreferenceUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.LoginCustomFilter;
import com.norrorix.album.store.utils.customfilter.OneAdvertisementInfoFilter;
import com.norrorix.album.store.utils.location.LocationCustomFilter;
import com.norrorix.album.store.a.group.LocationProvider;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.thread.GetStartActivityImgThread;
import com.norrorix.album.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 图志首页
 */
public class MainFragment extends BaseFragment implements View.OnClickListener, LoginCustomFilter, // 登录接口
		PLA_AbsListView.OnScrollListener, XListView.IXListViewListener, LocationCustomFilter, // 定位接口
		OneAdvertisementInfoFilter {// 返回单个广告接口

	/**
	 * Set to this in onCreateView, giving outside code a handle to the current instance.
	 */
	public MainFragment	intance;

	/**
	 * Built once at class load, so the value differs from one process run to the next.
	 */
	public static final String	MYTAG	= "trh" + MainFragment.class.getSimpleName() + System.currentTimeMillis();			// 日志标签
	
	/**
	 * Computed once when the class loads and shared by every MainFragment; each instance tags
	 * its requests with this plus its own identity.
	 */
	public static final String TAG			= MainFragment.class.getSimpleName() + System.currentTimeMillis();
	/**
	 * Adds the identity hash so that onDestroy cancels only the requests this instance started,
	 * even though TAG is shared by every instance.
	 */
	private final String mRequestTag = TAG + System.identityHashCode(this); // 本实例请求标签

	public int mComicType;		// 漫画类型 1：本地 2:热门
	public int mMarkid;			// 首页页面标识 1:精品页面 2:热门页面 3.活动 4:TA的首页
	public int mOtherUserId;	// TA的id
	private String mKeyword = ""; // 关键字
	/**
	 * Static, so all instances share it; setLoginuid and loginSuccessful reload it from DiyData. 0
	 * means not logged in.
	 */
	public static int mLoginUid; // 登录用户ID
	private boolean mIsPrepared; // 为了layout与fragment同步
	private boolean mIsLoad; // fragment数据有没有加载
	/**
	 * Set to 1 by showorhideFooterView when a full page arrived; lazyLoad and onRefresh reset it
	 * to 0 so the next reply replaces the list instead of appending to it.
	 */
	public int mLOAD_MORE; // 获取更多0:使用新数据 1:在前面的数据上添加
	private View mView; // 缓存Fragment view
	/**
	 * Static context set through setActivty; save and restore use it for SharedPreferences, and
	 * getData falls back to it when getActivity() returns null.
	 */
	private static HomeActivity activty; // HomeActivity上下文
	private XListView mListView; // 下拉listview
	private View mFooterView; // 底部view
	private AnimationDrawable mFooterAnimationDrawable; // bottom加载动画
	private AnimationDrawable mAnimationDrawable; // 动画
	private MainAdapter mAdapter; // 适配器
	public int mScrollPos; // 当前屏幕显示的上当item id
	public int mScrollTop; // Item getTop
	private RelativeLayout mLoad_View; // 加载数据布局
	/**
	 * 60dp converted to pixels in getIntentData; a negative top padding of this size hides the
	 * footer.
	 */
	public int mFooterViewHeight; // 底部View的高度。用于动态设置paddingTop
	/**
	 * Row count of the last reply, saved so that a restored fragment can show or hide the footer
	 * the same way.
	 */
	public int mFooterLen; // listView底部数据的个数
	private ImageView mReload_Btn; // 重新加载按钮
	private ArrayList<Comic> mComicList = new ArrayList<>(); // 存放信息
	private String mUrl = ""; // 接口数据来源地址
	/**
	 * Kept true while a page request is running; onAfter or a failed location clears it, and
	 * scrolling and refresh check it so that two requests do not overlap.
	 */
	private boolean mLoadFlags; // 是否正在加载数据
	public int mTotalItemCount;
	/**
	 * Set in onScroll to the index just after the last visible row; equal to mTotalItemCount only
	 * when the list end is on screen.
	 */
	public int mVisibleItemCount;
	private String mLatitude = ""; // 纬度
	private String mLongitude = ""; // 经度
	private ArrayList<AdvertisementInfo> mAdvertisementInfos = new ArrayList<>(); // 广告

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Callbacks of pending requests would otherwise still arrive and touch the views of a
		// destroyed fragment.
		OkHttpUtils.getInstance().cancelTag(mRequestTag);
	}

	/**
	 * The item index is appended to this key, e.g. id 5, tag "hot", index 3 gives
	 * "mComicList5_hot_3"; a null tag becomes the text "null".
	 */
	private String comicListKey() {
		return "mComicList" + getId() + "_" + getTag() + "_";
	}

	// 序列化List对象
	private void getComicList(int size) {
		// Reads size entries written by onSaveInstanceState; a size of 0 yields an empty list,
		// which lets lazyLoad fetch again.
		ArrayList<Comic> comicList = new ArrayList<Comic>();
		for (int i = 0; i < size; i++) {
			// 取出字符串
			String string = SharedPreferenceUtil.getIntance().getStringData(activty, comicListKey() + i, "");
			Gson g = new Gson();
			Comic comic = g.fromJson(string, new TypeToken<Comic>() {
			}.getType());
			comicList.add(comic);
		}
		mComicList = comicList;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each comic goes to SharedPreferences under a key built from this fragment's id and tag
		// plus its index, and only the count goes into the Bundle; with an empty list no count is
		// saved and restoring reads 0 items.
		if (mComicList.size() > 0) {
			for (int i = 0; i < mComicList.size(); i++) {
				String mComic = GsonUtils.toJson(mComicList.get(i));
				GsonUtils.fromJson(mComic, Comic.class);
				SharedPreferenceUtil.getIntance().insertStringData(activty, comicListKey() + i, mComic);
			}
			outState.putInt("mComicListSize", mComicList.size());
		}
		outState.putInt("mScrollPos", mScrollPos);
		outState.putInt("mScrollTop", mScrollTop);
		outState.putInt("mLoginUid", mLoginUid);
		outState.putString("mLatitude", mLatitude);
		outState.putString("mLongitude", mLongitude);
		outState.putBoolean("mIsPrepared", mIsPrepared);
		outState.putInt("mLOAD_MORE", mLOAD_MORE);
		outState.putInt("mFooterLen", mFooterLen);
		outState.putBoolean("mIsLoad", mIsLoad);
		outState.putString("url", mUrl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		intance = this;
		// Runs only while there is no real first ad. The thread gets this fragment, whose
		// oneAdvertisementInfo callback replaces mAdvertisementInfos.
		if (mAdvertisementInfos.size() == 0 || !mAdvertisementInfos.get(0).mAd_IsReal) {
			new GetStartActivityImgThread(getActivity(), this, 1).start(); // 获取启动页信息
		}
		// The inflated view is cached. On a later call it is detached from its old parent, because
		// Android does not allow a view that still has a parent to be added elsewhere.
		if (mView == null) {
			getIntentData();
			initUI();
			addEventListener();
			if (savedInstanceState == null) { // First running, load data
				mIsPrepared = true;
				lazyLoad();
			} else { // Restore saved data
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");
				// State is restored only after a load has succeeded; otherwise the saved list
				// would be empty, so the data is fetched again.
				if (mIsLoad) { // Avoid just create FragmentView has not initialiaze data
					mIsPrepared = savedInstanceState.getBoolean("mIsPrepared");
					mLoginUid = savedInstanceState.getInt("mLoginUid");
					mLatitude = savedInstanceState.getString("mLatitude");
					mLongitude = savedInstanceState.getString("mLongitude");
		
					int mComicListSize = savedInstanceState.getInt("mComicListSize");
					// Depends on the static activty context being set, since the entries are read
					// through it.
					getComicList(mComicListSize);
					mScrollPos = savedInstanceState.getInt("mScrollPos");
					mScrollTop = savedInstanceState.getInt("mScrollTop");
					mFooterLen = savedInstanceState.getInt("mFooterLen");

					mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");

					mUrl = savedInstanceState.getString("url");
					showUI();
					// Returns the list to the first visible row and its offset recorded in
					// onScrollStateChanged.
					mListView.setSelectionFromTop(mScrollPos, mScrollTop); // 滚动到指定边界
					showorhideFooterView(mFooterLen);
				} else {
					mIsPrepared = true;
					lazyLoad();
				}
			}

		} else {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		}
		return mView;
	}

	/*
	 * 获取传进来的值
	 */
	private void getIntentData() {
		Bundle bundle = this.getArguments(); // 获得Bundle数据
		// Without arguments every id falls back to 0. With arguments, a missing url or keyword
		// comes back as null from Bundle.getString, not as "".
		mComicType = bundle != null ? bundle.getInt("comictype", 0) : 0; // 精品tab比对标识
		mMarkid = bundle != null ? bundle.getInt("markid", 0) : 0; // 标识
		mOtherUserId = bundle != null ? bundle.getInt("otheruserid", 0) : 0; // TA用户uid
		
		mUrl = bundle != null ? bundle.getString("url") : "";// 数据源url
		// Stored so that getData can recover the URL when mUrl ends up null or empty.
		DiyData.getIntance().insertStringData(getActivity(), "mainfragmentUrl",
				mUrl);
		mKeyword = bundle != null ? bundle.getString("keyword") : ""; // 搜索关键字标识
		mLoginUid = DiyData.getIntance().getIntegerData(getActivity(), "loginuid", 0); // 登录用户id
		int footerHeightDp = 60;
		// For example, at a display density of 2.0 the 60dp become 120 pixels.
		mFooterViewHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, footerHeightDp, getResources().getDisplayMetrics()); 	// listView底部View默认高度
	}

	public static void setLoginuid(Context context) {
		mLoginUid = DiyData.getIntance().getIntegerData(context, "loginuid", 0); 			// 登录用户id
	}

	private void initUI() {
		mView = getActivity().getLayoutInflater().inflate(R.layout.act_pull_to_refresh_sample, null);
		mListView = (XListView) mView.findViewById(R.id.listView);
		// On the other user's page the load view, reload button and animation come from the host
		// activity's layout, not from the inflated list view.
		if(mMarkid==4){ // TA的展示页面
			mLoad_View = (RelativeLayout) getActivity().findViewById(R.id.load_view);
			mReload_Btn = (ImageView) getActivity().findViewById(R.id.reload_btn);
			mAnimationDrawable = (AnimationDrawable) ((ImageView) getActivity().findViewById(R.id.loadImage)).getDrawable();
		}else{
			mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
			mReload_Btn = (ImageView) mView.findViewById(R.id.reload_btn);
			mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.loadImage)).getDrawable();
		}
		mListView.setSelector(R.color.transparent);
		mListView.setCacheColorHint(getActivity().getResources().getColor(R.color.transparent));
		mListView.setPlaContentBackGround(getActivity().getResources().getColor(R.color.transparent));  // pla transparent listviewbackground
		mListView.setPullRefreshEnable(false); // Disable pull-to-refresh
		// Adds the footer only once; showorhideFooterView(0) starts it hidden until a full page
		// arrives.
		if (mListView.getFooterViewsCount() == 0) { // Add footer view
			mFooterView = getActivity().getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
			mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooterView.findViewById(R.id.load_progressBar)).getDrawable();
			mListView.addFooterView(mFooterView);
			showorhideFooterView(0); // 底部View默认状态的布局
		}
	}

	private void addEventListener() {
		mReload_Btn.setOnClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setXListViewListener(this);
	}

	/**
	 * 延迟加载
	 */
	@Override
	protected void lazyLoad() {
		// isVisible comes from the base class; loading waits until the view exists and the
		// fragment is shown.
		if (!mIsPrepared || !isVisible || getActivity() == null || getActivity().isFinishing()) {
			return;
		} // !mIsPrepared为true表示没有准备好
		// A non-empty list means data is already there, so recreating the view does not fetch
		// again.
		if (mComicList.size() == 0) { // 避免onCreateView重走方法时，重新加载数据
			mLOAD_MORE = 0;
			getData();
		}
	}

	/**
	 * 获取接口数据
	 */
	public void getData() {
		// The full-screen loader shows only for a first page that was not started by a
		// pull-refresh or a scroll, since those set mLoadFlags before calling here.
		if (!mLoadFlags && mLOAD_MORE == 0) { // 第一次加载，加载动画
			if (mListView != null) {
				mListView.setVisibility(View.GONE);
			}
			if (mLoad_View != null) {
				mLoad_View.setVisibility(View.VISIBLE);
			}
			if (mReload_Btn != null) {
				mReload_Btn.setVisibility(View.GONE);
			}
			if ((mAnimationDrawable != null) && !mAnimationDrawable.isRunning()) {
				mAnimationDrawable.start();
			}
		}
		// The nearby list needs coordinates first. getLocationInfo fills them and calls back here,
		// and this time the else branch runs. onRefresh clears them, so each refresh locates
		// again.
		if (mMarkid == 2 && mComicType == 1 && (mLatitude.length() == 0 || mLongitude.length() == 0)) { // 定位
			new LocationProvider().initLocation(getActivity(), this);
		} else {
			if (mUrl == null || mUrl.equals("")) { // 重加载数据后，url会为null
				Context context = getActivity()!=null?getActivity():activty;
				mUrl = DiyData.getIntance().getStringData(context,"mainfragmentUrl", "");
			}
			HashMap<String, String> map = new HashMap<String, String>();

			switch (mMarkid) { // 首页 精品和热门共用一个url
			case 0:// 搜索页面
				map.put("keyword", mKeyword);
				break;
			case 2:
				if (mComicType == 1) { // 附近页面
					// Sent as "latitude,longitude", e.g. "30.5,114.3".
					map.put("laddress", mLatitude + "," + mLongitude);
				}
				break;
			case 4: // TA的首页
				map.put("uid", String.valueOf(mOtherUserId));
				break;
			default:

				break;
			}
			// A fixed user id of 31 is sent when nobody is logged in.
			if (mLoginUid == 0) { // Not Login
				map.put("loginuid", String.valueOf(31));
			} else { 
				map.put("loginuid", String.valueOf(mLoginUid));
			}

			// startrow is an offset: 0 for a first page, otherwise the current list size, e.g. 40
			// after two pages of 20.
			map.put("startrow", mLOAD_MORE == 0 ? "0" : "" + mComicList.size());
			map.put("querynum", String.valueOf(20));
			
			OkHttpUtils.post().url(mUrl).params(map).tag(mRequestTag).build().execute(new StringCallback() {
					@Override
					public void onBefore(Request request) {
						super.onBefore(request);

					}
					
					@Override
					public void onAfter() {
						// Runs after both success and error, so the loading flag, both animations
						// and the refresh header are always reset here.
						mLoadFlags = false; // 数据加载完毕
						if (mLoad_View != null) {
							mLoad_View.setVisibility(View.GONE);
						}
						mAnimationDrawable.stop();
						((TextView) mFooterView.findViewById(R.id.load_more_textView)).setVisibility(TextView.VISIBLE);
						((RelativeLayout) mFooterView.findViewById(R.id.loading_layout)).setVisibility(TextView.INVISIBLE);
						mFooterAnimationDrawable.stop();
						
						mListView.stopRefresh();
					}
					
					@Override
					public void onError(Call call, Exception e) {
						if (getActivity() != null && !getActivity().isFinishing()) {
							// Only a failed first page falls back to stored rows; a failed next
							// page keeps the list that is already shown.
							if (mLOAD_MORE == 0) { // 先显示数据库数据
								showData();
							}
							Util.toastMessage(getActivity(), R.string.jm_net_is_not_connect_str);
						}
					}
					
					@Override
					public void onResponse(String result) {
						try {
							if (getActivity() != null && !getActivity().isFinishing()) {
								JSONObject json = new JSONObject(result);
								int code = json.getInt("code"); // 0无新数据
								// Code 0 is handled like a failure: stored rows for a first page,
								// plus a busy message.
								if (code == 0) {
									if (mLOAD_MORE == 0) {
										showData();
									}
									Util.toastMessage(getActivity(), R.string.jm_server_busy_str);
								} else { // 每次加载新数据，代表着mainFragment可以学单存储
									mIsLoad = true; // 避免Fragment中数据加载不出来，放到SharePrefrence里的值还不是最新的
									JSONArray array = json.getJSONArray("data");
									mFooterLen = array.length();
									if (mLOAD_MORE == 0) {
										// A first page replaces the list. Marks 1 and 2 also
										// delete the stored rows for this type and mark before
										// Home2Json fills the list; other marks pass 0 to it.
										mComicList.clear();
										if (mMarkid == 1	|| mMarkid == 2	) { // 仅精品热门页面删除SQL数据
											HomeComicDao.getInstan(getActivity()).deleteByComicTypeAndMarkId(mComicType ,mMarkid); // 先删除SQL数据
										}
									}
									Home2Json.getIntance().showJSON(getActivity(), array, mComicList, mComicType, mMarkid ==1 || mMarkid == 2 ? mMarkid : 0);
									if (mLOAD_MORE == 0) {
										showUI();
									} else {
										// Later pages are appended to the same list the adapter
										// holds, so a notify is enough.
										mAdapter.notifyDataSetChanged();
									}
									showorhideFooterView(array.length());
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (mLOAD_MORE == 0 && getActivity() != null && !getActivity().isFinishing()) {
								showData();
							}
						}
					}
				});
		}
	}

	/*
	 * 显示或隐藏FooterView
	 */
	private void showorhideFooterView(int len) {
		// 20 is the querynum of each request. A reply of 20 or 40 rows shows the footer and sets
		// mLOAD_MORE to 1, while 13 or 0 rows hide it. Hiding it does not reset mLOAD_MORE.
		if (len == 0	|| len % 20 != 0) { // 0条为暂无更多,不到20条数据没有后续数据
			mFooterView.setVisibility(View.GONE);
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		} else {
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.setPadding(0, 0, 0, 0);
			mLOAD_MORE = 1;
		}
	}

	/*
	 * 显示listview
	 */
	private void showUI() {
		mListView.setVisibility(View.VISIBLE);
		// Pull-refresh is turned on only when no other user's id was given.
		mListView.setPullRefreshEnable(mOtherUserId == 0); // 非TA的首页时开启下拉刷新
		for (int i = 0; i < mAdvertisementInfos.size(); i++) { // 比对广告位置
			// Ads are attached to the comic at their position only if the ad is real and the
			// position is in range, e.g. position 5 is skipped when there are 4 comics.
			if (mAdvertisementInfos.get(i).mAd_IsReal && mAdvertisementInfos.get(i).mAd_Position <= mComicList.size() - 1) { // 确定广告是否在数据范围内
				mComicList.get(mAdvertisementInfos.get(i).mAd_Position).mAdvertisementInfo = mAdvertisementInfos.get(i);
			}
		}
		// A new adapter is built on each call. With no location yet the position string is just
		// ",".
		mAdapter = new MainAdapter(getActivity(), mListView, mComicList, mMarkid, mLatitude + "," + mLongitude);
		mListView.setAdapter(mAdapter);
	}

	/*
	 * 显示数据库数据,只显示热门和精品
	 */
	private void showData() {
		// Only 精品 and 热门 have stored rows; other pages only offer the reload button here.
		if (mMarkid == 1 || mMarkid == 2) {
			mComicList.clear();
			// Replaces the list with the rows from HomeComicDao for this type and mark.
			mComicList = HomeComicDao.getInstan(getActivity()).getComicInfos(getActivity(), mComicType, mMarkid);
			if(mComicList.size()!=0){
				showUI(); // 显示本地数据
			}else{
				mReload_Btn.setVisibility(View.VISIBLE);
			}
			showorhideFooterView(mComicList.size()); // FooterView
		} else {
			mReload_Btn.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Clicks that come too quickly one after another are ignored.
		if (FastClickUtil.isFastDoubleClick()) { // 防止连续点击
			return;
		}
		switch (v.getId()) {
		case R.id.reload_btn: // 重新加载数据
			getData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// Records the top of the first child so that a restore can return to the same offset.
		if (mComicList.size() != 0) { // 无数据的时候如果进行滚动，会报错
			View v = mListView.getChildAt(0);
			mScrollTop = (v == null) ? 0 : v.getTop();
		}
		switch (scrollState) {
		case PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mScrollPos = mListView.getFirstVisiblePosition(); // 获取ListView显示的最上一个数据的索引。
			// The list end is on screen, e.g. first row 10 plus 6 visible rows equals a total of
			// 16, footer included.
			if (mVisibleItemCount == mTotalItemCount) {
				if (mFooterView.getVisibility() == View.VISIBLE && !mLoadFlags) { // 到达
					// The flag is set before getData so that further idle events start no second
					// request, and so that getData skips the full-screen loader.
					mLoadFlags = true;
					((TextView) mFooterView.findViewById(R.id.load_more_textView)).setVisibility(TextView.INVISIBLE);
					((RelativeLayout) mFooterView.findViewById(R.id.loading_layout)).setVisibility(TextView.VISIBLE);
					mFooterAnimationDrawable.start();
					getData();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stores the index just after the last visible row rather than the visible count, for the
		// end check in onScrollStateChanged.
		mVisibleItemCount = firstVisibleItem + visibleItemCount;
		mTotalItemCount = totalItemCount;
	}

	@Override
	public void loginSuccessful(UserInfo info) {
		mLoginUid = DiyData.getIntance().getIntegerData(getActivity(), "loginuid", 0); 			// 登录用户id
		// A uid that is still 0 after login shows the reload button instead of loading.
		if (mLoginUid == 0) {// 提示未登录
			mLoad_View.setVisibility(View.GONE);
			mAnimationDrawable.stop();
			mReload_Btn.setVisibility(View.VISIBLE);
			Util.toastMessage(getActivity(), R.string.jm_net_is_not_connect_str);
		} else {
			getData();
		}
	}

	@Override
	public void onRefresh() {
		// Ignored while a load runs. Clearing the coordinates makes the nearby list locate again,
		// and mLOAD_MORE 0 makes the reply replace the list.
		if (!mLoadFlags){
				mLatitude = "";
				mLongitude = "";
				mLOAD_MORE = 0;
				mIsLoad = true;
				mLoadFlags = true;
				getData();
		}
	}

	@Override
	public void getLocationInfo(BDLocation location) {
		// No request was sent, so onAfter will not run; the loading state and refresh header are
		// reset here instead.
		if (location == null) { // 定位失败
			mLoad_View.setVisibility(View.GONE);
			mReload_Btn.setVisibility(View.VISIBLE);
			mAnimationDrawable.stop();
			mLoadFlags = false;
			mListView.stopRefresh();
		} else { // 定位成功
			mLatitude = (String.valueOf(location.getLatitude())); // 取得当前纬度
			mLongitude = (String.valueOf(location.getLongitude())); // 取得当前经度
			getData();
		}
	}

	public static HomeActivity getActivty() {
		return activty;
	}

	public static void setActivty(HomeActivity activty) {
		MainFragment.activty = activty;
	}

	@Override
	public void oneAdvertisementInfo(ArrayList<AdvertisementInfo> result) {
		// The new ads are only attached to comics on the next showUI call.
		mAdvertisementInfos = result;
	}

}
