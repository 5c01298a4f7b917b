/*
 * Shows a pull-to-refresh list of comics for one category and query word, fetched page by page
 * with a POST request. onCreateView builds the view once, then either runs lazyLoad or restores
 * the saved list. getData first makes sure there is a user uid, logging in with the device
 * identifier when it is zero; otherwise getCurrentData posts the request. The request's callback
 * hands the response to handler, which passes it to showData2CurrentListView to replace or append
 * rows. The scroll listener triggers the next page, and the flags LOAD_MORE, isrefresh, loadFlags
 * and isFirst coordinate these paths.
 */
package com.norrorix.album.store.fragment;

import android.graphics.drawable.AnimationDrawable;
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
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.HomeJSON;
import com.norrorix.album.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * 记录类目
	 */
	private int type;
	/**
	 * Fixed at 5 and passed together with type to the adapter, the DAO delete and HomeJSON, so
	 * rows are grouped by this pair.
	 */
	private int markid = 5;
	/**
	 * 标志位，标志已经初始化完成
	 */
	private boolean isPrepared;
	private String name = "";
	private View footerView;
	private AnimationDrawable footerAnimationDrawable;
	/**
	 * Footer height in pixels (60 dp). It is used as a negative top padding, together with GONE,
	 * to collapse the footer; e.g. a density of 2.0 gives 120 px.
	 */
	private int footerViewHeight;
	// 数据库实例
	private HomeComicDao comicDao;
	// 是否为加载更多（0为首次加载或刷新，1为加载更多）
	private int LOAD_MORE = 0;
	// 界面上的控件
	private PullToRefreshListView pullToRefreshListView;
	private ListView hotListView;
	private RelativeLayout load_view;
	private ImageView reload_btn;
	private ImageView loadImage;
	// 适配器
	HomeComicAdapter adapter;

	// 数据源
	ArrayList<Comic> comicList = new ArrayList<Comic>();
	private AnimationDrawable animationDrawable;

	/**
	 * True while a load-more request is pending, so the scroll listener cannot start a second one;
	 * every load-more response path and the JSON error path reset it.
	 */
	private boolean loadFlags = false;
	/**
	 * True during a pull-to-refresh: getData then skips the full-screen loading view, and the
	 * response calls onRefreshComplete.
	 */
	private boolean isrefresh = false;

	/**
	 * Bundle from the latest onCreateView, read by lazyLoad to tell a fresh start from a restore.
	 */
	private Bundle savedInstanceStates = null;

	private GetNormalInfo normalInfo;

	private View hotView;

	/**
	 * lazyLoad fetches only while this is true; it is cleared once a first-page response brings
	 * items, or when the fragment restores a saved list.
	 */
	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Requires arguments; a missing "type" reads as 0, which sends no aid in getCurrentData.
		type = bundle.getInt("type");
		name = bundle.getString("name");
	}

	private void initUI(Bundle savedInstanceState) {
		hotView = getActivity().getLayoutInflater().inflate(
				R.layout.hots_hometab, null);
		pullToRefreshListView = (PullToRefreshListView) hotView
				.findViewById(R.id.hotlistView);
		hotListView = pullToRefreshListView.getRefreshableView();
		footerView = getActivity().getLayoutInflater().inflate(
				R.layout.jm_listview_load_more_item, null);

		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
		footerViewHeight = (int) (60 * dm.density);

		// The footer is added only when the list has none yet, and starts collapsed until a full
		// page arrives.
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
		normalInfo = new GetNormalInfo();
		comicDao = HomeComicDao.getInstan(getActivity());
		// 第一次进入界面，显示“正在加载”
		load_view = (RelativeLayout) hotView.findViewById(R.id.load_view);
		loadImage = (ImageView) hotView.findViewById(R.id.loadImage);
		reload_btn = (ImageView) hotView.findViewById(R.id.reload_btn);

		animationDrawable = (AnimationDrawable) loadImage.getDrawable();

		// The loading animation starts only on a fresh creation; a restore either shows the saved
		// list or lets getData start it.
		if (savedInstanceState == null) {
			load_view.setVisibility(View.VISIBLE);
			loadImage.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}

	}

	void addEventListener() {
		reload_btn.setOnClickListener(this);
		// ListView的滑动事件
		hotListView.setOnScrollListener(new OnScrollListenerImpl());
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pull-to-refresh goes back to first-page mode and sets isrefresh, so the
						// overlay stays hidden and the response ends the refresh.
						LOAD_MORE = 0;
						isrefresh = true;
						isFirst = true;
						getData();
					}
				});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The list is stored whole, so its Comic items must serialize for the save to succeed.
		outState.putSerializable("comicList", comicList);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			savedInstanceStates = savedInstanceState;
			// The view is built once per fragment instance. On later calls the same view is
			// detached from its old parent, because a view can have only one parent when the
			// container adds it again.
			if (hotView == null) {
				if (savedInstanceState == null) {
					comicList.clear();
					isPrepared = true;
					isFirst = true;
					initUI(savedInstanceState);
					addEventListener();
					lazyLoad();
				} else {
					isFirst = false;
					initUI(savedInstanceState);
					addEventListener();
					comicList.clear();
					// Replaces the field with the restored list; the adapter built below holds
					// this new reference.
					comicList = (ArrayList<Comic>) savedInstanceState
							.getSerializable("comicList");
					if (comicList.size() == 0) {
						LOAD_MORE = 0;
						getData();
					} else {
						hotListView.setVisibility(View.VISIBLE);
						adapter = new HomeComicAdapter(getActivity(),
								comicList, type, markid);
						hotListView.setAdapter(adapter);

						// A size that is a multiple of 10 is treated as full pages, so paging can
						// continue: 20 shows the footer, 23 hides it.
						if (comicList.size() % 10 != 0) {
							footerView.setVisibility(View.GONE);
							footerView.setPadding(0, -footerViewHeight, 0, 0);
						} else {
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
		// Fetches only once the view is built and the fragment is visible, and only while isFirst
		// holds. This keeps repeated calls from reloading a list that is already filled.
		if (isPrepared && isVisible) {
			if ((savedInstanceStates == null || comicList.size() == 0)
					&& isFirst) {
				getData();
			}
		}
	}

	/**
	 * 请求数据
	 */
	void getData() {
		// During pull-to-refresh the list's own refresh header shows progress, so the overlay is
		// skipped.
		if (!isrefresh) {
			load_view.setVisibility(View.VISIBLE);
			loadImage.setVisibility(View.VISIBLE);
			if (!animationDrawable.isRunning()) {
				animationDrawable.start();
			}
		}
		int uid = normalInfo.getUserUid(getActivity());
		// A uid of 0 means no user yet: a login task is started with the handler instead of
		// fetching. The handler's case 100 then rechecks the uid.
		if (uid == 0) {
			// 未登录时先用设备IMEI登录
			String IMEI = GetNormalInfo.getIntance().getimeiInfo(
					HomeActivity.intance);
			NewLoginAsyncTask task = new NewLoginAsyncTask(handler,
					HomeActivity.intance, 1);
			task.execute("http://comics.example:8080/jmcomicv2/v1/user/login.json",
					IMEI + "@comics.example", IMEI);
		} else {
			getCurrentData(0);
		}
	}

	/**
	 * startRow is the offset: 0 for the first page, or comicList.size() for load-more; e.g. with
	 * 20 items the next request sends start_row 20. aid is set only for type 1 or 2.
	 */
	void getCurrentData(int startRow) {
		int uid = normalInfo.getUserUid(getActivity());
		Map<String, String> map = new HashMap<String, String>();
		if (type == 1) {
			map.put("aid", "100701");
		} else if (type == 2) {
			map.put("aid", "100703");
		}
		map.put("login_uid", uid + "");
		map.put("start_row", startRow + "");
		map.put("query_word", name);
		// The mode is captured when the request is made, so the response knows which kind of
		// request it answers even if LOAD_MORE changes before it returns.
		final int mode = LOAD_MORE;
		AnsynHttpRequest.requestByPost(getActivity(),
				"http://comics.example:8080/jmcomicv2/v2/appclient/data_infos.json",
				new ObserverCallBack() {
					@Override
					public void back(String data, int url) {
						Message message = Message.obtain();
						message.what = url;
						message.arg1 = mode;
						message.obj = data;
						handler.sendMessage(message);
					}
				}, 1, map, false, false);
	}

	/**
	 * Runs on the thread that created the fragment, so network results update views there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A load-more response that arrives after LOAD_MORE was reset to 0, e.g. by a
				// pull-to-refresh, is dropped. Only loadFlags is cleared, so old rows are not
				// appended to a fresh list.
				if (msg.arg1 == 1 && LOAD_MORE == 0) {
					loadFlags = false;
					break;
				}
				try {
					if (isrefresh) {
						pullToRefreshListView.onRefreshComplete();
						isrefresh = false;
					}
					load_view.setVisibility(View.GONE);
					loadImage.setVisibility(View.GONE);
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();
					}
					// Any exception while showing the data is printed and ignored.
					showData2CurrentListView((String) msg.obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 100:
				int uid = GetNormalInfo.getIntance().getUserUid(
						HomeActivity.intance);
				// If login still left no uid, loading stops and the reload button appears.
				// Otherwise getData is retried, and it now goes straight to getCurrentData.
				if (uid == 0) {
					footerView.setVisibility(View.GONE);
					footerView.setPadding(0, -footerViewHeight, 0, 0);
					if (isrefresh) {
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
			default:
				break;
			}
		}
	};

	/**
	 * 加载数据
	 */
	void showData2CurrentListView(String result) {
		try {
			String comicpath = "";
			String recorderfullpath = "";
			String userimgpath = "";
			// A null response is treated as no network; the footer collapses and the list is left
			// unchanged.
			if (result == null) {
				loadFlags = false;
				footerView.setVisibility(View.GONE);
				footerView.setPadding(0, -footerViewHeight, 0, 0);
				Toast.makeText(getActivity(), "网络未连接或信号差", Toast.LENGTH_SHORT)
						.show();
			} else {
				JSONObject resultObj = new JSONObject(result);
				int code = resultObj.getInt("code");
				if (LOAD_MORE == 0) {
					// A code of 0 is treated as server busy and leaves the current list in place.
					if (code == 0) {
						footerView.setVisibility(View.GONE);
						footerView.setPadding(0, -footerViewHeight, 0, 0);
						Toast.makeText(getActivity(),
								R.string.jm_server_busy_str, Toast.LENGTH_SHORT)
								.show();
					} else {
						// The first page replaces the list. Only a non-empty page clears isFirst,
						// deletes the stored rows for markid and type, and reads the paths; an
						// empty page leaves the paths "" and the list empty.
						comicList.clear();
						JSONArray resultArr = resultObj.getJSONArray("datas");
						if (resultArr.length() != 0) {
							isFirst = false;
							comicDao.deleteByMarkIdAndComicType(markid, type);
							JSONObject jsonObject = resultObj
									.getJSONObject("paths");
							comicpath = jsonObject.getString("comicpath");
							recorderfullpath = jsonObject
									.getString("recorderfullpath");
							userimgpath = jsonObject.getString("userimgpath");
						}
						showJSON(resultArr, comicList, comicpath,
								recorderfullpath, userimgpath);
						adapter = new HomeComicAdapter(getActivity(),
								comicList, type, markid);
						hotListView.setAdapter(adapter);
						// The footer appears only for a non-empty multiple of 10: 10 shows it,
						// while 7 or 0 hide it.
						if (resultArr.length() != 0
								&& resultArr.length() % 10 == 0) {
							footerView.setVisibility(View.VISIBLE);
							footerView.setPadding(0, 0, 0, 0);
						} else {
							footerView.setVisibility(View.GONE);
							footerView.setPadding(0, -footerViewHeight, 0, 0);
						}
					}
				} else {
					loadFlags = false;
					if (code == 0) {
						TextView loadMoreTextView = (TextView) footerView
								.findViewById(R.id.load_more_textView);
						RelativeLayout loadingLayout = (RelativeLayout) footerView
								.findViewById(R.id.loading_layout);
						loadMoreTextView.setVisibility(View.VISIBLE);
						if (footerAnimationDrawable.isRunning()) {
							footerAnimationDrawable.stop();
						}
						loadingLayout.setVisibility(View.INVISIBLE);
						Toast.makeText(getActivity(),
								R.string.jm_server_busy_str, Toast.LENGTH_SHORT)
								.show();
					} else {
						JSONArray resultArr = resultObj.getJSONArray("datas");
						if (resultArr.length() != 0) {
							JSONObject jsonObject = resultObj
									.getJSONObject("paths");
							comicpath = jsonObject.getString("comicpath");
							recorderfullpath = jsonObject
									.getString("recorderfullpath");
							userimgpath = jsonObject.getString("userimgpath");
						}
						// A full page puts the footer back to its "load more" text for the next
						// page. A partial page hides the footer, which ends paging because the
						// scroll listener needs a visible footer.
						if (resultArr.length() != 0
								&& resultArr.length() % 10 == 0) {
							TextView loadMoreTextView = (TextView) footerView
									.findViewById(R.id.load_more_textView);
							RelativeLayout loadingLayout = (RelativeLayout) footerView
									.findViewById(R.id.loading_layout);
							loadMoreTextView.setVisibility(View.VISIBLE);
							if (footerAnimationDrawable.isRunning()) {
								footerAnimationDrawable.stop();
							}
							loadingLayout.setVisibility(View.INVISIBLE);
						} else {
							footerView.setVisibility(View.GONE);
							footerView.setPadding(0, -footerViewHeight, 0, 0);
						}
						showJSON(resultArr, comicList, comicpath,
								recorderfullpath, userimgpath);
						// Rows are appended to the same list the adapter holds, so notifying the
						// adapter is enough.
						adapter.notifyDataSetChanged();
						hotListView.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			loadFlags = false;
			if (footerAnimationDrawable.isRunning()) {
				footerAnimationDrawable.stop();
			}
			footerView.findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
			footerView.findViewById(R.id.load_more_textView).setVisibility(View.VISIBLE);
			Toast.makeText(getActivity(), R.string.jm_server_busy_str,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 加载数据
	 */
	void showJSON(JSONArray resultArr, ArrayList<Comic> comicList,
			String comicpath, String recorderfullpath, String userimgpath) {
		// Passes recorderfullpath before comicpath, the reverse of this method's parameter order,
		// and adds this fragment's type and markid.
		HomeJSON.showJSON(resultArr, comicList, recorderfullpath, comicpath,
				userimgpath, getActivity(), type, markid, 0, 2);
	}

	/**
	 * ListView滑动监听事件
	 */
	class OnScrollListenerImpl implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 滑到底部后自动加载判断
				// One less than the last visible position is compared with the list size, also
				// allowing one more. With 20 comics, a last visible position of 21 or 22 passes.
				int lastposition = hotListView.getLastVisiblePosition() - 1;
				if ((lastposition == comicList.size() || lastposition - 1 == comicList
						.size()) && lastposition != 0
						&& footerView.getVisibility() == View.VISIBLE) {
					// loadFlags blocks a second request until the current one responds.
					if (!loadFlags) {
						loadFlags = true;
						TextView loadMoreTextView = (TextView) footerView
								.findViewById(R.id.load_more_textView);
						RelativeLayout loadingLayout = (RelativeLayout) footerView
								.findViewById(R.id.loading_layout);
						loadMoreTextView.setVisibility(View.INVISIBLE);
						loadingLayout.setVisibility(View.VISIBLE);
						footerAnimationDrawable.start();
						LOAD_MORE = 1;
						// The next page starts at the current size, and LOAD_MORE = 1 makes the
						// response append.
						getCurrentData(comicList.size());
					}
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_btn:
			// Restarts the full flow, including the login step when there is still no uid.
			getData();
			break;

		default:
			break;
		}
	}
}
