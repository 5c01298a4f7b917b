/*
 * Shows a paged list of comics inside MyMagicActivity. On a fresh start it fills the list from the
 * HomeComicDao cache, then requests page 0 over HTTP, which replaces both the list and the cached
 * rows. Reaching the footer requests the next page, using the current list size as start_row, and
 * appends it. Every HTTP reply goes through callbackData to handler, which dispatches on message
 * code: 1 for data, 10 for load more and 100 for login. LOAD_MORE decides whether a reply replaces
 * the list (0) or appends to it (1), and loadFlags blocks a second load-more while one is pending.
 * When the user id is 0, a login task runs first and its result re-enters through message 100.
 */
package com.norrorix.album.store.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.HomeActivity;
import com.norrorix.album.store.a.user.MyMagicActivity;
import com.norrorix.album.store.adapter.MagicAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.http.AnsynHttpRequest;
import com.norrorix.album.store.http.ObserverCallBack;
import com.norrorix.album.store.loginutil.NewLoginAsyncTask;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.HomeJSON;
import com.norrorix.album.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicFragment extends BaseFragment implements View.OnClickListener {
    private ListView hotListView;
    private RelativeLayout load_view;
    private ImageView loadImage, reload_btn;
    private AnimationDrawable animationDrawable;
    private boolean isPrepared;
    private View hotView, footerView;
    MagicAdapter adapter;
    /**
     * markid and type are set once in onCreate. They key the cache read, the cache delete and the
     * HomeJSON.showJSON call, so all three use the same pair.
     */
    private int markid;
    private int type;
    private GetNormalInfo normalInfo;
    private HomeComicDao comicDao;
    private AnimationDrawable footerAnimationDrawable;
    /**
     * LOAD_MORE is 0 when the next reply should replace the list with page 0, and 1 when it should
     * be appended. It is set before each request is sent.
     */
    private int LOAD_MORE = 0;
    ArrayList<Comic> comicList = new ArrayList<Comic>();
    /**
     * loadFlags is true while a load-more request is outstanding. It is cleared when an append
     * reply, a null reply or an append-mode parse error is handled.
     */
    private boolean loadFlags = false;
    private Bundle savedInstanceStates = null;
    /**
     * isFirst is cleared only when a page-0 reply carries rows. lazyLoad fetches only while it is
     * true, so becoming visible again does not refetch.
     */
    private boolean isFirst = true;
    /**
     * footerViewHeight is 60dp in pixels, and a top padding of minus this value collapses the
     * footer row. For example, density 2.0 gives 120 px.
     */
    private int footerViewHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are fixed here, before onCreateView can reach initUI, which reads them.
        type = 1;
        markid = 3;
    }

    /**
     * Inflates from MyMagicActivity's inflater rather than the one passed to onCreateView, so
     * MyMagicActivity.intance must be non-null. onCreateView checks this before calling initUI.
     */
    private void initUI(Bundle savedInstanceState) {
        // 实例化listView item
        hotView = MyMagicActivity.intance.getLayoutInflater().inflate(R.layout.magic_tab, null);
        hotListView = (ListView) hotView.findViewById(R.id.listView);
        footerView = MyMagicActivity.intance.getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        footerViewHeight = (int) (dm.density * 60);

        // The footer is added only once and before any adapter is set. It starts hidden and
        // collapsed until a page size shows that more rows may exist.
        if (hotListView.getFooterViewsCount() == 0) {
            hotListView.addFooterView(footerView);
            footerView.setVisibility(View.GONE);
            footerView.setPadding(0, -footerViewHeight, 0, 0);
        }

        ImageView load_progressBar = (ImageView) footerView.findViewById(R.id.load_progressBar);

        footerAnimationDrawable = (AnimationDrawable) load_progressBar.getDrawable();

        hotListView.setDividerHeight(0);
        normalInfo = new GetNormalInfo();

        comicDao = HomeComicDao.getInstan(MyMagicActivity.intance);

        load_view = (RelativeLayout) hotView.findViewById(R.id.load_view);
        loadImage = (ImageView) hotView.findViewById(R.id.loadImage);
        reload_btn = (ImageView) hotView.findViewById(R.id.reload_btn);

        animationDrawable = (AnimationDrawable) loadImage.getDrawable();

        // Only a fresh start reads the cache; a restored start takes the list from the bundle in
        // onCreateView. With 12 cached rows the footer is shown; with 7 it stays hidden; with 0
        // neither branch runs, so it stays hidden from the setup above.
        if (savedInstanceState == null) {
            comicList = comicDao.getComicInfos(type, markid, 0, 2, MyMagicActivity.intance);

            if (comicList.size() != 0 && comicList.size() < 10) {
                footerView.setVisibility(View.GONE);
                footerView.setPadding(0, -footerViewHeight, 0, 0);
            } else if (comicList.size() >= 10) {
                footerView.setVisibility(View.VISIBLE);
                footerView.setPadding(0, 0, 0, 0);
            }

            adapter = new MagicAdapter(MyMagicActivity.intance, comicList, type, markid, hotListView, handler);
            hotListView.setAdapter(adapter);

            // The loading animation runs even over cached rows. Handler case 1, or the
            // failed-login path of case 100, hides it.
            load_view.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.VISIBLE);
            animationDrawable.start();
        }
    }

    /**
     * Must run after initUI, because reload_btn and hotListView are null before it.
     */
    void addEventListener() {
        reload_btn.setOnClickListener(this);
        hotListView.setOnScrollListener(new OnScrollListenerImpl());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // putSerializable needs every Comic in the list to be serializable when the state is
        // written.
        outState.putSerializable("comicList", comicList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (MyMagicActivity.intance != null && !MyMagicActivity.intance.isFinishing()) {
            savedInstanceStates = savedInstanceState;
            if (hotView == null) {
                if (savedInstanceState == null) {
                    comicList.clear();
                    isPrepared = true;
                    isFirst = true;
                    initUI(savedInstanceState);
                    addEventListener();
                    lazyLoad();
                } else {
                    isFirst = false;
                    initUI(savedInstanceState);
                    addEventListener();
                    comicList.clear();
                    // Restored rows skip the cache and the lazyLoad path. An empty restored list
                    // triggers a fresh page-0 fetch right away.
                    comicList = (ArrayList<Comic>) savedInstanceState.getSerializable("comicList");
                    if (comicList.size() == 0) {
                        LOAD_MORE = 0;
                        getData();
                    } else {
                        adapter = new MagicAdapter(MyMagicActivity.intance, comicList, type, markid, hotListView, handler);
                        hotListView.setAdapter(adapter);
                        // Pages hold 10 rows, so a nonzero multiple of 10 means the last page was
                        // full and the footer is offered. For example, 20 rows show it and 23 hide
                        // it.
                        if (comicList.size() % 10 == 0 && comicList.size() != 0) {
                            footerView.setVisibility(View.VISIBLE);
                            footerView.setPadding(0, 0, 0, 0);
                        } else {
                            footerView.setVisibility(View.GONE);
                            footerView.setPadding(0, -footerViewHeight, 0, 0);
                        }
                    }
                }
            }
        }
        if (hotView != null) {
            // 防止多次切换出现：The specified child already has a parent. You must call removeView() on the child's parent first.
            ViewGroup parent = (ViewGroup) hotView.getParent();
            if (parent != null) {
                parent.removeView(hotView);
            }
        }
        return hotView;
    }

    @Override
    protected void lazyLoad() {
        if (isPrepared && isVisible) {
            if (savedInstanceStates == null || comicList.size() == 0) {
                if (isFirst) {
                    getData();
                }
            }
        }
    }

    /**
     * Shows the loader, then either logs in or requests page 0. The login path uses
     * HomeActivity.intance for the device id and as context, so that activity must exist. The
     * login credentials are derived from the IMEI.
     */
    void getData() {
        load_view.setVisibility(View.VISIBLE);
        loadImage.setVisibility(View.VISIBLE);
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
        int uid = normalInfo.getUserUid(MyMagicActivity.intance);
        if (uid == 0) {
            String IMEI = GetNormalInfo.getIntance().getimeiInfo(HomeActivity.intance);
            NewLoginAsyncTask task = new NewLoginAsyncTask(handler, HomeActivity.intance, 1);
            task.execute("http://www.comics.example:8080/jmcomicv2/v1/user/login.json", IMEI + "@comics.example", IMEI);
        } else {
            // Resets to replace mode, so the reply overwrites any rows already shown.
            LOAD_MORE = 0;
            getCurrentData(0);
        }
    }

    /**
     * startRow is a row offset: callers pass 0, or comicList.size() to continue. For example,
     * after 20 rows it sends start_row 20. The code 1 passed to requestByPost comes back as url in
     * callbackData and so as msg.what 1.
     */
    void getCurrentData(int startRow) {
        int uid = normalInfo.getUserUid(MyMagicActivity.intance);
        Map<String, String> map = new HashMap<String, String>();
        map.put("aid", "200111");
        map.put("login_uid", uid + "");
        map.put("start_row", startRow + "");
        AnsynHttpRequest.requestByPost(MyMagicActivity.intance, "http://www.comics.example:8080/jmcomicv2/v2/appclient/data_infos.json", callbackData, 1, map, false, false);
    }

    /**
     * A null result means no usable network reply, and code 0 means the server was busy. Otherwise
     * "datas" holds the rows, and "paths" is read only when rows exist; with no rows, empty path
     * strings go to showJSON.
     */
    void showData2CurrentListView(String result) {
        try {
            String comicpath = "";
            String recorderfullpath = "";
            String userimgpath = "";
            if (result == null) {
                loadFlags = false;
                footerView.setVisibility(View.GONE);
                footerView.setPadding(0, -footerViewHeight, 0, 0);
                Toast.makeText(MyMagicActivity.intance, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject resultObj = new JSONObject(result);
                int code = resultObj.getInt("code");
                // In page-0 mode the list is cleared and given a new adapter. Cached rows for this
                // markid and type are deleted only when the reply has rows, so an empty reply
                // leaves the cache intact.
                if (LOAD_MORE == 0) {
                    if (code == 0) {
                        footerView.setVisibility(View.GONE);
                        footerView.setPadding(0, -footerViewHeight, 0, 0);
                        Toast.makeText(MyMagicActivity.intance, R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
                    } else {
                        comicList.clear();
                        JSONArray resultArr = resultObj.getJSONArray("datas");
                        if (resultArr.length() != 0) {
                            isFirst = false;
                            comicDao.deleteByMarkIdAndComicType(markid, type);
                            JSONObject jsonObject = resultObj.getJSONObject("paths");
                            comicpath = jsonObject.getString("comicpath");
                            recorderfullpath = jsonObject.getString("recorderfullpath");
                            userimgpath = jsonObject.getString("userimgpath");
                        }
                        showJSON(resultArr, comicList, comicpath, recorderfullpath, userimgpath);
                        adapter = new MagicAdapter(MyMagicActivity.intance, comicList, type, markid, hotListView, handler);

                        hotListView.setAdapter(adapter);

                        // Same rule as on restore: 10 rows show the footer, while 7 or 0 hide and
                        // collapse it.
                        if (resultArr.length() != 0 && resultArr.length() % 10 == 0) {
                            footerView.setVisibility(View.VISIBLE);
                            footerView.setPadding(0, 0, 0, 0);
                        } else {
                            footerView.setVisibility(View.GONE);
                            footerView.setPadding(0, -footerViewHeight, 0, 0);
                        }
                    }
                } else {
                    // In append mode a full page resets the footer to its idle text for the next
                    // scroll. A short page hides it, which ends paging because both load-more
                    // triggers need a visible footer.
                    loadFlags = false;
                    if (code == 0) {
                        TextView loadMoreTextView = (TextView) footerView.findViewById(R.id.load_more_textView);
                        RelativeLayout loadingLayout = (RelativeLayout) footerView.findViewById(R.id.loading_layout);
                        loadMoreTextView.setVisibility(View.VISIBLE);
                        if (footerAnimationDrawable.isRunning()) {
                            footerAnimationDrawable.stop();
                        }
                        loadingLayout.setVisibility(View.INVISIBLE);
                        Toast.makeText(MyMagicActivity.intance, R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray resultArr = resultObj.getJSONArray("datas");
                        if (resultArr.length() != 0) {
                            JSONObject jsonObject = resultObj.getJSONObject("paths");
                            comicpath = jsonObject.getString("comicpath");
                            recorderfullpath = jsonObject.getString("recorderfullpath");
                            userimgpath = jsonObject.getString("userimgpath");
                        }
                        if (resultArr.length() != 0 && resultArr.length() % 10 == 0) {
                            TextView loadMoreTextView = (TextView) footerView.findViewById(R.id.load_more_textView);
                            RelativeLayout loadingLayout = (RelativeLayout) footerView.findViewById(R.id.loading_layout);
                            loadMoreTextView.setVisibility(View.VISIBLE);
                            if (footerAnimationDrawable.isRunning()) {
                                footerAnimationDrawable.stop();
                            }
                            loadingLayout.setVisibility(View.INVISIBLE);
                        } else {
                            footerView.setVisibility(View.GONE);
                            footerView.setPadding(0, -footerViewHeight, 0, 0);
                        }
                        showJSON(resultArr, comicList, comicpath, recorderfullpath, userimgpath);
                        hotListView.setVisibility(View.VISIBLE);
                        // The existing adapter is notified rather than replaced after showJSON
                        // appends into comicList.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only append mode resets the footer and loadFlags here. In page-0 mode the loader was
            // already hidden by handler case 1.
            if (LOAD_MORE == 1) {
                loadFlags = false;
                TextView loadMoreTextView = (TextView) footerView.findViewById(R.id.load_more_textView);
                RelativeLayout loadingLayout = (RelativeLayout) footerView.findViewById(R.id.loading_layout);
                loadMoreTextView.setVisibility(View.VISIBLE);
                if (footerAnimationDrawable.isRunning()) {
                    footerAnimationDrawable.stop();
                }
                loadingLayout.setVisibility(View.INVISIBLE);
                Toast.makeText(MyMagicActivity.intance, R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * All reply handling and view updates run here. The default Handler constructor binds to the
     * Looper of the thread that creates this fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // The loader is hidden before parsing, so it disappears even when parsing fails; any
            // exception is swallowed.
            case 1:// 获取当前数据
                try {
                    load_view.setVisibility(View.GONE);
                    loadImage.setVisibility(View.GONE);
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                    showData2CurrentListView((String) msg.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Mirrors the scroll-triggered load more, guarded the same way by footer visibility
            // and loadFlags. This handler is also passed to MagicAdapter.
            case 10:// 滑动到底加载更多
                if (footerView.getVisibility() == View.VISIBLE) {
                    if (!loadFlags) {
                        loadFlags = true;
                        LOAD_MORE = 1;
                        TextView loadMoreTextView = (TextView) footerView.findViewById(R.id.load_more_textView);
                        RelativeLayout loadingLayout = (RelativeLayout) footerView.findViewById(R.id.loading_layout);
                        loadMoreTextView.setVisibility(View.INVISIBLE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        footerAnimationDrawable.start();
                        getCurrentData(comicList.size());
                    }
                }
                break;
            // After login the uid is read again. A uid still at 0 means no account was obtained,
            // so all loaders are hidden and nothing is fetched. Otherwise getData now takes the
            // page-0 branch.
            case 100:// 登陆
                int uid = GetNormalInfo.getIntance().getUserUid(HomeActivity.intance);
                if (uid == 0) {
                    footerView.setVisibility(View.GONE);
                    footerView.setPadding(0, -footerViewHeight, 0, 0);
                    loadImage.setVisibility(View.GONE);
                    load_view.setVisibility(View.GONE);
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                } else if (MyMagicActivity.intance != null) {
                    getData();
                }
                break;
            }

        }
    };

    /**
     * Reorders the path arguments for HomeJSON.showJSON and adds the fixed type and markid plus
     * the same 0 and 2 offsets used for the cache read.
     */
    void showJSON(JSONArray resultArr, ArrayList<Comic> comicList, String comicpath,
                  String recorderfullpath, String userimgpath) {
        HomeJSON.showJSON(resultArr, comicList, recorderfullpath, comicpath, userimgpath,
                MyMagicActivity.intance, type, markid, 0, 2);
    }

    /**
     * Turns each reply into a handler message whose what is the request code. Request codes must
     * therefore match handler cases, and parsing happens on the handler's thread whichever thread
     * calls back.
     */
    private ObserverCallBack callbackData = new ObserverCallBack() {
        @Override
        public void back(String data, int url) {
            Message message = Message.obtain();
            message.what = url;
            message.obj = data;
            handler.sendMessage(message);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Reload reruns the full flow, including login when the uid is 0.
        case R.id.reload_btn:
            getData();
            break;
        default:
            break;
        }
    }

    class OnScrollListenerImpl implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case SCROLL_STATE_IDLE:
                int lastposition = hotListView.getLastVisiblePosition();
                // Rows occupy positions 0 to size-1, so the footer sits at position size. For
                // example, with 10 rows the footer is position 10, and lastposition == 10 means it
                // is on screen. The nonzero check excludes an empty list.
                if (lastposition == comicList.size() && lastposition != 0 && footerView.getVisibility() == View.VISIBLE) {
                    if (!loadFlags) {
                        loadFlags = true;
                        TextView loadMoreTextView = (TextView) footerView.findViewById(R.id.load_more_textView);
                        RelativeLayout loadingLayout = (RelativeLayout) footerView.findViewById(R.id.loading_layout);
                        loadMoreTextView.setVisibility(View.INVISIBLE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        footerAnimationDrawable.start();
                        // Set before the request so the reply is appended rather than replacing
                        // the list.
                        LOAD_MORE = 1;
                        getCurrentData(comicList.size());
                    }
                }
                break;

            default:
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }
}
