/*
 * Shows a searchable list of online music fetched from a server 20 items at a time, with more
 * pages loaded when the user scrolls to the end of the list. A search or the first load requests
 * from row 0 and rebuilds the adapter. A load-more request asks for rows starting at the current
 * list size and appends to the same list. mLOAD_MORE, set through showorhideFooterView, decides
 * which path getData and its callbacks take. mLoadFlags keeps a second load-more from starting
 * while one is running. The list, scroll position, keyword and paging state go into the
 * saved-instance Bundle and are read back in onCreateView, so the results can be shown again
 * without a new request.
 */
package com.norrorix.album.store.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.diy.MusicAdapter;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.MusicInfo;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineMusicFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * The timestamp is read once, when the class is initialised, so every instance shares this
     * tag. onDestroy cancels requests by it.
     */
    public static final String TAG = OnlineMusicFragment.class.getSimpleName() + System.currentTimeMillis();
    /**
     * 滑动的位置
     */
    private int mScrollPos;
    /**
     * 滑动的Item顶部位置
     */
    private int mScrollTop;
    /**
     * 是否已经准备好
     */
    private boolean mIsPrepared;
    /**
     * 是否已经加载
     */
    private boolean mIsLoad;
    /**
     * 适配器
     */
    private MusicAdapter mAdapter;
    /**
     * 动画效果
     */
    private AnimationDrawable mAnimationDrawable, mFooterAnimationDrawable;
    /**
     * 列表视图
     */
    private ListView mListView;
    /**
     * 数据列表
     */
    private ArrayList<MusicInfo> mMusicList = new ArrayList<>();
    /**
     * 界面视图
     */
    private View mView;
    /**
     * 加载更多界面视图
     */
    private View mFooterView;
    /**
     * 加载更多界面视图高度
     */
    private int mFooterViewHeight;
    /**
     * Number of items in the last page received, saved so the footer can be shown or hidden the
     * same way after a restore.
     */
    private int mFooterLen;
    /**
     * Set in onScroll to the index just past the last visible row. It equals mTotalItemCount when
     * the list is scrolled to its end.
     */
    private int mVisibleItemCount;
    private int mTotalItemCount;
    /**
     * 搜索界面
     */
    private LinearLayout mSearch_View;
    /**
     * 搜索编辑框
     */
    private EditText mSearch_Edit;
    /**
     * 搜索按钮
     */
    private ImageView mSearch_Image;
    /**
     * 重新加载按钮
     */
    private ImageView mReload_Btn;
    /**
     * 加载界面
     */
    private RelativeLayout mLoad_View;
    /**
     * 加载更多
     */
    private int mLOAD_MORE;
    /**
     * 搜索关键字
     */
    private String mKeyword = "";
    /**
     * 搜索功能标志
     */
    private boolean mSearchFlag;
    /**
     * 本地音乐存放路径
     */
    private String mMUSIC_FILE = "";
    /**
     * Set while a load-more request is in flight and cleared in onAfter, so repeated idle scroll
     * events at the bottom start only one request.
     */
    private boolean mLoadFlags;

    @Override
    public void onDestroy() {
        // Requests still running when the fragment is destroyed are cancelled, so their callbacks
        // do not touch views of a dead fragment.
        super.onDestroy();
        //取消网络请求
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is stored as a Serializable, so MusicInfo must be serializable for the save to
        // succeed.
        outState.putSerializable("mMusicList", mMusicList);
        outState.putInt("mScrollPos", mScrollPos);
        outState.putInt("mScrollTop", mScrollTop);
        outState.putBoolean("mIsPrepared",mIsPrepared);
        outState.putString("mKeyword", mKeyword);
        outState.putBoolean("mSearchFlag", mSearchFlag);
        outState.putInt("mLOAD_MORE",mLOAD_MORE);
        outState.putInt("mFooterLen",mFooterLen);
        outState.putBoolean("mIsLoad",mIsLoad);
    }

    /**
     * The inflated view is cached in mView and reused when the fragment's view is recreated. Saved
     * state is only applied when the Bundle records that a load had already succeeded (mIsLoad).
     * Otherwise the fragment starts a fresh load, as on first creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            initUI();
            addEventListener();
            if (savedInstanceState == null) {
                mIsPrepared = true;
                lazyLoad();
            } else {
                mIsLoad = savedInstanceState.getBoolean("mIsLoad");
                if (mIsLoad) {
                    mIsPrepared = savedInstanceState.getBoolean("mIsPrepared");
                    mMusicList = (ArrayList<MusicInfo>) savedInstanceState.getSerializable("mMusicList");
                    mScrollPos = savedInstanceState.getInt("mScrollPos");
                    mScrollTop = savedInstanceState.getInt("mScrollTop");
                    mFooterLen = savedInstanceState.getInt("mFooterLen");
                    mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");
                    mKeyword = savedInstanceState.getString("mKeyword");
                    mSearchFlag = savedInstanceState.getBoolean("mSearchFlag");
                    mSearch_Edit.setText(mKeyword);
                    //加载UI界面
                    showUI();
                    // Applied after showUI has attached the adapter, so the restored position
                    // refers to rows that exist.
                    mListView.setSelectionFromTop(mScrollPos, mScrollTop);
                    // Re-evaluates the footer from the saved page size; a saved 20 shows it again
                    // and sets mLOAD_MORE to 1.
                    showorhideFooterView(mFooterLen);
                } else {
                    mIsPrepared = true;
                    lazyLoad();
                }
            }
        } else {
            // A reused view may still be attached to the container of a previous view; it is
            // detached first, because a view with a parent cannot be added again.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    /**
     * 描述：初始化UI
     */
    @SuppressLint({"ResourceAsColor", "InflateParams"})
    private void initUI() {
        //停止正在播放的音乐
        if (MusicAdapter.getIntance() != null) {
            // Music started from an earlier adapter instance is stopped before this screen builds
            // its own list.
            MusicAdapter.getIntance().stopMusic();
        }
        mMUSIC_FILE = ConstansInfo.getMUSIC_FILE(getActivity());
        mView = getActivity().getLayoutInflater().inflate(R.layout.layout_onlinemusic_fragment, null);
        mListView = (ListView) mView.findViewById(R.id.listView);
        mListView.setDividerHeight(0);
        mSearch_View = (LinearLayout) mView.findViewById(R.id.search_view);
        mSearch_Edit = (EditText) mView.findViewById(R.id.search_edit);
        mSearch_Edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearch_Image = (ImageView) mView.findViewById(R.id.search_image);
        // The footer is added only once. The dp-to-pixel height is kept so the footer can later be
        // collapsed with a negative top padding of that size.
        if (mListView.getFooterViewsCount() == 0) {
            mFooterViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            mFooterView = getActivity().getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
            mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooterView.findViewById(R.id.load_progressBar)).getDrawable();
            mListView.addFooterView(mFooterView);
            // Starts with the footer hidden, because a length of 0 never qualifies as a full page.
            showorhideFooterView(0);
        }
        mReload_Btn = (ImageView) mView.findViewById(R.id.reload_btn);
        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.loadImage)).getDrawable();
    }

    /**
     * 描述：事件监听
     */
    private void addEventListener() {
        mSearch_Edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_NULL also covers the Enter key on a hardware keyboard, so both it and the
                // soft keyboard search action start a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_NULL) {
                    startSearchComic();
                    handled = true;
                }
                return handled;
            }
        });
        mSearch_Image.setOnClickListener(this);
        mReload_Btn.setOnClickListener(this);
        mListView.setOnScrollListener(this);
    }


    @Override
    protected void lazyLoad() {
        // Loads only once the view is built (mIsPrepared) and the fragment is visible. A non-empty
        // list is only redrawn and is not requested again.
        if (!mIsPrepared || !isVisible) {
            return;
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (mMusicList.size() == 0) {
                //加载数据
                getData();
            } else {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 描述：搜索在线音乐
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", mKeyword);
        // On a first page or new search the server is asked from row 0. On a load-more it is asked
        // from the current list size. For example, after one full page of 20 the request carries
        // startrow "20".
        params.put("startrow", mLOAD_MORE == 0 ? "0" : "" + mMusicList.size());
        params.put("querynum", String.valueOf(20));
        OkHttpUtils.post().url(Util.GetRightUrl2("AudioQueryAction_searchAudios", getActivity())).params(params).tag(TAG).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                // The full-screen loading animation replaces the list only for a first page. A
                // load-more keeps the list on screen and shows only the footer spinner.
                if (mLOAD_MORE == 0) {
                    mReload_Btn.setVisibility(View.GONE);
                    mLoad_View.setVisibility(View.VISIBLE);
                    mAnimationDrawable.start();
                    mListView.setVisibility(View.GONE);
                    mSearch_View.setVisibility(mSearchFlag ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onAfter() {
                // Runs after the request ends, whatever the result. It clears the load-more guard,
                // stops both animations and puts the footer back to its text state.
                mLoadFlags = false;
                mLoad_View.setVisibility(View.GONE);
                mAnimationDrawable.stop();
                ((TextView) mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.VISIBLE);
                ((RelativeLayout) mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.INVISIBLE);
                mFooterAnimationDrawable.stop();
            }

            @Override
            public void onError(Call call, Exception e) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // On failure of a first page the reload button is offered. A failed load-more
                    // only shows the toast, and the footer stays visible so scrolling can try
                    // again.
                    if (mLOAD_MORE == 0) {
                        mSearch_View.setVisibility(!mSearchFlag ? View.GONE : View.VISIBLE);
                        mReload_Btn.setVisibility(View.VISIBLE);
                    }
                    Util.toastMessage(getActivity(), R.string.jm_net_is_not_connect_str);
                }
            }

            @Override
            public void onResponse(String result) {
                try {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        JSONObject resultObj = new JSONObject(result);
                        int code = resultObj.getInt("code");
                        // A code of 0 is reported as busy only for a first page. When mLOAD_MORE
                        // is 1, the response goes on to the branch that reads "data".
                        if (code == 0 && mLOAD_MORE == 0) {
                            mSearch_View.setVisibility(!mSearchFlag ? View.GONE : View.VISIBLE);
                            Util.toastMessage(getActivity(), R.string.jm_server_busy_str);
                        } else {
                            // mIsLoad marks that a load has succeeded, which onCreateView later
                            // checks before restoring saved state. mSearchFlag keeps the search
                            // bar visible from now on.
                            mIsLoad = true;
                            mSearchFlag = true;
                            mSearch_View.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = resultObj.getJSONArray("data");
                            mFooterLen = jsonArray.length();
                            // A new search replaces earlier results, so the list is cleared before
                            // the new items are parsed into it.
                            if (mLOAD_MORE == 0) {
                                mMusicList.clear();
                                if (jsonArray.length() == 0) {
                                    Util.toastMessage(getActivity(),"暂时没有获取到数据");
                                }
                            }
                            showJsonArray(jsonArray);
                            // A first page builds a new adapter over mMusicList. A later page only
                            // notifies the existing adapter, because showJsonArray appended to the
                            // same list object.
                            if (mLOAD_MORE == 0) {
                                //加载UI界面
                                showUI();
                            } else {
                                //通知更新Listview
                                mAdapter.notifyDataSetChanged();
                            }
                            showorhideFooterView(jsonArray.length());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed first page falls back to the same reload state as a network
                    // error. A malformed load-more is only logged.
                    if (mLOAD_MORE == 0 && getActivity() != null && !getActivity().isFinishing()) {
                        mSearch_View.setVisibility(!mSearchFlag ? View.GONE : View.VISIBLE);
                        mReload_Btn.setVisibility(View.VISIBLE);
                        Util.toastMessage(getActivity(), R.string.jm_server_busy_str);
                    }
                }
            }
        });
    }

    /**
     * 描述：分析json数组
     *
     * @param jsonArray json数组
     */
    private void showJsonArray(JSONArray jsonArray) {
        // A JSONException stops parsing at the failing element. Items already added stay in the
        // list.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                MusicInfo info = new MusicInfo();
                info.fcname = obj.getString("fcname");
                info.ycname = obj.getString("ycname");
                info.songname = obj.getString("songname");
                // The local path is the music folder followed by the server's file name.
                // secondpath is given the same value.
                info.bmpath = mMUSIC_FILE + obj.getString("songfilename");
                info.secondpath = info.bmpath;
                info.fileprefix = obj.getString("fileprefix");
                info.songfilename = obj.getString("songfilename");
                mMusicList.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 描述：判断加载更多是否显示...
     * @param len 请求\返回Item个数
     */
    private void showorhideFooterView(int len) {
        // A non-zero multiple of 20 is read as a full page, so more rows may exist. For example,
        // 20 shows the footer and switches paging to load-more. 13 or 0 hides it and collapses it
        // by the pixel height computed in initUI. This method never resets mLOAD_MORE to 0; only
        // startSearchComic does.
        if (len != 0 && len % 20 == 0) {
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.setPadding(0, 0, 0, 0);
            mLOAD_MORE = 1;
        } else {
            mFooterView.setVisibility(View.GONE);
            mFooterView.setPadding(0, 0 - mFooterViewHeight, 0, 0);
        }
    }

    /**
     * 描述：加载UI界面
     */
    private void showUI() {
        mListView.setVisibility(View.VISIBLE);
        // A new adapter is made on every call. It reads "type" from the arguments, defaulting to
        // 0, so getArguments must not be null here.
        mAdapter = new MusicAdapter(getActivity(), mMusicList, 1, getArguments().getInt("type", 0));
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Taps that follow too quickly after a previous one are ignored, so a double tap does not
        // fire two requests.
        if(FastClickUtil.isFastDoubleClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.reload_btn:
                //重新加载数据
                getData();
                break;
            case R.id.search_image:
                //执行搜索功能
                startSearchComic();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The pixel offset of the first visible row is kept together with its position, so the
        // exact scroll spot can be restored later.
        if(mMusicList.size() != 0){
            View v = mListView.getChildAt(0);
            mScrollTop = (v == null) ? 0 : v.getTop();
        }
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mScrollPos = mListView.getFirstVisiblePosition();//滚动位置
                // 判断滚动到底部
                if (mVisibleItemCount == mTotalItemCount&&mFooterView.getVisibility() == View.VISIBLE && !mLoadFlags) {
                    mLoadFlags = true;
                    ((TextView) mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.INVISIBLE);
                    ((RelativeLayout) mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.VISIBLE);
                    mFooterAnimationDrawable.start();
                    //获取更多数据
                    getData();

                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //记录可见的最后位置和Item总数
        this.mVisibleItemCount = firstVisibleItem + visibleItemCount;
        this.mTotalItemCount = totalItemCount;
    }

    /**
     * 描述：执行搜索功能
     */
    private void startSearchComic() {
        // Resetting mLOAD_MORE makes getData request from row 0 and replace the list, even if
        // earlier pages had been loaded.
        mKeyword = mSearch_Edit.getText().toString();
        mSearchFlag = true;
        mLOAD_MORE = 0;
        getData();
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearch_Edit.getWindowToken(), 0);
    }

}
