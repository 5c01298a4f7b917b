/*
 * Shows a paged list of users (fans, followed users, or users who liked a chapter), fetched from
 * the server twenty at a time. onCreate reads the intent extras, builds the list and its load-more
 * footer, and requests the first page. Scrolling to the bottom while the footer is visible
 * requests the next page, with startrow set to the current list size. The shared fields
 * mLOAD_MORE, mLoadFlags and mFooterLen decide whether a response replaces or extends mUserList
 * and whether the footer stays. The list, scroll position and paging state survive recreation
 * through the saved-instance bundle.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.UserListAdapter;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.msg.ServiceHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.ConcernCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用户关注与粉丝界面
 */
public class UserListActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener, ConcernCustomFilter {
	/**
	 * Computed once when the class is initialised. Every request made here carries this tag, so
	 * onDestroy can cancel any that are still pending.
	 */
	public static final String TAG = UserListActivity.class.getSimpleName()
			+ System.currentTimeMillis();
	private ArrayList<UserInfo> mUserList = new ArrayList<>();
	private UserListAdapter mAdapter;
	private ListView mListView;
	private RelativeLayout mLoad_View, mBack_View;
	private AnimationDrawable mAnimationDrawable;
	private ImageView mReload_Btn;
	/** 滚动位置 **/
	public int mScrollPos, mScrollTop;
	/**
	 * mType picks the list: 1 is fans, 2 is followed users, and anything else is the likes list.
	 * mOtherUserId and mChapterId are the query keys for those lists.
	 */
	public int mLoginUid, mType, mOtherUserId, mChapterId;

