/*
 * Shows a paged list of community entries fetched for the stored login uid, 20 rows per request,
 * parsed by CommunityJSONHelper into CommunityDetailInfo items for an ArtcileAndReplyAdapter. The
 * "type" argument picks both the request id and the parser: 0 for one kind, any other value for
 * the other. lazyLoad starts the first request once the view exists and the fragment is visible,
 * getData fills list, and showorhieFooterView uses each page's size to decide whether the
 * load-more footer appears. Scrolling to the shown footer while idle calls getMoreData, which
 * appends the next page at offset list.size(). Rows, scroll spot and paging state are kept in the
 * saved instance state and read back in onCreateView.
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
import com.norrorix.album.store.a.community.CommunityMainActivity;
import com.norrorix.album.store.adapter.community.ArtcileAndReplyAdapter;
import com.norrorix.album.store.bean.community.CommunityDetailInfo;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.community.CommunityJSONHelper;
import com.norrorix.album.store.utils.customfilter.DeleteArtcileCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleAndReplyFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener, DeleteArtcileCustomFilter{
	/**
	 * Root layout, inflated once in initUI and returned again on later onCreateView calls.
	 */
	private View view;
	/**
	 * Static, so all instances of this class share one tag; each instance tags its own requests
	 * with requestTag below, so cancelling them leaves the other instances' requests running.
	 */
	public static final String TAG = ArticleAndReplyFragment.class
			.getSimpleName() + System.currentTimeMillis();
	/**
	 * Put on every request this fragment sends; onDestroy cancels pending requests by it.
	 */
	private final String requestTag = TAG + "_" + System.identityHashCode(this);
	private RelativeLayout load_view;
	/**
	 * Paging mode. At 0 the next getData loads the first page: start_row 0, rows replaced,
	 * full-screen loader, new adapter. At 1 it appends at list.size(). Only showorhieFooterView
	 * sets it to 1, and only a restored saved value brings it back to 0.
	 */
	private int LOAD_MORE;
	private ImageView reload_btn;
	private View footerView;
	/**
	 * footerViewHeight is 60dp in pixels, used as negative top padding to collapse the hidden
	 * footer.
	 */
	private int type, loginuid, footerViewHeight;
	private ArrayList<CommunityDetailInfo> list = new ArrayList<CommunityDetailInfo>();
	private ListView listView;
	private ArtcileAndReplyAdapter adapter;
	/**
	 * scrollPos is the first visible position, taken when scrolling goes idle; scrollTop is the
	 * top offset in pixels of the first child, taken on every scroll-state change; both feed
	 * setSelectionFromTop on restore.
	 */
	private int scrollPos, scrollTop;
	/**
	 * Set once onCreateView has built the views; lazyLoad does nothing until then.
	 */
	private boolean isPrepared;
	/**
	 * True after any successful response; onCreateView reuses saved rows only when this was saved
	 * as true.
	 */
	private boolean mIsLoad;
	private AnimationDrawable animationDrawable, footerAnimationDrawable;
	/**
	 * Blocks a second load-more request; set in getMoreData, cleared in onAfter.
	 */
	private boolean loadFlags;
	/**
	 * visibleItemCount holds one past the last visible position, not a count of visible rows;
	 * matching totalItemCount, which includes the footer, means the list is at its end.
	 */
	private int visibleItemCount, totalItemCount;

	/**
	 * Row count of the last page received, saved so the footer state can be rebuilt on restore.
	 */
	private int footerLen;
	@Override
	public void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(requestTag);
	}

	/**
	 * Saves the rows as a Serializable ArrayList together with the scroll spot and paging flags;
	 * the keys must match those read in onCreateView.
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
			// With no saved state, mark ready and try the first load; lazyLoad still waits for
			// visibility.
			if (savedInstanceState == null) {
				isPrepared = true;
				lazyLoad();
			} else {
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");
				// Saved rows are reused only if a load had succeeded; otherwise the first page is
				// fetched again.
				if (mIsLoad) {
					isPrepared = savedInstanceState.getBoolean("isPrepared");
					list = (ArrayList<CommunityDetailInfo>) savedInstanceState.getSerializable("list");
					scrollPos = savedInstanceState.getInt("scrollPos");
					scrollTop = savedInstanceState.getInt("scrollTop");
					footerLen = savedInstanceState.getInt("footerLen");
					LOAD_MORE = savedInstanceState.getInt("LOAD_MORE");
					// showUI must run before setSelectionFromTop so the list has its adapter; a
					// saved footerLen of 20, for example, shows the footer again and sets
					// LOAD_MORE to 1.
					showUI();
					listView.setSelectionFromTop(scrollPos, scrollTop);
					showorhieFooterView(footerLen);
				} else {
					isPrepared = true;
					lazyLoad();
				}
			}
		} else {
			// A View can have only one parent, so the cached view is detached from its old
			// container before it is returned.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void initUI() {
		Bundle bundle = getArguments();
		// Missing arguments default type to 0.
		type = bundle != null ? bundle.getInt("type", 0) : 0;
		loginuid = DiyData.getIntance().getIntegerData(getActivity(),
				"loginuid", 0);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		view = inflater.inflate(R.layout.activity_articleandreply_fragment,
				null);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setDividerHeight(0);
		load_view = (RelativeLayout) view.findViewById(R.id.load_view);
		animationDrawable = (AnimationDrawable) ((ImageView) view
				.findViewById(R.id.loadImage)).getDrawable();
		reload_btn = (ImageView) view.findViewById(R.id.reload_btn);
		// 加载更多
		if (listView.getFooterViewsCount() == 0) {
			// 60dp in pixels for the current density, e.g. 180 px at density 3.
			footerViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60,
					getResources().getDisplayMetrics());
			footerView = inflater.inflate(R.layout.jm_listview_load_more_item,
					null);
			footerAnimationDrawable = (AnimationDrawable) ((ImageView) footerView
					.findViewById(R.id.load_progressBar)).getDrawable();
			listView.addFooterView(footerView);
			// Starts the footer hidden and collapsed until a full page arrives.
			showorhieFooterView(0);
		}
		addEventListener();
	}

	private void addEventListener() {
		reload_btn.setOnClickListener(this);
		listView.setOnScrollListener(this);
	}

	@Override
	protected void lazyLoad() {
		// Returns early until isPrepared is set, while the fragment is not visible (isVisible is
		// inherited from BaseFragment), or while the activity is gone or finishing.
		if (!isPrepared || !isVisible || getActivity() == null
				|| getActivity().isFinishing()) {
			return;
		}
		// Only an empty list triggers a fetch, so becoming visible again does not reload rows
		// already shown.
		if (list.size() == 0) {
			getData();
		}
	}

	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("aid", (type == 0 ? "600721" : "600722"));
		// The first page starts at row 0; later pages start at the number of rows held, e.g. 40
		// after two full pages.
		map.put("start_row", (LOAD_MORE == 0 ? "0" : ("" + list.size())));
		map.put("login_uid", "" + loginuid);
		// The page size of 20 must match the 20 checked in showorhieFooterView and deleteSuccess.
		map.put("show_num", String.valueOf(20));
		OkHttpUtils
				.get()
				.url(Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json",
						getActivity())).tag(requestTag).params(map).build()
				.execute(new StringCallback() {
					@Override
					public void onBefore(Request request) {
						// Only a first-page load hides the reload button and runs the full-screen
						// loader; load-more uses the footer spinner started by getMoreData.
						if (LOAD_MORE == 0) {
							reload_btn.setVisibility(View.GONE);
							load_view.setVisibility(View.VISIBLE);
							animationDrawable.start();
						}
					}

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
							// The reload button appears only when the first page failed; a failed
							// load-more shows just the toast.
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
							// Drops the response if the activity is gone, before any view is
							// touched.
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
								if (type == 0) {
									CommunityJSONHelper.getIntance()
											.showArticleJsonArray(list,
													jsonArray);
								} else {
									CommunityJSONHelper.getIntance()
											.showReplayJsonArray(list,
													jsonArray);
								}
								// The first page sets a new adapter; later pages reuse the
								// adapter, which was built on this same list object.
								if (LOAD_MORE == 0) {
									showUI();
								} else {
									adapter.notifyDataSetChanged();
								}
								// For example, 20 rows keep the footer shown, while 7 or 0 rows
								// hide it and end paging.
								showorhieFooterView(jsonArray.length());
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
		// Passes this fragment, which implements DeleteArtcileCustomFilter, alongside the shared
		// list and type.
		adapter = new ArtcileAndReplyAdapter(getActivity(), this, list, type);
		listView.setAdapter(adapter);
	}

	/**
	 * 显示或隐藏底部布局
	 */
	void showorhieFooterView(int len) {
		// The footer shows only when the page size is a positive multiple of 20, which with 20
		// rows per request means a full page; hiding also sets the top padding to
		// -footerViewHeight so the footer takes no space.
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
		// For example, 35 + 5 = 40 equals a totalItemCount of 40 when the last row, the footer, is
		// on screen.
		this.visibleItemCount = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (list.size() != 0) {
			View v = listView.getChildAt(0);
			scrollTop = (v == null) ? 0 : v.getTop();
		}
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			scrollPos = listView.getFirstVisiblePosition();
			// Loads more only when the list rests at its end and the footer is shown, meaning the
			// last page was full.
			if (visibleItemCount == totalItemCount
					&& footerView.getVisibility() == View.VISIBLE) {
				getMoreData();
			}
		}
	}

	/**
	 * 加载更多
	 */
	private void getMoreData() {
		// Skips while a request started here is still in flight.
		if (!loadFlags) {
			loadFlags = true;
			((TextView) footerView.findViewById(R.id.load_more_textView))
					.setVisibility(View.INVISIBLE);
			((RelativeLayout) footerView.findViewById(R.id.loading_layout))
					.setVisibility(View.VISIBLE);
			footerAnimationDrawable.start();
			getData();
		}
	}

	/**
	 * 删除成功
	 */
	@Override
	public void deleteSuccess(int type, int position) {
		// Here type is the callback argument and hides the field: 1 lowers the article count, any
		// other value lowers the participation count, each clamped at 0 and shown in its TextView,
		// but only if the CommunityMainActivity instance exists.
		if (CommunityMainActivity.getIntance() != null) {
			if (type == 1) {
				CommunityMainActivity.getIntance().mArticleNum -= 1;
				if (CommunityMainActivity.getIntance().mArticleNum < 0) {
					CommunityMainActivity.getIntance().mArticleNum = 0;
				}
				CommunityMainActivity.getIntance().mPublishCount_Text
						.setText("" + CommunityMainActivity.getIntance().mArticleNum);
			} else {
				CommunityMainActivity.getIntance().mPartakeNum -= 1;
				if (CommunityMainActivity.getIntance().mPartakeNum < 0) {
					CommunityMainActivity.getIntance().mPartakeNum = 0;
				}
				CommunityMainActivity.getIntance().mJoinCount_Text
						.setText("" + CommunityMainActivity.getIntance().mPartakeNum);
			}
		}
		// position indexes list; the adapter is notified right after so it stays in step.
		list.remove(position);
		adapter.notifyDataSetChanged();
		// If more pages may exist and fewer than 20 rows remain, fetch more at offset list.size(),
		// e.g. 19 after deleting one of 20.
		if (footerView.getVisibility() == View.VISIBLE && list.size() < 20) {
			getMoreData();
		}
	}
}
