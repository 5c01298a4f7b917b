/*
 * Shows a paged list of online music in a ListView, first from a local database cache and then
 * from a POST request that fetches either a ranked list or the results of a keyword search.
 * getData sends the request, and its callback posts the reply to handler. The handler drops stale
 * replies and passes the rest to showData2CurrentListView, which parses the JSON, replaces or
 * appends to musicList, writes the rows to OnlineMusicDao, and shows or collapses the load-more
 * footer. LOAD_MORE selects replace (0) or append (1) mode: startSearchComic resets it to 0, and
 * the scroll listener sets it to 1 when the footer is reached. A search word and the
 * "ismusicsearch" flag, both kept in storage, decide which request type the next page uses.
 */
package com.norrorix.album.store.fragment.timefragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.timeline.TimeLineMusicRankAcitvity;
import com.norrorix.album.store.adapter.BMusicAdapter;
import com.norrorix.album.store.adapter.OnlineMusicAdapter;
import com.norrorix.album.store.bean.OnlineMusicInfo;
import com.norrorix.album.store.db.OnlineMusicDao;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.http.AnsynHttpRequest;
import com.norrorix.album.store.http.ObserverCallBack;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeOnlineMusicFragment extends BaseFragment implements View.OnClickListener {
    private View onlineView;
    private ListView listView;
    private View headView;
    private View footerView;
    private OnlineMusicAdapter adapter;
    private EditText searchEdit;
    private ImageView searchImage;
    private ImageView loadImage;
    private RelativeLayout load_view;
    private AnimationDrawable animationDrawable;
    private OnlineMusicDao musicDao;
    private DiyData diyData;
    /**
     * Set true once onCreateView has built the views; until then lazyLoad returns without touching
     * any view.
     */
    private boolean isPrepared = false;
    /**
     * The adapter's backing list. initUI swaps in the list read from the DAO, so showUI must build
     * a new adapter whenever this reference changes.
     */
    private ArrayList<OnlineMusicInfo> musicList = new ArrayList<OnlineMusicInfo>();
    /**
     * 0 means the next reply replaces the list; 1 means it appends and the full-screen loading
     * overlay is skipped. It stays 1 after a page loads until startSearchComic resets it.
     */
    private int LOAD_MORE = 0;
    private AnimationDrawable footerAnimationDrawable;
    private boolean loadFlags = false;
    /**
     * The last non-empty search word, used by type-2 load-more requests; initUI restores it from
     * the stored search word.
     */
    private String keyword = "";
    /**
     * 60dp converted to pixels; a negative top padding of this size collapses the footer so it
     * takes no space.
     */
    private int footerViewHeight = 0;
    private int requestSeq = 0;

    @Override
    protected void lazyLoad() { // 首次加载时执行
        // Needs both the built views and isVisible; if either is missing, no request is made.
        if (!isPrepared || !isVisible) {
            return;
        }
        // An empty list means the cache had nothing, so the first ranking page (type 1, row 0) is
        // fetched; otherwise the existing rows are only redrawn.
        if (musicList.size() == 0) {
            load_view.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.VISIBLE);
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
            getData(0, 1, "");
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // If the activity is gone, this returns whatever view was cached, which is null before the
        // first creation.
        if (getActivity() == null || getActivity().isFinishing()) {
            return onlineView;
        }

        // The view is built once and reused. On later calls it is detached from its old parent,
        // because a view can belong to only one parent.
        if (onlineView == null) {
            isPrepared = true;
            initUI();
            addEventListener();
            lazyLoad();
        } else {
            ViewGroup parent = (ViewGroup) onlineView.getParent();
            if (parent != null) {
                parent.removeView(onlineView);
            }
        }
        return onlineView;
    }

    // ////////////////////////////////以下是逻辑操作////////////////////////////////
    void getData(int startRow, int type, String keyword) {
        // During load-more, the footer spinner shows progress, so the full-screen overlay is used
        // only for fresh loads.
        if (LOAD_MORE != 1) {
            load_view.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.VISIBLE);
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }

        Map<String, String> map = new HashMap<String, String>();
        // Type 1 sends one aid value with no query; any other type sends the other aid value
        // together with query_word.
        if (type == 1) {
            map.put("aid", "103605");
        } else {
            map.put("aid", "103606");
            map.put("query_word", keyword);
        }
        // start_row is the offset: 0 for a fresh load, musicList.size() for the next page, for
        // example 10 after a first page of 10 rows.
        map.put("start_row", new StringBuilder(String.valueOf(startRow)).toString());
        // Each request is numbered, and only the reply to the latest one is shown.
        final int seq = ++requestSeq;
        // The callback does not touch views; it forwards the data, the url code and the sequence
        // number to handler, which acts only on what == 1.
        AnsynHttpRequest.requestByPost(TimeLineMusicRankAcitvity.intance, "http://app.example:8080/jmcomicv2/v2/appclient/data_infos.json", new ObserverCallBack() {
            public void back(String data, int url) {
                Message message = Message.obtain();
                message.what = url;
                message.obj = data;
                message.arg1 = seq;
                handler.sendMessage(message);
            }
        }, 1, map, false, false);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A stale reply is dropped. For example, if searches 3 and 4 are sent quickly
                    // and 3 answers last, its rows are ignored and the overlay stays up until
                    // reply 4 arrives.
                    if (msg.arg1 != requestSeq) {
                        break;
                    }
                    load_view.setVisibility(View.GONE);
                    loadImage.setVisibility(View.GONE);
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                    String result = (String) msg.obj;
                    showData2CurrentListView(result);
                    break;
            }
        }
    };

    void showData2CurrentListView(String result) {
        try {
            // A null reply is treated as no network: the footer is collapsed, a toast is shown and
            // the footer spinner is reset.
            if (result == null) {
                footerView.setVisibility(View.GONE);
                footerView.setPadding(0, -footerViewHeight, 0, 0);
                Toast.makeText(TimeLineMusicRankAcitvity.intance, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
                resetFooterLoading();
            } else {
                JSONObject resultObj = new JSONObject(result);
                // A code of 0 is reported as server busy in both modes; any other code is read as
                // data.
                int code = resultObj.getInt("code");
                if (LOAD_MORE == 0) {
                    if (code == 0) {
                        footerView.setVisibility(View.GONE);
                        footerView.setPadding(0, -footerViewHeight, 0, 0);
                        Toast.makeText(TimeLineMusicRankAcitvity.intance, R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
                    } else {
                        // The list is cleared before parsing, so a search with no results leaves
                        // an empty list on screen.
                        musicList.clear();
                        JSONArray resultArr = resultObj.getJSONArray("datas");
                        // The database cache and the stored search word are replaced only when
                        // rows came back, so an empty result keeps the previous cache.
                        if (resultArr.length() != 0) {
                            musicDao.deleteOnlineMusics();
                            // The current search text is stored only if the last started request
                            // was a search; otherwise the stored word is cleared.
                            boolean searchflag = SharedPreferenceUtil.getInstance().getBooleanValue(TimeLineMusicRankAcitvity.intance, "ismusicsearch");
                            if (searchflag) {
                                diyData.insertStringData(TimeLineMusicRankAcitvity.intance, "searchmusicword", searchEdit.getText().toString()
                                        .trim());
                            } else {
                                diyData.insertStringData(TimeLineMusicRankAcitvity.intance, "searchmusicword", "");
                            }
                        }
                        // showJSON fills the cleared list and the database, then showUI attaches a
                        // new adapter over it.
                        showJSON(resultArr);
                        showUI();
                        if (resultArr.length() == 0) {
                            Toast.makeText(TimeLineMusicRankAcitvity.intance, "暂未查到此歌曲", Toast.LENGTH_SHORT).show();
                            footerView.setVisibility(View.GONE);
                            footerView.setPadding(0, -footerViewHeight, 0, 0);
                        } else {
                            // A row count that is a multiple of 10 is taken to mean more pages may
                            // follow, so the footer is shown: 10 rows show it, 7 rows collapse it.
                            if (resultArr.length() % 10 != 0) {
                                footerView.setVisibility(View.GONE);
                                footerView.setPadding(0, -footerViewHeight, 0, 0);
                            } else {
                                footerView.setVisibility(View.VISIBLE);
                                footerView.setPadding(0, 0, 0, 0);
                            }
                        }
                    }
                } else {
                    // Clearing loadFlags first allows the next page to be requested once this
                    // reply is handled.
                    loadFlags = false;
                    if (code == 0) {
                        resetFooterLoading();
                        Toast.makeText(TimeLineMusicRankAcitvity.intance, R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray resultArr = resultObj.getJSONArray("datas");
                        // For example, 10 more rows keep the footer and reset its spinner; 0 or 4
                        // rows collapse it, so the scroll listener stops asking for pages.
                        if (resultArr.length() != 0 && resultArr.length() % 10 == 0) {
                            resetFooterLoading();
                        } else {
                            footerView.setVisibility(View.GONE);
                            footerView.setPadding(0, -footerViewHeight, 0, 0);
                        }
                        // Appended rows are also inserted into the database, so the cache grows
                        // with every page loaded.
                        showJSON(resultArr);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resetFooterLoading();
        }
    }

    void showJSON(JSONArray jsonArray) {
        try {
            // A missing field or a non-object entry throws and ends the loop; rows added before
            // that stay in the list and the database.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                OnlineMusicInfo musicInfo = new OnlineMusicInfo();
                musicInfo.addtime = obj.getString("addtime");
                musicInfo.fcname = obj.getString("fcname");
                musicInfo.songfilename = obj.getString("songfilename");
                musicInfo.ycname = obj.getString("ycname");
                musicInfo.songname = obj.getString("songname");
                // 把数据插入数据库
                musicDao.insertOnlineMusic(musicInfo);
                musicList.add(musicInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initUI() {
        // The static player from BMusicAdapter is stopped, released and cleared, so no earlier
        // playback continues into this screen.
        if (BMusicAdapter.mediaPlayer != null) {
            BMusicAdapter.mediaPlayer.stop();
            BMusicAdapter.mediaPlayer.release();
            BMusicAdapter.mediaPlayer = null;
        }
        diyData = new DiyData();
        musicDao = OnlineMusicDao.getInstan(TimeLineMusicRankAcitvity.intance);
        LayoutInflater inflater = TimeLineMusicRankAcitvity.intance.getLayoutInflater();
        onlineView = inflater.inflate(R.layout.layout_onlinemusic_fragment, null);
        listView = (ListView) onlineView.findViewById(R.id.listview);
        listView.setDividerHeight(0);
        headView = inflater.inflate(R.layout.layout_onlinemusic_headview, null);
        searchEdit = (EditText) headView.findViewById(R.id.search_edit);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchImage = (ImageView) headView.findViewById(R.id.search_image);
        footerView = TimeLineMusicRankAcitvity.intance.getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
        DisplayMetrics dm = TimeLineMusicRankAcitvity.intance.getResources().getDisplayMetrics();
        // For example, a density of 2.0 gives 120 pixels.
        footerViewHeight = (int) (dm.density * 60);
        // The footer is added only once, and it starts collapsed through GONE plus negative
        // padding.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
            footerView.setVisibility(View.GONE);
            footerView.setPadding(0, -footerViewHeight, 0, 0);
        }
        ImageView load_progressBar = (ImageView) footerView.findViewById(R.id.load_progressBar);
        footerAnimationDrawable = (AnimationDrawable) load_progressBar.getDrawable();
        // The header holds the search box and sits at position 0, so data rows occupy positions 1
        // to musicList.size().
        listView.addHeaderView(headView);
        load_view = (RelativeLayout) onlineView.findViewById(R.id.load_view);
        loadImage = (ImageView) onlineView.findViewById(R.id.loadImage);
        animationDrawable = (AnimationDrawable) loadImage.getDrawable();

        // 显示数据库中的数据
        musicList = musicDao.getOnlineMusics();
        String searchword = diyData.getStringData(TimeLineMusicRankAcitvity.intance, "searchmusicword", "");
        searchEdit.setText(searchword.toString().trim());
        // Restoring keyword lets load-more after a restart continue the same search.
        keyword = searchword;
        if (musicList.size() > 0) {
            showUI();
            // Uses the same multiple-of-10 footer rule as fresh replies.
            if (musicList.size() % 10 != 0) {
                footerView.setVisibility(View.GONE);
                footerView.setPadding(0, -footerViewHeight, 0, 0);
            } else {
                footerView.setVisibility(View.VISIBLE);
                footerView.setPadding(0, 0, 0, 0);
            }
        } else {
            load_view.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.VISIBLE);
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }
    }

    void addEventListener() {
        searchEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_NULL covers an Enter key press, so both the keyboard search action and Enter
                // start a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    startSearchComic(searchEdit.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        searchImage.setOnClickListener(this);
        listView.setOnScrollListener(new OnScrollListenerImpl());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_image:
                startSearchComic(searchEdit.getText().toString());
                break;
        }
    }

    void startSearchComic(String keyword) {
        // Replace mode and the footer state are reset before the request, so the reply clears the
        // list.
        LOAD_MORE = 0;
        resetFooterLoading();
        // Empty text reloads the ranking and clears the search flag, but leaves the keyword field
        // unchanged.
        if ("".equals(keyword) || keyword == null) {
            SharedPreferenceUtil.getInstance().setBooleanValue(TimeLineMusicRankAcitvity.intance, "ismusicsearch", false);
            getData(0, 1, "");
        } else {
            // 类型2表示搜索
            this.keyword = keyword;
            SharedPreferenceUtil.getInstance().setBooleanValue(TimeLineMusicRankAcitvity.intance, "ismusicsearch", true);
            getData(0, 2, keyword);
        }
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) TimeLineMusicRankAcitvity.intance.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    private void resetFooterLoading() {
        // Returns the footer to its "load more" text state; it does not change whether the footer
        // is visible.
        loadFlags = false;
        TextView loadMoreTextView = (TextView) footerView.findViewById(R.id.load_more_textView);
        RelativeLayout loadingLayout = (RelativeLayout) footerView.findViewById(R.id.loading_layout);
        loadMoreTextView.setVisibility(View.VISIBLE);
        if (footerAnimationDrawable.isRunning()) {
            footerAnimationDrawable.stop();
        }
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    void showUI() {
        // A new adapter is created each time, bound to the current musicList reference.
        adapter = new OnlineMusicAdapter(TimeLineMusicRankAcitvity.intance, musicList);
        listView.setAdapter(adapter);
    }

    class OnScrollListenerImpl implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    int lastposition = listView.getLastVisiblePosition();
                    // 滑动到底部
                    if ((lastposition == musicList.size() || lastposition - 1 == musicList.size()) && lastposition != 0 && footerView.getVisibility() == View.VISIBLE) {
                        // loadFlags allows one load-more request at a time. It is cleared when
                        // a reply or a failure arrives, or when a new search starts.
                        if (!loadFlags) {
                            loadFlags = true;
                            TextView loadMoreTextView = (TextView) footerView.findViewById(R.id.load_more_textView);
                            RelativeLayout loadingLayout = (RelativeLayout) footerView.findViewById(R.id.loading_layout);
                            loadMoreTextView.setVisibility(View.INVISIBLE);
                            loadingLayout.setVisibility(View.VISIBLE);
                            footerAnimationDrawable.start();
                            // Switches to append mode, so the reply adds rows instead of replacing
                            // them.
                            LOAD_MORE = 1;
                            boolean flag = SharedPreferenceUtil.getInstance().getBooleanValue(TimeLineMusicRankAcitvity.intance, "ismusicsearch");
                            String searchword = diyData.getStringData(TimeLineMusicRankAcitvity.intance, "searchmusicword", "");
                            // Continues the search if the search flag is set or a stored word
                            // exists, sending keyword with the current row count as the offset.
                            if (flag || (searchword.length() > 0)) {
                                getData(musicList.size(), 2, keyword);
                            } else {
                                getData(musicList.size(), 1, "");
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

    }
}
