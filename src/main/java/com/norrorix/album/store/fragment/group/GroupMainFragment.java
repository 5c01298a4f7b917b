/*
 * Shows a paged list of groups fetched over HTTP: a general listing when type is 1, or groups near
 * the device otherwise, which first needs a location from LocationProvider that comes back through
 * getLocationInfo. lazyLoad, the reload button and scrolling to the bottom all call getData, which
 * builds the query, sends a request tagged with requestTag, and parses "datas" into list through
 * showJSONArray. It then either builds the adapter (first page) or refreshes it (later pages).
 * LOAD_MORE switches between these two modes, and showorhideFooterView sets it to 1 once a full
 * page of 20 arrives. The root view is inflated once and reused; list, scroll position,
 * coordinates and paging state go into the saved-state bundle and are restored without a request
 * once a load has succeeded.
 */
package com.norrorix.album.store.fragment.group;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.group.GroupMainAdapter;
import com.norrorix.album.store.bean.group.GroupMainInfo;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.location.LocationCustomFilter;
import com.norrorix.album.store.a.group.LocationProvider;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.view.BaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 小组内容页面
 *
 */
public class GroupMainFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener,LocationCustomFilter{

	/**
	 * Static, so it is fixed once per process and shared by every instance of this fragment; it
	 * prefixes each instance's request tag so onDestroy can cancel that instance's requests by tag.
	 */
	public static final String TAG=GroupMainFragment.class.getSimpleName()+System.currentTimeMillis();

	/**
	 * The random UUID suffix makes the tag differ between instances even though TAG is shared.
	 */
	private final String requestTag=TAG+"_"+UUID.randomUUID().toString();
	
	/**
	 * Set true once the view is built; lazyLoad does nothing until then.
	 */
	private boolean isPrepared;
	
	private View view;
	
	private int type;//类型 1最新小组 2发现附近

	private ListView listView;

	private RelativeLayout load_view;

	private AnimationDrawable animationDrawable;

	private ImageView reload_btn;

	private View footerView;

	/**
	 * Holds totalItemCount from the last onScroll, which includes the footer row.
	 */
	private int totalItemCounts;

	/**
	 * Index one past the last visible row; when it equals totalItemCounts the list is scrolled to
	 * the bottom.
	 */
	private int visibleItemCounts;

	private AnimationDrawable footerAnimationDrawable;

	/**
	 * 0 while loading the first page, 1 for appending; only showorhideFooterView sets it to 1, and
	 * nothing in this class sets it back to 0.
	 */
	private int LOAD_MORE;

	private int loginuid;

	private ArrayList<GroupMainInfo> list=new ArrayList<GroupMainInfo>();

	/**
	 * True while a load-more request is in flight, so extra idle scroll events do not start a
	 * second one; onAfter clears it.
	 */
	private boolean loadFlags;

	private GroupMainAdapter adapter;

	private int scrollPos;

	private int scrollTop;

	/**
	 * The footer height in pixels (60dp), used as a negative top padding to collapse the hidden
	 * footer.
	 */
	private int footerViewHeight;
	
	private String latitude="";
	
	private String longitude="";
	
	/**
	 * Size of the last page received, saved so footer visibility can be worked out again after a
	 * restore.
	 */
	private int footerLen;
	
	/**
	 * True after a successful response; decides whether a restore reuses the saved list or fetches
	 * again.
	 */
	private boolean mIsLoad;
	
