/*
 * Shows the members of one community theme as a paged list fetched over HTTP. getData asks for 20
 * rows at a time. The first request replaces mMemberList and builds the adapter; later requests
 * start at the current list size and only refresh the adapter. A footer row appears only after a
 * page comes back exactly full, and that also switches mLOAD_MORE to load-more mode. Scrolling to
 * the bottom while the footer is visible fetches the next page, guarded by mLoadFlags, and the
 * list, scroll position and paging state are saved to and restored from the instance Bundle.
 */
package com.norrorix.album.store.a.community;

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

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.community.MemberAdapter;
import com.norrorix.album.store.bean.community.MemberInfo;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.community.CommunityJSONHelper;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述:成员列表<br>
 */
public class MemberActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener{
    /**
     * Every request is tagged with this value so onDestroy can cancel the ones still pending; the
     * time suffix is taken once, when the class is initialised.
     */
    public static final String TAG= MemberActivity.class.getSimpleName()+System.currentTimeMillis();
    private ListView mListView;
    private View mFooterView;
    /**
     * Footer height in pixels (60dp), used as a negative top padding to collapse the footer while
     * it is hidden.
     */
    private int mFooterViewHeight;
    /**
     * Adapter position of the first visible row and the pixel top of that row; both are saved and
     * passed back to setSelectionFromTop on restore.
     */
    private int mScrollPos;
    private int mScrollTop;
    /**
     * Index just past the last visible row (first plus visible count) and the total row count
     * including the footer; when the two are equal, the bottom has been reached.
     */
    private int mVisibleItemCounts;
    private int mTotalItemCounts;
    /**
     * True while a load-more request is in flight, so repeated idle events do not start a second
     * one; cleared in onAfter.
     */
    private boolean mLoadFlags;
    /**
     * Stays 0 until the first full page arrives and is then 1; it decides both the start_row sent
     * and whether a response replaces or extends the list.
     */
    private int mLOAD_MORE;
    /**
     * Size of the last page received, kept so the footer's visibility can be rebuilt after a
     * restore.
     */
    private int mFooterLen;
    private AnimationDrawable mAnimationDrawable,mFooterAnimationDrawable;
    private ImageView mReload_Btn;
    private RelativeLayout mLoad_View,mBack_View;
    private ArrayList<MemberInfo> mMemberList=new ArrayList<>();
    private MemberAdapter mAdapter;
    private int mThemeId,mLoginUid;
    /**
     * Set once any page has been parsed; on restore it chooses between rebuilding from saved data
     * and fetching again.
     */
    private boolean mIsLoad;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_listview_normal);
        super.onCreate(savedInstanceState);
        getIntentData();
        initUI();
        addEventListener();
        // With a saved state, onRestoreInstanceState decides whether to reuse the saved list or
        // fetch.
        if(savedInstanceState==null){
            getData();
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
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader.getInstance().clearMemoryCache();
        // Cancels requests still pending so their callbacks do not arrive for a destroyed
        // activity.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mMemberList",mMemberList);
        outState.putInt("mScrollPos",mScrollPos);
        outState.putInt("mScrollTop",mScrollTop);
        outState.putInt("mLOAD_MORE",mLOAD_MORE);
        outState.putInt("mFooterLen",mFooterLen);
        outState.putBoolean("mIsLoad",mIsLoad);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIsLoad=savedInstanceState.getBoolean("mIsLoad");
        if(mIsLoad){
            // The adapter is recreated around the restored list before scrolling, because
            // setSelectionFromTop needs the rows present; the footer is then reshown from the
            // saved page size.
            mMemberList= (ArrayList<MemberInfo>) savedInstanceState.getSerializable("mMemberList");
            mScrollPos=savedInstanceState.getInt("mScrollPos");
            mScrollTop=savedInstanceState.getInt("mScrollTop");
            mLOAD_MORE=savedInstanceState.getInt("mLOAD_MORE");
            mFooterLen=savedInstanceState.getInt("mFooterLen");
            showUI();
            mListView.setSelectionFromTop(mScrollPos,mScrollTop);
            showorhieFooterView(mFooterLen);
        }else{
            getData();
        }
    }
    /**
     * 获取Intent传递过来的数据
     */
    private void getIntentData() {
        mThemeId= getIntent().getIntExtra("themeid",0);
        // Logged-in user id read from the app's stored settings, 0 when absent; it is sent with
        // each request.
        mLoginUid= DiyData.getIntance().getIntegerData(this,"loginuid",0);
    }
    /**
     * 初始化控件
     */
    private void initUI() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageView loadImage= (ImageView) findViewById(R.id.loadImage);
        mAnimationDrawable= (AnimationDrawable) loadImage.getDrawable();
        mReload_Btn= (ImageView) findViewById(R.id.reload_btn);
        mBack_View= (RelativeLayout) findViewById(R.id.back_view);
        TextView title_text= (TextView) findViewById(R.id.title_text);
        title_text.setText(R.string.jm_communitymember_str);
        mListView= (ListView) findViewById(R.id.listView);
        mListView.setDividerHeight(0);
        // Guard so the footer is added only once; it starts hidden until a full page arrives.
        if(mListView.getFooterViewsCount()==0){
            mFooterViewHeight=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,60.0f,getResources().getDisplayMetrics());
            mFooterView=getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
            ImageView mLoadprogressBar = (ImageView) mFooterView.findViewById(R.id.load_progressBar);
            mFooterAnimationDrawable = (AnimationDrawable) mLoadprogressBar.getDrawable();
            mListView.addFooterView(mFooterView);
            showorhieFooterView(0);
        }
        mLoad_View= (RelativeLayout) findViewById(R.id.load_view);
    }
    private void addEventListener() {
        mReload_Btn.setOnClickListener(this);
        mBack_View.setOnClickListener(this);
        // PauseOnScrollListener pauses image loading while scrolling and flinging and forwards
        // scroll events to this activity's own onScroll and onScrollStateChanged.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
    }
    private void getData() {
        HashMap<String,String> map=new HashMap<>();
        map.put("aid","600741");
        // The first page starts at row 0; later pages start at the number of rows already held, so
        // after two full pages the request asks from row 40.
        map.put("start_row", mLOAD_MORE == 0?"0":""+mMemberList.size());
        map.put("query_id",""+mThemeId);
        map.put("login_uid",""+mLoginUid);
        map.put("show_num",String.valueOf(20));
        OkHttpUtils.get().url(Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json",MemberActivity.this))
                .params(map).tag(TAG).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                // Only the first load shows the full-screen spinner; load-more uses the footer's
                // own animation, which onScrollStateChanged starts.
                if(mLOAD_MORE==0){
                    mReload_Btn.setVisibility(View.GONE);
                    mLoad_View.setVisibility(View.VISIBLE);
                    mAnimationDrawable.start();
                }
            }
            @Override
            public void onAfter() {
                // Runs after both success and failure, so the load-more guard is released and both
                // spinners stop however the request ends.
                mLoadFlags=false;
                mLoad_View.setVisibility(View.GONE);
                mAnimationDrawable.stop();
                ((TextView) mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.VISIBLE);
                ((RelativeLayout) mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.INVISIBLE);
                mFooterAnimationDrawable.stop();
            }
            @Override
            public void onError(Call call, Exception e) {
                // Skipped once the activity is finishing so no views or toasts are touched; the
                // reload button is offered only when nothing has been loaded yet.
                if(!MemberActivity.this.isFinishing()){
                    if(mLOAD_MORE==0){
                        mReload_Btn.setVisibility(View.VISIBLE);
                    }
                    Util.toastMessage(MemberActivity.this,R.string.jm_net_is_not_connect_str);
                }
            }
            @Override
            public void onResponse(String result) {
                try{
                    if(!MemberActivity.this.isFinishing()){
                        JSONObject resobj = new JSONObject(result);
                        int code = resobj.getInt("code");
                        // A code of 0 is treated as a server-busy reply and leaves the list as it
                        // was.
                        if(code==0){ // 服务器繁忙
                            if(mLOAD_MORE==0){
                                mReload_Btn.setVisibility(View.VISIBLE);
                            }
                            Util.toastMessage(MemberActivity.this,R.string.jm_server_busy_str);
                        }else{
                            mIsLoad=true;
                            JSONArray jsonArray = resobj.getJSONArray("datas");
                            // The page size is recorded so it survives into saved state and drives
                            // the footer below.
                            mFooterLen=jsonArray.length();
                            if(mLOAD_MORE==0){
                                mMemberList.clear();
                            }
                            // The helper receives the list together with the response and its data
                            // array; the adapter then shows whatever mMemberList holds.
                            CommunityJSONHelper.getIntance().showMemberJsonArray(mMemberList, resobj, jsonArray);
                            // The first page builds a new adapter; later pages only notify the
                            // existing one, which already wraps the same list.
                            if (mLOAD_MORE == 0) {     // 刷新
                                showUI();
                            } else {    // 加载更多
                                mAdapter.notifyDataSetChanged();
                            }
                            showorhieFooterView(jsonArray.length());
                        }
                    }
                }catch(Exception e){
                    // Malformed JSON or a missing field ends up here and is reported like a busy
                    // server.
                    if(!MemberActivity.this.isFinishing()){
                        if(mLOAD_MORE==0){
                            mReload_Btn.setVisibility(View.VISIBLE);
                        }
                        Util.toastMessage(MemberActivity.this,R.string.jm_server_busy_str);
                    }
                }
            }
        });
    }
    /**
     * 显示或者隐藏FooterView
     */
    private void showorhieFooterView(int len){
        // A page shorter than 20 rows, or an empty one, is taken as the end of the data, so the
        // footer is hidden and collapsed. For example, 20 rows show the footer and set mLOAD_MORE
        // to 1, while 7 or 0 rows hide it. The 20 matches show_num in getData.
        if(len ==0 || len%20 !=0){
            mFooterView.setVisibility(View.GONE);
            mFooterView.setPadding(0,-mFooterViewHeight,0,0);
        }else{
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.setPadding(0,0,0,0);
            mLOAD_MORE=1;
        }
    }
    private void showUI() {
        mAdapter=new MemberAdapter(MemberActivity.this,mMemberList);
        mListView.setAdapter(mAdapter);
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The top offset of the first child is captured only when rows exist; an empty list keeps
        // the previous value.
        if(mMemberList.size()!=0){
            View v = mListView.getChildAt(0);
            mScrollTop = (v == null)? 0 : v.getTop();
        }
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 不滚动
                mScrollPos=mListView.getFirstVisiblePosition();
                // 判断滚动到底部
                if(mVisibleItemCounts ==mTotalItemCounts){
                    // The footer is visible only after a full page, so nothing is requested once a
                    // short page has arrived; mLoadFlags blocks a second request until onAfter.
                    if(mFooterView.getVisibility()==View.VISIBLE){
                        if(!mLoadFlags){
                            mLoadFlags=true;
                            ((TextView) mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.INVISIBLE);
                            ((RelativeLayout) mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.VISIBLE);
                            mFooterAnimationDrawable.start();
                            getData();
                        }
                    }
                }
                break;
        }
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recorded here and read when scrolling stops.
        mVisibleItemCounts =visibleItemCount+firstVisibleItem;
        mTotalItemCounts=totalItemCount;
    }
    @Override
    public void onClick(View v) {
        // Taps that arrive too soon after a previous one are ignored.
        if(!FastClickUtil.isFastDoubleClick()){
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.reload_btn:
                    // Reload repeats the request with the current paging state, so after an
                    // initial failure it asks for the first page again.
                    getData();
                    break;
            }
        }
    }
    @Override
    public void onBackPressed() {
        finish();
        // Plays the slide-out transition after finish.
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }
}
