/*
 * Shows a paged list of users fetched from the server, where the intent's type picks the query:
 * type 2 asks for people nearby and first needs a location fix, type 6 runs a keyword search with
 * filters, and any other type sends a fixed aid to a data endpoint. getData builds each request,
 * and its callback fills list. When a full page of 20 arrives, showorhideFooterLoad arms paging,
 * so scrolling onto the footer calls getData again with the current list size as start row. The
 * paging and scroll fields are saved so a recreated screen can rebuild the list without a new
 * request.
 */
package com.norrorix.album.store.a.group;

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

import com.baidu.location.BDLocation;
import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.group.SocialMainShowAdapter;
import com.norrorix.album.store.bean.FriendInfo;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.location.LocationCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.user.FriendInfoJson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own location callback, click listener and scroll listener, so every load, reload and
 * paging trigger lands on this instance.
 */
public class SocialMainShowActivity extends Activity implements
        LocationCustomFilter, View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * The timestamp is added once when the class loads, so every instance shares this tag;
     * requests use a per-instance tag derived from it.
     */
    public final static String TAG = SocialMainShowActivity.class
            .getSimpleName() + System.currentTimeMillis();
    /**
     * Every request of this screen carries this tag so onDestroy can cancel only this instance's
     * pending calls; identityHashCode keeps two open copies apart even though TAG is shared.
     */
    private final String requestTag = TAG + "_" + System.identityHashCode(this);
    /**
     * Selects the query in getData: 2 is the nearby search, 6 the keyword search, and 1, 3, 4 and
     * any other value each map to a fixed aid.
     */
    private int type;
    // 加载头部布局
    private RelativeLayout load_view;
    private AnimationDrawable animationDrawable;
    private ImageView reload_btn;
    // Listview
    private ListView listView;
    private View footerView;
    private AnimationDrawable footerAnimationDrawable;
    /**
     * Footer height in pixels (60dp), reused as the negative top padding that collapses the footer
     * when no further page is expected.
     */
    private int footerViewHeight;
    private SocialMainShowAdapter adapter;
    private ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
    // Listview事件变量集
    private int LOAD_MORE;
    /**
     * firstVisibleItem plus visibleItemCount from the last onScroll; it equals totalItemCounts
     * when the last row, footer included, is on screen.
     */
    private int visibleItemCounts;
    private int totalItemCounts;
    /**
     * True while a next-page request started by scrolling is in flight, so repeated idle events at
     * the bottom don't send it twice; onAfter clears it.
     */
    private boolean loadFlags;
    /**
     * First visible position and that row's top offset, saved so a restored list reopens at the
     * same scroll spot.
     */
    private int scrollPos;
    private int scrollTop;
    // Title变量集
    private RelativeLayout back_view;
    private TextView title_text;
    private int loginuid;
    private String curActivityName = "";
    private String latitude = "";
    private String longitude = "";
    private String city = "";
    /**
     * Row count of the most recent page, kept so a restore can rerun the footer rule on it.
     */
    private int footerLen;
    /**
     * Becomes true after the first successful response; onRestoreInstanceState reuses the saved
     * list only when it is true and otherwise sends a fresh request.
     */
    private boolean mIsLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_normal);
        // Intent data must be read first: initUI uses curActivityName for the title, and getData
        // branches on type.
        getIntentData();
        initUI();
        addEventListener();
        // On recreation the data comes back through onRestoreInstanceState instead, so no request
        // is sent here.
        if (savedInstanceState == null) {
            getData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page session to Umeng analytics; paired with the call in onPause.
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
        // Stops the shared location provider used for type 2 and cancels this screen's pending
        // requests by their tag.
        LocationProvider.getIntance().stop();
        OkHttpUtils.getInstance().cancelTag(requestTag);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is stored as a Serializable, so FriendInfo must be serializable for the saved
        // state to be written.
        outState.putSerializable("list", list);
        outState.putInt("scrollPos", scrollPos);
        outState.putInt("scrollTop", scrollTop);
        outState.putString("city", city);
        outState.putString("latitude", latitude);
        outState.putString("longitude", longitude);
        outState.putInt("LOAD_MORE", LOAD_MORE);
        outState.putInt("footerLen", footerLen);
        outState.putBoolean("mIsLoad", mIsLoad);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIsLoad = savedInstanceState.getBoolean("mIsLoad");
        if (mIsLoad) {
            list = (ArrayList<FriendInfo>) savedInstanceState.getSerializable("list");
            scrollPos = savedInstanceState.getInt("scrollPos");
            scrollTop = savedInstanceState.getInt("scrollTop");
            city = savedInstanceState.getString("city");
            latitude = savedInstanceState.getString("latitude");
            longitude = savedInstanceState.getString("longitude");
            LOAD_MORE = savedInstanceState.getInt("LOAD_MORE");
            footerLen = savedInstanceState.getInt("footerLen");
            // Rebuilds the adapter from the restored list before setSelectionFromTop, since the
            // position can only be applied once the list has its rows.
            showUI();
            listView.setSelectionFromTop(scrollPos, scrollTop);
            // Reruns the footer rule on the last page size, e.g. 20 shows the footer again while 7
            // keeps it hidden.
            showorhideFooterLoad(footerLen);
        } else {
            getData();
        }
    }

    private void getIntentData() {
        loginuid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
        curActivityName = getIntent().getStringExtra("curActivityName");
        type = getIntent().getIntExtra("type", 0);
    }

    private void initUI() {
        back_view = (RelativeLayout) findViewById(R.id.back_view);
        title_text = (TextView) findViewById(R.id.title_text);
        // Falls back to the default title when the name is empty; for type 6 the same name is sent
        // as the search keyword.
        title_text.setText(curActivityName.length() == 0 ? "搜人" : curActivityName);

        load_view = (RelativeLayout) findViewById(R.id.load_view);
        animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage)).getDrawable();
        reload_btn = (ImageView) findViewById(R.id.reload_btn);

        listView = (ListView) findViewById(R.id.listView);
        listView.setDividerHeight(0);
        // ListView上拉加载更多
        if (listView.getFooterViewsCount() == 0) {
            // Converts 60dp to pixels for the current density, e.g. 180px at density 3.0.
            footerViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            footerView = getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
            footerAnimationDrawable = (AnimationDrawable) ((ImageView) footerView.findViewById(R.id.load_progressBar)).getDrawable();
            listView.addFooterView(footerView);
            // Starts hidden because no page has arrived yet and 0 never counts as a full page.
            showorhideFooterLoad(0);
        }
    }

    private void addEventListener() {
        back_view.setOnClickListener(this);
        // PauseOnScrollListener pauses image loading during scroll and fling and forwards each
        // scroll event to this activity, so the paging logic still receives them.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true, this));
        reload_btn.setOnClickListener(this);
    }

    private void getData() {
        // Only the first page shows the full-screen loader; later pages use the footer spinner
        // started in onScrollStateChanged.
        if (LOAD_MORE == 0) {
            load_view.setVisibility(View.VISIBLE);
            animationDrawable.start();
            reload_btn.setVisibility(View.GONE);
        }
        // A nearby search without coordinates asks for a location first; getLocationInfo stores
        // the fix and calls getData again, which then takes the else branch.
        if (type == 2 && (latitude.length() == 0 || longitude.length() == 0)) {
            new LocationProvider().initLocation(this, this);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();

            // 处理搜索逻辑
            String url = "";
            // Offset paging: the first page starts at 0 and later ones at the rows already held,
            // e.g. after one full page start_row is 20 and show_num asks for rows 20 to 39.
            map.put("start_row", LOAD_MORE == 0 ? "0" : list.size() + "");
            map.put("show_num", String.valueOf(20));
            if (type == 2) {
                map.put("loginuid", loginuid + "");
                map.put("address", this.latitude + "," + this.longitude);
                map.put("adderssname", this.city);
                map.put("domethod", "usernearby");
                map.put("range", "100000");
                url = Util.GetRightUrl("jmcomicv2/v20/appclient/goperate.json", this);
            } else if (type == 6) {
                map.put("loginuid", loginuid + "");
                map.put("male", this.getIntent().getStringExtra("male"));
                map.put("emstatus", this.getIntent().getStringExtra("emstatus"));
                map.put("keyword", curActivityName);
                map.put("domethod", "usersearch");
                url = Util.GetRightUrl("jmcomicv2/v20/appclient/goperate.json", this);
            } else {
                // Types other than 2 and 6 each send one fixed aid; any type other than 1, 3 and
                // 4, such as the default 0, gets the last value.
                String aid = "";
                if (type == 1) {
                    aid = "600643";
                } else if (type == 3) {
                    aid = "600641";
                } else {
                    if (type == 4) {
                        aid = "600644";
                    } else {
                        aid = "600642";
                    }
                }
                map.put("aid", aid);
                map.put("login_uid", loginuid + "");
                url = Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json", this);
            }
            OkHttpUtils.get().url(url).params(map).tag(requestTag).build().execute(new StringCallback() {

                @Override
                public void onAfter() {
                    // Resets the loader and the footer text; clearing loadFlags lets a later
                    // scroll to the bottom request the next page.
                    loadFlags = false;
                    load_view.setVisibility(View.GONE);
                    animationDrawable.stop();
                    ((TextView) footerView.findViewById(R.id.load_more_textView)).setVisibility(View.VISIBLE);
                    ((RelativeLayout) footerView.findViewById(R.id.loading_layout)).setVisibility(View.INVISIBLE);
                    footerAnimationDrawable.stop();
                }

                @Override
                public void onError(Call call, Exception e) {
                    if (SocialMainShowActivity.this != null
                            && !SocialMainShowActivity.this.isFinishing()) {
                        // When the first page fails, the reload button is the only way to retry; a
                        // failed later page leaves the footer in place to be scrolled onto again.
                        if (LOAD_MORE == 0) {
                            reload_btn.setVisibility(View.VISIBLE);
                        }
                        Util.toastMessage(SocialMainShowActivity.this,
                                R.string.jm_net_is_not_connect_str);
                    }
                }

                @Override
                public void onResponse(String result) {
                    JSONObject resobj = null;
                    try {
                        if (SocialMainShowActivity.this != null
                                && !SocialMainShowActivity.this.isFinishing()) {
                            resobj = new JSONObject(result);
                            // A code of 0 is handled as a busy server; any other code is read as
                            // success with its rows in datas.
                            if (resobj.getInt("code") == 0) {
                                if (LOAD_MORE == 0) {
                                    reload_btn.setVisibility(View.VISIBLE);
                                }
                                Util.toastMessage(SocialMainShowActivity.this,
                                        R.string.jm_server_busy_str);
                            } else {
                                mIsLoad = true;
                                JSONArray jsonArray = null;
                                jsonArray = resobj.getJSONArray("datas");
                                footerLen = jsonArray.length();
                                if (LOAD_MORE == 0) {
                                    // A first-page load replaces the rows instead of appending to
                                    // them.
                                    list.clear();
                                }

                                // The parsed rows are added to list, the same list the adapter
                                // holds, so a later page needs only notifyDataSetChanged.
                                FriendInfoJson.getIntance().showJSON(jsonArray, list);
                                if (LOAD_MORE == 0) {
                                    showUI();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                // 不足一整页(最后一页)时不显示，否则显示
                                showorhideFooterLoad(jsonArray.length());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON gets the same handling as a busy server: the reload
                        // button on the first page and a toast.
                        if (LOAD_MORE == 0) {
                            reload_btn.setVisibility(View.VISIBLE);
                        }
                        Util.toastMessage(SocialMainShowActivity.this,
                                R.string.jm_server_busy_str);
                    }
                }
            });
        }
    }

    private void showorhideFooterLoad(int len) {
        // A page counts as full when its size is a nonzero multiple of 20: 20 shows the footer and
        // arms paging, while 15 or 0 hides it as the last page.
        if (len != 0 && len % 20 == 0) {
            footerView.setVisibility(View.VISIBLE);
            footerView.setPadding(0, 0, 0, 0);
            LOAD_MORE = 1;
        } else {
            footerView.setVisibility(View.GONE);
            // Negative top padding equal to the footer height collapses the footer as well as
            // hiding it.
            footerView.setPadding(0, -footerViewHeight, 0, 0);
        }
    }

    private void showUI() {
        adapter = new SocialMainShowAdapter(this, list, type);
        listView.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        View v = null;
        // scrollTop is the top of the first visible child, 0 when it sits at the edge and negative
        // when partly scrolled off.
        if (list.size() != 0) {
            v = listView.getChildAt(0);
            scrollTop = (v == null) ? 0 : v.getTop();
        }
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                scrollPos = listView.getFirstVisiblePosition();
                // 判断是否滑到了底部
                if (visibleItemCounts == totalItemCounts &&
                        footerView.getVisibility() == View.VISIBLE && !loadFlags) {
                    // The list end is reached, the footer is shown and no request is in flight, so
                    // mark loading, swap the footer text for its spinner and fetch the next page.
                    loadFlags = true;
                    ((TextView) footerView.findViewById(R.id.load_more_textView)).setVisibility(View.INVISIBLE);
                    ((RelativeLayout) footerView.findViewById(R.id.loading_layout)).setVisibility(View.VISIBLE);
                    footerAnimationDrawable.start();
                    getData();
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // E.g. first 15, visible 6 and total 21 (20 rows plus footer) give 21, equal to the total,
        // so the end of the list is on screen.
        visibleItemCounts = firstVisibleItem + visibleItemCount;
        totalItemCounts = totalItemCount;
    }

    @Override
    public void getLocationInfo(BDLocation location) {
        // A null fix stops the loader and shows the reload button, and a reload calls getData,
        // which asks for a location again.
        if (location == null) {
            load_view.setVisibility(View.GONE);
            animationDrawable.stop();
            reload_btn.setVisibility(View.VISIBLE);
        } else {
            // A null address becomes empty; the coordinates are later sent together as
            // latitude,longitude in the address parameter.
            this.city = location.getAddrStr() == null ? "" : location.getAddrStr();
            this.latitude = "" + location.getLatitude();
            this.longitude = "" + location.getLongitude();
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        // A click that FastClickUtil reports as a fast double click is ignored.
        if (!FastClickUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.reload_btn:
                    getData();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