	@Override
	protected void lazyLoad() {
		// Stops unless the view is built, the inherited isVisible flag is set and the activity is
		// alive.
		if (!isPrepared||!isVisible||getActivity()==null||getActivity().isFinishing()) {
			return;
		}
		// Fetches only for an empty list, so becoming visible again does not reload data already
		// shown.
		if (list.size()==0) {
			getData();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling by this instance's tag drops requests still pending after the fragment is
		// destroyed.
		OkHttpUtils.getInstance().cancelTag(requestTag);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("scrollPos", scrollPos);//滚动前停留的第一个index
		outState.putInt("scrollTop", scrollTop);//滚动的距离
		outState.putBoolean("isPrepared", isPrepared);
		outState.putString("latitude", latitude);
		outState.putString("longitude", longitude);
		outState.putInt("LOAD_MORE", LOAD_MORE);
		outState.putInt("footerLen", footerLen);
		outState.putBoolean("mIsLoad", mIsLoad);
		outState.putSerializable("list", list);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built only once; on later calls it is detached from its old parent first,
		// because a View that still has a parent cannot be added to a new container.
		if (view==null) {
			initUI();
			if (savedInstanceState==null) {
				isPrepared=true;
				lazyLoad();
			}else {
				mIsLoad=savedInstanceState.getBoolean("mIsLoad");
				// If no load had succeeded before saving, the saved state holds nothing useful, so
				// a fresh fetch runs instead.
				if (mIsLoad) {
					isPrepared=savedInstanceState.getBoolean("isPrepared");
					list= (ArrayList<GroupMainInfo>) savedInstanceState.getSerializable("list");
					scrollPos=savedInstanceState.getInt("scrollPos");//滚动前停留的第一个index
					scrollTop=savedInstanceState.getInt("scrollTop");//滚动的距离
					latitude=savedInstanceState.getString("latitude");
					longitude=savedInstanceState.getString("longitude");
					footerLen=savedInstanceState.getInt("footerLen");
					LOAD_MORE=savedInstanceState.getInt("LOAD_MORE");
					showUI();
					// Scroll position is restored only after showUI has set the adapter, so the
					// saved rows exist.
					listView.setSelectionFromTop(scrollPos, scrollTop);
					// Recomputes footer visibility from the saved page size.
					showorhideFooterView(footerLen);
				}else {
					isPrepared=true;
					lazyLoad();
				}
			}
		}else {
			ViewGroup parent = (ViewGroup) view.getParent();  
            if (parent != null) {  
                parent.removeView(view);  
            }  
		}
		return view;
	}

	private void initUI() {
		list.clear();
		
		getIntentData();
		
		view=getActivity().getLayoutInflater().inflate(R.layout.activity_articleandreply_fragment, null);
		
		listView=(ListView) view.findViewById(R.id.listView);
		listView.setDividerHeight(0);
		
		load_view=(RelativeLayout) view.findViewById(R.id.load_view);
		animationDrawable=(AnimationDrawable) ((ImageView) view.findViewById(R.id.loadImage)).getDrawable();
		reload_btn=(ImageView) view.findViewById(R.id.reload_btn);
		
		if (listView.getFooterViewsCount()==0) {
			footerView=getActivity().getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
			ImageView load_progressBar=(ImageView) footerView.findViewById(R.id.load_progressBar);
			footerAnimationDrawable=(AnimationDrawable) load_progressBar.getDrawable();
			
			// 第一步：设置控件高度
			footerViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
							.getDisplayMetrics());
					
			listView.addFooterView(footerView);
			// The footer starts hidden until a full page shows there may be more rows.
			showorhideFooterView(0);
		}
		
		
		addEventListener();
	}

	private void getIntentData() {
		type=getArguments().getInt("type");
		loginuid=DiyData.getIntance().getIntegerData(getActivity(),"loginuid",0);
	}

	private void addEventListener() {
		reload_btn.setOnClickListener(this);
		// PauseOnScrollListener pauses image loading while scrolling and flinging, and passes
		// scroll events on to this fragment.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, this));
	}

	private void getData() {
		// The full-screen loader is shown for the first page or while waiting for a location;
		// load-more uses the footer spinner instead.
		if (LOAD_MORE == 0||(type==2&&(latitude.length()==0||longitude.length()==0))) {
			reload_btn.setVisibility(View.GONE);
			load_view.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}
		
		// Without coordinates the nearby query cannot be built, so a location is requested first;
		// getLocationInfo stores it and calls getData again.
		if (type==2&&(latitude.length()==0||longitude.length()==0)) {
			new LocationProvider().initLocation(getActivity(), this);
		}else {
			HashMap<String, String> map=new HashMap<String, String>();
			// Paging offset: 0 for the first page, otherwise the rows already held, e.g. 40 after
			// two full pages.
			map.put("start_row", LOAD_MORE == 0 ? "0" : ""
					+ list.size());
			map.put("show_num",String.valueOf(20));
			String url;
			if (type==1) {
				map.put("aid", "600601");
				map.put("login_uid", ""+loginuid);
				url=Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json", getActivity());
			}else {
				map.put("domethod", "groupnearby");
				map.put("address",latitude+","+longitude );
				map.put("range", "10000");
				map.put("loginuid",""+loginuid);
				url=Util.GetRightUrl("jmcomicv2/v20/appclient/goperate.json", getActivity());
			}
			OkHttpUtils
					.get()
					.url(url)
					.params(map)
					.tag(requestTag)
					.build()
					.execute(
							new StringCallback() {

								@Override
								public void onError(Call call, Exception e) {
									// The response can arrive after the activity is gone, when no
									// views should be touched.
									if (getActivity()==null||getActivity().isFinishing()) {
										return;
									}
									if (LOAD_MORE == 0) {
										reload_btn.setVisibility(View.VISIBLE);
									}
									Util.toastMessage(getActivity(),
											R.string.jm_net_is_not_connect_str);
								}

								@Override
								public void onResponse(String result) {
									try {
										if (getActivity()==null||getActivity().isFinishing()) {
											return;
										}
										JSONObject resobj=new JSONObject(result);
										// A code of 0 is treated as a server failure; the reload
										// button appears only if this was a first-page load.
										if (resobj.getInt("code")==0) {
											if (LOAD_MORE == 0) {
												reload_btn.setVisibility(View.VISIBLE);
											}
											Util.toastMessage(getActivity(), R.string.jm_server_busy_str);
										}else {
											mIsLoad=true;
											JSONArray jsonArray=resobj.getJSONArray("datas");
											footerLen=jsonArray.length();
											// A first-page load replaces the list; load-more
											// appends to it.
											if (LOAD_MORE==0) {
												list.clear();
											}
											showJSONArray(jsonArray);
											if (LOAD_MORE==0) {
												showUI();
											}else {
												adapter.notifyDataSetChanged();
											}
											// A page of exactly 20 shows the footer; a shorter
											// page ends paging.
											showorhideFooterView(jsonArray.length());
										}
									} catch (Exception e) {
										if (LOAD_MORE == 0) {
											reload_btn.setVisibility(View.VISIBLE);
										}
										Util.toastMessage(getActivity(), R.string.jm_server_busy_str);
									}
								}

								@Override
								public void onAfter() {
									// Resets the full-screen loader and the footer spinner after
									// the request finishes, and clears loadFlags so another
									// load-more can start.
									loadFlags = false;
									load_view.setVisibility(View.GONE);
									animationDrawable.stop();

									((TextView) footerView
											.findViewById(R.id.load_more_textView))
											.setVisibility(View.VISIBLE);
									((RelativeLayout) footerView
											.findViewById(R.id.loading_layout))
											.setVisibility(View.INVISIBLE);
									footerAnimationDrawable.stop();
								}

							});
		}
	}

