/*
 * Loads a paged comic list for a user by posting to the URL from the fragment arguments, and shows
 * the results in an XListView through HotAdapter. onCreateView builds the view once, then either
 * restores the saved list and scroll position or calls lazyLoad, which fetches the first page only
 * when the list is empty. Each page asks for 20 rows starting at the current list size. mLOAD_MORE
 * decides whether a response replaces the list or is appended to it. Scrolling to the visible
 * footer loads the next page, and pull-to-refresh, login and location callbacks also lead to
 * getData.
 */
package com.norrorix.album.store.fragment;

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
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.HotAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Home2Json;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.LoginCustomFilter;
import com.norrorix.album.store.utils.location.LocationCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotFragment extends BaseFragment implements View.OnClickListener,
		LoginCustomFilter, PLA_AbsListView.OnScrollListener,
		XListView.IXListViewListener, LocationCustomFilter {
	/**
	 * Static, so every instance shares this tag. Requests are tagged per instance with
	 * mRequestTag, so cancelling in onDestroy stops only this instance's pending requests.
	 */
	public static final String TAG = HotFragment.class.getSimpleName()
			+ System.currentTimeMillis();
	private final String mRequestTag = TAG + "_" + System.identityHashCode(this);
	private View mView;
	private XListView mListView;
	public int mOtherUserId;
	public int mComicType;
	private HotAdapter mAdapter;
	private RelativeLayout mLoad_View;
	private AnimationDrawable mAnimationDrawable;
	/**
	 * HotAdapter is built on this same list object, so appending to it and calling
	 * notifyDataSetChanged is enough to show a new page.
	 */
	private ArrayList<Comic> mComicList = new ArrayList<Comic>();
	public int mScrollPos, mScrollTop;
	/**
	 * 0 means the next response replaces the list and starts at row 0. showorhideFooterView sets
	 * it to 1 after a full page, so the next request appends from startrow = list size.
	 */
	public int mLOAD_MORE;
	private boolean mIsPrepared;
	private String mUrl = "";
	/**
	 * mVisibleItemCount holds firstVisible + visibleCount, the index one past the last visible
	 * row. Scroll-state handling compares it with mTotalItemCount to detect the end of the list.
	 */
	public int mVisibleItemCount, mTotalItemCount;
	private View mFooterView;
	/**
	 * The size of the last page received, saved so that a restore can make the same footer
	 * decision again.
	 */
	public int mFooterLen;
	/**
	 * Set when a scroll-triggered or refresh load starts and cleared in onAfter. Those two
	 * triggers check it so they don't start a second request.
	 */
	private boolean mLoadFlags;
	private ImageView mReload_Btn;
	private String mLatitude = "";
	private String mLongitude = "";
	private AnimationDrawable mFooterAnimationDrawable;
	/**
	 * Becomes true after a successful response or a refresh. On restore it decides between reusing
	 * the saved list and reloading.
	 */
	private boolean mIsLoad;
	public int mLoginUid;
	/**
	 * The footer's height in pixels, used as a negative top padding to collapse the footer when it
	 * is hidden.
	 */
	public int mFooterViewHeight;

	/**
	 * 取消网络请求
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(mRequestTag);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreateView reads these keys back only when the saved mIsLoad is true.
		outState.putSerializable("mComicList", mComicList);
		outState.putInt("mScrollPos", mScrollPos);
		outState.putInt("mScrollTop", mScrollTop);
		outState.putInt("mLoginUid", mLoginUid);
		outState.putString("mLatitude", mLatitude);
		outState.putString("mLongitude", mLongitude);
		outState.putBoolean("mIsPrepared", mIsPrepared);
		outState.putInt("mLOAD_MORE", mLOAD_MORE);
		outState.putInt("mFooterLen", mFooterLen);
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused. On later calls it is detached from its old parent,
		// because a view can only have one parent.
		if (mView == null) {
			getIntentData();
			initUI();
			addEventListener();
			// First creation: mark the fragment as prepared and try to load; lazyLoad still waits
			// until the fragment is visible.
			if (savedInstanceState == null) {
				mIsPrepared = true;
				lazyLoad();
			} else {
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");
				// Reuse the saved data only if an earlier load had succeeded; otherwise behave
				// like a first creation.
				if (mIsLoad) {
					mIsPrepared = savedInstanceState.getBoolean("mIsPrepared");
					mLoginUid = savedInstanceState.getInt("mLoginUid");
					mLatitude = savedInstanceState.getString("mLatitude");
					mLongitude = savedInstanceState.getString("mLongitude");
					mComicList = (ArrayList<Comic>) savedInstanceState
							.getSerializable("mComicList");
					mScrollPos = savedInstanceState.getInt("mScrollPos");
					mScrollTop = savedInstanceState.getInt("mScrollTop");
					mFooterLen = savedInstanceState.getInt("mFooterLen");
					mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");
					showUI();
					// This runs after showUI has set the adapter, so the saved position can be
					// applied.
					mListView.setSelectionFromTop(mScrollPos, mScrollTop);
					// With a full last page (for example 20), this also sets mLOAD_MORE back to 1
					// so that paging continues.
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

	private void getIntentData() {
		Bundle bundle = getArguments();
		mComicType = bundle != null ? bundle.getInt("comictype", 0) : 0;
		mOtherUserId = bundle != null ? bundle.getInt("otheruserid", 0) : 0;
		// Without arguments the type and other-user id default to 0.
		mUrl = bundle != null ? bundle.getString("url") : "";
		// A stored value of 0 means nobody is logged in; getData sends no request in that case.
		mLoginUid = DiyData.getIntance().getIntegerData(getActivity(),
				"loginuid", 0);
		// Converts 60dp to pixels; at a display density of 2.0 this gives 120.
		mFooterViewHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
						.getDisplayMetrics());
	}

	private void initUI() {
		mView = getActivity().getLayoutInflater().inflate(
				R.layout.act_pull_to_refresh_sample, null);
		mListView = (XListView) mView.findViewById(R.id.listView);
		// The load view, reload button and loading image are looked up in the host activity's
		// layout, not in this fragment's view.
		mLoad_View = (RelativeLayout) getActivity().findViewById(
				R.id.load_view);
		mReload_Btn = (ImageView) getActivity().findViewById(R.id.reload_btn);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) getActivity()
				.findViewById(R.id.loadImage)).getDrawable();
		mListView.setSelector(R.color.transparent);
		mListView.setCacheColorHint(getActivity().getResources().getColor(
				R.color.transparent));
		mListView.setPlaContentBackGround(getActivity().getResources().getColor(
				R.color.transparent));
		// Pull-to-refresh stays off until showUI turns it on for the mOtherUserId == 0 case.
		mListView.setPullRefreshEnable(false);
		// Adds the footer only once and starts it collapsed.
		if (mListView.getFooterViewsCount() == 0) {
			mFooterView = getActivity().getLayoutInflater().inflate(
					R.layout.jm_listview_load_more_item, null);
			mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooterView
					.findViewById(R.id.load_progressBar)).getDrawable();
			mListView.addFooterView(mFooterView);
			showorhideFooterView(0);
		}
	}

	private void addEventListener() {
		mReload_Btn.setOnClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setXListViewListener(this);
	}

	@Override
	protected void lazyLoad() {
		// isVisible comes from BaseFragment. A fetch needs the view to be prepared, the fragment
		// visible and the activity alive.
		if (mIsPrepared && isVisible && getActivity() != null
				&& !getActivity().isFinishing()) {
			// A list that is already filled is kept when the fragment becomes visible again.
			if (mComicList.size() == 0) {
				mLOAD_MORE = 0;
				getData();
			}
		}
	}

	private void getData() {
		// The full-screen loader is shown only for a first-page load that did not come from a
		// scroll or refresh; a refresh sets mLoadFlags first, so the list stays on screen.
		if (!mLoadFlags && mLOAD_MORE == 0) {
			mListView.setVisibility(View.GONE);
			mLoad_View.setVisibility(View.VISIBLE);
			mReload_Btn.setVisibility(View.GONE);
			if (!mAnimationDrawable.isRunning()) {
				mAnimationDrawable.start();
			}
		}
		// When mLoginUid is 0 nothing is sent, and the loader stays up until loginSuccessful or
		// getLocationInfo updates it.
		if (mLoginUid != 0) {
			// 登录成功之后返回漫画列表
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", String.valueOf(mOtherUserId));
			params.put("loginuid", String.valueOf(mLoginUid));
			// For example, after two full pages startrow is "40". A querynum of 20 matches the %
			// 20 test in showorhideFooterView.
			params.put("startrow", mLOAD_MORE == 0 ? "0" : "" + mComicList.size());
			params.put("querynum", String.valueOf(20));
			OkHttpUtils.post().url(mUrl).params(params).tag(mRequestTag).build()
					.execute(new StringCallback() {
						@Override
						public void onAfter() {
							// Resets all loading indicators: clears mLoadFlags, hides the
							// full-screen loader, puts the footer back to its text and ends the
							// pull refresh.
							mLoadFlags = false;
							mLoad_View.setVisibility(View.GONE);
							mAnimationDrawable.stop();
							((TextView) mFooterView
									.findViewById(R.id.load_more_textView))
									.setVisibility(View.VISIBLE);
							((RelativeLayout) mFooterView
									.findViewById(R.id.loading_layout))
									.setVisibility(View.INVISIBLE);
							mFooterAnimationDrawable.stop();
							mListView.stopRefresh();
						}

						@Override
						public void onError(Call call, Exception e) {
							if (getActivity() != null
									&& !getActivity().isFinishing()) {
								if (mLOAD_MORE == 0) {
								}
								Util.toastMessage(getActivity(),
										R.string.jm_net_is_not_connect_str);
							}
						}

						@Override
						public void onResponse(String result) {
							try {
								if (getActivity() != null
										&& !getActivity().isFinishing()) {
									JSONObject jsonObject = new JSONObject(
											result);
									int code = jsonObject.getInt("code");
									// A code of 0 is treated as "server busy"; any other code is
									// handled as a success carrying a data array.
									if (code == 0) {
										if (mLOAD_MORE == 0) {
										}
										Util.toastMessage(getActivity(),
												R.string.jm_server_busy_str);
									} else {
										mIsLoad = true;
										// 返回成功显示漫画
										JSONArray jsonArray = jsonObject
												.getJSONArray("data");
										mFooterLen = jsonArray.length();
										if (mLOAD_MORE == 0) {
											// A first page or a refresh replaces the earlier
											// results.
											mComicList.clear();
										}
										Home2Json.getIntance().showJSON(
												getActivity(), jsonArray,
												mComicList, mComicType, 0);
										if (mLOAD_MORE == 0) {
											// The first page gets a new adapter; later pages only
											// notify the existing one.
											showUI();
										} else {
											mAdapter.notifyDataSetChanged();
										}
										showorhideFooterView(jsonArray.length());
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// If a first-page response fails to parse, the reload button is
								// shown so the user can retry.
								if (mLOAD_MORE == 0 && getActivity() != null
										&& !getActivity().isFinishing()) {
									mReload_Btn.setVisibility(View.VISIBLE);
									Util.toastMessage(getActivity(),
											R.string.jm_server_busy_str);
								}
							}
						}
					});
		}
	}

	private void showorhideFooterView(int len) {
		// With len 20 or 40 the footer shows and paging is enabled. With len 0 or 13 it is hidden
		// and collapsed; mLOAD_MORE is left as it was, but with no footer a scroll can no longer
		// trigger a load.
		if (len == 0 || len % 20 != 0) {
			mFooterView.setVisibility(View.GONE);
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		} else {
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.setPadding(0, 0, 0, 0);
			mLOAD_MORE = 1;
		}
	}

	private void showUI() {
		mListView.setVisibility(View.VISIBLE);
		mListView.setPullRefreshEnable(mOtherUserId == 0 ? true : false);
		// The adapter receives the coordinates as "lat,lng". Before any location arrives both
		// parts are empty.
		mAdapter = new HotAdapter(getActivity(), mComicList, mLatitude + ","+ mLongitude);
		mListView.setAdapter(mAdapter);
	}

	/*
	 * 监听滑动状态
	 */
	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// Records the pixel offset of the first child so that onSaveInstanceState can store it.
		if (mComicList.size() != 0) {
			View v = mListView.getChildAt(0);
			mScrollTop = (v == null) ? 0 : v.getTop();
		}
		switch (scrollState) {
		// State 0 is idle. The scroll position is recorded only once the list has stopped.
		case 0:
			mScrollPos = mListView.getFirstVisiblePosition();
			// Loads the next page when the last row (the footer included) is on screen, the footer
			// is shown and no load is running. For example, first 10 + visible 8 = 18 equals a
			// total of 18.
			if (mVisibleItemCount == mTotalItemCount
					&& mFooterView.getVisibility() == View.VISIBLE
					&& !mLoadFlags) {
				mLoadFlags = true;
				((TextView) mFooterView.findViewById(R.id.load_more_textView))
						.setVisibility(View.INVISIBLE);
				((RelativeLayout) mFooterView.findViewById(R.id.loading_layout))
						.setVisibility(View.VISIBLE);
				mFooterAnimationDrawable.start();
				getData();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 监听滑动处于哪个位置
	 */
	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mVisibleItemCount = firstVisibleItem + visibleItemCount;
		mTotalItemCount = totalItemCount;
	}

	@Override
	public void loginSuccessful(UserInfo userInfo) {
		// 获取Uid值,如果为0,那么显示网络错误的界面;否则,获取网络数据并进行配置
		mLoginUid = DiyData.getIntance().getIntegerData(getActivity(),
				"loginuid", 0);
		// The uid is read again from DiyData; the userInfo argument is not used.
		if (mLoginUid == 0) {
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
		// Ignored while a load is running. Otherwise it clears the coordinates and reloads from
		// row 0, keeping the list visible.
		if (!mLoadFlags) {
			mLatitude = "";
			mLongitude = "";
			mLOAD_MORE = 0;
			mIsLoad = true;
			mLoadFlags = true;
			getData();
		}
	}

	@Override
	public void getLocationInfo(BDLocation bdLocation) {
		// With no location the loader stops and the reload button is offered instead.
		if (bdLocation == null) {
			mLoad_View.setVisibility(View.GONE);
			mReload_Btn.setVisibility(View.VISIBLE);
			mAnimationDrawable.stop();
		} else {
			mLatitude = String.valueOf(bdLocation.getLatitude());
			mLongitude = String.valueOf(bdLocation.getLongitude());
			getData();
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped.
		if (!FastClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.reload_btn:
				getData();
				break;

			default:
				break;
			}
		}
	}

}
