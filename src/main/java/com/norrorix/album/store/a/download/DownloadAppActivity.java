/*
 * Fetches a paged list of app entries from a JSON endpoint and shows it in a RecyclerView with a
 * load-more footer. getDatas sends a request whose start row depends on how much is already
 * loaded, and onResponse hands the data to DownloadAppInfoJson together with mAppInfos, then calls
 * showUI. showUI builds the adapter once and only refreshes it on later calls. Scrolling to the
 * bottom asks for the next page while the footer is visible. The list, load state and scroll
 * position are saved so that recreation restores them without a new request, and a static instance
 * lets other code call changeProgress.
 */
package com.norrorix.album.store.a.download;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.download.DownLoadAppAdapter;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.download.AppInfo;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.album.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.album.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.album.store.utils.user.DownloadAppInfoJson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAppActivity extends Activity implements RecyclerScrollListener.ScrollCustomFilter,
        View.OnClickListener {
    /**
     * Evaluated once when the class loads, so every instance in the process shares it. It tags
     * each request so that onDestroy can cancel them.
     */
    public static final String TAG = DownloadAppActivity.class.getSimpleName() + System.currentTimeMillis();
    /**
     * Holds the most recently created instance; it is set in getIntentData and cleared in onDestroy.
     */
    private static DownloadAppActivity mIntance;
    private RelativeLayout mBack_View;
    private TextView mTitle_Text;
    private AnimationDrawable mAnimationDrawable;
    private ImageView mReload_Btn;
    private RelativeLayout mLoad_View;

    private RecyclerViewAdapter mAdapter;
    private LinearLayoutManager mManager;
    private RecyclerView mRecycler_View;
    private View mFooter_View;

    private AnimationDrawable mFooterAnimationDrawable;
    private String EXPORTTO_FILE;
    /**
     * Footer height in pixels, converted from 60dp in getIntentData (120px at density 2), and
     * passed to Util.isShowFooterView.
     */
    private int mFooterViewHeight;
    /**
     * Value returned by showJSON for the last page, which decides whether the footer shows. It is
     * saved across recreation.
     */
    private int mFooterLen;

    private int mLoginUid;
    private ArrayList<AppInfo> mAppInfos = new ArrayList<>();
    /**
     * Becomes true after the first successful page. It switches startrow from 0 to the list size
     * and keeps the reload button hidden on later failures.
     */
    private boolean mIsLoaded = false;
    /**
     * Blocks overlapping requests; set when a request is sent and cleared in onAfter or onError.
     */
    private boolean mLoadFlags = false;

    /**
     * Set from the first visible item on scroll state changes, and used to scroll back when the
     * adapter is first built.
     */
    private int mCurrentIdex = -1;// 当前显示的index

    public static DownloadAppActivity getIntance() {
        return mIntance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_recyclerview_with_header);
        getIntentData();
        initUI();
        addEventListener();
        // After recreation the list comes back through onRestoreInstanceState, which calls showUI,
        // so a new request is only made on a fresh start or when nothing had loaded yet.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("mIsLoaded")) {
            getDatas();
        }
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list goes into the bundle as a Serializable, so AppInfo must be serializable.
        outState.putSerializable("mAppInfos", mAppInfos);
        outState.putBoolean("mIsLoaded", mIsLoaded);
        outState.putInt("mFooterLen", mFooterLen);
        outState.putInt("mCurrentIdex", mCurrentIdex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The field is replaced before showUI creates the adapter, so the adapter is built over
        // the restored list.
        mAppInfos = (ArrayList<AppInfo>) savedInstanceState.getSerializable("mAppInfos");
        mFooterLen = savedInstanceState.getInt("mFooterLen");
        mIsLoaded = savedInstanceState.getBoolean("mIsLoaded");
        mCurrentIdex = savedInstanceState.getInt("mCurrentIdex");
        // This runs after onCreate, so the views found in initUI already exist here.
        showUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader.getInstance().clearMemoryCache();
        // Cancels requests tagged in getDatas, so their callbacks stop reaching this activity's
        // views.
        OkHttpUtils.getInstance().cancelTag(TAG);
        // Clears the static reference only if it still points here, because a newer instance may
        // already have replaced it in getIntentData.
        if (mIntance == this) {
            mIntance = null;
        }
    }

    /**
     * Reads no intent. It sets the static instance, the export path, the footer height and the
     * login uid, which defaults to 0.
     */
    private void getIntentData() {
        mIntance = this;
        EXPORTTO_FILE = ConstansInfo.getEXPORTTO_FILE(this);
        mFooterViewHeight = Util.dip2px(this, 60);
        mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
    }

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_get_money);

        mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage)).getDrawable();
        mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);

        // Inflated without a parent; it is attached as the list footer in showUI.
        mFooter_View = getLayoutInflater().inflate(
                R.layout.jm_listview_load_more_item, null);
        mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_progressBar)).getDrawable();

        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mReload_Btn.setOnClickListener(this);
        // The listener calls back onScrolledToBottom and showVisibleOne on this activity.
        mRecycler_View.setOnScrollListener(new RecyclerScrollListener(this));
    }

    private void getDatas() {
        if (!mLoadFlags) {
            mLoadFlags = true;
            HashMap<String, String> map = new HashMap<>();
            // The load state is captured at send time to pick the start row. For example, the
            // first request sends "0", and after two pages of 20 it sends "40".
            final boolean IsRun = mIsLoaded;
            map.put("startrow", (IsRun ? mAppInfos.size() + "" : "0"));
            map.put("loginuid", String.valueOf(mLoginUid));
            map.put("login_uid", String.valueOf(mLoginUid));
            map.put("querynum", String.valueOf(20));
            map.put("aid", "700002");
            OkHttpUtils.get().url(Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json", this))
                    .params(map)
                    .tag(TAG)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request) {
                            // Hides the reload button and shows the full-screen loading animation
                            // while the request runs.
                            mReload_Btn.setVisibility(View.GONE);
                            mLoad_View.setVisibility(View.VISIBLE);
                            mAnimationDrawable.start();
                        }

                        @Override
                        public void onAfter() {
                            // Clears the guard and puts the footer back into its text state,
                            // whatever the outcome.
                            mLoadFlags = false;
                            mLoad_View.setVisibility(View.GONE);
                            mAnimationDrawable.stop();
                            TextView load_more_textView = (TextView) mFooter_View.findViewById(R.id.load_more_textView);
                            load_more_textView.setVisibility(View.VISIBLE);
                            RelativeLayout loading_layout = (RelativeLayout) mFooter_View.findViewById(R.id.loading_layout);
                            loading_layout.setVisibility(View.INVISIBLE);
                            mFooterAnimationDrawable.stop();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            mLoadFlags = false;
                            if (DownloadAppActivity.this == null
                                    || DownloadAppActivity.this.isFinishing()) {
                                return;
                            }
                            // The reload button appears only when nothing has loaded yet;
                            // otherwise the list stays on screen and just a toast shows.
                            if (!mIsLoaded) {
                                mReload_Btn.setVisibility(View.VISIBLE);
                            }
                            Util.toastMessage(DownloadAppActivity.this, R.string.jm_net_is_not_connect_str);
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                if (DownloadAppActivity.this == null
                                        || DownloadAppActivity.this.isFinishing()) {
                                    return;
                                }
                                JSONObject resobj = new JSONObject(response);
                                // A code of 0 counts as a failure; any other code reads the
                                // "datas" array.
                                if (resobj.getInt("code") == 0) {
                                    if (!mIsLoaded) {
                                        mReload_Btn.setVisibility(View.VISIBLE);
                                    }
                                    Util.toastMessage(DownloadAppActivity.this, R.string.jm_server_busy_str);
                                } else {
                                    JSONArray jsonArray = resobj.getJSONArray("datas");
                                    // showJSON gets the shared mAppInfos list that the adapter
                                    // displays, and its return value decides footer visibility.
                                    mFooterLen = DownloadAppInfoJson.getIntance().showJSON(DownloadAppActivity.this, EXPORTTO_FILE, jsonArray, mAppInfos);
                                    mIsLoaded = true;
                                    showUI();
                                }
                            } catch (JSONException e) {
                                // A malformed body or a missing key shows the exception text and,
                                // before the first load, the reload button.
                                Util.toastMessage(DownloadAppActivity.this, e.toString());
                                if (!mIsLoaded) {
                                    mReload_Btn.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Footer visibility is updated on every call. The adapter, layout manager and footer are set
     * up only on the first call, and later calls only refresh the data.
     */
    private void showUI() {
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterViewHeight);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new RecyclerViewAdapter(new DownLoadAppAdapter(this, mLoginUid, mAppInfos));
            mManager = new LinearLayoutManager(this);
            // The saved position is applied only when the adapter is built, which after recreation
            // means the restored value.
            if (mCurrentIdex != -1) {
                mManager.scrollToPosition(mCurrentIdex);
            }
            mRecycler_View.setLayoutManager(mManager);
            mRecycler_View.setAdapter(mAdapter);
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
        }
    }

    /**
     * 改变进度条
     */
    public void changeProgress(AppInfo appInfo, String errorMessage) {
        // Finds the row by its download path tag. If the row is off-screen, nothing happens,
        // including no error dialog.
        View itemView = mRecycler_View.findViewWithTag(appInfo.mDownLoadPath);
        if (itemView != null) {
            TextView provalue_Text = (TextView) itemView.findViewById(R.id.provalue_text);
            provalue_Text.setText("正在下载 " + appInfo.mProValue + "%");
            // The list refreshes only when the download is complete (for example 1048576 of
            // 1048576 bytes) or an error message is given; plain progress only updates the text.
            if (appInfo.mCompleteSize == appInfo.mAppSize || errorMessage != null) {
                if (errorMessage != null) {
                    Util.toastDialogMessage(this, errorMessage);
                }
                // The progress text's tag is cast to an int and used as the item's position in
                // mAppInfos.
                mAppInfos.set((int) provalue_Text.getTag(), appInfo);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too fast after the last one are ignored.
        if (!FastClickUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.reload_btn:
                    // Reloading goes through the same guard, so it can't overlap a running
                    // request.
                    getDatas();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onScrolledToBottom() {
        // Footer visibility is set in showUI from mFooterLen, so loading stops once the footer is
        // hidden.
        if (mFooter_View.getVisibility() == View.VISIBLE) {
            getDatas();
        }
    }

    @Override
    public void showVisibleOne(RecyclerView recyclerView, int newState) {
        // Records the first visible position on every state change, whatever the new state is.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager gridManager = (LinearLayoutManager) layoutManager;
            mCurrentIdex = gridManager.findFirstVisibleItemPosition();
        }
    }
}
