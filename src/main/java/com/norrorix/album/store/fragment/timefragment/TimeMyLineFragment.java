/*
 * Displays a paged timeline of Comic items in a pull-to-refresh list, first from the HomeComicDao
 * cache and then from the server. onCreateView builds the view once, and lazyLoad or getData then
 * starts a fetch. If no uid is stored locally, the code logs in (request code 7) and falls back to
 * registering (code 8) before asking for rows (code 1). Every HTTP reply goes through callbackData
 * into handler, which uses the request code to pick the parser. The fields LOAD_MORE, loadFlags,
 * isrefresh and isFirst are shared by the scroll listener, the refresh listener and the parsers,
 * and they decide whether a reply replaces the list or is appended to it.
 */
package com.norrorix.album.store.fragment.timefragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.timeline.TimeLineMainActivity;
import com.norrorix.album.store.adapter.timeline.TimelineAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.http.AnsynHttpRequest;
import com.norrorix.album.store.http.ObserverCallBack;
import com.norrorix.album.store.msg.MsgService;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.HomeJSON;
import com.norrorix.album.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the list, its load-more footer and the full-screen loading animation, and
 * reacts to the reload button.
 */
public class TimeMyLineFragment extends BaseFragment implements
        View.OnClickListener {

    private PullToRefreshListView pullToRefreshListView;

    private ListView hotListView;

    TimelineAdapter adapter;

    /**
     * Paging mode for the next reply: 0 means the reply replaces comicList (first page or
     * refresh), 1 means it is appended by a load-more request.
     */
    private int LOAD_MORE = 0;

    /**
     * Backing list shared by the adapter, the scroll listener (its size is the next start_row) and
     * onSaveInstanceState.
     */
    ArrayList<Comic> comicList = new ArrayList<Comic>();

    /**
     * Set while a load-more request is in flight so repeated idle scroll events do not send
     * duplicate requests; cleared when the reply arrives.
     */
    private boolean loadFlags = false;

    private RelativeLayout load_view;

    private View footerView;

    private AnimationDrawable animationDrawable;

    private AnimationDrawable footerAnimationDrawable;

    private ImageView loadImage;

    private GetNormalInfo normalInfo;

    private UserDao userDao;

    /**
     * True during a pull-to-refresh, so getData skips the centre spinner and the reply handlers
     * know to call onRefreshComplete.
     */
    private boolean isrefresh = false;

    private HomeComicDao comicDao;

    private View hotView;

    /**
     * type and markid, together with ismvortime and islineorpoint, are passed as keys to
     * HomeComicDao and HomeJSON for this timeline's cached rows.
     */
    private int type = 1;
    private int markid = 100;

    /**
     * Footer height in pixels, used as negative top padding to collapse the footer when it is
     * hidden.
     */
    private int footerViewHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates the layout and the footer, looks up the DAOs and animations and, on a fresh start,
     * shows the cached rows at once while a network load is pending.
     */
    private void initUI(Bundle savedInstanceState) {

        hotView = TimeLineMainActivity.intance.getLayoutInflater().inflate(
                R.layout.hots_hometab, null);
        pullToRefreshListView = (PullToRefreshListView) hotView
                .findViewById(R.id.hotlistView);
        hotListView = pullToRefreshListView.getRefreshableView();
        footerView = TimeLineMainActivity.intance.getLayoutInflater().inflate(
                R.layout.jm_listview_load_more_item, null);
        DisplayMetrics dm = TimeLineMainActivity.intance.getResources().getDisplayMetrics();
        // 60dp converted to pixels, so for example density 2.0 gives 120.
        footerViewHeight = (int) (60 * dm.density);

        // Adds the footer only once; it starts hidden and collapsed, and the code below or a reply
        // decides whether it appears.
        if (hotListView.getFooterViewsCount() == 0) {
            hotListView.addFooterView(footerView);
            footerView.setVisibility(View.GONE);
            footerView.setPadding(0, -footerViewHeight, 0, 0);
        }

        ImageView load_progressBar = (ImageView) footerView.findViewById(R.id.load_progressBar);
        footerAnimationDrawable = (AnimationDrawable) load_progressBar.getDrawable();

        hotListView.setDividerHeight(0);
        normalInfo = new GetNormalInfo();
        userDao = UserDao.getInstan(TimeLineMainActivity.intance);
        comicDao = HomeComicDao.getInstan(TimeLineMainActivity.intance);
        load_view = (RelativeLayout) hotView
                .findViewById(R.id.load_view);
        loadImage = (ImageView) hotView.findViewById(R.id.loadImage);
        animationDrawable = (AnimationDrawable) loadImage.getDrawable();

        if (savedInstanceState == null) {
            comicList = comicDao.getComicInfos(type, markid, ismvortime, islineorpoint, TimeLineMainActivity.intance);
            // For cached rows, 1 to 9 items hides the footer and 10 or more shows it; an empty
            // cache matches neither branch, so the footer stays hidden from the step above.
            if (comicList.size() != 0 && comicList.size() < 10) {
                footerView.setVisibility(View.GONE);
                footerView.setPadding(0, -footerViewHeight, 0, 0);
            } else if (comicList.size() >= 10) {
                footerView.setVisibility(View.VISIBLE);
                footerView.setPadding(0, 0, 0, 0);
            }
            adapter = new TimelineAdapter(TimeLineMainActivity.intance, comicList);
            hotListView.setAdapter(adapter);
            // The loading overlay stays visible until the first network reply is handled in
            // handler.
            load_view.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.VISIBLE);
            animationDrawable.start();
        }

    }

    /**
     * Registers the scroll listener for load-more and a refresh listener that resets paging to the
     * first page and marks the load as a refresh before fetching.
     */
    void addEventListener() {
        hotListView.setOnScrollListener(new OnScrollListenerImpl());

        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        LOAD_MORE = 0;
                        isrefresh = true;
                        isFirst = true;
                        getData();
                    }
                });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current rows so that a recreated fragment can show them again without a
        // network round trip.
        outState.putSerializable("comicList", comicList);
        super.onSaveInstanceState(outState);
    }

    private boolean isPrepared;
    private boolean isFirst = true;

    private Bundle savedInstanceStates = null;
    private int ismvortime = 1;
    private int islineorpoint = 0;

    /**
     * Builds hotView only when it is still null, so later calls return the cached view unchanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() == null || getActivity().isFinishing()) {
            // 缓存的rootView需要判断是否已经被加过parent，
            // 如果有parent需要从parent删除，否则会发生这个rootView多次被添加到不同的容器中
            ViewGroup parent = (ViewGroup) hotView.getParent();
            if (parent != null) {
                parent.removeView(hotView);
            }
        } else {
            savedInstanceStates = savedInstanceState;
            if (hotView == null) {
                // Fresh start: marks the fragment prepared so lazyLoad can fetch; initUI has
                // already filled the list from the cache.
                if (savedInstanceState == null) {
                    comicList.clear();
                    isPrepared = true;
                    isFirst = true;
                    initUI(savedInstanceState);
                    addEventListener();
                    lazyLoad();
                } else {// 有数据
                    // Restore path: isFirst is false, so lazyLoad will not fetch again; the saved
                    // list replaces whatever initUI loaded from the cache.
                    isFirst = false;
                    initUI(savedInstanceState);
                    addEventListener();
                    comicList.clear();
                    comicList = (ArrayList<Comic>) savedInstanceState.getSerializable("comicList");
                    // An empty saved list triggers a first-page fetch instead of showing an empty
                    // adapter.
                    if (comicList.size() == 0) {
                        LOAD_MORE = 0;
                        getData();
                    } else {
                        adapter = new TimelineAdapter(TimeLineMainActivity.intance, comicList);
                        hotListView.setAdapter(adapter);
                        // Pages come in tens, so a size that is a multiple of 10 may have more
                        // rows: 20 items shows the footer and 15 hides it.
                        if (comicList.size() % 10 != 0) {
                            footerView.setVisibility(View.GONE);
                            footerView.setPadding(0, -footerViewHeight, 0, 0);
                        } else {
                            footerView.setVisibility(View.VISIBLE);
                            footerView.setPadding(0, 0, 0, 0);
                        }
                    }
                }
            }
        }
        return hotView;
    }

    /**
     * Fetches only when the view is prepared and visible, no saved state (or an empty list)
     * exists, and no first page has arrived yet.
     */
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
     * Entry point for a load: shows the spinner unless this is a pull-to-refresh, then logs in
     * first when no local uid exists (uid 0), otherwise requests page 0.
     */
    void getData() {
        if (!isrefresh) {
            load_view.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.VISIBLE);
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }
        int uid = normalInfo.getUserUid(TimeLineMainActivity.intance);
        if (uid == 0) {
            Login();
        } else {
            getCurrentData(0);
        }

    }

    /**
     * Posts login credentials built from the device identifier, with request code 7 so handler
     * routes the reply to ChuLiLoginAndRegister.
     */
    void Login() {
        String IMEI = normalInfo.getimeiInfo(TimeLineMainActivity.intance); // IMEI
        Map<String, String> map = new HashMap<String, String>();
        map.put("email", IMEI + "@photoalbum.example");
        map.put("password", IMEI);
        AnsynHttpRequest.requestByPost(TimeLineMainActivity.intance,
                "http://api.photoalbum.example:8080/jmcomicv2/v1/user/login.json", callbackData, 7, map, false, false);
    }

    /**
     * Same credentials as Login, posted to the register endpoint with request code 8; it is called
     * only after a failed login reply.
     */
    void Register() {
        String IMEI = normalInfo.getimeiInfo(TimeLineMainActivity.intance); // IMEI
        Map<String, String> map = new HashMap<String, String>();
        map.put("email", IMEI + "@photoalbum.example");
        map.put("password", IMEI);
        AnsynHttpRequest.requestByPost(TimeLineMainActivity.intance,
                "http://api.photoalbum.example:8080/jmcomicv2/v1/user/register.json", callbackData, 8, map, false, false);
    }

    /**
     * Requests timeline rows starting at startRow for the stored uid, with request code 1;
     * startRow is the count of rows already held, so 20 rows ask for the page starting at 20.
     */
    void getCurrentData(int startRow) {

        int uid = normalInfo.getUserUid(TimeLineMainActivity.intance);
        Map<String, String> map = new HashMap<String, String>();
        map.put("aid", "10000012");
        map.put("login_uid", uid + "");
        map.put("start_row", startRow + "");
        map.put("query_id", uid + "");
        AnsynHttpRequest.requestByPost(TimeLineMainActivity.intance,
                "http://api.photoalbum.example:8080/jmcomicv2/v2/appclient/data_infos.json", callbackData, 1,
                map, false, false);
    }

    /**
     * Parses a rows reply: a null result means no network, code 0 means the server is busy, and
     * otherwise the datas array is rendered according to LOAD_MORE.
     */
    void showData2CurrentListView(String result) {
        try {
            String comicpath = "", recorderfullpath = "", userimgpath = "";
            if (result == null) {
                // Clears the in-flight flag so a later scroll can retry the load-more.
                loadFlags = false;
                footerView.setVisibility(View.GONE);
                footerView.setPadding(0, -footerViewHeight, 0, 0);
                Toast.makeText(TimeLineMainActivity.intance, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject resultObj = new JSONObject(result);

                int code = resultObj.getInt("code");
                if (LOAD_MORE == 0) {
                    if (code == 0) {
                        footerView.setVisibility(View.GONE);
                        footerView.setPadding(0, -footerViewHeight, 0, 0);
                        Toast.makeText(TimeLineMainActivity.intance,
                                R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
                    } else {
                        // First page or refresh: the old rows are dropped, and the cache rows for
                        // this markid and type are deleted only when the reply has data, so an
                        // empty reply keeps the old cache.
                        comicList.clear();
                        JSONArray resultArr = resultObj
                                .getJSONArray("datas");
                        if (resultArr.length() != 0) {
                            isFirst = false;
                            comicDao.deleteByMarkIdAndComicType(
                                    markid, type);
                            // The paths object supplies the base paths that showJSON combines with
                            // each item; with no data these stay empty strings.
                            JSONObject jsonObject = resultObj
                                    .getJSONObject("paths");
                            comicpath = jsonObject.getString("comicpath");
                            recorderfullpath = jsonObject
                                    .getString("recorderfullpath");
                            userimgpath = jsonObject
                                    .getString("userimgpath");

                        }
                        showJSON(resultArr, comicList, comicpath,
                                recorderfullpath, userimgpath);
                        System.out.println("轨迹数据有没有？"+comicList);
                        hotListView.setVisibility(View.VISIBLE);

                        // A new adapter is built because comicList was cleared and refilled.
                        adapter = new TimelineAdapter(TimeLineMainActivity.intance, comicList);
                        hotListView.setAdapter(adapter);
                        // The footer is shown only for a non-empty batch that is a multiple of 10,
                        // for example 10 or 20 items; a batch of 7 is treated as the last page.
                        if (resultArr.length() != 0
                                && resultArr.length() % 10 == 0) {
                            footerView.setVisibility(View.VISIBLE);
                            footerView.setPadding(0, 0, 0, 0);
                        } else {
                            footerView.setVisibility(View.GONE);
                            footerView.setPadding(0, -footerViewHeight, 0, 0);
                        }
                    }
                } else {
                    // Load-more reply: the request is finished whatever its outcome.
                    loadFlags = false;
                    if (code == 0) {
                        // On a busy server the footer goes back to its text state, so the user can
                        // scroll again to retry.
                        TextView loadMoreTextView = (TextView) footerView.findViewById(R.id.load_more_textView);
                        RelativeLayout loadingLayout = (RelativeLayout) footerView.findViewById(R.id.loading_layout);
                        loadMoreTextView.setVisibility(View.VISIBLE);
                        if (footerAnimationDrawable.isRunning()) {
                            footerAnimationDrawable.stop();
                        }
                        loadingLayout.setVisibility(View.INVISIBLE);
                        Toast.makeText(TimeLineMainActivity.intance, R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray resultArr = resultObj
                                .getJSONArray("datas");

                        if (resultArr.length() != 0) {
                            JSONObject jsonObject = resultObj
                                    .getJSONObject("paths");
                            comicpath = jsonObject.getString("comicpath");
                            recorderfullpath = jsonObject
                                    .getString("recorderfullpath");
                            userimgpath = jsonObject
                                    .getString("userimgpath");
                        }

                        // Decides the footer from this batch's size before appending: a full batch
                        // resets the footer to its text state, and a short or empty one collapses
                        // it.
                        if (resultArr.length() != 0
                                && resultArr.length() % 10 == 0) {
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
                        // Appends to the existing list and refreshes the same adapter, which keeps
                        // the scroll position.
                        showJSON(resultArr, comicList, comicpath, recorderfullpath, userimgpath);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles login (url 7) and register (url 8) replies: on success it stores the user and
     * fetches page 0, and on failure a login falls back to register while a failed register ends
     * the loading state.
     */
    void ChuLiLoginAndRegister(String result, int url) {
        int uid = 0;
        String avatarimgurl = "", socialid = "", username = "";
        try {
            // A null result ends every loading indicator so the screen does not stay in a spinner.
            if (result == null) {
                footerView.setVisibility(View.GONE);
                footerView.setPadding(0, -footerViewHeight, 0, 0);
                if (isrefresh) {
                    pullToRefreshListView.onRefreshComplete();
                    isrefresh = false;
                }
                loadImage.setVisibility(View.GONE);
                load_view.setVisibility(View.GONE);
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();

                }
            } else {
                JSONObject jsonObject = new JSONObject(result);

                int code = jsonObject.getInt("code");
                // Code 1 is success; the uid and the user image path are read before anything else
                // so the catch block can still store the uid.
                if (code == 1) {
                    JSONObject obj = jsonObject.getJSONObject("paths");
                    String userimagepath = obj.getString("userimgpath");
                    uid = jsonObject.getInt("uid");
                    ActivityManager activityManager = (ActivityManager) TimeLineMainActivity.intance
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    // Starts MsgService only when it is not already among the running services.
                    List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
                    if (!serviceIsStart(serviceList,
                            "com.norrorix.album.store.msg.MsgService")) {
                        Intent intent = new Intent(TimeLineMainActivity.intance, MsgService.class);
                        TimeLineMainActivity.intance.startService(intent);
                    }

                    // Only the login reply carries username, avatar and socialid; for a register
                    // reply they stay empty strings, and a missing socialid is caught and left
                    // empty.
                    if (url == 7) {
                        username = jsonObject.getString("username");
                        avatarimgurl = jsonObject.getString("avatarimgurl");
                        try {
                            socialid = jsonObject.getString("socialid");
                        } catch (Exception e) {
                            socialid = "";
                            e.printStackTrace();
                        }

                    }

                    // The uid is stored locally before getCurrentData, which reads it back as
                    // login_uid and query_id.
                    normalInfo.setUidAndUsernameAndscolidToLocal(TimeLineMainActivity.intance,
                            String.valueOf(uid), username, socialid);
                    getCurrentData(0);
                    // Deletes any existing row for this uid so the insert below replaces it rather
                    // than adding a duplicate.
                    boolean flag = userDao.isExistUser(uid);
                    if (flag) {
                        userDao.deleteUser(uid);
                    }
                    UserInfo userInfo = new UserInfo();
                    userInfo.uid = uid;
                    userInfo.address = "";
                    userInfo.chapterscount = 0;
                    userInfo.male = -1;
                    userInfo.birthday = "";
                    userInfo.avatarimgurl = avatarimgurl;
                    // Full avatar path is the base path, the uid, a slash and the file name, so
                    // uid 42 gives userimgpath + "42/" + avatarimgurl.
                    userInfo.fullheadphotopath = userimagepath + uid + "/"
                            + avatarimgurl;
                    userInfo.usay = "";
                    userInfo.fanscount = 0;
                    userInfo.socialid = socialid;
                    userInfo.emstatus = 0 + "";
                    userInfo.followscount = 0;
                    userInfo.useremail = "";
                    userInfo.username = username;
                    userDao.insertUser(userInfo);

                } else {
                    if (url == 8) {
                        footerView.setVisibility(View.GONE);
                        footerView.setPadding(0, -footerViewHeight, 0, 0);
                        if (isrefresh) {
                            pullToRefreshListView.onRefreshComplete();
                            isrefresh = false;
                        }
                        loadImage.setVisibility(View.GONE);
                        load_view.setVisibility(View.GONE);
                        if (animationDrawable.isRunning()) {
                            animationDrawable.stop();

                        }
                    }

                    // A failed login leads to a registration with the same credentials; its reply
                    // comes back here as url 8.
                    if (url == 7) {
                        Register();
                    }

                }
            }
        } catch (Exception e) {
            // If parsing failed after the uid was read, the uid is still saved locally so the next
            // getData skips login.
            if (uid != 0) {
                normalInfo.setUidAndUsernameAndscolidToLocal(TimeLineMainActivity.intance,
                        String.valueOf(uid), username, socialid);
            }
            footerView.setVisibility(View.GONE);
            footerView.setPadding(0, -footerViewHeight, 0, 0);
            if (isrefresh) {
                pullToRefreshListView.onRefreshComplete();
                isrefresh = false;
            }
            loadImage.setVisibility(View.GONE);
            load_view.setVisibility(View.GONE);
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            Toast.makeText(TimeLineMainActivity.intance, R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();

            e.printStackTrace();
        }

    }

    /**
     * Hands the array to HomeJSON together with this timeline's keys; the list passed in is filled
     * in place.
     */
    void showJSON(JSONArray resultArr, ArrayList<Comic> comicList,
                  String comicpath, String recorderfullpath, String userimgpath) {
        HomeJSON.showJSON(resultArr, comicList, recorderfullpath, comicpath,
                userimgpath, TimeLineMainActivity.intance, type, markid,ismvortime,islineorpoint);

    }
    /**
     * Forwards every HTTP reply to handler as a Message whose what is the request code and whose
     * obj is the raw response string (null on failure).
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
    /**
     * Runs the reply parsing on the Looper of the thread that created the fragment, where the
     * views can be changed; code 1 goes to the rows parser, and codes 7 and 8 go to the login and
     * register parser.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // Ends the refresh and hides the overlay before parsing, so the indicators
                        // clear even when parsing throws.
                        if (isrefresh) {
                            pullToRefreshListView.onRefreshComplete();
                            isrefresh = false;
                        }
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
                case 7:
                case 8:
                    ChuLiLoginAndRegister((String) msg.obj, msg.what);
                    break;

                default:
                    break;
            }

        }

        ;
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The reload button repeats the full load, including login when no uid is stored.
            case R.id.reload_btn:

                getData();
                break;
            default:
                break;
        }
    }

    /**
     * Each resume reloads the first page, which replaces the list through the LOAD_MORE 0 path.
     */
    @Override
    public void onResume() {
        LOAD_MORE = 0;
        getCurrentData(0);
        super.onResume();
    }

    /**
     * Triggers load-more when scrolling stops with the footer in view.
     */
    class OnScrollListenerImpl implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view,
                                         int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // The list position is shifted by one and then matched against the list size;
                    // the check accepts the size or the size plus one, so with 10 rows a last
                    // visible position of 11 or 12 qualifies.
                    int lastposition = hotListView.getLastVisiblePosition() - 1;
                    if ((lastposition == comicList.size() || lastposition - 1 == comicList.size())
                            && lastposition != 0 && footerView.getVisibility() == View.VISIBLE) {
                        if (!loadFlags) {
                            loadFlags = true;
                            TextView loadMoreTextView = (TextView) footerView.findViewById(R.id.load_more_textView);
                            RelativeLayout loadingLayout = (RelativeLayout) footerView.findViewById(R.id.loading_layout);
                            loadMoreTextView.setVisibility(View.INVISIBLE);
                            loadingLayout.setVisibility(View.VISIBLE);
                            footerAnimationDrawable.start();
                            // Switches to append mode and asks for the rows after those already
                            // held.
                            LOAD_MORE = 1;
                            getCurrentData(comicList.size());
                        }
                    }
                    break;
            }
            ;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

    }

    ;

    /**
     * Scans the running services in order and returns true at the first whose class name equals
     * serviceClassName; an empty list returns false.
     */
    private boolean serviceIsStart(List<ActivityManager.RunningServiceInfo> serviceList, String serviceClassName) {
        boolean flag = false;
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceClassName.equals(serviceList.get(i).service.getClassName())) {
                flag = true;
                break;
            }
        }
        return flag;
    }
}
