/*
 * Loads background image entries from a server in pages of 24 and shows them in a grid with a
 * load-more footer. onCreateView builds the view once, restores saved paging state if there is
 * any, and calls lazyLoad, which fetches through getData only while bGlist is empty. The response
 * is parsed into bGlist by saveBg; the first page creates the adapter through showUI and later
 * pages only refresh it. The footer stays visible only after a page with a nonzero multiple of 24
 * items, and stopping a scroll at the end of the grid while it is visible requests the next page.
 */
package com.norrorix.album.store.a.diy.bgphoto;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.diy.BgInfo;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.video.normal.JsonDataUtil;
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

public class BgIntnetFragment extends BaseFragment implements View.OnClickListener,
        AbsListView.OnScrollListener {

    /**
     * Shared by the adapter and the paging logic; its size is the startrow of the next request, so
     * entries are only ever appended.
     */
    public ArrayList<BgInfo> bGlist = new ArrayList<BgInfo>();

    private boolean mIsPrepared;
    /**
     * True from a scroll-triggered fetch until onAfter runs, so a second end-of-list scroll cannot
     * start another request meanwhile.
     */
    private boolean mLoadFlags;
    /**
     * Becomes true once a response with a nonzero code arrives; onCreateView uses it to decide
     * whether saved paging state is restored.
     */
    private boolean mIsLoad = false;

    /**
     * 0 means the first page: the full-screen loader, startrow "0" and a new adapter in showUI.
     * showorhideFooterView sets it to 1 after a full page, and no shown code sets it back to 0.
     */
    private int mLOAD_MORE = 0;
    private String mURL = "";
    private int mType;
    private Context context;
    private View mView;
    private FooterGridView mGridView;
    private IntnetAdapter mAdapter;
    /**
     * Item count of the last page received, saved so the footer's visibility can be worked out
     * again after a restore.
     */
    private int mFooterLen;
    private int mFooterViewHeight;
    private View mFooterView;

    private RelativeLayout mLoad_View;
    private AnimationDrawable mAnimationDrawable;
    private ImageView mReload_Btn;
    /**
     * Position just past the last visible item (first visible plus visible count), compared with
     * mTotalItemCount to detect the end of the grid.
     */
    private int mVisibleItemCount;
    private int mTotalItemCount;
    private AnimationDrawable mFooterAnimationDrawable;
    /**
     * Set in initUI and cleared in onDestroy, so getIntance returns null before the view is first
     * built and after destruction.
     */
    public static BgIntnetFragment intance;
    public static BgIntnetFragment getIntance() {
        return intance;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        intance = null;
    }
    private int bgflag = -1;
    /**
     * 获取传递的数据
     */
    private void getIntentData() {
        Bundle bundle = getArguments();
        // type falls back to 0 when absent; getArguments must not be null here or this call
        // throws.
        mType = bundle.getInt("type", 0);
        mURL = bundle.getString("url");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paging counters and the grid's scroll state are saved so a recreated fragment can
        // rebuild its footer and position.
        outState.putBoolean("mIsPrepared", mIsPrepared);
        outState.putInt("mLOAD_MORE", mLOAD_MORE);
        outState.putInt("mFooterLen", mFooterLen);
        // 缓存时 当未进行数据加载时 不缓存
        outState.putBoolean("mIsLoad", mIsLoad);
        // GridViwer位置缓存
        if (mGridView != null) {
            Parcelable mParcelable = mGridView.onSaveInstanceState();
            outState.putParcelable("mKeepPos", mParcelable);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and reused; when it already exists it is detached from its old
        // parent first, because a view can have only one parent.
        if (mView == null) {
            getIntentData();
            initUI();
            // 内存重启后的恢复
            if (savedInstanceState == null) {
                // A fresh start: mark the fragment prepared and try loading; lazyLoad still
                // returns early if the fragment is not visible.
                mIsPrepared = true;
                lazyLoad();
            } else {
                mIsLoad = savedInstanceState.getBoolean("mIsLoad");
                // Data had been loaded before: rebuild the adapter and footer from the saved
                // counts and restore the grid position, then let lazyLoad refetch while the list
                // is empty.
                if (mIsLoad) {// 缓存页面 恢复数据
                    mIsPrepared = savedInstanceState.getBoolean("mIsPrepared");
                    mFooterLen = savedInstanceState.getInt("mFooterLen");
                    mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");
                    // ui展现控制
                    showUI();
                    showorhideFooterView(mFooterLen);
                    Parcelable mParcelable = savedInstanceState
                            .getParcelable("mKeepPos");
                    if (mParcelable != null) {
                        mGridView.onRestoreInstanceState(mParcelable);
                    }
                    lazyLoad();
                } else {
                    // Nothing had loaded before the restart, so this behaves like a fresh start.
                    mIsPrepared = true;
                    lazyLoad();
                }
            }
        } else {
            ViewGroup mParent = (ViewGroup) mView.getParent();
            if (mParent != null) {
                mParent.removeView(mView);
            }
        }

        return mView;
    }

    /**
     * UI控件的初始化
     */
    private void initUI() {
        intance = this;
        context = getActivity();
        // 1、初始化页面
        mView = LayoutInflater.from(getActivity()).inflate(
                R.layout.activity_scene_show, null);
        ((LinearLayout) mView.findViewById(R.id.bottom_view)).setVisibility(View.GONE);
        ((RelativeLayout) mView.findViewById(R.id.title_head)).setVisibility(View.GONE);
        // Views initialization
        mGridView = (FooterGridView)mView. findViewById(R.id.gridView);
        // hvflag 1 gives three columns, and getData sends the same flag so the server's results
        // match the layout.
        if (JsonDataUtil.gethvflag() == 1) {
            mGridView.setNumColumns(3);
        }
        // 2、初始化加载更多布局
        if (mGridView.getFooterViewCount() == 0) {
            // 60dp converted to pixels; used as a negative top padding to collapse the footer when
            // hidden.
            mFooterViewHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            mFooterView = getActivity().getLayoutInflater().inflate(
                    R.layout.jm_listview_load_more_item, null);
            mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooterView
                    .findViewById(R.id.load_progressBar)).getDrawable();
            mGridView.addFooterView(mFooterView);
            showorhideFooterView(0);
        }
        // 3、获取GIF
        mLoad_View = (RelativeLayout)mView. findViewById(R.id.load_view);
        mReload_Btn = (ImageView)mView. findViewById(R.id.reload_btn);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) mView
                .findViewById(R.id.loadImage)).getDrawable();

        // 4、事件监听器
        addEventListener();

    }

    private void addEventListener() {
        mReload_Btn.setOnClickListener(this);
        mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true, this));
    }

    @Override
    protected void lazyLoad() {
        if (!mIsPrepared || !isVisible || getActivity() == null
                || getActivity().isFinishing())
            return;
        // The first load fetches from the server; after that, this only redraws data already held.
        if (bGlist.size() == 0) {
            getData();
        } else {
            mAdapter.notifyDataSetChanged();
        }

    }

    private void getData() {
        // Only the first page uses the full-screen loading animation and hides the reload button;
        // later pages use the footer spinner.
        if (mLOAD_MORE == 0) {
            mLoad_View.setVisibility(View.VISIBLE);
            mReload_Btn.setVisibility(View.GONE);
            mAnimationDrawable.start();
        }
        HashMap<String, String> commenHashMapParams = new HashMap<String, String>();
        // For example, after two full pages bGlist holds 48 entries, so the next request sends
        // startrow 48 and querynum 24.
        commenHashMapParams.put("startrow",
                mLOAD_MORE == 0 ? "0" : String.valueOf(bGlist.size()));
        commenHashMapParams.put("querynum", String.valueOf(24));
        commenHashMapParams.put("type", String.valueOf(mType));
        if (JsonDataUtil.gethvflag() == 1) {
            commenHashMapParams.put("hvflag", "1");
        } else {
            commenHashMapParams.put("hvflag", "0");
        }
        OkHttpUtils.post().url(mURL).params(commenHashMapParams).build().execute(new StringCallback() {
            @Override
            public void onAfter() {
                // onAfter handles both success and error: it hides both loading indicators and
                // clears mLoadFlags so that a later scroll can fetch again.
                mLoadFlags = false;
                mLoad_View.setVisibility(View.GONE);
                mAnimationDrawable.stop();
                ((TextView) mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.VISIBLE);
                ((RelativeLayout) mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.INVISIBLE);
                mFooterAnimationDrawable.stop();
            }

            @Override
            public void onError(Call call, Exception e) {
                // If the activity is gone the error is ignored; otherwise the reload button
                // appears only when the first page failed.
                if (getActivity() == null || getActivity().isFinishing()) {
                } else {
                    if (mLOAD_MORE == 0)
                        mReload_Btn.setVisibility(View.VISIBLE);
                    Util.toastMessage(
                            getActivity(),
                            R.string.jm_net_is_not_connect_str);
                }
            }

            @Override
            public void onResponse(String result) {
                try {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    } else {
                        JSONObject json = new JSONObject(result);
                        int user_code = json.getInt("code");
                        // Code 0 is shown as a server-busy message; any other code is treated as
                        // success and "data" is read.
                        switch (user_code) {
                            case 0:
                                if (mLOAD_MORE == 0)
                                    mReload_Btn.setVisibility(View.VISIBLE);
                                Util.toastMessage(getActivity(),
                                        R.string.jm_server_busy_str);
                                break;
                            default:
                                mIsLoad = true;
                                JSONArray jsonArray = json.getJSONArray("data");
                                saveBg(jsonArray);
                                // For example, a page of 24 keeps the footer and enables further
                                // loading, while a page of 10 hides it and ends paging.
                                mFooterLen = jsonArray.length();
                                if (mLOAD_MORE == 0) {
                                    showUI();
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                }
                                showorhideFooterView(jsonArray.length());
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing code or data field is only printed; onAfter
                    // still resets the loading views.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Appends one BgInfo per array element from four string fields; an exception stops the loop,
     * but entries added before it stay in bGlist.
     */
    void saveBg(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                BgInfo bi = new BgInfo();
                bi.imgname = jsonArray.getJSONObject(i).getString("imgname");
                bi.imgid = jsonArray.getJSONObject(i).getString("imgid");
                bi.imgrelpath = jsonArray.getJSONObject(i).getString("imgrelpath");
                bi.imgurl = jsonArray.getJSONObject(i).getString("imgurl");
                bGlist.add(bi);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 展现Ui控制
     */
    private void showUI() {
        mGridView.setVisibility(View.VISIBLE);
        // The adapter wraps bGlist itself, so later appends show up through notifyDataSetChanged
        // without a new adapter.
        mAdapter = new IntnetAdapter(getActivity(),bGlist);
        mGridView.setAdapter(mAdapter);
    }

    /**
     * FooterView 作用：控制显示和隐藏
     *
     * @param itemLen
     */
    private void showorhideFooterView(int itemLen) {
        // itemLen is the size of the last page: 24 or 48 shows the footer, while 0 or 23 hides it.
        if (itemLen != 0 && itemLen % 24 == 0) {
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.setPadding(0, 0, 0, 0);
            mLOAD_MORE = 1;
        } else {
            mFooterView.setVisibility(View.GONE);
            // Besides GONE, a negative padding of the footer height collapses any space the footer
            // would still take.
            mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload_btn:
                // The reload button calls getData directly, without checking or setting
                // mLoadFlags.
                getData();
                break;

            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        mVisibleItemCount = firstVisibleItem + visibleItemCount;
        mTotalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        System.out.println("mVisibleItemCount:" + mVisibleItemCount + "--->mTotalItemCount:"
                + mTotalItemCount);
        // The next page is requested only when scrolling stops, the last item is visible and the
        // footer is showing.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && mVisibleItemCount == mTotalItemCount
                && mFooterView.getVisibility() == View.VISIBLE) {
            if (!mLoadFlags) {
                // The flag is set before the request starts, and onAfter clears it when the
                // request finishes.
                mLoadFlags = true;
                ((TextView) mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.INVISIBLE);
                ((RelativeLayout) mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.VISIBLE);
                mFooterAnimationDrawable.start();
                getData();
            }
        }
    }

}
