/*
 * Shows a grid of Comic items fetched page by page, 20 at a time, from the URL passed in the
 * fragment arguments. A full-screen loading view covers the first page and a footer spinner covers
 * later pages. onCreateView builds the view once. It then either restores the list, paging state
 * and scroll position from saved state, or calls lazyLoad, which calls getData when the list is
 * empty. Each response is handed to DiyHelper.showSerialInfo together with mComicList, and
 * showorhideFooterView uses the page size to decide whether more pages may exist. Scrolling to the
 * end while the footer is visible requests the next page, and mLoadFlags blocks overlapping
 * requests until onAfter clears it.
 */
package com.norrorix.album.store.fragment.media;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.diy.SceneAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.LoginCustomFilter;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.view.BaseFragment;
import com.norrorix.album.store.view.FooterGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *全局Fragment，及懒加载模式
 */
public class SceneFragment extends BaseFragment implements LoginCustomFilter, OnClickListener,
		OnScrollListener {

	/**
	 * Static handle to the fragment whose view was last built; initUI sets it and onDestroy clears
	 * it back to null.
	 */
	public static SceneFragment intance;

	public static SceneFragment getIntance() {
		return intance;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		intance = null;
	}

	public ArrayList<Comic> mComicList = new ArrayList<>();
	private FooterGridView mGridView;
	private RelativeLayout mLoad_View;
	private ImageView mReload_Btn;
	private View mView;
	/**
	 * 字段（大）加载图片动画
	 **/
	private AnimationDrawable mAnimationDrawable;

	private int mLoginUid;

	private SceneAdapter mAdapter;

	private int mType;

	private String mURL = "";

	private int mViewIndex;

	private View mFooterView;
	/**
	 * 控制加载更多
	 **/
	private int mLOAD_MORE;

	private int mVisibleItemCount;

	private int mTotalItemCount;
	/**
	 * 控制加载更多的数据
	 **/
	private boolean mLoadFlags;

	private int mFooterViewHeight;

	private AnimationDrawable mFooterAnimationDrawable;
	/**
	 * 正常加载一次字段
	 **/
	private boolean mIsPrepared;
	/**
	 * 正常加载一次字段
	 **/
	private boolean mIsLoad;
	/**
	 * 控制加载更多数据的大小
	 **/
	private int mFooterLen;

	/**
	 * Expects arguments to be set, since bundle is used without a null check; the login uid comes
	 * from DiyData and is 0 when none is stored.
	 */
	private void getIntentData() {

		Bundle bundle = getArguments();
		mLoginUid = DiyData.getIntance().getIntegerData(getActivity(),"loginuid", 0);

		mType = bundle.getInt("type", 0);

		mURL = bundle.getString("url");

		mViewIndex = bundle.getInt("viewindex", 0);

	}

	/**
	 * Saves the loaded list, paging counters and grid scroll state so onCreateView can rebuild the
	 * grid without another request.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mComicList",mComicList);
		outState.putBoolean("mIsPrepared", mIsPrepared);
		outState.putInt("mLOAD_MORE", mLOAD_MORE);
		outState.putInt("mFooterLen", mFooterLen);
		outState.putBoolean("mIsLoad", mIsLoad);
		if (mGridView != null) {
			outState.putParcelable("mKeepPos", mGridView.onSaveInstanceState());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreations; on reuse it is detached from its old
		// parent, because a View with a parent cannot be added to another container.
		if (mView == null) {
			getIntentData();

			initUI();

			if (savedInstanceState == null) {
				mIsPrepared = true;
				lazyLoad();
			} else {
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");
				// mIsLoad only becomes true after a successful response, so state saved before any
				// data arrived falls through to a fresh load.
				if (mIsLoad) {
					mComicList = (ArrayList<Comic>)savedInstanceState.getSerializable("mComicList");
					mIsPrepared = savedInstanceState.getBoolean("mIsPrepared");
					mFooterLen = savedInstanceState.getInt("mFooterLen");
					mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");
					showUI();
					// Reapplies the footer rule to the last page size; for example, a saved value
					// of 20 shows the footer and sets mLOAD_MORE back to 1.
					showorhideFooterView(mFooterLen);
					Parcelable mParcelable = savedInstanceState
							.getParcelable("mKeepPos");
					if (mParcelable != null) {
						mGridView.onRestoreInstanceState(mParcelable);
					}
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

	private void initUI() {
		intance = this;
		mView = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_scene_show, null);
		((LinearLayout) mView.findViewById(R.id.bottom_view))
				.setVisibility(View.GONE);
		((RelativeLayout) mView.findViewById(R.id.title_head))
				.setVisibility(View.GONE);
		mGridView = (FooterGridView) mView.findViewById(R.id.gridView);
		// Guards against adding a second footer to the grid.
		if (mGridView.getFooterViewCount() == 0) {
			// Converts 60dp to pixels, for example 120px at density 2.0; showorhideFooterView uses
			// the negative of this as top padding to collapse the footer.
			mFooterViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
							.getDisplayMetrics());
			mFooterView = getActivity().getLayoutInflater().inflate(
					R.layout.jm_listview_load_more_item, null);
			mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooterView
					.findViewById(R.id.load_progressBar)).getDrawable();
			mGridView.addFooterView(mFooterView);
			// The footer starts hidden until a full page has arrived.
			showorhideFooterView(0);
		}
		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		mReload_Btn = (ImageView) mView.findViewById(R.id.reload_btn);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) mView
				.findViewById(R.id.loadImage)).getDrawable();
		addEventListener();
	}

	private void addEventListener() {
		mReload_Btn.setOnClickListener(this);
		// Pauses image loading while scrolling and while flinging, and forwards scroll callbacks
		// to this fragment so it can detect the end of the list.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, this));
	}

	/**
	 * 正常加载
	 */
	@Override
	protected void lazyLoad() {
		// The by-time URL loads whether or not the fragment is visible; any other URL waits until
		// the view is prepared and isVisible from BaseFragment is true. A filled list only
		// refreshes the adapter.
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (mURL.equals(Util.GetRightUrl2(
					"TemplateAction_multiMediaTemplatesByTime", getActivity()))) {
				if (mComicList.size() == 0) {
					getData();
				} else {
					mAdapter.notifyDataSetChanged();
				}
			} else if (mIsPrepared && isVisible) {
				if (mComicList.size() == 0) {
					getData();
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void getData() {
		// mLOAD_MORE 0 means the first page, which uses the full-screen loading view; later pages
		// use the footer spinner instead.
		if (mLOAD_MORE == 0) {
			mLoad_View.setVisibility(View.VISIBLE);
			mReload_Btn.setVisibility(View.GONE);
			mAnimationDrawable.start();
		}
		// No request is sent without a login uid; loginSuccessful calls getData again once a uid
		// is stored.
		if (mLoginUid != 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("loginuid", String.valueOf(mLoginUid));
			// Paging offset: the first page starts at row 0, and later pages start at the current
			// list size, so a list holding 40 items asks for rows from 40.
			map.put("startrow", mLOAD_MORE == 0 ? "0" : String
					.valueOf(mComicList.size()));
			map.put("querynum", String.valueOf(20));
			// The type filter is sent for every URL except the by-time one.
			if (!mURL.equals(Util.GetRightUrl2(
					"TemplateAction_multiMediaTemplatesByTime", getActivity()))) {
				map.put("type", String.valueOf(mType));
			}
			OkHttpUtils.get().url(mURL).params(map).build()
					.execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e) {
							// Skips UI work when the response arrives after the activity is gone.
							if (getActivity() != null && !getActivity().isFinishing()) {
								// The reload button appears only if the first page fails; a failed
								// later page only shows a toast.
								if (mLOAD_MORE == 0) {
									mReload_Btn.setVisibility(View.VISIBLE);
								}
								Util.toastMessage(getActivity(),
										R.string.jm_net_is_not_connect_str);
							}
						}

						@Override
						public void onResponse(String result) {
							try {
								if (getActivity() != null && !getActivity().isFinishing()) {
									JSONObject jsonObject = new JSONObject(
											result);
									int code = jsonObject.getInt("code");
									// A code of 0 is treated as a busy server, and any other code
									// as success.
									if (code == 0) {
										if (mLOAD_MORE == 0) {
											mReload_Btn.setVisibility(View.VISIBLE);
										}
										Util.toastMessage(getActivity(),
												R.string.jm_server_busy_str);
									} else {
										mIsLoad = true;
										JSONArray jArray = jsonObject
												.getJSONArray("data");
										// The page size is kept for onSaveInstanceState and for
										// the footer rule.
										mFooterLen = jArray.length();
										DiyHelper.getIntance()
												.showSerialInfo(
														jArray,
														getActivity(),
														mComicList);
										// The first page creates the adapter in showUI; later
										// pages only notify the existing adapter.
										if (mLOAD_MORE == 0) {
											showUI();
										} else {
											mAdapter.notifyDataSetChanged();
										}
										showorhideFooterView(jArray.length());
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (mLOAD_MORE == 0) {
									mReload_Btn.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						public void onAfter() {
							// Runs after the request finishes. It clears mLoadFlags so another
							// scroll to the end can request a page, and it resets both spinners.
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
						}
					});
		}
	}

	private void showUI() {
		mGridView.setVisibility(View.VISIBLE);
		mAdapter = new SceneAdapter(getActivity(), mComicList, mURL,
				mViewIndex);
		mGridView.setAdapter(mAdapter);
	}

	private void showorhideFooterView(int len) {
		// The footer shows only when the page size is a nonzero multiple of 20. For example, 20
		// shows it and switches to load-more mode, while 13 or 0 hide it. mLOAD_MORE is never
		// reset to 0 here.
		if (len == 0 || (len % 20) != 0) {
			mFooterView.setVisibility(View.GONE);
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		} else {
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.setPadding(0, 0, 0, 0);
			mLOAD_MORE = 1;
		}
	}

	/**
	 * Rereads the uid stored after login; if it is still 0, the loading view is replaced by the
	 * reload button.
	 */
	@Override
	public void loginSuccessful(UserInfo userInfo) {
		mLoginUid = DiyData.getIntance().getIntegerData(getActivity(),"loginuid", 0);
		if (mLoginUid == 0) {
			Util.toastMessage(getActivity(),
					R.string.jm_net_is_not_connect_str);
			mReload_Btn.setVisibility(View.VISIBLE);
			mLoad_View.setVisibility(View.GONE);
			mAnimationDrawable.stop();
		} else {
			getData();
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
		// Index one past the last visible row; for example, first 30 plus 12 visible gives 42,
		// which equals a total of 42 when the footer row is on screen.
		mVisibleItemCount = firstVisibleItem + visibleItemCount;
		mTotalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requests the next page only once scrolling stops with the last row shown, the footer
		// visible and no request in flight.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& mVisibleItemCount == mTotalItemCount
				&& mFooterView.getVisibility() == View.VISIBLE && !mLoadFlags) {
			mLoadFlags = true;
			((TextView) mFooterView.findViewById(R.id.load_more_textView))
					.setVisibility(View.INVISIBLE);
			((RelativeLayout) mFooterView.findViewById(R.id.loading_layout))
					.setVisibility(View.VISIBLE);
			mFooterAnimationDrawable.start();
			getData();
		}
	}
}
