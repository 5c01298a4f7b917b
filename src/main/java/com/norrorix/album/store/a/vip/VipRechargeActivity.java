/*
 * Shows the VIP recharge plans fetched from the server as a selectable list, and starts an Alipay
 * payment for the chosen plan. getData loads the plans into list and calls addView for each one;
 * addView inflates a row and records its views in three parallel lists whose indices match list.
 * ItemOnClickImpl restyles those rows and moves currentPosition. Tapping the open button hands the
 * selected plan to VipAlipayThread with this activity as listener; twoStringOneIntFilter runs pay,
 * whose result returns through handler, and on success the local user row is updated and a cache
 * thread is started with oneIntFilter as its callback. Scroll offset, selection, plans, user and
 * load state are saved so rows can be rebuilt on recreation without a new request.
 */
package com.norrorix.album.store.a.vip;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norrorix.album.store.R;
import com.norrorix.album.store.alipay.AlipyUtil;
import com.norrorix.album.store.alipay.PayResult;
import com.norrorix.album.store.bean.ComboInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.allinterface.OneIntFilter;
import com.norrorix.album.store.utils.allinterface.TwoStringOneIntFilter;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.thread.UserCacheAction_invalidUserInfoCacheThread;
import com.norrorix.album.store.utils.thread.VipAlipayThread;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipRechargeActivity extends Activity implements View.OnClickListener, TwoStringOneIntFilter,OneIntFilter {
    /**
     * Static, so computed once when the class is initialised. The millisecond suffix makes the tag
     * distinct per process run. It marks the request from getData so that onDestroy can cancel it
     * in one call.
     */
    public static final String TAG = VipRechargeActivity.class.getSimpleName() + System.currentTimeMillis();
    private ScrollView scrollView;
    private LinearLayout recharge_view;
    private RelativeLayout fastopen_view;
    /**
     * Row containers, price labels and title labels are kept in parallel lists, one entry per
     * addView call. Entry i of each list belongs to the same row and to list.get(i), which
     * ItemOnClickImpl and the payment code rely on.
     */
    private ArrayList<RelativeLayout> mLinearLayouts = new ArrayList<>();
    private ArrayList<TextView> mTextViews = new ArrayList<>();
    private ArrayList<TextView> mtitleTextViews = new ArrayList<>();
    /**
     * Index of the selected plan. It starts at 0, so the first row is highlighted, and pay and the
     * open button use it to index list.
     */
    private int currentPosition;
    private RelativeLayout back_view;
    private TextView title_text, open_text;
    /**
     * Last vertical scroll offset seen during a touch move, saved so a restored activity can
     * scroll back to it.
     */
    private int scrollTop;
    private ArrayList<ComboInfo> list = new ArrayList<>();
    private RelativeLayout load_view;
    private ImageView reload_btn;
    private AnimationDrawable animationDrawable;
    /**
     * Set once a response with a nonzero code arrives. On restore it decides between rebuilding
     * rows from the bundle and fetching again.
     */
    private boolean mIsLoad;
    private int loginuid=0;
    private UserInfo userInfo=new UserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viprecharge);
        initUI();
        addEventListener();
        // A non-null bundle means the activity is being recreated. onRestoreInstanceState then
        // either rebuilds the rows or fetches, so fetching here as well would append a second set
        // of rows.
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
        // Cancels requests tagged with TAG, the only tag getData uses.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("scrollTop",scrollTop);
        outState.putInt("currentPosition",currentPosition);
        // list and userInfo are stored as Serializable, so ComboInfo and UserInfo must stay
        // serializable for saving to succeed.
        outState.putSerializable("list",list);
        outState.putSerializable("userInfo",userInfo);
        outState.putInt("loginuid",loginuid);
        outState.putBoolean("mIsLoad",mIsLoad);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIsLoad=savedInstanceState.getBoolean("mIsLoad");
        if(mIsLoad){
            currentPosition = savedInstanceState.getInt("currentPosition");
            list= (ArrayList<ComboInfo>) savedInstanceState.getSerializable("list");
            userInfo= (UserInfo) savedInstanceState.getSerializable("userInfo");
            loginuid=savedInstanceState.getInt("loginuid");
            // Rows are rebuilt from the restored plans. addView highlights the row at the restored
            // currentPosition and sets the open button's label from it.
            for (int i = 0; i < list.size(); i++) {
                addView(i, list.size(), list.get(i));
            }
            // Posted so the scroll runs after the newly added rows have gone through layout and
            // the content is tall enough to reach the saved offset.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0,savedInstanceState.getInt("scrollTop"));
                }
            });
        }else{
            getData();
        }
    }

    private void initUI() {
        back_view = (RelativeLayout) findViewById(R.id.back_view);
        title_text = (TextView) findViewById(R.id.title_text);
        open_text = (TextView) findViewById(R.id.open_text);
        title_text.setText(R.string.jm_vip_viprecharge_str);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        recharge_view = (LinearLayout) findViewById(R.id.recharge_view);
        fastopen_view = (RelativeLayout) findViewById(R.id.fastopen_view);
        load_view = (RelativeLayout) findViewById(R.id.load_view);
        // The loading drawable is taken from its ImageView so getData's callbacks can start and
        // stop its frame animation.
        animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage)).getDrawable();
        reload_btn = (ImageView) findViewById(R.id.reload_btn);
    }

    private void addEventListener() {
        back_view.setOnClickListener(this);
        reload_btn.setOnClickListener(this);
        fastopen_view.setOnClickListener(this);
        // Records the offset only on ACTION_MOVE and returns false, so the ScrollView still
        // receives and handles the touch itself.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        scrollTop = v.getScrollY();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Reads the logged-in uid and its stored user row first, because the payment handler later
     * uses userInfo's VIP total and deadline. It then requests the plan list.
     */
    private void getData() {
        // Falls back to uid 0 when no login id has been stored.
        loginuid= DiyData.getIntance().getIntegerData(VipRechargeActivity.this,"loginuid",0);
        userInfo= UserDao.getInstan(VipRechargeActivity.this).readUser(loginuid);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("aid", "900007");
        OkHttpUtils.get().url(Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json",VipRechargeActivity.this)).params(map).tag(TAG).build().execute(new StringCallback() {

            @Override
            public void onBefore(Request request) {
                // Before the request, content and the reload button are hidden and the loader is
                // shown. onAfter undoes only the loader, so content reappears only when onResponse
                // finds plans.
                fastopen_view.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                load_view.setVisibility(View.VISIBLE);
                reload_btn.setVisibility(View.GONE);
                animationDrawable.start();
            }

            @Override
            public void onAfter() {
                load_view.setVisibility(View.GONE);
                animationDrawable.stop();
            }

            @Override
            public void onError(Call call, Exception e) {
                // After a failure only the reload button comes back, and tapping it runs getData
                // again.
                if (VipRechargeActivity.this != null && !VipRechargeActivity.this.isFinishing()) {
                    reload_btn.setVisibility(View.VISIBLE);
                    Util.toastMessage(VipRechargeActivity.this, R.string.jm_net_is_not_connect_str);
                }
            }

            @Override
            public void onResponse(String result) {
                try {
                    if (VipRechargeActivity.this != null && !VipRechargeActivity.this.isFinishing()) {
                        JSONObject jsonObject = new JSONObject(result);
                        // A code of 0 is treated as an error whose msg is toasted. Any other code
                        // is treated as success and parsed.
                        if (jsonObject.getInt("code") == 0) {
                            Util.toastMessage(VipRechargeActivity.this, jsonObject.getString("msg"));
                        } else {
                            mIsLoad = true;
                            JSONArray jsonArray = jsonObject.getJSONArray("datas");
                            // With an empty datas array, scrollView and the open button stay
                            // hidden as onBefore left them.
                            if (jsonArray.length() != 0) {
                                scrollView.setVisibility(View.VISIBLE);
                                fastopen_view.setVisibility(View.VISIBLE);
                                mLinearLayouts.clear();
                                mTextViews.clear();
                                mTextViews.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    ComboInfo info = new ComboInfo();
                                    info.spendmoney = object.getDouble("spendmoney");
                                    info.magiccoin = object.getInt("magiccoin");
                                    info.extracoin = object.getInt("extracoin");
                                    info.name = object.getString("name");
                                    // Keeps the name up to and including its last 月; for example
                                    // "3月会员" becomes "3月". When 月 is absent, lastIndexOf gives -1,
                                    // so the name becomes empty.
                                    info.name=info.name.substring(0,info.name.lastIndexOf("月")+1);//截取名字
                                    info.vipduration = object.getInt("vipduration");
                                    // Each row is built with index i, the index the plan receives
                                    // in list when list starts empty; selection and payment both
                                    // depend on that match.
                                    addView(i, jsonArray.length(), info);
                                    list.add(info);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing field stops parsing at that plan, and rows
                    // already added stay on screen.
                    e.printStackTrace();
                }
            }
        });

    }

    private void addView(int position, int size, ComboInfo info) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_viprecharge_item, null);
        RelativeLayout item_view = (RelativeLayout) view.findViewById(R.id.item_view);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        TextView payTextView = (TextView) view.findViewById(R.id.payTextView);
        TextView contentTextView = (TextView) view.findViewById(R.id.contentTextView);
        mLinearLayouts.add(item_view);
        mTextViews.add(payTextView);
        mtitleTextViews.add(titleTextView);
        recharge_view.addView(view);
        // The selected row gets white text on the filled red button and a red-stroked card. The
        // other rows get dark titles, red price text and an outlined button, the same styles
        // ItemOnClickImpl applies.
        if (currentPosition == position) {
            payTextView.setTextColor(getResources().getColor(R.color.white));
            titleTextView.setTextColor(getResources().getColor(R.color.color_f53046));
            payTextView.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_f53c46_btn2);
            item_view.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stroke_f53c46);
        } else {
            titleTextView.setTextColor(getResources().getColor(R.color.color_333));
            payTextView.setTextColor(getResources().getColor(R.color.color_f53046));
            payTextView.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_fff_stroke_f53c46_btn);
            item_view.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffff);
        }

        if(currentPosition==position){
            // Only the selected plan writes the open button's label, so the button names the plan
            // a tap on it would pay for.
            open_text.setText(info.name+"立即开通");
        }
        titleTextView.setText(info.name);
        // spendmoney is a double, so 30 renders as "¥ 30.0". The gift line sums both coin amounts,
        // so 100 plus 20 shows 120.
        payTextView.setText("¥ " + info.spendmoney);
        contentTextView.setText("赠送" + (info.extracoin + info.magiccoin) + "魔币");

        item_view.setOnClickListener(new ItemOnClickImpl(position));
    }

    /**
     * Click handler bound to one row index. It restyles every row so only the clicked one looks
     * selected, and moves currentPosition and the button label to it.
     */
    private class ItemOnClickImpl implements View.OnClickListener {
        private int position;

        public ItemOnClickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Tapping the row that is already selected does nothing.
            if (position != currentPosition) {
                for (int i = 0; i < mLinearLayouts.size(); i++) {
                    RelativeLayout payImageView = mLinearLayouts.get(i);
                    TextView text = mTextViews.get(i);
                    TextView titleText = mtitleTextViews.get(i);
                    if (i == position) {
                        currentPosition = i;
                        text.setTextColor(getResources().getColor(R.color.white));
                        titleText.setTextColor(getResources().getColor(R.color.color_f53046));
                        text.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_f53c46_btn2);
                        payImageView.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stroke_f53c46);
                        open_text.setText(list.get(currentPosition).name+"立即开通");
                    } else {
                        titleText.setTextColor(getResources().getColor(R.color.color_333));
                        text.setTextColor(getResources().getColor(R.color.color_f53046));
                        text.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_fff_stroke_f53c46_btn);
                        payImageView.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffff);
                    }
                }
            }
        }
    }

    /**
     * URL-encodes the signature, then appends it and the sign type to the order string. It runs
     * the blocking PayTask.pay call on a new thread, because that call must not run on the main
     * thread, and sends the raw result to handler as message 2.
     */
    private void pay(String orderInfo, String sign) {
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the unencoded signature is used.
            e.printStackTrace();
        }
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipyUtil.getIntance().getSignType();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(VipRechargeActivity.this);
                String result = alipay.pay(payInfo);
                Message msg = new Message();
                msg.what = 2;
                HashMap<String, Object> map = new HashMap<>();
                // The plan is read at currentPosition after pay returns. It travels with the
                // result so the handler knows which coins and VIP days to apply.
                map.put("info", list.get(currentPosition));
                map.put("result", result);
                msg.obj = map;
                handler.sendMessage(msg);
            }
        };
        new Thread(payRunnable).start();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views and show toasts.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ComboInfo info = (ComboInfo) map.get("info");
                    PayResult payResult = new PayResult((String) map.get("result"));
                    String resultStatus = payResult.getResultStatus();
                    // Status 9000 is handled as success. It sets the NeedReFresh flag to 1 and
                    // passes magiccoin plus extracoin, VIP status 1, the total time plus
                    // vipduration, and the deadline advanced by vipduration days to
                    // updateWealthAndVip. It then starts the cache thread with this activity as
                    // its listener.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        DiyData.getIntance().insertIntegerData(VipRechargeActivity.this,"NeedReFresh",1);
                        Util.toastMessage(VipRechargeActivity.this, "支付成功");
                        UserDao.getInstan(VipRechargeActivity.this).updateWealthAndVip(info.magiccoin + info.extracoin, 1, userInfo.viptotaltime + info.vipduration, RelativeDateFormat.addDay(userInfo.vipdeadline, info.vipduration), loginuid);
                        new UserCacheAction_invalidUserInfoCacheThread(VipRechargeActivity.this,loginuid,1,VipRechargeActivity.this).start();
                    } else if(TextUtils.equals(resultStatus, "8000")){
                        Util.toastMessage(VipRechargeActivity.this, "正在等待支付中");
                    }else{
                        Util.toastMessage(VipRechargeActivity.this,"支付失败");
                    }
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        // Returns early for all three views when FastClickUtil reports a fast repeat tap.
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
            case R.id.fastopen_view:
                // There is nothing to pay for until plans have loaded.
                if (list == null || list.size() == 0)
                    return;
                ComboInfo info = list.get(currentPosition);
                // This activity is passed as the listener; twoStringOneIntFilter is the method
                // through which an order string and signature reach pay.
                new VipAlipayThread(this,VipRechargeActivity.this,info).start();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Applied after finish so the closing screen slides out to the right.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Receives the order string and signature and starts the Alipay flow through pay.
     */
    @Override
    public void twoStringOneIntFilter(String orderInfo, String sign, final int wealth) {
        pay(orderInfo, sign);
    }

    /**
     * Callback of the cache thread started after a successful payment. It refreshes the VIP main
     * screen if an instance is recorded, then closes this screen with the slide animation.
     */
    @Override
    public void oneIntFilter(int myVipStatus) {
        if(VipMainActivity.intance!=null){
            VipMainActivity.intance.setData();
        }
        onBackPressed();
    }

}