	/**
	 * Appends one GroupMainInfo per element of the array to list; the caller clears list
	 * beforehand for a first page.
	 */
	private void showJSONArray(JSONArray jsonArray) {
		try {
			for (int i=0;i<jsonArray.length();i++){
				JSONObject obj = jsonArray.getJSONObject(i);

				GroupMainInfo info=new GroupMainInfo();
				info.taglabel=obj.optString("taglabel");
				info.addressname=obj.optString("addressname");
				info.coverimg=obj.optString("coverimg");
				// Missing or non-numeric counts default to 0. A missing string field becomes
				// an empty string, so the item is still kept.
				try {
					info.newworkcount=obj.getInt("newworkcount");
				} catch (Exception e) {
					info.newworkcount=0;
				}
				info.name=obj.optString("name");
				try {
					info.memcount=obj.getInt("memcount");
				} catch (Exception e) {
					info.memcount=0;
				}
				try {
					info.distance=obj.getInt("distance");
				} catch (Exception e) {
					info.distance=0;
				}
				list.add(info);
			}
		} catch (JSONException e) {
			// A JSONException here stops parsing partway, and the items already added stay in the
			// list.
			e.printStackTrace();
		}
	}
	
	private void showUI() {
		adapter=new GroupMainAdapter(getActivity(),
				list,type);
		listView.setAdapter(adapter);
	}

	private void showorhideFooterView(int len) {
		// A non-zero multiple of 20 counts as a full page: 20 or 40 shows the footer and enables
		// appending, while 0 or 13 hides it.
		if (len != 0 && len % 20 == 0) {
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
			LOAD_MORE = 1;
		} else {
			footerView.setVisibility(View.GONE);
			// A negative top padding equal to the footer height collapses the row so no gap
			// remains.
			footerView.setPadding(0, -footerViewHeight, 0, 0);
		}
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

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible row 10 and 8 rows visible gives 18; with 18 rows in total the
		// bottom row is on screen.
		visibleItemCounts=firstVisibleItem+visibleItemCount;
		totalItemCounts=totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 记住第一个位置
		if (list.size() != 0) {
			// Records the top offset of the first visible child so setSelectionFromTop can restore
			// the exact position.
			View v = listView.getChildAt(0);
			scrollTop = (v == null) ? 0 : v.getTop();
		}

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			scrollPos = listView.getFirstVisiblePosition();// 记住停留的位置

			// load more
			if (visibleItemCounts == totalItemCounts
					&& footerView.getVisibility() == View.VISIBLE) {
				if (loadFlags == false) {
					loadFlags = true;
					((TextView) footerView
							.findViewById(R.id.load_more_textView))
							.setVisibility(View.INVISIBLE);
					((RelativeLayout) footerView
							.findViewById(R.id.loading_layout))
							.setVisibility(View.VISIBLE);
					footerAnimationDrawable.start();
					getData();
				}
			}
		}
	}


	@Override
	public void getLocationInfo(BDLocation location) {
		// A missing location stops the loader and shows the reload button, so the user can retry
		// the location lookup.
		if (location == null) {
			load_view.setVisibility(View.GONE);
			animationDrawable.stop();
			reload_btn.setVisibility(View.VISIBLE);
		}else {
			latitude=""+location.getLatitude();
			longitude=""+location.getLongitude();
			getData();
		}
	}

}
