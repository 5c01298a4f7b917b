/*
 * Shows a paged list of comic search results for a keyword kept in DiyData under "searchData",
 * searching by time when the comictype argument is 0 and by hot otherwise. onCreateView builds the
 * view once and then either restores saved results or calls lazyLoad, which goes through getData
 * to search. search posts the keyword with a start row, and its callback fills mComicList and the
 * MainAdapter. Paging is driven by the footer: a page whose length is a non-zero multiple of 20
 * shows it and sets mLOAD_MORE, and scrolling to it while idle calls search again for the next
 * rows. The last keyword that returned results is stored per type, so getData skips repeating that
 * search.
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

import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.MainAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Home2Json;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.LoginCustomFilter;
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

public class SearchFragment extends BaseFragment implements View.OnClickListener, LoginCustomFilter, PLA_AbsListView.OnScrollListener {

    /**
     * TAG is static, so it is fixed once per class load and shared by every instance; requests are
     * tagged with it so onDestroy can cancel them.
     */
    public static final String TAG = SearchFragment.class.getSimpleName() + System.currentTimeMillis();

    private View mView;
    /**
     * 0 selects the by-time search and the "searchFirstData" key; any other value selects by-hot
     * and "searchSecondData".
     */
    private int mComicType;

    private ArrayList<Comic> mComicList = new ArrayList<Comic>();

    private int mLoginUid;

    private String mSearchData = "";

    /**
     * Keyword stored for this type after a first page with rows; getData skips the search when it
     * equals mSearchData.
     */
    private String mLastSearchData = "";

    /**
     * 0 means the next search fetches from row 0 and replaces the list; 1 means it appends from
     * row mComicList.size(). Only showorhideFooterView sets it to 1, and getData resets it to 0.
     */
    private int mLOAD_MORE;

    private MainAdapter mAdapter;

    private View mFooterView;
    private AnimationDrawable mFooterAnimationDrawable;

    private XListView mListView;
    private RelativeLayout mLoad_View;
    private AnimationDrawable animationDrawable;
    private ImageView mReload_Btn;

    /**
     * True while a load-more request is in flight, so repeated idle events at the bottom do not
     * start a second request; onAfter clears it.
     */
    private boolean mLoadFlags = false;
    private int mFooterViewHeight;
    /**
     * Length of the last page received, saved so the footer state can be rebuilt on restore.
     */
    private int mFooterLen;
    private int mScrollPos;
    private int mScrollTop;
    private boolean mIsPrepared;
    /**
     * Set once a response with a non-zero code arrives; a restore reuses saved state only when
     * this is true.
     */
    private boolean mIsLoad;

    /**
     * Holds firstVisibleItem + visibleItemCount, one past the last visible position, for
     * comparison with mTotalItemCount.
     */
    private int mVisibleItemCount;
    private int mTotalItemCount;

    @Override
    public void lazyLoad() {
        // Needs the view built (mIsPrepared), the fragment visible (isVisible from BaseFragment)
        // and a live activity.
        if (!mIsPrepared || !isVisible || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every pending request tagged TAG, including those of any other live instance,
        // since TAG is static.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    public void getData() {

        // Reads the current keyword and the last keyword that returned results for this type.
        mSearchData = DiyData.getIntance().getStringData(getActivity(), "searchData", "");
        mLastSearchData = DiyData.getIntance().getStringData(getActivity(), mComicType == 0 ? "searchFirstData" : "searchSecondData", "");
        // Empty keyword: nothing to search, the view is left as it is.
        if (mSearchData.length() == 0) {
            return;
        }

        // Same keyword as already shown for this type, so the current results are kept.
        if (mSearchData.equals(mLastSearchData)) {
            return;
        }

        // A new keyword starts from the first page, so the list is replaced rather than appended.
        mLOAD_MORE = 0;

        mListView.setVisibility(RelativeLayout.INVISIBLE);
        mLoad_View.setVisibility(RelativeLayout.VISIBLE);
        mReload_Btn.setVisibility(RelativeLayout.GONE);
        animationDrawable.start();

        // With no stored uid the loading view stays shown and no request is sent; loginSuccessful
        // calls getData again once a uid exists.
        mLoginUid = DiyData.getIntance().getIntegerData(getActivity(), "loginuid", 0);
        if (mLoginUid != 0) {
            search();
            return;
        }
    }

    private void getIntentData() {
        // Missing arguments default to type 0, the by-time search.
        mComicType = getArguments() != null ? getArguments().getInt("comictype", 0) : 0;
    }

    private void initUI() {
        // Inflated with no parent; onCreateView returns this view and reuses it later.
        mView = getActivity().getLayoutInflater().inflate(R.layout.act_pull_to_refresh_sample, null);

        mListView = (XListView) mView.findViewById(R.id.listView);
        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        animationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.loadImage)).getDrawable();
        mReload_Btn = (ImageView) mView.findViewById(R.id.reload_btn);
        mListView.setSelector(R.color.transparent);
        mListView.setCacheColorHint(getActivity().getResources().getColor(R.color.transparent));
        mListView.setPlaContentBackGround(getActivity().getResources().getColor(R.color.white));
        mListView.setPullRefreshEnable(false);

        // Adds the footer only once, even if initUI runs on a list that already has one.
        if (mListView.getFooterViewsCount() == 0) {
            // 60dp converted to pixels, e.g. 120 px at density 2; used as negative top padding to
            // collapse the hidden footer.
            mFooterViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            mFooterView = getActivity().getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
            mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooterView.findViewById(R.id.load_progressBar)).getDrawable();
            mListView.addFooterView(mFooterView);
            // Footer starts hidden until a full page arrives.
            showorhideFooterView(0);
        }
        mReload_Btn.setOnClickListener(this);
        mListView.setOnScrollListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The Comic list is saved as a Serializable; onCreateView casts it back to
        // ArrayList<Comic>.
        outState.putSerializable("mComicList", mComicList);
        outState.putBoolean("mIsPrepared", mIsPrepared);
        outState.putInt("mScrollPos", mScrollPos);
        outState.putInt("mScrollTop", mScrollTop);
        outState.putInt("mLoginUid", mLoginUid);
        outState.putString("mSearchData", mSearchData);
        outState.putString("mLastSearchData", mLastSearchData);
        outState.putInt("mLOAD_MORE", mLOAD_MORE);
        outState.putInt("mFooterLen", mFooterLen);
        outState.putBoolean("mIsLoad", mIsLoad);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once per instance; later calls return the cached one.
        if (mView == null) {
            getIntentData();
            initUI();
            if (savedInstanceState == null) {
                mIsPrepared = true;
                lazyLoad();
            } else {
                // Saved state is reused only if a successful response had been loaded; otherwise
                // this behaves like a first creation.
                mIsLoad = savedInstanceState.getBoolean("mIsLoad");
                if (mIsLoad) {
                    mComicList = (ArrayList<Comic>) savedInstanceState.getSerializable("mComicList");
                    mIsPrepared = savedInstanceState.getBoolean("mIsPrepared");
                    mLoginUid = savedInstanceState.getInt("mLoginUid");
                    mScrollPos = savedInstanceState.getInt("mScrollPos");
                    mScrollTop = savedInstanceState.getInt("mScrollTop");
                    mSearchData = savedInstanceState.getString("mSearchData");
                    mLastSearchData = savedInstanceState.getString("mLastSearchData");
                    mFooterLen = savedInstanceState.getInt("mFooterLen");
                    mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");
                    showUI();
                    // Scrolls back to the saved first visible position and its pixel offset.
                    mListView.setSelectionFromTop(mScrollPos, mScrollTop);
                    showorhideFooterView(mFooterLen);
                } else {
                    mIsPrepared = true;
                    lazyLoad();
                }
            }
        } else {
            // The cached view may still be attached to its previous container; detaching it lets
            // the caller attach it again.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    void showorhideFooterView(int len) {
        // Shown only for a non-zero page length divisible by 20: 20 or 40 rows show it and allow
        // loading more, 0 or 7 rows hide it as the end of results.
        if (len == 0 || len % 20 != 0) {
            mFooterView.setVisibility(View.GONE);
            // Negative top padding equal to its height pulls the footer out of sight.
            mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
        } else {
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.setPadding(0, 0, 0, 0);
            mLOAD_MORE = 1;
        }
    }

    public void search() {
        HashMap<String, String> map = new HashMap<String, String>();

        String url;
        if (mComicType == 0) {
            url = Util.GetRightUrl2("ChapterQueryAction_searchChaptersByTime", getActivity());
        } else {
            url = Util.GetRightUrl2("ChapterQueryAction_searchChaptersByHot", getActivity());
        }

        map.put("loginuid", String.valueOf(mLoginUid));
        // First page starts at 0; later pages start at the rows already held, e.g. 20 after one
        // full page.
        map.put("startrow", mLOAD_MORE == 0 ? "0" : "" + mComicList.size());
        map.put("keyword", mSearchData);

        OkHttpUtils.post().url(url).params(map).tag(TAG).build().execute(new StringCallback() {
            @Override
            public void onAfter() {
                // Runs after either a response or an error; re-enables load-more and returns the
                // footer to its text state.
                mLoadFlags = false;
                mLoad_View.setVisibility(RelativeLayout.GONE);
                animationDrawable.stop();
                ((TextView) mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.VISIBLE);
                ((RelativeLayout) mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.INVISIBLE);
                mFooterAnimationDrawable.stop();
            }

            @Override
            public void onError(Call call, Exception e) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // The reload button appears only when the first page fails; a failed load-more
                // keeps the current list.
                if (mLOAD_MORE == 0) {
                    mReload_Btn.setVisibility(View.VISIBLE);
                }
                Util.toastMessage(getActivity(), R.string.jm_net_is_not_connect_str);
            }

            @Override
            public void onResponse(String result) {
                try {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    JSONObject jsonobject = new JSONObject(result);
                    int code = jsonobject.getInt("code");
                    // Code 0 is treated as a server failure.
                    if (code == 0) {
                        if (mLOAD_MORE == 0) {
                            mReload_Btn.setVisibility(View.VISIBLE);
                        }
                        Util.toastMessage(getActivity(), R.string.jm_server_busy_str);
                        return;
                    }

                    mIsLoad = true;

                    JSONArray jsonArray = jsonobject.getJSONArray("data");

                    // A first page replaces earlier results.
                    if (mLOAD_MORE == 0) {
                        mComicList.clear();
                    }

                    if (mLOAD_MORE == 0) {
                        if (jsonArray.length() == 0) {
                            Util.toastMessage(getActivity(), "暂时没有获取到数据");
                        } else {
                            // The keyword is remembered only when the first page has rows, so an
                            // empty result is searched again next time.
                            DiyData.getIntance().insertStringData(getActivity(), mComicType == 0 ? "searchFirstData" : "searchSecondData", mSearchData);
                        }
                    }

                    // showJSON gets the array and mComicList; that list is what the adapter
                    // displays.
                    Home2Json.getIntance().showJSON(getActivity(), jsonArray, mComicList, mComicType, 0);

                    // 更新Adapter
                    if (mLOAD_MORE == 0) {
                        // A first page builds a fresh adapter; later pages only notify the
                        // existing one.
                        showUI();
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    mListView.setVisibility(RelativeLayout.VISIBLE);
                    // Saved so a restore can recompute the footer.
                    mFooterLen = jsonArray.length();
                    showorhideFooterView(jsonArray.length());
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (mLOAD_MORE == 0) {
                            mReload_Btn.setVisibility(View.VISIBLE);
                        }
                        Util.toastMessage(getActivity(), R.string.jm_server_busy_str);
                    }
                }
            }
        });
    }

    /*
     * 显示UI
     */
    private void showUI() {
        // Builds a new MainAdapter over mComicList and attaches it; used for a first page and on
        // restore.
        mAdapter = new MainAdapter(getActivity(), mListView, mComicList, 0, "");
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void loginSuccessful(UserInfo userinfo) {
        // Re-reads the stored uid; 0 means no uid was stored, so loading stops and the reload
        // button is offered.
        mLoginUid = DiyData.getIntance().getIntegerData(getActivity(), "loginuid", 0);
        if (mLoginUid == 0) {
            mLoad_View.setVisibility(View.GONE);
            animationDrawable.stop();
            mReload_Btn.setVisibility(View.VISIBLE);
        } else {
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the reload button registers this listener; it retries through getData, which still
        // skips an unchanged keyword.
        switch (v.getId()) {
            case R.id.reload_btn:
                getData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
        // Records the pixel offset of the first visible child for restore; keeps the previous
        // value while the list is empty.
        if (mComicList.size() != 0) {
            View v = mListView.getChildAt(0);
            mScrollTop  = (v == null)? 0 : v.getTop();
        }

        switch (scrollState) {
            // idle
            case 0:
                mScrollPos = mListView.getFirstVisiblePosition();
                // The last visible position is the end of the list, so the footer is on screen,
                // and it is visible only after a full page.
                if (mVisibleItemCount == mTotalItemCount && mFooterView.getVisibility() == View.VISIBLE) {
                    if (!mLoadFlags) {
                        mLoadFlags = true;
                        ((TextView) mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.INVISIBLE);
                        ((RelativeLayout) mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.VISIBLE);
                        mFooterAnimationDrawable.start();
                        search();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // E.g. first 5 and 6 visible gives 11; with total 11 the last item is on screen.
        mVisibleItemCount = firstVisibleItem + visibleItemCount;
        mTotalItemCount = totalItemCount;
    }
}
