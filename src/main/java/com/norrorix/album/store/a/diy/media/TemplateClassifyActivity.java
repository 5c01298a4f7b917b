/*
 * Shows one category of templates as a paged grid loaded from a server 20 at a time, and opens the
 * chosen template in SpecialTemplateActivity. onCreate reads the category from the launching
 * intent, attaches a load-more footer to the grid and requests the first page. A successful
 * response appends to the shared list, and the completion hook calls showData, which re-renders
 * the grid and decides whether the footer stays. Scrolling to the bottom while idle with the
 * footer visible requests the next page, and mLoadFlags blocks overlapping requests. Tapping a
 * paid, unauthorized template opens a purchase popup whose confirm button buys it before opening
 * it.
 */
package com.norrorix.album.store.a.diy.media;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.diy.media.TempClassifyAdapter;
import com.norrorix.album.store.bean.SpecialTemplateInfo;
import com.norrorix.album.store.db.diy.TemplateDao;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.view.FooterGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.yixia.weibo.sdk.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateClassifyActivity extends FragmentActivity implements AdapterView.OnItemClickListener,View.OnClickListener,AbsListView.OnScrollListener {

    /**
     * The current time makes the tag differ per activity instance, so onDestroy cancels only the
     * list requests this instance tagged; the purchase request carries no tag.
     */
    private String TAG=TemplateClassifyActivity.class.getSimpleName()+System.currentTimeMillis();
    private TextView text_title;
    private FooterGridView gv_classify;
    private RelativeLayout back_view;
    private TempClassifyAdapter adapter;
    /**
     * These are static, so they outlive this instance and are shared with any other instance;
     * initUi overwrites them from each launching intent.
     */
    static int loginUid,type,normal_type;
    static String name;
    static String templateId;
    private List<SpecialTemplateInfo.DataBean> list = new ArrayList<>();
    PopupWindow pop;
    LinearLayout ll_classify;
    /**
     * intentToActivity builds soPath from this base plus the user id, the template id and indexno
     * + 1.
     */
    private static String finalPath = "/9man/mcomics/recorder/";

    private View mFooterView;// 整个item布局
    private AnimationDrawable mFooterAnimationDrawable;// 加载更多的动画,
    private int mFooterViewHeight;// 底部加载更多的view的高度
    /**
     * Size of the last page received; showData passes it to showorhideFooterView to decide whether
     * more pages may exist.
     */
    private int mFooterLen;
    private boolean mIsLoad;//数据加载完毕没有
    /**
     * True while a load-more request is in flight. onScrollStateChanged sets it and the completion
     * hook clears it.
     */
    private boolean mLoadFlags;//判断是否在滑动中加载
    /**
     * Set in onScroll to the position just past the last visible item, so that it equals
     * mTotalItemCount when the grid is scrolled to the end.
     */
    private int mVisibleItemCount;
    private int mTotalItemCount;
    /**
     * Stays 0 until a full page arrives, then showorhideFooterView sets it to 1 and nothing resets
     * it. It selects the startrow sent to the server and whether showData builds a new adapter or
     * only refreshes the existing one.
     */
    private int mLOAD_MORE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tempclassify);

        initUi();
        getData();
        addEventListener();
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
        // Pending tagged calls are cancelled before teardown, so their callbacks do not touch
        // views of a destroyed activity.
        OkHttpUtils.getInstance().cancelTag(TAG);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void addEventListener() {
        gv_classify.setOnItemClickListener(this);
        /**
         * 滑动时暂停加载图片
         */
        gv_classify.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true,this));
        back_view.setOnClickListener(this);
    }

    private void getData() {
        // No request is sent once the activity is finishing.
        if (!isFinishing()) {
            String url = null;
            // normal_type 0 selects the TemplateAction_getCompanyTemplatesByType action, and 1
            // selects TemplateAction_getNormalTemplatesByType.
            if (normal_type == 0){
                url = Util.GetRightUrl2("TemplateAction_getCompanyTemplatesByType",this);
            }else if (normal_type == 1){
                url = Util.GetRightUrl2("TemplateAction_getNormalTemplatesByType",this);
            }
            Map<String,String> map = new HashMap<>();
            map.put("loginuid",""+loginUid);
            map.put("type",""+type);
            // The first request starts at row 0, and later ones start at the current list size.
            // For example, after one full page of 20 the next request asks for rows starting at
            // 20, with querynum 20.
            map.put("startrow",mLOAD_MORE == 0?"0":String.valueOf(list.size()));
            map.put("querynum",String.valueOf(20));
            map.put("lang","zh");
            OkHttpUtils.post()
                    .params(map)
                    .url(url)
                    .tag(TAG)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            ToastUtils.showToastOnUiThread(TemplateClassifyActivity.this,"网络错误");
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.getInt("code") == 1) {
                                    JSONArray jArray = json.getJSONArray("data");
                                    // This is set only when code is 1. On any other code, or if
                                    // parsing fails first, the previous page size is kept and the
                                    // footer decision reuses it.
                                    mFooterLen = jArray.length();
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject ob = jArray.getJSONObject(i);
                                        SpecialTemplateInfo.DataBean data = new SpecialTemplateInfo.DataBean();
                                        data.setTplclass(ob.getString("tplclass"));
                                        data.setHvflag(ob.getString("hvflag"));
                                        data.setIndexsofile(ob.getString("indexsofile"));
                                        data.setDatafile(ob.getString("datafile"));
                                        data.setTemplateid(ob.getString("templateid"));
                                        data.setExtendhvflag(ob.getString("extendhvflag"));
                                        data.setUsecount(ob.getString("usecount"));
                                        data.setVersion(ob.getString("version"));
                                        data.setAddtime(ob.getString("addtime"));
                                        data.setTitle(ob.getString("title"));
                                        data.setPrice(ob.getString("price"));
                                        data.setComicdatafile(ob.getString("comicdatafile"));
                                        data.setAdvanced(ob.getString("advanced"));
                                        data.setOnlineurl(ob.getString("onlineurl"));
                                        data.setFileprefix(ob.getString("fileprefix"));
                                        data.setImgurl(ob.getString("imgurl"));
                                        data.setIndexno(ob.getInt("indexno"));
                                        data.setAuthorized(ob.getString("authorized"));
                                        // getString and getInt throw when a key is missing. The
                                        // catch then drops the rest of the page, but the items
                                        // already added stay in the list.
                                        list.add(data);
                                    }
                                } else {
                                    ToastUtils.showToastOnUiThread(TemplateClassifyActivity.this,"网络错误");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAfter() {
                            // Runs as the completion step: it resets the footer to its idle look
                            // and stops the animation, then re-renders through showData.
                            mLoadFlags = false;
                            ((TextView)mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.VISIBLE);
                            ((RelativeLayout)mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.INVISIBLE);
                            mFooterAnimationDrawable.stop();
                            showData();
                        }
                    });
        }
    }


    private void initUi() {
        Intent intent = getIntent();
        loginUid = intent.getIntExtra("loginuid", 0);
        type = intent.getIntExtra("type", 0);
        normal_type = intent.getIntExtra("normal_type",0);
        name = intent.getStringExtra("name");

        text_title = (TextView) findViewById(R.id.text_classifytitle);
        gv_classify = (FooterGridView) findViewById(R.id.gv_classify);

        // Adds the footer only once. Its height is measured so it can be collapsed later.
        if (gv_classify.getFooterViewCount() == 0){
            // Converts 60dp to pixels; at a density of 2 this gives 120px. showorhideFooterView
            // uses this value as a negative top padding.
            mFooterViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            mFooterView = this.getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
            mFooterAnimationDrawable = (AnimationDrawable)((ImageView)mFooterView.findViewById(R.id.load_progressBar)).getDrawable();
            gv_classify.addFooterView(mFooterView);//要写在adapter之前
            // A count of 0 starts the footer hidden until the first page is known.
            showorhideFooterView(0);
        }

        back_view = (RelativeLayout) findViewById(R.id.back_view);
        ll_classify = (LinearLayout) findViewById(R.id.ll_classify);
    }

    private void showData() {
        mIsLoad = true;
        text_title.setText(name);
        // The adapter wraps the same list that responses append to, so later pages only need a
        // change notification instead of a new adapter.
        if (mLOAD_MORE == 0){
            adapter = new TempClassifyAdapter(this, list);
            gv_classify.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }

        // The footer reappears only if this page came back full.
        showorhideFooterView(mFooterLen);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The price string is parsed as an int, so a non-numeric price throws here. For example,
        // price "5" with authorized "0" opens the purchase popup with price 5; any price of 0 or
        // less, or any authorized value other than "0", opens the template directly.
        int price = Integer.parseInt(list.get(position).getPrice());
        String authorized = list.get(position).getAuthorized();
        if (price > 0) {
            if (authorized.equals("0")) {
                showPopwindow(price,position,1);
            } else {
                intentToActivity(position);
            }
        } else {
            intentToActivity(position);
        }
    }

    private void intentToActivity(int position) {
        Intent intent = new Intent(this, SpecialTemplateActivity.class);
        // Prefix and data path are joined with no separator, while the face and index file URLs
        // below insert "/" before the file name.
        String preUrl = list.get(position).getFileprefix().concat(list.get(position).getComicdatafile());
        intent.putExtra("preurl", preUrl);
        intent.putExtra("loginuid", loginUid);
        intent.putExtra("type", type);
        intent.putExtra("normal_type", normal_type);
        // Setting flags to 0 clears any flags on this new Intent.
        intent.setFlags(0);
        String imgurl = list.get(position).getImgurl();
        if (imgurl != null) {
            String previewUrl = list.get(position).getFileprefix().concat(list.get(position).getComicdatafile().concat("/" + imgurl));
            intent.putExtra("tempfaceurl", previewUrl);
        }
        String fileName = list.get(position).getIndexsofile();
        if (fileName != null) {
            String fileUrl = list.get(position).getFileprefix().concat(list.get(position).getComicdatafile().concat("/" + fileName));
            intent.putExtra("fileurl", fileUrl);
            // The first three characters of the index file name are sent as the scene index. A
            // name shorter than three characters throws StringIndexOutOfBoundsException.
            String sceneIndex = fileName.substring(0, 3);
            if (sceneIndex != null) {
                intent.putExtra("sceneindex", sceneIndex);
            }
        }
        intent.putExtra("position", position);
        intent.putExtra("hvflag", list.get(position).getHvflag());
        // For example, loginUid 7, template id "12" and indexno 0 give
        // "/9man/mcomics/recorder/7/12/1".
        String soPath = finalPath + loginUid + "/" + list.get(position).getTemplateid() + "/" + (list.get(position).getIndexno() + 1);
        intent.putExtra("soPath", soPath);

        startActivity(intent);
    }

    /**
     * price is used only for the prompt text. authorized is the value passed to the DAO after a
     * successful purchase.
     */
    private void showPopwindow(int price,final int position,final int authorized) {
        View contentView = LayoutInflater.from(TemplateClassifyActivity.this).inflate(R.layout.tempclassifypopwindow, null);
        pop = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView text = (TextView) contentView.findViewById(R.id.text_price);
        text.setText("此模版为收费模版,购买后享有永久使用权,是否花费" + price + "魔币购买此模版使用权!");
        pop.setFocusable(true);
        pop.setTouchable(true);
        // Together with setFocusable, a background drawable lets touches outside the popup and the
        // back key dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAtLocation(ll_classify, Gravity.CENTER, 0, 0);

        // Dims the activity window to 0.6 while the popup is up. The dismiss listener restores
        // 1.0, so every way of closing the popup must go through dismiss.
        final WindowManager.LayoutParams params = getWindow().getAttributes() ;
        params.alpha = 0.6f ;
        getWindow().setAttributes(params);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layout = getWindow().getAttributes() ;
                layout.alpha = 1.0f ;
                getWindow().setAttributes(layout);
            }
        });

        contentView.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                templateId = list.get(position).getTemplateid();
                Map<String,String> map = new HashMap<>();
                map.put("loginuid",""+loginUid);
                map.put("templateid",templateId);
                OkHttpUtils.post()
                        .params(map)
                        .url(Util.GetRightUrl2("TemplateAction_buyTemplate", TemplateClassifyActivity.this))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    if (json.getInt("code") == 1) {
                                        // After the server confirms the purchase, the local DAO is
                                        // updated with the authorized value and the template is
                                        // opened.
                                        TemplateDao.getInstan(TemplateClassifyActivity.this).updateAuthorized(authorized);
                                        intentToActivity(position);
                                    } else {
                                        ToastUtils.showToastOnUiThread(TemplateClassifyActivity.this,"网络错误");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Purchase request failures are silent.
                            @Override
                            public void onError(Call call, Exception e) { }
                        });
                // The popup closes as soon as the request is sent. The response arrives later and
                // opens the template only on success.
                pop.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 设置是否显示到底部
     * @param count
     */
    private void showorhideFooterView(int count) {
        // The footer is kept only when the last page was non-empty and a multiple of 20. For
        // example, 20 shows it and sets mLOAD_MORE to 1, while 13 or 0 hide it because no further
        // rows are expected.
        if (count == 0 || count % 20 != 0) {
            mFooterView.setVisibility(View.GONE);
            // A negative top padding equal to the footer height collapses its space in the grid.
            mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);//隐藏
        } else {
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.setPadding(0, 0, 0, 0);
            mLOAD_MORE = 1;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // The slide-out transition is applied right after finish, so it replaces the default exit
        // animation.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //滚动到底部自动加载更多
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && mVisibleItemCount == mTotalItemCount && mFooterView.getVisibility() == View.VISIBLE
                && !mLoadFlags) {
            // This runs only when scrolling has stopped, the last item including the footer is
            // visible, the footer is shown and no load is pending. The flag stops repeated idle
            // events from firing duplicate requests until the completion step clears it.
            mLoadFlags = true;
            ((TextView)mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.INVISIBLE);
            ((RelativeLayout)mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.VISIBLE);
            mFooterAnimationDrawable.start();
            getData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, firstVisibleItem 10 with 12 visible gives 22. This matches a totalItemCount
        // of 22 only when the last item, the footer, is on screen.
        this.mVisibleItemCount = firstVisibleItem + visibleItemCount;
        this.mTotalItemCount = totalItemCount;
    }
}
