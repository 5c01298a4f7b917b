/*
 * Shows a paged list of community entries for one theme, 20 rows per request, sending the themeid
 * and type arguments as query parameters and parsing each page with CommunityJSONHelper into a
 * CommunityDetailAdapter. onCreateView builds the views and calls lazyLoad, and getData fetches a
 * page. showorhideFooterView uses each page's size to decide whether more can be loaded, and
 * scrolling to the shown footer while idle requests the next page at offset list.size(). The
 * full-screen loader and reload button are taken from the host activity's layout, not this
 * fragment's.
 */
package com.norrorix.album.store.fragment.community;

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

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.community.CommunityDetailAdapter;
import com.norrorix.album.store.bean.community.CommunityDetailInfo;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.community.CommunityJSONHelper;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityDetailFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Root layout, built once and returned again on later onCreateView calls.
	 */
	private View view;
	/**
	 * Static, so all instances share one tag; each instance tags its own requests with requestTag
	 * below, so cancelling them leaves the other instances' requests running.
	 */
	public static final String TAG = CommunityDetailFragment.class
			.getSimpleName() + System.currentTimeMillis();
	/**
	 * Put on every request sent here; onDestroy cancels pending requests by it.
	 */
	private final String requestTag = TAG + "_" + System.identityHashCode(this);
	private RelativeLayout load_view;
	/**
	 * At 0 the next getData loads the first page and replaces rows; at 1 it appends at
	 * list.size(). Only showorhideFooterView sets 1, and only a restored saved value brings back
	 * 0.
	 */
	private int LOAD_MORE;
	private ImageView reload_btn;
	private View footerView;
	/**
	 * themeid is sent as query_id, type picks the request id, and footerViewHeight is 60dp in
	 * pixels.
	 */
	private int themeid, type,footerViewHeight;
	private ArrayList<CommunityDetailInfo> list = new ArrayList<CommunityDetailInfo>();
	private ListView listView;
	private CommunityDetailAdapter adapter;
	/**
	 * Saved and passed to setSelectionFromTop on restore: first visible position, and the first
	 * child's top offset in pixels.
	 */
	private int scrollPos, scrollTop;
	private boolean isPrepared;
	/**
	 * True after any successful response; saved rows are reused only when it was saved as true.
	 */
	private boolean mIsLoad;
	private AnimationDrawable animationDrawable, footerAnimationDrawable;
	/**
	 * Blocks a second load-more while one is in flight; set in onScrollStateChanged, cleared in
	 * onAfter.
	 */
	private boolean loadFlags;
	/**
	 * visibleItemCounts is one past the last visible position; it equals totalItemCounts, which
	 * includes the footer, when the list is at its end.
	 */
	private int visibleItemCounts, totalItemCounts;
	/**
	 * Size of the last page, saved so the footer state can be rebuilt on restore.
	 */
	private int footerLen;

	@Override
	public void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(requestTag);
	}

	/**
	 * Keys written here must match those read in onCreateView.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("scrollPos", scrollPos);
		outState.putInt("scrollTop", scrollTop);
		outState.putSerializable("list", list);
		outState.putBoolean("isPrepared", isPrepared);
		outState.putInt("LOAD_MORE", LOAD_MORE);
		outState.putInt("footerLen", footerLen);
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are built once per instance; later calls reuse the cached view.
		if (view == null) {
			initUI();
			if (savedInstanceState == null) {
				isPrepared = true;
				lazyLoad();
			} else {
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");
				if (mIsLoad) {
					isPrepared = savedInstanceState.getBoolean("isPrepared");
					list = (ArrayList<CommunityDetailInfo>) savedInstanceState.getSerializable("list");
					scrollPos = savedInstanceState.getInt("scrollPos");
					scrollTop = savedInstanceState.getInt("scrollTop");
					footerLen = savedInstanceState.getInt("footerLen");
					LOAD_MORE = savedInstanceState.getInt("LOAD_MORE");
					// showUI must run before setSelectionFromTop so the list has its adapter; the
					// saved footerLen then decides the footer and paging mode.
					showUI();
					listView.setSelectionFromTop(scrollPos, scrollTop);
					showorhideFooterView(footerLen);
				} else {
					isPrepared = true;
					lazyLoad();
				}
			}
		} else {
			// A View can have only one parent, so the cached view is detached before it is
			// returned.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void initUI() {
		Bundle bundle = getArguments();
		// Missing arguments default both type and themeid to 0.
		type = bundle != null ? bundle.getInt("type", 0) : 0;
		themeid = bundle != null ? bundle.getInt("themeid", 0) : 0;
		LayoutInflater inflater = getActivity().getLayoutInflater();
		view = inflater.inflate(R.layout.activity_communitydetail_fragment,
				null);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setDividerHeight(0);
		// These three views are looked up in the activity, so the host layout must contain
		// load_view, loadImage and reload_btn; a missing one leaves a null that fails here or in
		// addEventListener.
		load_view = (RelativeLayout) getActivity().findViewById(R.id.load_view);
		animationDrawable = (AnimationDrawable) ((ImageView) getActivity()
				.findViewById(R.id.loadImage)).getDrawable();
		reload_btn = (ImageView) getActivity().findViewById(R.id.reload_btn);
		// 加载更多
		if (listView.getFooterViewsCount() == 0) {
			footerViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			footerView = inflater.inflate(R.layout.jm_listview_load_more_item,
					null);
			footerAnimationDrawable = (AnimationDrawable) ((ImageView) footerView
					.findViewById(R.id.load_progressBar)).getDrawable();
			listView.addFooterView(footerView);
			showorhideFooterView(0);
		}
		addEventListener();
	}

	private void addEventListener() {
		// setOnClickListener replaces any earlier listener, so if several instances share the
		// activity's reload button, the one whose initUI ran last gets its clicks.
		reload_btn.setOnClickListener(this);
		listView.setOnScrollListener(this);
	}

	@Override
	protected void lazyLoad() {
		// Waits until isPrepared is set and the fragment is visible, with the activity still
		// alive.
		if (!isPrepared || !isVisible || getActivity() == null
				|| getActivity().isFinishing()) {
			return;
		}
		// Only an empty list triggers a fetch, so rows already shown are not reloaded.
		if (list.size() == 0) {
			getData();
		}
	}

	private void getData() {
		// The first-page loader is shown here, before the request is built.
		if (LOAD_MORE == 0) {
			reload_btn.setVisibility(View.GONE);
			load_view.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("aid", (type == 0 ? "600711" : "600713"));
		// For example, offset 0 for the first page and 20 after one full page.
		map.put("start_row", (LOAD_MORE == 0 ? "0" : ("" + list.size())));
		// The page size of 20 must match the 20 checked in showorhideFooterView.
		map.put("show_num", String.valueOf(20));
		map.put("query_id", ("" + themeid));
		OkHttpUtils
				.get()
				.url(Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json",
						getActivity())).tag(requestTag).params(map).build()
				.execute(new StringCallback() {

					@Override
					public void onAfter() {
						// Runs after success or error: frees the load-more guard and returns both
						// loaders to idle.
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

					@Override
					public void onError(Call call, Exception e) {
						if (getActivity() != null
								&& !getActivity().isFinishing()) {
							// The reload button appears only for a failed first page.
							if (LOAD_MORE == 0) {
								reload_btn.setVisibility(View.VISIBLE);
							}
							Util.toastMessage(getActivity(),
									R.string.jm_net_is_not_connect_str);
						}
					}

					@Override
					public void onResponse(String result) {
						try {
							if (getActivity() == null
									|| getActivity().isFinishing()) {
								return;
							}
							JSONObject resobj = new JSONObject(result);
							// A code of 0 is handled as a failure, like a parse exception.
							if (resobj.getInt("code") == 0) {
								if (LOAD_MORE == 0) {
									reload_btn.setVisibility(View.VISIBLE);
								}
								Util.toastMessage(getActivity(),
										R.string.jm_server_busy_str);
							} else {
								mIsLoad = true;
								JSONArray jsonArray = resobj
										.getJSONArray("datas");
								footerLen = jsonArray.length();
								// The first page replaces rows; later pages append to them.
								if (LOAD_MORE == 0) {
									list.clear();
								}
								CommunityJSONHelper
										.getIntance()
										.showCommunityDetailJsonArray(list,
												jsonArray);
								// The first page sets a new adapter; later pages reuse the adapter
								// built on this same list object.
								if (LOAD_MORE == 0) {
									showUI();
								} else {
									adapter.notifyDataSetChanged();
								}
								showorhideFooterView(jsonArray.length());
							}
						} catch (Exception e) {
							if (getActivity() != null
									&& !getActivity().isFinishing()) {
								if (LOAD_MORE == 0) {
									reload_btn.setVisibility(View.VISIBLE);
								}
								Util.toastMessage(getActivity(),
										R.string.jm_server_busy_str);
							}
						}
					}
				});
	}

	private void showUI() {
		adapter = new CommunityDetailAdapter(list, getActivity());
		listView.setAdapter(adapter);
	}

	/**
	 * 显示或隐藏底部布局
	 */
	private void showorhideFooterView(int len) {
		// The footer shows only for a positive multiple of 20, e.g. a full page of 20; hiding also
		// collapses it with padding of -footerViewHeight, and showing switches to append mode.
		if (len == 0 || len % 20 != 0) {
			footerView.setVisibility(View.GONE);
			footerView
					.setPadding(0, -footerViewHeight, 0, 0);
		} else {
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
			LOAD_MORE = 1;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_btn:
			getData();
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, 35 + 5 = 40 matches a total of 40 when the footer row is on screen.
		visibleItemCounts = firstVisibleItem + visibleItemCount;
		totalItemCounts = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (list.size() != 0) {
			View v = listView.getChildAt(0);
			// The first child's top, zero or negative when it is partly scrolled off.
			scrollTop = (v == null) ? 0 : v.getTop();
		}
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			scrollPos = listView.getFirstVisiblePosition();
			// Load-more fires only at rest, at the end of the list, with the footer shown and no
			// load in progress.
			if (visibleItemCounts == totalItemCounts
					&& footerView.getVisibility() == View.VISIBLE
					&& !loadFlags) {
				loadFlags = true;
				((TextView) footerView.findViewById(R.id.load_more_textView))
						.setVisibility(View.INVISIBLE);
				((RelativeLayout) footerView.findViewById(R.id.loading_layout))
						.setVisibility(View.VISIBLE);
				footerAnimationDrawable.start();
				getData();
			}
		}
	}
}