	private View mFooterView;
	/**
	 * mVisibleItemCount holds the first visible index plus the visible count. When it equals
	 * mTotalItemCount, the footer row is on screen.
	 */
	public int mVisibleItemCount, mTotalItemCount;
	/**
	 * 0 while the first page is loading, which makes a response replace the list. Set to 1 after
	 * any full page of 20, so later responses append.
	 */
	public int mLOAD_MORE;
	/**
	 * mFooterLen is the size of the last page received, saved so a restored screen can decide
	 * again whether to show the footer.
	 */
	public int mFooterLen, mFooterViewHeight;
	/**
	 * mLoadFlags blocks a second load-more request until onAfter clears it. mIsLoad records that
	 * at least one response has filled the list.
	 */
	private boolean mLoadFlags, mIsLoad;
	private AnimationDrawable mFooterAnimationDrawable;
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_listview_normal);
		super.onCreate(savedInstanceState);
		getIntentData();
		initUI();
		addEventListener();
		// With saved state, onRestoreInstanceState either reuses the saved list or fetches it, so
		// a fetch here would duplicate it.
		if (savedInstanceState == null) {
			getData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		ImageLoader.getInstance().clearMemoryCache();
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mUserList", mUserList);
		outState.putInt("mScrollPos", mScrollPos);
		outState.putInt("mScrollTop", mScrollTop);
		outState.putInt("mLOAD_MORE", mLOAD_MORE);
		outState.putInt("mFooterLen", mFooterLen);
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsLoad = savedInstanceState.getBoolean("mIsLoad");
		// Only a list that was actually loaded is restored. Otherwise the fetch is repeated.
		if (mIsLoad) {
			mUserList = (ArrayList<UserInfo>) savedInstanceState
					.getSerializable("mUserList");
			mScrollPos = savedInstanceState.getInt("mScrollPos");
			mScrollTop = savedInstanceState.getInt("mScrollTop");
			mFooterLen = savedInstanceState.getInt("mFooterLen");
			mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");
			showUI();
			// Uses the same position and top offset that onScrollStateChanged records, so the view
			// comes back at the same pixel offset.
			mListView.setSelectionFromTop(mScrollPos, mScrollTop);
			showorhideFooterView(mFooterLen);
		} else {
			getData();
		}
	}

	private void getIntentData() {
		mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
		mType = getIntent().getIntExtra("type", 0);
		mOtherUserId = getIntent().getIntExtra("otheruserid", 0);
		mChapterId = getIntent().getIntExtra("chapterid", 0);
		mTitle = getIntent().getStringExtra("title");
	}

	private void initUI() {
		ImageLoader.getInstance().clearMemoryCache();
		mLoad_View = (RelativeLayout) this.findViewById(R.id.load_view);
		ImageView loadImage = (ImageView) findViewById(R.id.loadImage);
		mAnimationDrawable = (AnimationDrawable) loadImage.getDrawable();
		mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(mTitle);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setDividerHeight(0);
		// 创建底部加载更多提示界面
		if (mListView.getFooterViewsCount() == 0) {
			// 60dp converted to pixels. showorhideFooterView uses it as a negative top padding to
			// collapse the hidden footer.
			mFooterViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
							.getDisplayMetrics());
			mFooterView = getLayoutInflater().inflate(
					R.layout.jm_listview_load_more_item, null);
			ImageView load_progressBar = (ImageView) mFooterView
					.findViewById(R.id.load_progressBar);
			mFooterAnimationDrawable = (AnimationDrawable) load_progressBar
					.getDrawable();
			mListView.addFooterView(mFooterView);
			showorhideFooterView(0);
		}
	}

	private void addEventListener() {
		mReload_Btn.setOnClickListener(this);
		mBack_View.setOnClickListener(this);
		// The image loader pauses while the list scrolls or flings and forwards scroll events to
		// this activity's onScroll and onScrollStateChanged.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, this));
	}

	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		String url;
		// 粉丝
		if (mType == 1) {
			url = Util.GetRightUrl2("UserConcernAction_getFansList", this);
		}
		// 关注的人
		else if (mType == 2) {
			url = Util.GetRightUrl2("UserConcernAction_getConcernsList",
					this);
		}
		// 有这些赞的人
		else {
			url = Util.GetRightUrl2("SupportQueryAction_getSupports", this);
		}

		// Type 3 sends the chapter id. Types other than 1, 2 and 3 send neither id.
		if (mType == 1 || mType == 2) {
			map.put("uid", String.valueOf(mOtherUserId));
		} else if (mType == 3) {
			map.put("chapterid", String.valueOf(mChapterId));
		}
		// Offset paging: after three full pages the list holds 60 users, so the next request asks
		// for rows from 60.
		map.put("startrow", mLOAD_MORE == 0 ? "0" : "" + mUserList.size());
		// A logged-out user (stored uid 0) is sent as the fixed uid 31.
		if (mLoginUid == 0) {
			map.put("loginuid", String.valueOf(31));
		} else {
			map.put("loginuid", String.valueOf(mLoginUid));
		}
		map.put("querynum", String.valueOf(20));
		OkHttpUtils.get().url(url).params(map).tag(TAG).build()
				.execute(new StringCallback() {

					@Override
					public void onBefore(Request request) {
						// The full-screen loader is shown only for the first page. Later pages
						// animate inside the footer instead.
						if (mLOAD_MORE == 0) {
							mReload_Btn.setVisibility(View.GONE);
							mLoad_View.setVisibility(View.VISIBLE);
							mAnimationDrawable.start();
						}
					};

					@Override
					public void onAfter() {
						// Runs after success or failure, so the load-more guard is always released
						// and the footer goes back to its text prompt.
						mLoadFlags = false;
						mLoad_View.setVisibility(View.GONE);
						mAnimationDrawable.stop();
						// 下拉更多
						((TextView) mFooterView
								.findViewById(R.id.load_more_textView))
								.setVisibility(View.VISIBLE);
						((RelativeLayout) mFooterView
								.findViewById(R.id.loading_layout))
								.setVisibility(View.INVISIBLE);
						mFooterAnimationDrawable.stop();
					};

					@Override
					public void onError(Call call, Exception exception) {
						// Skips UI work when the response arrives while the activity is finishing.
						if (UserListActivity.this == null
								|| UserListActivity.this.isFinishing()) {
							return;
						}
						// The reload button only appears when the first page fails. A failed later
						// page just shows the toast.
						if (mLOAD_MORE == 0) {
							mReload_Btn.setVisibility(View.VISIBLE);
						}
						Util.toastMessage(UserListActivity.this,
								R.string.jm_net_is_not_connect_str);
					}

					@Override
					public void onResponse(String result) {
						try {
							if (UserListActivity.this == null
									|| UserListActivity.this.isFinishing()) {
								return;
							}
							JSONObject resobj = new JSONObject(result);
							// A code of 0 is treated as a server-side failure, handled like a
							// network error but with a different message.
							if (resobj.getInt("code") == 0) {
								if (mLOAD_MORE == 0) {
									mReload_Btn.setVisibility(View.VISIBLE);
								}
								Util.toastMessage(UserListActivity.this,
										R.string.jm_server_busy_str);
							} else {
								mIsLoad = true;
								JSONArray jsonArray = resobj
										.getJSONArray("data");
								mFooterLen = jsonArray.length();
								// On a first-page response, old rows are dropped and the server
								// address from the reply is handed to ServiceHelper.
								if (mLOAD_MORE == 0) {
									mUserList.clear();
									ServiceHelper.getIntance()
											.isServiceStart(
													UserListActivity.this,
													resobj.getString("serverip"),
													resobj.getString("serverport"));
								}
								showJSONArray(jsonArray);
								// The first page builds a new adapter. Later pages only notify the
								// existing one, so the scroll position stays put.
								if (mLOAD_MORE == 0) {
									showUI();
								} else {
									mAdapter.notifyDataSetChanged();
								}
								showorhideFooterView(jsonArray.length());
							}
						} catch (JSONException e) {
							Util.toastMessage(UserListActivity.this,
									e.toString());
						}

					}
				});
	}

	private void showJSONArray(JSONArray jsonArray) {
		try {
			// A JSONException stops the loop, but entries already parsed stay in mUserList.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				UserInfo info = new UserInfo();

				info.concernstatus = obj.getInt("concernstatus");
				info.fansstatus = obj.getInt("fansstatus");
				info.address = obj.getString("address");
				// A blank address is shown as "无" rather than left empty.
				if (info.address == null || info.address.trim().length() == 0) {
					info.address = "无";
				}
				info.uid = obj.getInt("uid");
				// Example: uid 7 gives fileprefix + "7" + "/" + avatarimgurl on Android.
				info.avatarimgurl = obj.getString("fileprefix") + info.uid
						+ File.separator + obj.getString("avatarimgurl");
				info.username = Util.bigToName(obj.getString("username"), "用户");
				mUserList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 是否显示加载更多
	private void showorhideFooterView(int len) {
		// A page shorter than 20 or an empty page means no more data. Example: 20 shows the
		// footer, while 13 or 0 hides it and collapses its height. A length of 40 would also count
		// as full.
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
		if (mUserList != null) {
			mAdapter = new UserListAdapter(this, this, mUserList, mType,
					mOtherUserId);
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Records the pixel offset of the top visible row for restoring later. An empty list keeps
		// the old value.
		if (mUserList.size() != 0) {
			View v = mListView.getChildAt(0);
			mScrollTop = (v == null) ? 0 : v.getTop();
		}
		switch (scrollState) {
		// 空闲状态
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 获取第一页视索引
			mScrollPos = mListView.getFirstVisiblePosition();
			// Loads more only when the last row, which is the footer, has scrolled into view and
			// the footer is showing.
			if ((mVisibleItemCount == mTotalItemCount)
					&& (mFooterView.getVisibility() == View.VISIBLE)) {
				getMoreData();
			}
			break;

		}
	}

	private void getMoreData() {
		// Ignores new triggers while a load-more request is in flight. Without this guard,
		// repeated idle events would fetch the same page twice.
		if (!mLoadFlags) {
			mLoadFlags = true;
			// 下拉更多
			((TextView) mFooterView.findViewById(R.id.load_more_textView))
					.setVisibility(View.INVISIBLE);
			((RelativeLayout) mFooterView.findViewById(R.id.loading_layout))
					.setVisibility(View.VISIBLE);
			mFooterAnimationDrawable.start();
			getData();
		}
	}

	// 滚动监听
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Adding the first visible index turns the visible count into the index just past the last
		// visible row.
		mVisibleItemCount = visibleItemCount + firstVisibleItem;
		mTotalItemCount = totalItemCount;
	}

	@Override
	public void concernSuccess(int type, int position) {
		// For type 2, when fewer than 20 rows remain and the footer is still visible, the next
		// page is fetched right away.
		if (type == 2) {
			if (mFooterView.getVisibility() == View.VISIBLE) {
				if (mUserList.size() < 20) {
					getMoreData();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that come too fast after the previous one are dropped, so a reload is not sent
		// twice.
		if (FastClickUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.reload_btn:
			// Retries using the current mLOAD_MORE, so the retry is a first-page request unless a
			// full page has already arrived.
			getData();
			break;
		case R.id.back_view:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called after finish so the slide-right animation replaces the default exit transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
