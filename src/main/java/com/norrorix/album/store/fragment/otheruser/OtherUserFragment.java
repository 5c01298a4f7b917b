/*
 * Shows another user's list of entries, fetched page by page from a remote JSON endpoint, with a
 * footer that loads more and with the list and scroll position restored after recreation. onCreate
 * reads the arguments, and onCreateView builds the view once and reuses it because the instance is
 * retained. lazyLoad either rebuilds the list from the saved bundle or calls getData. Each
 * request's callback goes through the handler to showData2CurrentListView, which fills comicList
 * through HomeJSON and sets the footer's state. LOAD_MORE and loadFlags are shared with the scroll
 * listener to tell a first page from an appended page and to block overlapping requests.
 */
package com.norrorix.album.store.fragment.otheruser;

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

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.OtherUserChapterIdAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.draglayout.AttachUtil;
import com.norrorix.album.store.http.AnsynHttpRequest;
import com.norrorix.album.store.http.ObserverCallBack;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.HomeJSON;
import com.norrorix.album.store.view.BaseFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherUserFragment extends BaseFragment implements View.OnClickListener {
	private HomeComicDao comicDao;
	private GetNormalInfo normalInfo;

	/**
	 * Passed to HomeJSON with each parsed page, and used as the key whose cached rows are deleted
	 * on a fresh start.
	 */
	private int markid = 7;
	private int type;
	private boolean isPrepared;

	/**
	 * 界面控件
	 */
	private ListView hotListView;
	private View hotView;
	/**
	 * 适配器
	 */
	OtherUserChapterIdAdapter adapter;
	ArrayList<Comic> comicList = new ArrayList<Comic>();

	private ImageView loadImage;// 加载图片，用动画
	private AnimationDrawable animationDrawable;// 加载动画
	private RelativeLayout load_view;
	private ImageView reload_btn;

	private View footerView;
	private AnimationDrawable footerAnimationDrawable;// 加载更多动画
	/**
	 * 用于区分加载更多 还是加载最新的0表示最新1表示加载更多
	 */
	private int LOAD_MORE = 0;
	/**
	 * True while a load-more request is outstanding. The scroll listener sets it, and the response
	 * or parse-failure path clears it, so one idle scroll at the bottom sends at most one request.
	 */
	private boolean loadFlags = false;
	/**
	 * 动态布局的高度
	 */
	private int footerViewHeight = 0;

	private int ismvortime = 0;
	private int islineorpoint = 2;
	private int otheruserid = 0;

	/**
	 * First visible list position and the pixel offset of its top, written to the saved state so
	 * the list can return to the same spot.
	 */
	private int scrollPos = 0;
	private int scrollTop = 0;

	/**
	 * Bundle from the last onCreateView call, which lazyLoad reads later because it may run after
	 * onCreateView returns.
	 */
	private Bundle savedInstanceStates = null;
	/**
	 * getData is only reached from lazyLoad while this is true; it is cleared once a non-empty
	 * first page arrives or when state is restored.
	 */
	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		// The arguments bundle must be set before creation, since a null bundle makes these getInt
		// calls throw NullPointerException.
		type = bundle.getInt("type");
		ismvortime = bundle.getInt("ismvortime");
		islineorpoint = bundle.getInt("islineorpoint");
		otheruserid = bundle.getInt("otheruserid");
		// Keeps this instance across configuration changes, so hotView and the fields survive and
		// onCreateView takes its reuse branch.
		setRetainInstance(true);
	}

	private void initUI(Bundle savedInstanceState) {
		hotView = getActivity().getLayoutInflater().inflate(R.layout.otheruser_tab_listview, null);
		hotListView = (ListView) hotView.findViewById(R.id.listView);
		footerView = getActivity().getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
		// 计算高度
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts 60dp to pixels, for example 120 at density 2.0. Used as negative top padding so
		// a hidden footer takes no space.
		footerViewHeight = (int) (60 * dm.density);

		// Adds the footer only once and starts it collapsed, both GONE and pulled up by its own
		// height.
		if (hotListView.getFooterViewsCount() == 0) {
			hotListView.addFooterView(footerView);
			footerView.setVisibility(View.GONE);
			footerView.setPadding(0, -footerViewHeight, 0, 0);
		}
		ImageView load_progressBar = (ImageView) footerView.findViewById(R.id.load_progressBar);
		footerAnimationDrawable = (AnimationDrawable) load_progressBar.getDrawable();

		hotListView.setDividerHeight(0);
		normalInfo = new GetNormalInfo();
		comicDao = HomeComicDao.getInstan(getActivity());

		// These loading views are looked up in the host activity, not in hotView, so the activity
		// layout must contain them or getDrawable below fails.
		load_view = (RelativeLayout) getActivity().findViewById(R.id.load_view);
		loadImage = (ImageView) getActivity().findViewById(R.id.loadImage);
		reload_btn = (ImageView) getActivity().findViewById(R.id.reload_btn);

		animationDrawable = (AnimationDrawable) loadImage.getDrawable();


		// On a fresh start, resets the isheadpull flag, clears this fragment's cached rows, and
		// starts the full-screen loading animation.
		if (savedInstanceState == null) {
			DiyData.getIntance().insertBooleanData(getActivity(), "isheadpull", false);
			comicDao.deleteByMarkId(markid);
			load_view.setVisibility(View.VISIBLE);
			loadImage.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}
	}

	void addEventListener() {
		reload_btn.setOnClickListener(this);
		hotListView.setOnScrollListener(new OnScrollListenerImpl());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 保存列表数据和滚动位置
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("comicList", comicList);
		outState.putInt("scrollPos", scrollPos);
		outState.putInt("scrollTop", scrollTop);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			savedInstanceStates = savedInstanceState;
			// A null hotView means this retained instance has not built its view yet. Otherwise
			// the existing view is reused, and the activity-level views are looked up again
			// because the host activity may be new.
			if (hotView == null) {
				if (savedInstanceState == null) {
					comicList.clear();
					isPrepared = true;
					isFirst = true;
					initUI(savedInstanceState);
					addEventListener();
					lazyLoad();
				} else {
					isPrepared = true;
					isFirst = false;
					comicList.clear();
					initUI(savedInstanceState);
					lazyLoad();
				}

			} else {
				ViewGroup parent = (ViewGroup) hotView.getParent();
				if (parent != null) {
					// A view cannot be added to a new parent while still attached to the old one,
					// so it is detached first.
					parent.removeView(hotView);
				}
				load_view = (RelativeLayout) getActivity().findViewById(R.id.load_view);
				loadImage = (ImageView) getActivity().findViewById(R.id.loadImage);
				reload_btn = (ImageView) getActivity().findViewById(R.id.reload_btn);
				animationDrawable = (AnimationDrawable) loadImage.getDrawable();
				reload_btn.setOnClickListener(this);
			}
		}

		return hotView;
	}

	@Override
	protected void lazyLoad() {
		// Runs only after onCreateView has prepared the views and the isVisible flag inherited
		// from BaseFragment is set.
		if (!isPrepared || !isVisible) {
			return;
		}

		if (savedInstanceStates != null && comicList.size() == 0) {
			addEventListener();
			comicList = (ArrayList<Comic>) savedInstanceStates.getSerializable("comicList");
			adapter = new OtherUserChapterIdAdapter(getActivity(), comicList, ismvortime, islineorpoint);
			hotListView.setAdapter(adapter);
			scrollPos = savedInstanceStates.getInt("scrollPos");
			scrollTop = savedInstanceStates.getInt("scrollTop");
			hotListView.setSelectionFromTop(scrollPos, scrollTop);

			// Pages hold 10 rows, so a restored size that is a nonzero multiple of 10 may have
			// more to fetch. For example, 20 rows shows the footer and 23 rows hides it.
			if (comicList.size() % 10 == 0 && comicList.size() != 0) {
				footerView.setVisibility(View.VISIBLE);
				footerView.setPadding(0, 0, 0, 0);
			} else {
				footerView.setVisibility(View.GONE);
				footerView.setPadding(0, -footerViewHeight, 0, 0);
			}

		}
		// Fetches the first page when there is nothing to restore, but only while isFirst is still
		// set.
		if (savedInstanceStates == null || comicList.size() == 0) {
			if (isFirst) {
				getData();
			}
		}
	}

	/**
	 * Loads the first page, used both on start and from the reload button. It sets LOAD_MORE to 0
	 * so the response replaces the list instead of appending to it.
	 */
	void getData() {
		load_view.setVisibility(View.VISIBLE);
		loadImage.setVisibility(View.VISIBLE);
		if (!animationDrawable.isRunning()) {
			animationDrawable.start();
		}

		LOAD_MORE = 0;
		getCurrentData(0);
	}

	/**
	 * start_row is the count of rows already shown, for example 0 for the first page and 20 when
	 * two pages are loaded. The request code 1 is what the handler switches on.
	 */
	void getCurrentData(int start_row) {
		int uid = normalInfo.getUserUid(getActivity());
		/**
		 * 取数据塞入参数
		 */
		Map<String, String> map = new HashMap<String, String>();
		// The aid value depends only on whether ismvortime is 0.
		if (ismvortime == 0) {
			map.put("aid", "101611");
		} else {
			map.put("aid", "10000012");
		}
		map.put("login_uid", uid + "");
		map.put("query_id", otheruserid + "");
		map.put("start_row", start_row + "");// 起始行
		AnsynHttpRequest.requestByPost(getActivity(), "http://api.example:8080/jmcomicv2/v2/appclient/data_infos.json",
				callbackData, 1, map, false, false);
	}

	void showData2CurrentListView(String result) {
		try {
			String comicpath = "";
			String recorderfullpath = "";
			String userimgpath = "";
			// A null result is treated as a network failure; the footer is collapsed and loadFlags
			// is released.
			if (result == null) {
				loadFlags = false;
				footerView.setVisibility(View.GONE);
				footerView.setPadding(0, -footerViewHeight, 0, 0);
				Toast.makeText(getActivity(), "网络未连接或信号差", Toast.LENGTH_SHORT).show();
			} else {
				JSONObject resultObj = new JSONObject(result);
				int code = resultObj.getInt("code");
				if (LOAD_MORE == 0) {
					// A code of 0 is reported as server busy, and the current list is left as it
					// is.
					if (code == 0) {
						footerView.setVisibility(View.GONE);
						footerView.setPadding(0, -footerViewHeight, 0, 0);
						Toast.makeText(getActivity(), R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
					} else {
						comicList.clear();
						JSONArray resultArr = resultObj.getJSONArray("datas");
						// Path prefixes are read only when rows came back. With an empty datas
						// array, empty strings are passed and nothing is appended.
						if (resultArr.length() != 0) {
							isFirst = false;
							JSONObject jsonObject = resultObj.getJSONObject("paths");
							comicpath = jsonObject.getString("comicpath");
							recorderfullpath = jsonObject.getString("recorderfullpath");
							userimgpath = jsonObject.getString("userimgpath");
						}
						showJSON(resultArr, comicList, comicpath, recorderfullpath, userimgpath);
						// A fresh adapter is set on every first-page load, and the load-more
						// branch later relies on this adapter when it calls notifyDataSetChanged.
						adapter = new OtherUserChapterIdAdapter(getActivity(), comicList, ismvortime, islineorpoint);
						hotListView.setAdapter(adapter);

						// Exactly a nonzero multiple of 10 rows suggests another page. For
						// example, 10 rows shows the footer and 7 rows hides it as the end.
						if (resultArr.length() != 0 && resultArr.length() % 10 == 0) {
							footerView.setVisibility(View.VISIBLE);
							footerView.setPadding(0, 0, 0, 0);
						} else {
							footerView.setVisibility(View.GONE);
							footerView.setPadding(0, -footerViewHeight, 0, 0);
						}
					}
				} else {
					// Released first, so the next idle scroll at the bottom can request again
					// whatever the outcome.
					loadFlags = false;
					if (code == 0) {
						TextView loadMoreTextView = (TextView) footerView.findViewById(R.id.load_more_textView);
						RelativeLayout loadingLayout = (RelativeLayout) footerView.findViewById(R.id.loading_layout);
						loadMoreTextView.setVisibility(View.VISIBLE);
						if (footerAnimationDrawable.isRunning()) {
							footerAnimationDrawable.stop();
						}
						loadingLayout.setVisibility(View.INVISIBLE);
						Toast.makeText(getActivity(), R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();

					} else {
						JSONArray resultArr = resultObj.getJSONArray("datas");
						if (resultArr.length() != 0) {
							JSONObject jsonObject = resultObj.getJSONObject("paths");
							comicpath = jsonObject.getString("comicpath");
							recorderfullpath = jsonObject.getString("recorderfullpath");
							userimgpath = jsonObject.getString("userimgpath");
						}
						// A full page returns the footer to its tap-text state for another load; a
						// short page hides it for good.
						if (resultArr.length() != 0 && resultArr.length() % 10 == 0) {
							TextView loadMoreTextView = (TextView) footerView.findViewById(R.id.load_more_textView);
							RelativeLayout loadingLayout = (RelativeLayout) footerView.findViewById(R.id.loading_layout);
							loadMoreTextView.setVisibility(View.VISIBLE);
							if (footerAnimationDrawable.isRunning()) {
								footerAnimationDrawable.stop();
							}
							loadingLayout.setVisibility(View.INVISIBLE);
						} else {
							footerView.setVisibility(View.GONE);
							footerView.setPadding(0, -footerViewHeight, 0, 0);
						}
						showJSON(resultArr, comicList, comicpath, recorderfullpath, userimgpath);
						hotListView.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only the load-more path restores the footer after a parse error. A first-page parse
			// error is just printed, because the handler has already removed the loading overlay.
			if (LOAD_MORE == 1) {
				loadFlags = false;
				footerView.findViewById(R.id.load_more_textView).setVisibility(View.VISIBLE);
				if (footerAnimationDrawable.isRunning()) {
					footerAnimationDrawable.stop();
				}
				footerView.findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
				Toast.makeText(getActivity(), R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Appends parsed entries from the array into the given list through HomeJSON, which also
	 * receives type, markid and the two display flags.
	 */
	void showJSON(JSONArray testArr, ArrayList<Comic> comicList, String comicpath, String recorderfullpath, String userimgpath) {
		HomeJSON.showJSON(testArr, comicList, recorderfullpath, comicpath, userimgpath, getActivity(), type, markid, ismvortime, islineorpoint);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// Matches the request code 1 given to requestByPost. The overlay is hidden before
			// parsing so that it clears even when the response is bad.
			case 1:
				try {
					load_view.setVisibility(View.GONE);
					loadImage.setVisibility(View.GONE);
					if (animationDrawable.isRunning()) {// 停掉动画
						animationDrawable.stop();
					}
					showData2CurrentListView((String) msg.obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	// 回调
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(String data, int url) {
			// Wraps the response in a Message so that parsing and view updates run on the
			// handler's looper rather than on the thread that delivers the callback.
			Message message = Message.obtain();
			message.what = url;
			message.obj = data;
			handler.sendMessage(message);
		}

	};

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


	class OnScrollListenerImpl implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Records the top offset of the first visible child so that a saved scroll position
			// lands on the same pixel.
			if (comicList.size() != 0) {
				View v = hotListView.getChildAt(0);
				scrollTop = (v == null) ? 0 : v.getTop();
			}
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 空闲状态
				scrollPos = hotListView.getFirstVisiblePosition();
				int lastposition = hotListView.getLastVisiblePosition();
				// The footer sits at index comicList.size(), so for 20 rows a last visible
				// position of 20 means the footer is on screen. A load starts only when the footer
				// is shown and no request is pending.
				if (lastposition == comicList.size() && lastposition != 0 && footerView.getVisibility() == View.VISIBLE && !loadFlags) {
					TextView loadMoreTextView = (TextView) footerView.findViewById(R.id.load_more_textView);
					RelativeLayout loadingLayout = (RelativeLayout) footerView.findViewById(R.id.loading_layout);
					loadMoreTextView.setVisibility(View.INVISIBLE);
					loadingLayout.setVisibility(View.VISIBLE);
					footerAnimationDrawable.start();
					LOAD_MORE = 1;
					loadFlags = true;
					// Requests the rows after those already listed, and sets LOAD_MORE to 1 so the
					// response is appended.
					getCurrentData(comicList.size());
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// On each scroll callback, posts the result of AttachUtil.isAdapterViewAttach for the
			// list to the default EventBus.
			EventBus.getDefault().post(AttachUtil.isAdapterViewAttach(view,getActivity()));
		}
	}

}
