/*
 * Shows hot resource items in a two-column staggered grid, loaded 20 at a time from a JSON
 * endpoint. getDatas uses mLoadFlags to block overlapping requests and starts at row 0 until the
 * first page loads, then at the current list size. It parses each page into the shared list and
 * calls showUI, which builds the adapter, layout manager and footer once and afterwards only
 * refreshes them. Reaching the bottom while the footer is visible fetches the next page. Scroll
 * events record the first visible index, which is saved with the list and paging state so a
 * recreated screen can restore them.
 */
package com.norrorix.album.store.a.user;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.HotResourceAdapter;
import com.norrorix.album.store.bean.FriendInfo;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.album.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.album.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.album.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.album.store.utils.recyclerview.SpanSizeLookup;
import com.norrorix.album.store.utils.user.FriendInfoJson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotResourceActivity extends Activity implements View.OnClickListener,
		RecyclerScrollListener.ScrollCustomFilter {

	/**
	 * Computed once when the class loads, from the class name plus the current time, so every
	 * instance shares it; onDestroy cancels all requests carrying it.
	 */
	public final static String TAG = HotResourceActivity.class.getSimpleName()
			+ System.currentTimeMillis();// 网络请求TAG

	private RecyclerView.LayoutManager mManager;

	private RecyclerViewAdapter mAdapter = null;

	private LayoutInflater mInflater;

	private RecyclerView mRecycler_View;

	/**
	 * Size of the last page received, passed with the footer height to Util.isShowFooterView.
	 */
	private int mFooterLen;// 最近一次加载的条数

	private int mFooterHeight;// FooterView的高度

	/**
	 * Becomes true after the first successful page. After that, start_row is the list size instead
	 * of 0, and later failures no longer show the reload button.
	 */
	private boolean mIsLoad;

	private RelativeLayout mLoad_View;

	private ImageView mReload_Btn;

	private View mFooter_View;

	private AnimationDrawable mAnimationDrawable;

	private AnimationDrawable mFooterAnimationDrawable;

	/**
	 * Set when a request starts and cleared in onAfter and onError; while set, getDatas returns at
	 * once.
	 */
	private boolean mLoadFlags;

	private RelativeLayout mBack_View;

	private TextView mTitle_Text;

	private int mLoginUid;

	private ArrayList<FriendInfo> list = new ArrayList<>();

	private boolean isrefresh;

	/**
	 * Updated by showVisibleOne, saved across recreation, and applied by showUI when it creates
	 * the layout manager.
	 */
	private int mCurrentIdex = -1;// 当前第一行显示的索引

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_resource);
		getIntentData();
		initUI();
		addEnentListener();
		// On recreation after a successful load, the list comes back through
		// onRestoreInstanceState instead of a new request.
		if (savedInstanceState == null
				|| !savedInstanceState.getBoolean("mIsLoad")) {
			getDatas();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate. The saved list replaces the field and, because no request was made
		// in that case, showUI builds a fresh adapter around it.
		list = (ArrayList<FriendInfo>) savedInstanceState
				.getSerializable("mComicList");
		mFooterLen = savedInstanceState.getInt("mFooterLen");
		mIsLoad = savedInstanceState.getBoolean("mIsLoad");
		mCurrentIdex = savedInstanceState.getInt("mCurrentIdex");
		showUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mComicList", list);
		outState.putInt("mLoginUid", mLoginUid);
		outState.putInt("mFooterLen", mFooterLen);
		outState.putInt("mCurrentIdex", mCurrentIdex);
		outState.putBoolean("mIsLoad", mIsLoad);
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

	private void getIntentData() {
		mInflater = LayoutInflater.from(this);
		// 50 dp converted to pixels for the current screen density.
		mFooterHeight = Util.dip2px(this, 50);
		mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);// 返回图标
		mTitle_Text = (TextView) findViewById(R.id.title_text);// Title
		mTitle_Text.setText(R.string.jm_hot_resource_photo);// Title
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);// 内容列表
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);// bodyView加载界面
		mReload_Btn = (ImageView) findViewById(R.id.reload_btn);// 重新加载按钮
		ImageView loadImage = (ImageView) findViewById(R.id.loadImage);
		mAnimationDrawable = (AnimationDrawable) loadImage.getDrawable();
		// Inflated without a parent; showUI attaches it to the recycler only once, when the
		// adapter is first created.
		mFooter_View = mInflater.inflate(R.layout.jm_listview_load_more_item,
				null);
		ImageView footLoading = (ImageView) mFooter_View
				.findViewById(R.id.load_progressBar);
		mFooterAnimationDrawable = (AnimationDrawable) footLoading
				.getDrawable();
	}

	/**
	 * 添加监听事件
	 */
	private void addEnentListener() {
		mBack_View.setOnClickListener(this);
		mReload_Btn.setOnClickListener(this);
		mRecycler_View.setOnScrollListener(new RecyclerScrollListener(this));
	}

	private void getDatas() {
		if (mLoadFlags)
			return;
		mLoadFlags = true;
		HashMap<String, String> map = new HashMap<String, String>();
		// Paging example: after two full pages the list holds 40 items, so the next request asks
		// for rows starting at "40".
		map.put("start_row", mIsLoad ? (list.size() + "") : "0");
		map.put("show_num", String.valueOf(20));
		map.put("aid", 700001 + "");
		map.put("login_uid", mLoginUid + "");
		OkHttpUtils
				.get()
				.url(Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json",
						this))//
				.params(map)//
				.tag(TAG)//
				.build()//
				.execute(new StringCallback() {

					@Override
					public void onBefore(Request request) {
						mLoad_View.setVisibility(View.VISIBLE);// 显示加载进度
						mReload_Btn.setVisibility(View.GONE);// 隐藏重新加载按钮
						mAnimationDrawable.start();
					}

					// Always clears the busy flag, hides the full-screen loader and returns the
					// footer to its text state.
					@Override
					public void onAfter() {
						if (isrefresh) {
							isrefresh = false;
						}
						mLoadFlags = false;
						mAnimationDrawable.stop();
						mLoad_View.setVisibility(View.GONE);// 隐藏加载进度
						((TextView) mFooter_View
								.findViewById(R.id.load_more_textView))
								.setVisibility(View.VISIBLE);
						((RelativeLayout) mFooter_View
								.findViewById(R.id.loading_layout))
								.setVisibility(View.INVISIBLE);
						mFooterAnimationDrawable.stop();// 停止加载动画
					}

					@Override
					public void onError(Call call, Exception e) {
						// Cleared here too, so the reload button or a later scroll can retry.
						mLoadFlags = false;
						if (HotResourceActivity.this != null
								&& !HotResourceActivity.this.isFinishing()) {
							mReload_Btn.setVisibility(View.VISIBLE);
							Util.toastMessage(HotResourceActivity.this,
									R.string.jm_net_is_not_connect_str);
						}
					}

					@Override
					public void onResponse(String result) {
						try {
							if (HotResourceActivity.this != null
									&& !HotResourceActivity.this.isFinishing()) {
								JSONObject resobj = new JSONObject(result);
								int code = resobj.getInt("code");
								if (code == 0) {
									// When nothing has loaded yet, the reload button is the only
									// way to retry; on later pages the existing list stays on
									// screen.
									if (!mIsLoad) {// 第一次加载失败
										mReload_Btn.setVisibility(View.VISIBLE);
									}
									Util.toastMessage(
											HotResourceActivity.this,
											R.string.jm_server_busy_str);
								} else {
									JSONArray jsonArray = resobj
											.getJSONArray("datas");
									mIsLoad = true;
									// Parses the page into list, the same object the adapter was
									// built on; mFooterLen takes the page size, for example 7 for
									// a short last page.
									FriendInfoJson.getIntance().showJSON(
											jsonArray, list);
									mFooterLen = jsonArray.length();
									showUI();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (!mIsLoad) {// 第一次加载失败
								mReload_Btn.setVisibility(View.VISIBLE);
							}
							Util.toastMessage(HotResourceActivity.this,
									R.string.jm_server_busy_str);
						}
					}
				});
	}

	private void showUI() {
		Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
		// Later pages only need a refresh because the adapter already wraps list.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new RecyclerViewAdapter(new HotResourceAdapter(this,
					list));
			mRecycler_View.setAdapter(mAdapter);
			mManager = new ExStaggeredGridLayoutManager(2,
					RecyclerView.VERTICAL);// 交错排列
			((ExStaggeredGridLayoutManager) mManager)
					.setSpanSizeLookup(new SpanSizeLookup(mAdapter, 2));
			// Scrolls back to the saved first visible row before the manager is attached.
			if (mCurrentIdex != -1) {
				mManager.scrollToPosition(mCurrentIdex);
			}
			mRecycler_View.setLayoutManager(mManager);
			RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
		}
	}

	@Override
	public void onClick(View view) {
		// Ignores rapid repeat taps, so one tap cannot send two reload requests.
		if (FastClickUtil.isFastDoubleClick())
			return;
		switch (view.getId()) {
		case R.id.back_view: // 返回键
			onBackPressed();
			break;
		case R.id.reload_btn: // 重新加载
			getDatas();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onScrolledToBottom() {
		// Footer visibility decides whether another page is requested.
		if (mFooter_View.getVisibility() == View.VISIBLE) {
			getDatas();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	@Override
	public void showVisibleOne(RecyclerView recyclerView, int newState) {
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager instanceof ExStaggeredGridLayoutManager) {
			int[] mPositions = ((ExStaggeredGridLayoutManager) manager)
					.findFirstVisibleItemPositions(null);
			// Reads one first-visible position per column and keeps the smaller, i.e. the topmost
			// item; for example, 14 and 15 give 14.
			mCurrentIdex = Math.min(mPositions[0], mPositions[1]);
		}
	}
}
