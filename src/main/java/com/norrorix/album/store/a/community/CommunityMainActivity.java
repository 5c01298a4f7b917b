/*
 * Shows the community home screen: a list header with three counters, and below it a list of
 * community entries loaded in pages. Loading is chained. getData asks for the logged-in user's
 * counters, and only a successful, non-empty answer fills the header through showTopData and then
 * requests entries through getCommunityMainData. Entries arrive in pages of 20. mLOAD_MORE, the
 * footer view and mLoadFlags together decide whether a request replaces or appends rows, and
 * whether scrolling to the bottom may start one. Counters, rows and scroll position go into the
 * saved instance state and come back without a network call when a list had been loaded.
 */
package com.norrorix.album.store.a.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.community.CommunityMainAdapter;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.bean.community.CommunityMainInfo;
import com.norrorix.album.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.community.CommunityJSONHelper;
import com.norrorix.album.store.utils.customfilter.LoginCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.view.toast.AppMsg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityMainActivity extends Activity implements View.OnClickListener,
		LoginCustomFilter, AbsListView.OnScrollListener {

	/**
	 * Set in getIntentData and cleared in onDestroy, so getIntance returns null outside the
	 * activity's lifetime.
	 */
	public static CommunityMainActivity mIntance;

	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private View mFooterView;
	private RelativeLayout mLoad_View;
	private ImageView mReload_Btn;
	private AnimationDrawable mAnimationDrawable;
	private AnimationDrawable mFooterAnimationDrawable;
	private LinearLayout mJoin_View;
	private LinearLayout mPublish_View;
	private LinearLayout mConcern_View;
	public TextView mJoinCount_Text;
	public TextView mPublishCount_Text;
	public TextView mConcernCount_Text;
	private CommunityMainAdapter mAdapter;

	/**
	 * Computed once when the class loads. Every request from this screen carries it, so onDestroy
	 * can cancel the ones still running.
	 */
	public static final String TAG = CommunityMainActivity.class
			.getSimpleName() + System.currentTimeMillis();
	/**
	 * Footer height in pixels, converted from 60dp in getIntentData. It is used as a negative top
	 * padding to collapse the footer.
	 */
	public int mFooterViewHeight;
	/**
	 * 0 means the next request replaces the list from row 0. 1 means it appends after the rows
	 * already held. Only a full page sets it to 1, and pull-to-refresh or a restart sets it back to 0.
	 */
	public int mLOAD_MORE;
	public int mLoginUid;
	public int mArticleNum;
	public int mPartakeNum;
	public int mFooterLen;
	public int mConcernNum;
	/**
	 * True only while a pull-to-refresh is running. It keeps getData from showing the full-screen
	 * loader and tells the list callback to close the refresh header.
	 */
	private boolean mIsfresh;
	/**
	 * True from the moment a bottom scroll starts a page request until that request's onAfter
	 * runs. It stops repeated idle scroll events from firing duplicate requests.
	 */
	private boolean mLoadFlags;
	/**
	 * Index just past the last visible row (first visible plus visible count). It is compared with
	 * mTotalItemCount to detect the bottom.
	 */
	public int mVisibleItemCount;
	public int mTotalItemCount;
	/**
	 * True during the 1500 ms after a first back press; message 13 clears it.
	 */
	private boolean mIsExit;
	/**
	 * Set once a list response is shown or a refresh starts. onRestoreInstanceState trusts saved
	 * data only when this is true.
	 */
	private boolean mIsLoad;
	/**
	 * The first visible position and the pixel offset of the top child, saved so a restore can
	 * scroll back with setSelectionFromTop.
	 */
	public int mScrollPos;
	public int mScrollTop;
	private ArrayList<CommunityMainInfo> mCommunityMainInfoList = new ArrayList<>();

	private AppMsg mAppMsg = null;
	/**
	 * Delayed message 13, posted by onBackPressed, ends the double-press window.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 13:// 可以退出应用程序
					mIsExit = false;
					break;
			}
		};
	};

	/**
	 * 
	 * @return 获取该类的实例
	 */
	public static CommunityMainActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_main);

		getIntentData();
		initUI();
		addEventListener();

		// On recreation the fetch is left to onRestoreInstanceState, which either reuses the saved
		// list or calls getData itself.
		if (savedInstanceState == null) {
			getData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics library can time this screen.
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
		// Cancels the requests tagged with TAG that this screen started.
		OkHttpUtils.getInstance().cancelTag(TAG);
		mIntance = null;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to the screen re-reads the stored login uid and reloads from row 0.
		mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
		mLOAD_MORE = 0;
		getData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存页面状态
		outState.putInt("mLoginUid", mLoginUid);
		outState.putInt("mArticleNum", mArticleNum);
		outState.putInt("mPartakeNum", mPartakeNum);
		outState.putInt("mConcernNum", mConcernNum);
		// The list is stored as a Serializable, so every CommunityMainInfo row must itself be
		// serializable when the bundle is written.
		outState.putSerializable("mCommunityMainInfoList",
				mCommunityMainInfoList);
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
		// Saved data is used only when a list had been loaded. Otherwise there is nothing worth
		// restoring, so the screen fetches again.
		if (mIsLoad) {
			mArticleNum = savedInstanceState.getInt("mArticleNum");
			mPartakeNum = savedInstanceState.getInt("mPartakeNum");
			mConcernNum = savedInstanceState.getInt("mConcernNum");
			mCommunityMainInfoList = (ArrayList<CommunityMainInfo>) savedInstanceState
					.getSerializable("mCommunityMainInfoList");
			mScrollPos = savedInstanceState.getInt("mScrollPos");
			mScrollTop = savedInstanceState.getInt("mScrollTop");
			mLoginUid = savedInstanceState.getInt("mLoginUid");
			mFooterLen = savedInstanceState.getInt("mFooterLen");
			mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");
			mJoinCount_Text.setText(mPartakeNum + "");
			mPublishCount_Text.setText(mArticleNum + "");
			mConcernCount_Text.setText(mConcernNum + "");
			showUI();
			// Must follow showUI so the new adapter exists before scrolling back to the saved row
			// and offset.
			mListView.setSelectionFromTop(mScrollPos, mScrollTop);
			// Re-applying the saved page length rebuilds the footer, and sets mLOAD_MORE to 1
			// again when the last page was full.
			showorhideFooterView(mFooterLen);
		} else {
			getData();
		}
	}

	// 初始化实例、登录用户和加载更多view的高度
	private void getIntentData() {
		mIntance = this;
		mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
		// For example, at density 3.0 the 60dp footer becomes 180 px.
		mFooterViewHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
						.getDisplayMetrics());
	}

	// 初始化ui
	private void initUI() {
		((RelativeLayout) findViewById(R.id.back_view)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.jm_community_str);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage))
				.getDrawable();
		View mHeadView = LayoutInflater.from(this).inflate(
				R.layout.layout_community_top, null);
		// The header is row 0 of the ListView, so positions and totalItemCount include it, just as
		// they include the footer.
		mListView.addHeaderView(mHeadView);
		mJoin_View = (LinearLayout) mHeadView.findViewById(R.id.joinlayout);
		mPublish_View = (LinearLayout) mHeadView
				.findViewById(R.id.publishlayout);
		mConcern_View = (LinearLayout) mHeadView
				.findViewById(R.id.concernlayout);
		mJoinCount_Text = (TextView) mHeadView.findViewById(R.id.joincount);
		mPublishCount_Text = (TextView) mHeadView
				.findViewById(R.id.publishcount);
		mConcernCount_Text = (TextView) mHeadView
				.findViewById(R.id.concerncount);

		mFooterView = getLayoutInflater().inflate(
				R.layout.jm_listview_load_more_item, null);
		mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooterView
				.findViewById(R.id.load_progressBar)).getDrawable();
		// The footer is attached once and hidden right away; showorhideFooterView shows it later
		// when a page comes back full.
		mListView.addFooterView(mFooterView);
		showorhideFooterView(0);
	}

	// 添加事件监听器
	private void addEventListener() {
		mReload_Btn.setOnClickListener(this);
		mJoin_View.setOnClickListener(this);
		mPublish_View.setOnClickListener(this);
		mConcern_View.setOnClickListener(this);
		// Pauses image loading while the list scrolls or flings, and forwards scroll events to
		// this activity's onScroll and onScrollStateChanged.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, this));

		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull restarts from row 0 and uses the refresh header rather than the
						// full-screen loader to show progress.
						mLOAD_MORE = 0;
						mIsfresh = true;
						mIsLoad = true;
						getData();
					}
				});
	}

	// 获取数据
	private void getData() {
		// The full-screen loader appears only for a first-page load that is not a pull-to-refresh.
		if (!mIsfresh) {
			if (mLOAD_MORE != 1) {
				mLoad_View.setVisibility(View.VISIBLE);
				mAnimationDrawable.start();
				mReload_Btn.setVisibility(View.GONE);
			}
		}
		// Without a login, the loader is hidden and the login flow is opened instead of a request;
		// loginSuccessful calls getData again once a uid is stored.
		if (!UpdateUserInfoDialog.getIntance().checkIsLogin(this)) {
			mAnimationDrawable.stop();
			mLoad_View.setVisibility(View.INVISIBLE);
			UpdateUserInfoDialog.getIntance().takeToUpdateInfo(this);
		} else {
			// A zero uid sends no request at all and leaves the screen as it is.
			if (mLoginUid != 0) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("aid", "401");
				map.put("login_uid", mLoginUid + "");
				OkHttpUtils
						.get()
						.url(Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json", this))
						.params(map)
						.tag(TAG)
						.build()
						.execute(
								new StringCallback() {
									@Override
									public void onError(Call call, Exception e) {
										// The callback may arrive after the activity started
										// finishing; its views are left alone in that case.
										if (CommunityMainActivity.this != null
												&& !CommunityMainActivity.this
														.isFinishing()) {
											mRefreshListView.onRefreshComplete();
											mIsfresh = false;
											mListView.setVisibility(View.INVISIBLE);
											mLoad_View.setVisibility(View.GONE);
											mAnimationDrawable.stop();
											mReload_Btn
													.setVisibility(View.VISIBLE);
											Util.toastMessage(
													CommunityMainActivity.this,
													R.string.jm_net_is_not_connect_str);
										}
									}

									@Override
									public void onResponse(String result) {
										try {
											if (CommunityMainActivity.this != null
													&& !CommunityMainActivity.this
															.isFinishing()) {
												JSONObject jsonObject = new JSONObject(
														result);
												int code = jsonObject
														.getInt("code");
												// code为0表示服务器繁忙
												if (code == 0) {
													mRefreshListView.onRefreshComplete();
													mIsfresh = false;
													mListView
															.setVisibility(View.INVISIBLE);
													mLoad_View
															.setVisibility(View.GONE);
													mAnimationDrawable.stop();
													mReload_Btn
															.setVisibility(View.VISIBLE);
													Util.toastMessage(
															CommunityMainActivity.this,
															R.string.jm_server_busy_str);
												} else {
													JSONArray jsonArray = jsonObject
															.getJSONArray("datas");
													// Only the first element of datas is read. A
													// non-empty answer goes on to the list request,
													// while an empty one just stops the loaders without
													// showing a list.
													if (jsonArray.length() > 0) {
														JSONObject obj = jsonArray
																.getJSONObject(0);
														mArticleNum = obj
																.getInt("articlenum");
														mPartakeNum = obj
																.getInt("partakenum");
														mConcernNum = obj
																.getInt("concernnum");
														showTopData();
													} else {
														mRefreshListView.onRefreshComplete();
														mIsfresh = false;
														mLoad_View.setVisibility(View.GONE);
														mAnimationDrawable.stop();
													}
												}
											}
										} catch (JSONException e) {
											// A malformed counter answer is only logged here.
											e.printStackTrace();
										}
									}
								});
			}
		}
	}

	// 显示顶部数据
	private void showTopData() {
		mJoinCount_Text.setText(mPartakeNum + "");
		mPublishCount_Text.setText(mArticleNum + "");
		mConcernCount_Text.setText(mConcernNum + "");
		// The list request is chained after the counters, so it is not sent when the counter
		// request fails or comes back empty.
		getCommunityMainData();
	}

	// 获取社区主界面数据
	private void getCommunityMainData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("aid", "600702");
		// start_row is 0 for a first page or a refresh, and the current row count when appending.
		// For example, after one full page of 20 rows it asks from row 20.
		map.put("start_row", mLOAD_MORE == 0 ? "0" : ""
				+ mCommunityMainInfoList.size());
		map.put("show_num", String.valueOf(20));
		OkHttpUtils
				.get()
				.url(Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json", this))
				.params(map)
				.tag(TAG)
				.build()
				.execute(
						new StringCallback() {
							@Override
							public void onAfter() {
								// Closing hook of the list request. Clearing mLoadFlags lets the
								// next bottom scroll start another page, and the footer switches
								// from its spinner back to its text.
								mLoadFlags = false;
								if (mIsfresh) {
									mRefreshListView.onRefreshComplete();
									mIsfresh = false;
								}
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

							@Override
							public void onError(Call call, Exception e) {
								if (CommunityMainActivity.this != null
										&& !CommunityMainActivity.this
												.isFinishing()) {
									// Reload is offered only when the first page failed; a failed
									// append keeps the rows already shown.
									if (mLOAD_MORE == 0) {
										mReload_Btn.setVisibility(View.VISIBLE);
									}
									Util.toastMessage(
											CommunityMainActivity.this,
											R.string.jm_net_is_not_connect_str);
								}
							}

							@Override
							public void onResponse(String result) {
								try {
									if (CommunityMainActivity.this != null
											&& !CommunityMainActivity.this
													.isFinishing()) {
										JSONObject resobj = new JSONObject(
												result);
										int code = resobj.getInt("code");
										// code为0表示服务器繁忙
										if (code == 0) {
											if (mLOAD_MORE == 0) {
												mReload_Btn
														.setVisibility(View.VISIBLE);
											}
											Util.toastMessage(
													CommunityMainActivity.this,
													R.string.jm_server_busy_str);
										} else {
											// Any non-zero code counts as success: the list
											// becomes visible and the screen counts as loaded for
											// state saving.
											mIsLoad = true;
											mListView
													.setVisibility(View.VISIBLE);

											JSONArray jsonArray = resobj
													.getJSONArray("datas");
											// Kept for state saving, so a restore can rebuild the
											// footer from the last page length.
											mFooterLen = jsonArray.length();
											if (mLOAD_MORE == 0) {
												// Clearing before parsing makes a first page or
												// refresh replace the rows, while appends keep them.
												mCommunityMainInfoList.clear();
											}
											CommunityJSONHelper.getIntance()
													.showJsonArray(
															mCommunityMainInfoList,
															jsonArray);
											// A first page gets a fresh adapter, which puts the
											// list back at the top. An append only notifies the
											// existing adapter, so the scroll position stays.
											if (mLOAD_MORE == 0) {
												showUI();
											} else {
												mAdapter.notifyDataSetChanged();
											}
											showorhideFooterView(jsonArray
													.length());
										}
									}
								} catch (Exception e) {
									// Any exception raised while parsing or updating, not only bad
									// JSON, ends here with the busy message.
									if (!CommunityMainActivity.this.isFinishing()) {
										if (mLOAD_MORE == 0) {
											mReload_Btn.setVisibility(View.VISIBLE);
										}
										Util.toastMessage(CommunityMainActivity.this,
												R.string.jm_server_busy_str);
									}
								}
							}
						});
	}

	// 显示或隐藏加载更多view
	private void showorhideFooterView(int len) {
		// A full page means more rows may follow. With 20 rows the footer is shown with padding 0
		// and mLOAD_MORE becomes 1. With 7 or 0 rows the footer is hidden and pulled up by its own
		// height. This method never resets mLOAD_MORE to 0; only a refresh or restart does.
		if (len != 0) {
			if (len % 20 == 0) {
				mFooterView.setVisibility(View.VISIBLE);
				mFooterView.setPadding(0, 0, 0, 0);
				mLOAD_MORE = 1;
			} else {
				mFooterView.setVisibility(View.GONE);
				mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
			}
		} else {
			mFooterView.setVisibility(View.GONE);
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		}
	}

	// 显示ui
	private void showUI() {
		// Replaces any earlier adapter; this runs for a first page and on restore.
		mAdapter = new CommunityMainAdapter(mCommunityMainInfoList, this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		// Every click needs a login first, and fast repeated taps are then dropped.
		if (!UpdateUserInfoDialog.getIntance().checkIsLogin(this)) {
			UpdateUserInfoDialog.getIntance().takeToUpdateInfo(this);
			return;
		}
		if (FastClickUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.reload_btn:
				getData();
				break;
			case R.id.joinlayout:
				// The header counters open MyCommunityActivity, passing type 2 for the join
				// counter and type 1 for the publish counter.
				Intent intent = new Intent(this, MyCommunityActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.publishlayout:
				Intent intentpublish = new Intent(this,
						MyCommunityActivity.class);
				intentpublish.putExtra("type", 1);
				startActivity(intentpublish);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
		}
	}

	@Override
	public void loginSuccessful(UserInfo info) {
		// Re-reads the stored uid after login. Zero means none was stored, so the reload button is
		// offered instead of a request.
		mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
		if (mLoginUid == 0) {
			Util.toastMessage(this, R.string.jm_net_is_not_connect_str);
			mLoad_View.setVisibility(View.GONE);
			if (mAnimationDrawable.isRunning()) {
				mAnimationDrawable.stop();
			}
			mReload_Btn.setVisibility(View.VISIBLE);
		} else {
			getData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 第一个可见位置加上可见项数，即当前显示到的位置
		mVisibleItemCount = firstVisibleItem + visibleItemCount;
		// totalItemCount includes the header and footer, so equality with mVisibleItemCount means
		// the footer row is on screen.
		mTotalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The top offset is recorded only once rows exist; a missing first child gives 0.
		if (mCommunityMainInfoList.size() != 0) {
			View v = mListView.getChildAt(0);
			mScrollTop = (v == null) ? 0 : v.getTop();
		}
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// The position is saved only when scrolling stops.
				mScrollPos = mListView.getFirstVisiblePosition();
				// 判断是否滚动到底部
				if (mVisibleItemCount == mTotalItemCount) {
					// A visible footer means the last page was full. mLoadFlags blocks a second
					// request until the current one's onAfter resets it.
					if (mFooterView.getVisibility() == View.VISIBLE
							&& !mLoadFlags) {
						mLoadFlags = true;
						((TextView) mFooterView
								.findViewById(R.id.load_more_textView))
								.setVisibility(View.INVISIBLE);
						((RelativeLayout) mFooterView
								.findViewById(R.id.loading_layout))
								.setVisibility(View.VISIBLE);
						mFooterAnimationDrawable.start();
						// mLOAD_MORE is 1 here, because the footer only becomes visible when
						// showorhideFooterView sets it, so this request appends.
						getCommunityMainData();
					}
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// The first press shows a 1500 ms hint on the parent activity and posts message 13 after
		// the same delay. A second press within that window finishes both the parent and this
		// activity.
		if (!mIsExit) {
			mIsExit = true;
			if (mAppMsg == null) {
				mAppMsg = new AppMsg(this.getParent());
			}
			mAppMsg = AppMsg
					.makeText(this.getParent(), this.getResources().getString(
							R.string.jm_setting_exit_click_double_str), 1500);
			mAppMsg.show();
			mHandler.sendEmptyMessageDelayed(13, 1500);
		} else {
			try {
				mAppMsg.cancel();
				this.getParent().finish();
				finish();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for this one request code is forwarded unchanged as a local broadcast, carrying
		// request code, result code and data as extras, to whatever listens for that action.
		if (requestCode == 32973
				&& resultCode == RESULT_OK) {
			Intent mIntent = new Intent("action.weiboCallback");
			mIntent.putExtra("requestCode", requestCode);
			mIntent.putExtra("resultCode", resultCode);
			mIntent.putExtra("data", data);
			LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
		}
	}
}
