/*
 * Shows the user's comics (or dynamic chapters when comictype is non-zero) in a paged list,
 * fetched 20 rows at a time from the server and displayed through MagicAdapter. onCreateView
 * builds the view once, then either lazy-loads or rebuilds the list from saved state. getData
 * serves the first load, the reload button and scroll-to-bottom paging; mLOAD_MORE picks replace
 * or append, and mLoadFlags stops page requests from overlapping. When a first load fails,
 * showData falls back to rows read from HomeComicDao. After a state restore, a stored flag can
 * start a chain of AppNeedNotifyThread runs that call back into threeIntFilter to offer downloaded
 * packages for install one at a time.
 */
package com.norrorix.album.store.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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
import com.norrorix.album.store.a.download.DownloadAppActivity;
import com.norrorix.album.store.adapter.user.MagicAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.download.AppInfo;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.NormalDialogTo;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Home2Json;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.allinterface.ThreeIntFilter;
import com.norrorix.album.store.utils.customfilter.ChapterCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.thread.AppNeedNotifyThread;
import com.norrorix.album.store.utils.video.normal.FileDataUtil;
import com.norrorix.album.store.view.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment implements View.OnClickListener,
		ChapterCustomFilter, AbsListView.OnScrollListener, ThreeIntFilter {
	/**
	 * Tags every request this class sends so onDestroy can cancel the pending ones; being static,
	 * it is computed once per class load, not per instance.
	 */
	public final static String TAG = MyFragment.class.getSimpleName()
			+ System.currentTimeMillis();

	private View mView;
	private ListView mListView;
	private ArrayList<Comic> mComicList = new ArrayList<Comic>();
	private ArrayList<AppInfo> mApps = new ArrayList<AppInfo>();

	private RelativeLayout mLoad_View; // 加载视图
	private ImageView mReload_Btn; // 重新加载
	private AnimationDrawable mAnimationDrawable; // 等待圈
	private MagicAdapter mAdapter;

	private int mLoginUid; // 登录者UID
	/**
	 * Starts at 0 and is set to 1 by showorhideFooterView once a full page has arrived; it picks
	 * both the startrow sent and whether results replace or extend the list.
	 */
	private int mLOAD_MORE; // 0重新加载，1加载更多
	private int mScrollTop; // listView第一个可见条目的顶部偏移
	private int mVisibleItemCount; // 可见
	private int mTotalItemCount; // 总条目
	private int mFooterViewHeight; // 脚部加载条的高度
	private boolean mLoadFlags; // 加载锁

	/**
	 * Length of the last page received, kept so the footer can be restored after recreation.
	 */
	private int mFooterLen; // 判断是否继续上拉加载

	private View mFooterView;// listView底部View

	private boolean mIsPrepared; // 是否完成UI初始化
	private boolean mIsLoad; // 是否已经加载过了
	/**
	 * Passed with mComicType to HomeComicDao to pick which cached rows to delete or read.
	 */
	private int mMarkid = 3;

	private int mComicType;
	private AnimationDrawable footerAnimationDrawable;
	private String mApk_So = "";
	private File file;
	private String mTip = "";
	/**
	 * Indexes into mApps of apps whose package file exists but is not installed; mCurrent is the
	 * position in this list of the prompt in progress.
	 */
	private ArrayList<Integer> mCurrents = new ArrayList<Integer>();
	private int mCurrent = 0;

	private int mScrollPos;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops pending callbacks from touching views after the fragment is gone.
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list is stored as a Serializable, so Comic must be serializable for the save to
		// succeed.
		outState.putSerializable("mComicList", mComicList);
		outState.putBoolean("mIsPrepared", mIsPrepared);
		outState.putInt("mScrollPos", mScrollPos);
		outState.putInt("mScrollTop", mScrollTop);
		outState.putInt("mLOAD_MORE", mLOAD_MORE);
		outState.putInt("mFooterLen", mFooterLen);
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in mView and reused; a view can have only one parent, so on
		// re-creation it is detached from its old container first, or returning it would throw.
		if (mView == null) {
			getIntentData();
			initUI();
			if (savedInstanceState == null) {
				mIsPrepared = true;
				lazyLoad();
			} else {
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");

				// mIsLoad is only true after a successful response, so only then does the saved
				// list fully replace a network fetch.
				if (mIsLoad) { // 需要完全还原
					mIsPrepared = savedInstanceState.getBoolean("mIsPrepared");
					mComicList = (ArrayList<Comic>) savedInstanceState
							.getSerializable("mComicList");
					mScrollPos = savedInstanceState.getInt("mScrollPos");
					mScrollTop = savedInstanceState.getInt("mScrollTop");
					mFooterLen = savedInstanceState.getInt("mFooterLen");
					mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");
					showUI();

					// The adapter must be set by showUI before this call, or there are no rows to
					// position.
					mListView.setSelectionFromTop(mScrollPos, mScrollTop);
					showorhideFooterView(mFooterLen);
					mCurrent = 0;
					// getSomeMessage writes the flag back to 0 first, so the prompts run once per
					// setting.
					if (DiyData.getIntance().getIntegerData(getActivity(),
							"mIsNeedNotify", 0) == 1) {
						getSomeMessage();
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

	private void getIntentData() {
		Bundle bundle = getArguments();
		mComicType = (bundle != null) ? bundle.getInt("comictype", 0) : 0;
		mLoginUid = DiyData.getIntance().getIntegerData(getActivity(),
				"loginuid", 0);

		mApk_So = ConstansInfo.getAPK_SO(getActivity());

	}

	/** 初始化UI **/
	private void initUI() {
		mView = getActivity().getLayoutInflater().inflate(R.layout.hots_hometab,
				null);
		mListView = (ListView) mView.findViewById(R.id.listView);
		mListView.setDividerHeight(0);
		// 脚部试图设置
		if (mListView.getFooterViewsCount() == 0) {
			mFooterViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					60.0F,
					getActivity().getResources()
							.getDisplayMetrics());
			mFooterView = getActivity().getLayoutInflater().inflate(
					R.layout.jm_listview_load_more_item, null);
			footerAnimationDrawable = (AnimationDrawable) ((ImageView) mFooterView
					.findViewById(R.id.load_progressBar)).getDrawable();
			mListView.addFooterView(mFooterView);
			showorhideFooterView(0);
		}
		mLoad_View = (RelativeLayout) mView
				.findViewById(R.id.load_view);
		mReload_Btn = (ImageView) mView.findViewById(R.id.reload_btn);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.loadImage)).getDrawable();

		mReload_Btn.setOnClickListener(this);

		mListView.setOnScrollListener(this);

	}

	@Override
	public void lazyLoad() {
		// Loads only once the UI exists and the page is visible, and only while the list is empty,
		// so returning to the tab does not refetch.
		if (mIsPrepared && isVisible) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			if (mComicList.size() == 0) {
				getData();
			}

		}
	}

	/** 获取网络数据 **/
	public void getData() {
		HashMap<String, String> map = new HashMap<>();
		String url;
		// Type 0 sends a uid and queries the user's own chapters; any other type queries dynamic
		// chapters without it.
		if (mComicType == 0) {
			map.put("uid", String.valueOf(mLoginUid));
			url = Util.GetRightUrl2("ChapterQueryAction_userChapters",
					getActivity());
		} else {
			url = Util.GetRightUrl2("ChapterQueryAction_userDynamicChapters",
					getActivity());
		}

		map.put("loginuid", String.valueOf(mLoginUid)); // 登录者UID
		// With 40 rows already shown and mLOAD_MORE at 1, the request asks for rows starting at
		// 40.
		map.put("startrow", mLOAD_MORE == 0 ? "0" : mComicList.size() + "");
		// 传入0代表重新加载，别的传入值都代表继续加载更多
		map.put("querynum", String.valueOf(20));
		OkHttpUtils.get().url(url)
		.tag(TAG)
		.params(map).build().execute(new StringCallback() {
			@Override
			public void onBefore(Request request) {
				// The full-screen spinner is shown only for a first load or reload; paging uses
				// the footer spinner.
				if (mLOAD_MORE == 0) {
					mReload_Btn.setVisibility(View.GONE);
					mLoad_View.setVisibility(View.VISIBLE);
					mAnimationDrawable.start();
				}
			}


			@Override
			public void onError(Call call, Exception e) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				// A failed page fetch keeps the current list; only a failed first load falls back
				// to the cache.
				if (mLOAD_MORE == 0) {
					showData(); // 网络加载失败和连接异常 都显示reload
				}

				Util.toastMessage(getActivity(),
						R.string.jm_net_is_not_connect_str);
			}

			@Override
			public void onResponse(String result) {
				try {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}

					JSONObject resultObj = new JSONObject(result);
					// A code of 0 is handled as a server failure, with the same fallback as a
					// network error.
					if (resultObj.getInt("code") == 0) {
						if (mLOAD_MORE == 0) {
							showData(); // 网络加载失败和连接异常 都显示reload
						}

						Util.toastMessage(getActivity(),
								R.string.jm_server_busy_str);
					} else {
						mIsLoad = true;
						JSONArray jsonArray = resultObj.getJSONArray("data");

						mFooterLen = jsonArray.length(); // ->为了设置footerVsiew
						// 0重新加载时候
						// 获取不到返回数据也要清除数据库
						if (mLOAD_MORE == 0) {
							// Cached rows for this type and mark and the list are cleared before
							// parsing, even if the returned array is empty.
							HomeComicDao.getInstan(getActivity()).deleteByComicTypeAndMarkId(
									mComicType, mMarkid);
							mComicList.clear();
						}
						// Parsed items are added to mComicList, which the adapter shares.
						Home2Json.getIntance().showJSON(getActivity(), jsonArray,
								mComicList, mComicType, mMarkid);

						if (mLOAD_MORE == 0) {
							// A first load builds a new adapter; a page only needs a refresh of
							// the existing one.
							showUI();
						} else {
							mAdapter.notifyDataSetChanged();
						}

						showorhideFooterView(jsonArray.length());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (mLOAD_MORE == 0) {
						showData(); // 网络加载失败和连接异常 都显示reload
					}
				}
			}

			@Override
			public void onAfter() {
				// Releases the paging lock and returns the footer from spinner to text, whatever
				// the outcome.
				mLoadFlags = false;
				mLoad_View.setVisibility(View.GONE);
				mAnimationDrawable.stop();
				((TextView) mFooterView
						.findViewById(R.id.load_more_textView))
						.setVisibility(View.VISIBLE);
				((RelativeLayout) mFooterView
						.findViewById(R.id.loading_layout))
						.setVisibility(View.INVISIBLE);
				footerAnimationDrawable.stop();

			}
		});
	}

	private void showorhideFooterView(int len) {
		// The footer shows only when the last batch was a non-zero multiple of 20 and the list
		// size is a multiple of 10: len 20 with 40 rows shows it and sets mLOAD_MORE to 1, while
		// len 13 hides it and collapses it with negative padding; in the remaining case nothing
		// changes.
		if (len == 0 || len % 20 != 0) {
			mFooterView.setVisibility(View.GONE);
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		} else { // 底部还可能继续添加数据
			if (mComicList.size() % 10 == 0) {
				mFooterView.setVisibility(View.VISIBLE);
				mFooterView.setPadding(0, 0, 0, 0);
				mLOAD_MORE = 1;
			}
		}
	}

	/** UI显示 **/
	private void showUI() {
		mAdapter = new MagicAdapter(getActivity(), this, mComicList,mComicType);
		mListView.setAdapter(mAdapter);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// One past the last visible index; it equals the total when the bottom row, footer
		// included, is on screen.
		mVisibleItemCount = firstVisibleItem + visibleItemCount;
		mTotalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Top offset of the first visible child, saved so the scroll position can be restored
		// exactly.
		if (mComicList.size() != 0) {
			View v = mListView.getChildAt(0);
			mScrollTop = (v == null) ? 0 : v.getTop();
		}

		switch (scrollState) {
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 判断滚动到底部
			if (mVisibleItemCount == mTotalItemCount
					&& mFooterView.getVisibility() == View.VISIBLE) {
				getMoreData();
			}
			break;
		}
	}

	private void getMoreData() {
		// The lock stays set until onAfter, so repeated idle events at the bottom cannot send
		// duplicate requests.
		if (!mLoadFlags) {
			mLoadFlags = true;
			(((TextView) mFooterView
					.findViewById(R.id.load_more_textView)))
					.setVisibility(View.INVISIBLE);
			((RelativeLayout) mFooterView
					.findViewById(R.id.loading_layout))
					.setVisibility(View.VISIBLE);
			footerAnimationDrawable.start();
			getData();
		}
	}

	/** 根据不同的网络情况在本地获取数据 **/
	private void showData() {
		// mComicList is replaced by the list from the DAO, so showUI must build a new adapter
		// around it afterwards.
		if (mLOAD_MORE == 0) {
			mComicList.clear();
			mComicList = HomeComicDao.getInstan(getActivity())
					.getComicInfos(getActivity(), mComicType, mMarkid);
			if (mComicList.size() != 0) {
				showUI();
			} else {
				// With no cached rows there is nothing to show, so only the reload button appears.
				mReload_Btn.setVisibility(View.VISIBLE);
			}
			showorhideFooterView(mComicList.size());
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are ignored, so the reload button cannot start several requests.
		if (!FastClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.reload_btn: // 重新加载
				getData();
				break;
			}
		}
	}

	@Override
	public void deleteChapterSuccess(int position) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		UserDao.getInstan(getActivity()).updateMVCount(2, mLoginUid);
		// The chapter id is read before the row is removed from the list.
		HomeComicDao.getInstan(getActivity()).deleteSimpleComicInfo(mComicList.get(position).chapterid);
		mComicList.remove(position);
		mAdapter.notifyDataSetChanged();
		// When fewer than 20 rows remain and more pages may exist, the next page is fetched;
		// startrow uses the shrunken size.
		if (mFooterView.getVisibility() == View.VISIBLE && mComicList.size() < 20) {
			getMoreData();
		}
	}

	@Override
	public void updateSuccess() {
		// Before the first successful load there is no adapter to refresh.
		if (getActivity() == null || getActivity().isFinishing() || mAdapter == null) {
			return;
		}

		mAdapter.notifyDataSetChanged();
	}

	// 读取本地保存的应用信息，并依次提示未安装的应用
	private void getSomeMessage() {
		DiyData.getIntance().insertIntegerData(getActivity(), "mIsNeedNotify", 0);
		// Reads a JSON file named apk.so from the mApk_So directory: "tip" is the message for the
		// final dialog and "datas" fills mApps.
		String jsonStr = FileDataUtil.readFile(mApk_So + "apk.so");
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			mTip = jsonObject.getString("tip");
			JSONArray jsonArray = jsonObject.getJSONArray("datas");
			Home2Json.getIntance().showAPKJson(getActivity(), jsonArray, mApps);
			// On the last iteration one thread starts: with no pending apps it gets appid 0, which
			// leads to the tip path, otherwise the first pending app's id and index. An empty
			// mApps starts no thread.
			for (int i = 0; i < mApps.size(); i++) {
				file = new File(mApk_So + mApps.get(i).mAppName);
				if (file.exists() && !Util.isAppInstalled(getActivity(), mApps.get(i))) {
					mCurrents.add(i);
				}
				if (i == mApps.size() - 1) {
					if (mCurrents.size() <= 0) {
						AppNeedNotifyThread dialogThread = new AppNeedNotifyThread(
								getActivity(), this, 0, mLoginUid, 0);
						dialogThread.start();
					} else {
						AppNeedNotifyThread dialogThread = new AppNeedNotifyThread(
								getActivity(),
								this,
								mApps.get(mCurrents.get(mCurrent)).mAppId,
								mLoginUid, mCurrents.get(mCurrent));
						dialogThread.start();
					}
				}
			}
		} catch (JSONException e) {
			System.out.println("MyFragment.getSomeMessage()" + e.toString());
		}

	}

	@Override
	public void threeIntFilter(final int position, int appid, int action) {
		// Appid 0 is the end of the chain: action 1 shows the tip with a button that opens
		// DownloadAppActivity.
		if (appid == 0) {// 获取古大米提示
			if (action == 1) {
				final NormalDialogTo dialog = new NormalDialogTo(getActivity());
				dialog.setTitle(R.string.jm_get_money);
				dialog.setMessage(mTip);
				dialog.setNegativeButton("现在去", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(getActivity(), DownloadAppActivity.class);
						startActivity(intent);
					}
				});

			}
		} else { // 获取需要下载的应用
			// Action 1 shows the app's text and, on confirm, opens the system package installer on
			// the saved file.
			if (action == 1) { // 询问是否装入应用
				final NormalDialogTo dialog = new NormalDialogTo(getActivity());
				dialog.setTitle("提示");
				dialog.setMessage(mApps.get(position).mContent);
				dialog.setNegativeButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();

						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(mApk_So + mApps.get(position).mAppName)),
								"application/vnd.android.package-archive");
						startActivity(intent);
					}
				});
			} else { // 提示下一个应用
				// Any other action moves to the next pending app; after the last one a final run
				// with appid 0 leads to the tip dialog.
				if (mCurrent < mCurrents.size() - 1) { // 开启下一次下载提示
					mCurrent++;
					AppNeedNotifyThread dialogThread = new AppNeedNotifyThread(
							getActivity(), this,
							mApps.get(mCurrents.get(mCurrent)).mAppId,
							mLoginUid, mCurrents.get(mCurrent));
					dialogThread.start();
				} else { // 结束得到古大米
					AppNeedNotifyThread dialogThread = new AppNeedNotifyThread(
							getActivity(), this, 0, mLoginUid, position);
					dialogThread.start();
				}
			}
		}

	}

}
