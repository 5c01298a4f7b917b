/*
 * Shows the signed-in user's daily tasks in a ListView that has one header row, and reloads the
 * task list from the server every time the screen resumes. getData sends the query, showJSON turns
 * the "datas" array into DaliyTaskInfo objects in mDaliyTaskList, and showUI builds the adapter
 * and scrolls back to the saved spot. mScrollPos and mScrollTop are kept up to date by the scroll
 * listener, saved and restored across recreation, and used again after each load. A reload button
 * appears on any failure, and tapping it runs the same request.
 */
package com.norrorix.album.store.a.user;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.user.DaliyTaskAdapter;
import com.norrorix.album.store.bean.DaliyTaskInfo;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaliyTaskActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Every request from this screen carries this tag, so onDestroy can cancel whatever is still
     * pending. The timestamp is read once, when the class is initialised, so all instances in one
     * process share the same tag.
     */
    public static final String TAG = DaliyTaskActivity.class.getSimpleName() + System.currentTimeMillis();
    private RelativeLayout mBack_View, mLoad_View;
    private ImageView mReload_Btn;

    // 加载动画
    private AnimationDrawable mAnimationDrawable;
    /**
     * Cleared and refilled on each successful response; the adapter is built directly over this
     * list.
     */
    private ArrayList<DaliyTaskInfo> mDaliyTaskList = new ArrayList<DaliyTaskInfo>();
    private ListView mListView;
    /**
     * mScrollPos is the first visible adapter position, and the header row counts as position 0.
     * mScrollTop is the pixel offset of that row from the top of the list. showUI passes both to
     * setSelectionFromTop.
     */
    private int mScrollPos, mScrollTop;
    private View mHeadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daliytask);
        initUI();
        addEventListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, not only the first, so the task counts refresh after the user
        // comes back from another screen.
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops late callbacks from touching views after the activity has been destroyed.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mScrollPos", mScrollPos);
        outState.putInt("mScrollTop", mScrollTop);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The restored values are not applied here; they take effect in showUI after the next
        // successful load that onResume starts.
        super.onRestoreInstanceState(savedInstanceState);
        // 恢复ListView的位置
        mScrollPos = savedInstanceState.getInt("mScrollPos");
        mScrollTop = savedInstanceState.getInt("mScrollTop");
    }

    private void initUI() {
        TextView title_Text = (TextView) findViewById(R.id.title_text);
        title_Text.setText(R.string.jm_my_task_str);
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage)).getDrawable();
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setDividerHeight(0);
        // A freshly inflated ListView has no headers, so the header is added once, before any
        // adapter is set.
        if (mListView.getHeaderViewsCount() == 0) {
            mHeadView = LayoutInflater.from(this).inflate(R.layout.layout_daliytask_headview, null);
            mListView.addHeaderView(mHeadView);
        }
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mReload_Btn.setOnClickListener(this);
        mListView.setOnScrollListener(this);
    }

    private void getData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("aid", "9993");
        // The stored uid defaults to 0 when none is saved, and 0 is sent as is.
        map.put("login_uid", String.valueOf(DiyData.getIntance().getIntegerData(DaliyTaskActivity.this, "loginuid", 0)));

        OkHttpUtils.get().url(Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json", DaliyTaskActivity.this)).params(map).tag(TAG)
                .build().execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request) {
                        // The spinner appears only on the first load. Reloads on resume keep the
                        // current list visible while the request runs.
                        if (mDaliyTaskList.size() == 0) {
                            mLoad_View.setVisibility(View.VISIBLE);
                            mReload_Btn.setVisibility(View.GONE);
                            mAnimationDrawable.start();
                        }
                    }

                    @Override
                    public void onAfter() {
                        // Called after both success and error, so the loading overlay never stays
                        // up.
                        mLoad_View.setVisibility(View.GONE);
                        mAnimationDrawable.stop();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (DaliyTaskActivity.this == null || DaliyTaskActivity.this.isFinishing()) {
                            return;
                        }
                        mReload_Btn.setVisibility(View.VISIBLE);
                        Util.toastMessage(DaliyTaskActivity.this, R.string.jm_net_is_not_connect_str);
                    }

                    @Override
                    public void onResponse(String result) {
                        Log.e("33333", result);
                        try {
                            if (DaliyTaskActivity.this == null || DaliyTaskActivity.this.isFinishing()) {
                                return;
                            }
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            // A code of 0 means failure here: the server's "msg" is shown and the
                            // reload button appears. Any other code is treated as data.
                            if (code == 0) {
                                mReload_Btn.setVisibility(View.VISIBLE);
                                Util.toastMessage(DaliyTaskActivity.this, jsonObject.getString("msg"));
                            } else {
                                // Clearing before parsing keeps the list from holding duplicate
                                // rows across reloads.
                                mDaliyTaskList.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("datas");
                                showJSON(jsonArray);
                                // The check is on the raw array length. Items that fail to parse
                                // are skipped, so a non-empty array can still leave the list empty
                                // but visible.
                                if (jsonArray.length() == 0) {
                                    Util.toastMessage(DaliyTaskActivity.this, "获取数据失败,请重新加载");
                                    mReload_Btn.setVisibility(View.VISIBLE);
                                    mListView.setVisibility(View.INVISIBLE);
                                } else {
                                    mListView.setVisibility(View.VISIBLE);
                                    showUI();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mReload_Btn.setVisibility(View.VISIBLE);
                            Util.toastMessage(DaliyTaskActivity.this, "获取数据失败,请重新加载");
                        }
                    }
                });
    }

    /**
     * Parses each element on its own. A JSONException drops only that item, and the rest are still
     * added.
     */
    private void showJSON(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            DaliyTaskInfo info = new DaliyTaskInfo();
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                info.mintro = obj.getString("mintro");
                info.limittimespercycle = obj.getInt("limittimespercycle");
                info.earnnum = obj.getInt("earnnum");
                // This is the maximum reward per cycle; for example, limittimespercycle 3 and
                // earnnum 10 give maxcount 30.
                info.maxcount = info.limittimespercycle * info.earnnum;
                info.type = obj.getInt("type");
                info.mid = obj.getInt("mid");
                JSONArray array = obj.getJSONArray("datas9992");
                // An empty "datas9992" array means no progress, so currentcount is 0. Otherwise
                // the first entry's timescurcycle times earnnum is used; for example, 2 × 10 = 20.
                if (array.length() == 0) {
                    info.currentcount = 0;
                } else {
                    int timescurcycle = array.getJSONObject(0).getInt("timescurcycle");
                    info.currentcount = info.earnnum * timescurcycle;
                }
                // Only types 10 and above carry share fields. Reading them for lower types would
                // throw and drop the item.
                if (info.type >= 10) {
                    info.faceimgUrl = obj.getString("faceimg");
                    info.sharelink = obj.getString("sharelink");
                    info.shareContent = obj.getString("sharecontent");
                    info.title = obj.getString("title");
                }

                mDaliyTaskList.add(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showUI() {
        mListView.setAdapter(new DaliyTaskAdapter(this, mDaliyTaskList));
        // Restores the position saved by the scroll listener or by onRestoreInstanceState. This
        // has to run after setAdapter, or the list has no rows to select.
        mListView.setSelectionFromTop(mScrollPos, mScrollTop);
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        // The pixel offset is refreshed on every state change, but only while the list has data.
        if (mDaliyTaskList.size() != 0) {
            // 获取ListView当前第一项距离ListView顶部偏移值
            View itemView = mListView.getChildAt(0);
            mScrollTop = (itemView == null) ? 0 : itemView.getTop();
        }
        // 当前滚动状态为停止（静止）的时候记住ListView当前第一项位置
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // The position is recorded only once scrolling has stopped.
            mScrollPos = mListView.getFirstVisiblePosition();
        }

    }
    @Override
    public void onClick(View v) {
        // When FastClickUtil reports a fast double click, the click is dropped, so one tap cannot
        // start two requests.
        if (FastClickUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;

            case R.id.reload_btn:
                getData();
                break;

            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        // Must follow finish so that the slide-right animation replaces the default exit
        // transition.
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
