/*
 * Shows the signed-in user's profile page (name, VIP badge, album, fan, follow and wealth counts,
 * and avatar) along with entries that open other screens. onCreate builds the views and wires each
 * listed view to onClick. getData then reads the stored login uid, requests the user info over
 * OkHttp under TAG, parses the response into mUserInfo and renders it through showUserInfo.
 * mIsLoadFlags keeps one request in flight, and the "NeedReFresh" preference, set when the user is
 * sent off to log in, makes onRestart request again. onResume rebuilds the screen and first shows
 * the user cached in UserDao, and back is handled as a double-press exit that also finishes the
 * parent activity.
 */
package com.norrorix.album.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.JMIdeaActivity;
import com.norrorix.album.store.a.JMSettingActivity;
import com.norrorix.album.store.a.UserListActivity;
import com.norrorix.album.store.a.WebUrlActivity;
import com.norrorix.album.store.a.download.DownloadActivity;
import com.norrorix.album.store.a.vip.VipMainActivity;
import com.norrorix.album.store.alipay.AlipyActivity;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.msg.ShowTipHelper;
import com.norrorix.album.store.myui.LoginDialog;
import com.norrorix.album.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.LoginCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.user.UserInfoJson;
import com.norrorix.album.store.view.toast.AppMsg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

public class MyActivity extends Activity implements View.OnClickListener, LoginCustomFilter {
    /**
     * Built once, when the class loads, from the simple name plus the clock, so every instance
     * shares it. Each getData request carries it, and onDestroy cancels by it.
     */
    public static final String TAG = MyActivity.class.getSimpleName() + System.currentTimeMillis();
    /**
     * Static handle set in initUI and cleared in onDestroy, so getIntance returns null once the
     * screen is destroyed.
     */
    public static MyActivity mIntance;
    private RelativeLayout mBg_Big;
    private RelativeLayout mLoad_View;
    private ImageView mReload_Btn;
    private LinearLayout mConcern_View;// 我的关注
    private LinearLayout mPersonal_View;// 个人信息
    private LinearLayout mFan_View;
    private LinearLayout mWealth_View;// 我的财富
    private LinearLayout mVip_View;// Vip中心
    private LinearLayout mMv_View;
    private LinearLayout mDaliyTask_View;
    private LinearLayout mIdeal_View;// 意见反馈
    private LinearLayout mUpload_View;// 我下载的相册
    private LinearLayout mMoney_View;
    private LinearLayout mInvite_View;
    private LinearLayout mTopWealth_View;
    private LinearLayout mInputCode_View;
    private ImageView mUser_Image;
    private TextView mUserName_Text;
    private ImageView img_unicomvip;
    private ImageView img_yearvip;
    private TextView mMvCount_Text;
    private Button mFan_Btn;
    private Button mConcern_Btn;
    private Button mWealth_Btn;
    private RelativeLayout mSetSet_View;// 设置
    private LinearLayout mBind_View;// 账号绑定
    /**
     * Double-back exit flag, set by the first back press and cleared 1500 ms later by message 13
     * on mHandler.
     */
    private boolean mIsExit;
    private TextView mVipLevel_Text;
    private TextView mVipYear_Text;
    private DisplayImageOptions mUserOptions; // 用户头像图片的处理
    private AnimationDrawable mAnimationDrawable;
    /**
     * Starts as an empty UserInfo so showUserInfo has an object to read before any data arrives.
     * It is replaced by the UserDao copy in onResume and by the parsed response in getData.
     */
    private UserInfo mUserInfo = new UserInfo();
    /**
     * Set to 1 by the refresh entry. onAfter shows a toast once and resets it to 0.
     */
    private int mIsNeedToast = 0;
    /**
     * True while a getData request is in flight; getData returns at once while it is set. onAfter,
     * loginSuccessful and the login-abort paths clear it.
     */
    private boolean mIsLoadFlags = false;
    /**
     * Set only after a response with a nonzero code. It is saved with the uid in
     * onSaveInstanceState so a restored screen can skip the request.
     */
    private boolean mIsLoad; // 是否已经加载
    private int mLoginUid;
    private RelativeLayout mOperate_View;
    private TextView mOperate_Text;
    /**
     * When true, getData leaves the loading overlay hidden. onAfter and the reload button reset it
     * to false.
     */
    private boolean mIsRefresh;
    private AppMsg mAppMsg = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        initUI();
        addEventListener();
        // A restored bundle skips the request here; onRestoreInstanceState then decides from the
        // saved mIsLoad whether to load.
        if (savedInstanceState == null) {
            getData();
        }
    }

    /**
     * Reruns onCreate with no bundle, which rebuilds the views, rewires the listeners and calls
     * getData.
     */
    public void refresh() {
        onCreate(null);
    }

    public static MyActivity getIntance() {
        return mIntance;
    }

    /**
     * Only message 13 is handled; it ends the double-back window opened in onBackPressed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 13:
                    mIsExit = false;
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Calling onCreate with a null bundle re-inflates the layout and starts getData, so the
        // screen is rebuilt on each return to it.
        this.onCreate(null);
        // Shows the copy stored in UserDao for the current uid straight away, so the profile is
        // filled while the request started above is still pending. The response later overwrites
        // it.
        mUserInfo = UserDao.getInstan(this).readUser(mLoginUid);
        showUserInfo();
        ShowTipHelper.getIntance().showTip(this);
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
        ImageLoader.getInstance().clearMemoryCache(); // 清空缓存
        mIntance = null;
        // Cancels any getData request tagged with TAG that is still running.
        OkHttpUtils.getInstance().cancelTag(TAG); //退出时取消请求
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mLoginUid", mLoginUid);
        outState.putBoolean("mIsLoad", mIsLoad);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Example: a bundle with mIsLoad true restores mLoginUid and sends no request. With false,
        // getData runs here, since onCreate skipped it for the non-null bundle.
        mIsLoad = savedInstanceState.getBoolean("mIsLoad");
        if (mIsLoad) {
            mLoginUid = savedInstanceState.getInt("mLoginUid");
        } else {
            getData();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (LoginDialog.mIntance != null) {
        }
        // getData sets this to 1 when the user was sent to log in. When it reads 1, the data is
        // fetched once and the flag is reset to 0, so later restarts do not fetch again.
        if (DiyData.getIntance().getIntegerData(this, "NeedReFresh", 0) == 1) {
            getData();
            DiyData.getIntance().insertIntegerData(this, "NeedReFresh", 0);
        }
    }

    private void initUI() {
        // Publishes this instance for getIntance. It runs on each onCreate, including the calls
        // made from refresh and onResume.
        mIntance = this;
        mBg_Big = (RelativeLayout) findViewById(R.id.bgs_big);
        mBg_Big.setBackgroundDrawable(getResources().getDrawable(
                R.mipmap.my_head_bg));

        // Avatar options using the bundled round placeholder image; showUserInfo also reuses that
        // image when the user has no avatar URL.
        mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(
                R.mipmap.circleimage, true, true, false,
                ImageScaleType.IN_SAMPLE_INT, 0);

        ((RelativeLayout) findViewById(R.id.back_view)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_text)).setVisibility(View.INVISIBLE);
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage))
                .getDrawable();
        mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
        mConcern_View = (LinearLayout) findViewById(R.id.concern_view);
        mFan_View = (LinearLayout) findViewById(R.id.fan_view);
        mUpload_View = (LinearLayout) findViewById(R.id.upload_view);
        mTopWealth_View = (LinearLayout) findViewById(R.id.topWealth_view);
        mUserName_Text = (TextView) findViewById(R.id.username_text);
        img_unicomvip = (ImageView) findViewById(R.id.img_unicomvip);
        img_yearvip = (ImageView) findViewById(R.id.img_yearvip);
        mUser_Image = (ImageView) findViewById(R.id.user_image);
        mFan_Btn = (Button) findViewById(R.id.fan_btn);
        mConcern_Btn = (Button) findViewById(R.id.concern_btn);
        mWealth_Btn = (Button) findViewById(R.id.wealth_btn);
        mMv_View = (LinearLayout) findViewById(R.id.mv_view);
        mPersonal_View = (LinearLayout) findViewById(R.id.personal_view);
        mDaliyTask_View = (LinearLayout) findViewById(R.id.daliytask_view);
        mWealth_View = (LinearLayout) findViewById(R.id.wealth_view);
        mVip_View = (LinearLayout) findViewById(R.id.vip_view);
        mBind_View = (LinearLayout) findViewById(R.id.bind_view);
        mIdeal_View = (LinearLayout) findViewById(R.id.ideal_view);

        /* 刷新的控件 */
        mSetSet_View = (RelativeLayout) findViewById(R.id.setset_view);
        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        // The settings and refresh entries are shown on this screen, and the refresh label goes on
        // the operate view.
        mSetSet_View.setVisibility(View.VISIBLE);
        mOperate_View.setVisibility(View.VISIBLE);
        mOperate_Text = (TextView) findViewById(R.id.operate_text);
        mOperate_Text.setText(R.string.jm_refresh);
        mMvCount_Text = (TextView) findViewById(R.id.mvcount_text);// 我的相册
    }

    private void addEventListener() {
        mMv_View.setOnClickListener(this);
        mDaliyTask_View.setOnClickListener(this);
        mWealth_View.setOnClickListener(this);
        mVip_View.setOnClickListener(this);
        mUpload_View.setOnClickListener(this);
        mBind_View.setOnClickListener(this);
        mIdeal_View.setOnClickListener(this);
        mReload_Btn.setOnClickListener(this);
        mConcern_View.setOnClickListener(this);
        mPersonal_View.setOnClickListener(this);
        mFan_View.setOnClickListener(this);
        mTopWealth_View.setOnClickListener(this);
        mUser_Image.setOnClickListener(this);
        mOperate_View.setOnClickListener(this);
        mSetSet_View.setOnClickListener(this);
    }

    /**
     * 加载数据
     */
    public void getData() {
        if (LoginDialog.mIntance != null) {
        }

        // Re-entry guard: a second call while a request is pending is dropped.
        if (mIsLoadFlags) {
            return;
        }

        // The uid comes from stored preferences with a default of 0. The same value is sent as
        // both loginuid and uid, so both parameters name the signed-in user.
        mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);

        int uid = mLoginUid;

        // Unless in refresh mode, shows the loading overlay, starts its animation and hides the
        // reload button until a failure shows it again.
        if (!mIsRefresh) {
            mLoad_View.setVisibility(View.VISIBLE);
            if (!mAnimationDrawable.isRunning()) {
                mAnimationDrawable.start();
            }
            mReload_Btn.setVisibility(View.GONE);
        }

        // When not logged in and no login dialog is open, sends the user to the update-info flow
        // and hides the overlay. It also sets NeedReFresh to 1 so onRestart fetches once the user
        // returns.
        if (!UpdateUserInfoDialog.getIntance().checkIsLogin(this) && LoginDialog.mIntance == null) {
            UpdateUserInfoDialog.getIntance().takeToUpdateInfo(MyActivity.this);
            mAnimationDrawable.stop();
            mLoad_View.setVisibility(View.INVISIBLE);
            mIsLoadFlags = false;
            DiyData.getIntance().insertIntegerData(MyActivity.this, "NeedReFresh", 1);// 登录框返回要请求数据
            return;
        }

        // Set only after the login check, so that early return leaves the guard clear.
        mIsLoadFlags = true;

        // A stored uid of 0 also aborts, hiding the overlay and sending the user to the
        // update-info flow, but without setting NeedReFresh.
        if (uid == 0 && LoginDialog.mIntance == null) {
            mAnimationDrawable.stop();
            mLoad_View.setVisibility(View.INVISIBLE);
            mIsLoadFlags = false;
            UpdateUserInfoDialog.getIntance().takeToUpdateInfo(this);
            return;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("loginuid", String.valueOf(mLoginUid));
        map.put("uid", String.valueOf(uid));

        OkHttpUtils
                .get()
                .url(Util.GetRightUrl2("UserQueryAction_getUserInfo", this))
                .params(map)
                .tag(TAG)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        if (MyActivity.this == null || MyActivity.this.isFinishing() == true) {
                            return;
                        }
                        // On a network failure, the reload button appears together with a
                        // no-connection toast.
                        mReload_Btn.setVisibility(View.VISIBLE);
                        Util.toastMessage(
                                MyActivity.this, R.string.jm_net_is_not_connect_str);
                    }

                    @Override
                    public void onResponse(String response) {

                        // Any JSON or parse error falls through to the catch below, which reports
                        // the server as busy and shows the reload button.
                        try {
                            if (MyActivity.this == null || MyActivity.this.isFinishing() == true) {
                                return;
                            }

                            JSONObject obj = new JSONObject(response);
                            int code = obj.getInt("code");

                            // A code of 0 is treated as failure: the busy message and reload
                            // button are shown and mUserInfo stays unchanged. Any other code is
                            // treated as success.
                            if (code == 0) {
                                Util.toastMessage(MyActivity.this, R.string.jm_server_busy_str);
                                mReload_Btn.setVisibility(View.VISIBLE);
                                return;
                            }

                            mIsLoad = true;
                            mUserInfo = UserInfoJson.getIntance().showJSON(
                                    MyActivity.this, obj, 0);
                            showUserInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Util.toastMessage(MyActivity.this, R.string.jm_server_busy_str);
                            mReload_Btn.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAfter() {
                        // Runs after either callback. It clears refresh mode, hides the overlay,
                        // stops the animation and releases the guard so the next getData can
                        // proceed.
                        if (mIsRefresh) {
                            mIsRefresh = false;
                        }

                        mLoad_View.setVisibility(View.GONE);
                        mAnimationDrawable.stop();
                        mIsLoadFlags = false;
                        // Only a click on the refresh entry sets this, so the toast appears once
                        // per such click.
                        if (mIsNeedToast == 1) {
                            Toast.makeText(MyActivity.this, "刷新成功", Toast.LENGTH_SHORT).show();
                            mIsNeedToast = 0;
                        }
                    }
                });
    }

    /**
     * 显示用户信息
     */
    private void showUserInfo() {
        mUserName_Text.setText(mUserInfo.username);

        // Example: a vipid of 3 shows the year VIP badge. A vipid of 0 or below hides it but keeps
        // its space, since INVISIBLE is used.
        if (mUserInfo.vipid > 0) {
            img_yearvip.setVisibility(View.VISIBLE);
        } else {
            img_yearvip.setVisibility(View.INVISIBLE);
        }

        // 相册数量显示
        mMvCount_Text.setText("我的相册(" + Util.bigToMax(mUserInfo.chapterscount) + ")");
        mFan_Btn.setText(Util.bigToMax(mUserInfo.fanscount));
        mConcern_Btn.setText(Util.bigToMax(mUserInfo.followscount));
        mWealth_Btn.setText(Util.bigToMax(mUserInfo.wealth));
        // An empty URL, or one ending in "/", has no file name, so the bundled round image is
        // shown through the DRAWABLE scheme instead. avatarimgurl must be non-null, because
        // endsWith is evaluated before the length check.
        if (mUserInfo.avatarimgurl.endsWith("/") || mUserInfo.avatarimgurl.length() <= 0) {
            ImageLoader.getInstance().displayImage(
                    ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)),
                    mUser_Image, mUserOptions);
        } else {
            ImageLoader.getInstance().displayImage(mUserInfo.avatarimgurl,
                    mUser_Image, mUserOptions);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is gated on login first. Without a login and with no login dialog open, the
        // click only opens the update-info flow and nothing below runs.
        if (!UpdateUserInfoDialog.getIntance().checkIsLogin(this) && LoginDialog.mIntance == null) {
            UpdateUserInfoDialog.getIntance().takeToUpdateInfo(this);
            mIsLoadFlags = false;
            return;
        }

        // Drops a click that FastClickUtil reports as a fast double click, so one quick double tap
        // does not open a screen twice.
        if (FastClickUtil.isFastDoubleClick()) {
            return;
        }

        Intent intent;
        switch (v.getId()) {
            case R.id.operate_view:
                // Flags the toast shown in onAfter. If a request is already running, getData
                // returns at once and the flag waits for that request's onAfter.
                mIsNeedToast = 1;
                getData();
                break;
            case R.id.help_view:
                intent = new Intent(this, WebUrlActivity.class);
                intent.putExtra("curActivityName", getResources().getString(R.string.jm_my_help_str));
                intent.putExtra("url", "http://help.example:8889/help.aspx");
                intent.setClass(this, WebUrlActivity.class);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.mv_view:// 我的相册
                startActivity(new Intent(this, MyMagicActivity.class));
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.upload_view:// 我下载的相册
                startActivity(new Intent(this, DownloadActivity.class));
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.daliytask_view:
                startActivity(new Intent(this, DaliyTaskActivity.class));
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.wealth_view:
            // The wealth row and the top wealth area both open AlipyActivity.
            case R.id.topWealth_view:// 我的财富
                startActivity(new Intent(this, AlipyActivity.class));
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.vip_view:// Vip中心
                startActivity(new Intent(this, VipMainActivity.class));
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.personal_view:// 个人信息
            // Tapping the avatar opens the same detail screen as the personal-info row, with type
            // 1.
            case R.id.user_image:
                intent = new Intent(this, UserInfoDetailActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.bind_view:// 账号绑定
                startActivity(new Intent(this, BindActivity.class));
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.ideal_view:// 意见反馈
                startActivity(new Intent(this, JMIdeaActivity.class));
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.fan_view://粉丝
                // Fans and follows share UserListActivity. Both pass the signed-in uid and differ
                // only by title and type: 1 for fans, 2 for follows.
                intent = new Intent(MyActivity.this, UserListActivity.class);
                intent.putExtra("otheruserid", mLoginUid);
                intent.putExtra("title", getResources().getString(R.string.jm_fans_str));
                intent.putExtra("type", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.concern_view://我的关注
                intent = new Intent(MyActivity.this, UserListActivity.class);
                intent.putExtra("otheruserid", mLoginUid);
                intent.putExtra("title", getResources().getString(R.string.jm_concerns_str));
                intent.putExtra("type", 2);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.reload_btn://重新加载
                // Clearing refresh mode makes getData show the loading overlay again.
                mIsRefresh = false;
                getData();
                break;
            case R.id.setset_view://设置
                startActivity(new Intent(this, JMSettingActivity.class));
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a first press at time 0 sets the flag, shows the hint on the parent for 1500 ms
        // and queues message 13. A second press before 1500 ms cancels the hint and finishes both
        // the parent and this activity. A press after 1500 ms starts over.
        if (!mIsExit) {
            mIsExit = true;
            if (mAppMsg == null) {
                mAppMsg = new AppMsg(getParent());
            }
            mAppMsg = AppMsg.makeText(getParent(), getResources().getString(R.string.jm_setting_exit_click_double_str), 1500);
            mAppMsg.show();
            mHandler.sendEmptyMessageDelayed(13, 1500);
        } else {
            mAppMsg.cancel();
            getParent().finish();
            finish();
        }
    }

    @Override
    public void loginSuccessful(UserInfo userInfo) {
        // Clears the guard first so the getData call below is not dropped by a request still
        // marked pending from before the login.
        mIsLoadFlags = false;
        mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
        // A uid that is still 0 after login is reported as a network failure, with the overlay
        // hidden and the reload button shown.
        if (mLoginUid == 0) {
            Util.toastMessage(this, R.string.jm_net_is_not_connect_str);
            mLoad_View.setVisibility(View.GONE);
            mAnimationDrawable.stop();
            mReload_Btn.setVisibility(View.VISIBLE);
            return;
        }
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 32973 with RESULT_OK are rebroadcast locally as
        // "action.weiboCallback", carrying the request code, result code and data, so any receiver
        // registered for that action with LocalBroadcastManager handles them.
        if (requestCode == 32973 && resultCode == RESULT_OK) {
            Intent mIntent = new Intent("action.weiboCallback");
            mIntent.putExtra("requestCode", requestCode);
            mIntent.putExtra("resultCode", resultCode);
            mIntent.putExtra("data", data);
            LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
        }
    }
}
