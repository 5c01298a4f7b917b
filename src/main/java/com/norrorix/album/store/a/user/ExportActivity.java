/*
 * Lets the user export one chapter as an MP4 by spending coins, and shows the current wealth and
 * export state. getData asks the server for the chapter's export status, cost and the user's
 * wealth, stores the wealth through UserDao, and showUI maps the status to the bottom button's
 * label. Tapping the bottom area either starts an ExportThread with this activity as its
 * ExportCustomFilter, opens the recharge screen when coins are short, or opens downloads.
 * exportSuccess then deducts the cost locally and moves the state to processing. mExportInfo and
 * the scroll offset survive recreation, and in that case no new request is made.
 */
package com.norrorix.album.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.download.DownloadActivity;
import com.norrorix.album.store.alipay.AlipyActivity;
import com.norrorix.album.store.bean.ExportInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.ExportThread;
import com.norrorix.album.store.utils.customfilter.ExportCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportActivity extends Activity implements View.OnClickListener, ExportCustomFilter {
    /**
     * Tags all requests so onDestroy can cancel them. It is static, so it is computed once per
     * class load and shared by every instance.
     */
    public static final String TAG = ExportActivity.class.getSimpleName() + System.currentTimeMillis();

    /**
     * Taken from the "chapterid" extra, defaulting to 0. It is sent with the status query and
     * handed to ExportThread.
     */
    private int mChapterId;

    private RelativeLayout mBack_View, mLoad_View;
    private ScrollView mScrollView;
    private ImageView mUser_Image, mReload_btn;
    private TextView mTitle_Text, mDaily_Text, mWealth_Text;
    /**
     * Holds exportreadystatus (0 to 3 are handled) and spendnum, the coin cost. It is saved as a
     * Serializable across recreation.
     */
    private ExportInfo mExportInfo = new ExportInfo();
    private DisplayImageOptions mUserOptions;

    private Button mNext_ButtonF, mRecharge_Btn;
    /**
     * mScrollTop is recorded while the finger drags. mLoginUid comes from DiyData and defaults to
     * 0.
     */
    private int mScrollTop, mLoginUid;
    /**
     * Read from UserDao at creation and again on each resume, so a wealth change made on another
     * screen shows up here.
     */
    private UserInfo mUserInfo = new UserInfo();
    private LinearLayout mBottom_View;
    // 加载动画
    private AnimationDrawable mAnimationDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);
        getIntentData();
        initUI();
        addEventListener();
        // After recreation, onRestoreInstanceState supplies mExportInfo and redraws, so the server
        // is queried only on the first creation.
        if (savedInstanceState == null) {
            getData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Rereads the stored user only when a non-zero uid was found. For example, coins added in
        // AlipyActivity appear when the user returns.
        if (mLoginUid != 0) {
            mUserInfo = UserDao.getInstan(ExportActivity.this).readUser(mLoginUid);
            mWealth_Text.setText("我拥有" + mUserInfo.wealth + "魔币");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mExportInfo", mExportInfo);
        outState.putInt("mScrollTop", mScrollTop);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mExportInfo = (ExportInfo) savedInstanceState.getSerializable("mExportInfo");
        mScrollTop = savedInstanceState.getInt("mScrollTop");
        // mUserInfo was already reloaded from UserDao in getIntentData, so showUI has both the
        // avatar and the wealth.
        showUI();
        // The ScrollView has not been laid out yet at this point, so the scroll is posted 200 ms
        // later.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, savedInstanceState.getInt("mScrollTop"));
            }
        }, 200);
    }

    private void getIntentData() {
        mChapterId = getIntent().getIntExtra("chapterid", 0);
        mLoginUid = DiyData.getIntance().getIntegerData(ExportActivity.this, "loginuid", 0);

        mUserInfo = UserDao.getInstan(this).readUser(mLoginUid);
        // The circleimage placeholder is used for these options and again as the fallback avatar
        // in showUI.
        mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_exportvedio_str);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mUser_Image = (ImageView) findViewById(R.id.userImageView);
        mWealth_Text = (TextView) findViewById(R.id.wealthTextView);
        mRecharge_Btn = (Button) findViewById(R.id.rechargeBtn);
        mDaily_Text = (TextView) findViewById(R.id.dailyTextView);
        mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
        mNext_ButtonF = (Button) findViewById(R.id.next_buttonF);
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mReload_btn = (ImageView) findViewById(R.id.reload_btn);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage)).getDrawable();
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mRecharge_Btn.setOnClickListener(this);
        mBottom_View.setOnClickListener(this);
        mDaily_Text.setOnClickListener(this);
        mScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        mScrollTop = v.getScrollY();
                        break;

                    default:
                        break;
                }
                // Returning false leaves the ScrollView's own touch handling and scrolling
                // unchanged.
                return false;
            }
        });
        mReload_btn.setOnClickListener(this);
    }

    private void getData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("loginuid", String.valueOf(mLoginUid));
        map.put("chapterid", String.valueOf(mChapterId));

        // Unlike getData in the daily task screen, this request always hides the content and shows
        // the spinner, even on a reload.
        OkHttpUtils.get().url(Util.GetRightUrl2("ChapterExportQueryAction_queryChapterExportStatus", ExportActivity.this)).tag(TAG)
                .params(map).build().execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request) {
                        mScrollView.setVisibility(View.GONE);
                        mBottom_View.setVisibility(View.GONE);
                        mLoad_View.setVisibility(View.VISIBLE);
                        mAnimationDrawable.start();
                        mReload_btn.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAfter() {
                        mLoad_View.setVisibility(View.GONE);
                        mAnimationDrawable.stop();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (ExportActivity.this == null || ExportActivity.this.isFinishing()) {
                            return;
                        }
                        mReload_btn.setVisibility(View.VISIBLE);
                        Util.toastMessage(ExportActivity.this, R.string.jm_net_is_not_connect_str);
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            if (ExportActivity.this == null || ExportActivity.this.isFinishing()) {
                                return;
                            }
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            // A code of 0 means failure: the server's "msg" is shown. Any other
                            // code goes on to parse the "data" array.
                            if (code == 0) {
                                mReload_btn.setVisibility(View.VISIBLE);
                                Util.toastMessage(ExportActivity.this, jsonObject.getString("msg"));
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Only the first element is read. An empty array keeps the earlier
                                // status, cost and wealth but still reveals the content.
                                if (jsonArray.length() > 0) {
                                    JSONObject resObject = jsonArray.getJSONObject(0);
                                    mExportInfo.exportreadystatus = resObject.getInt("exportreadystatus");
                                    mExportInfo.spendnum = resObject.getInt("spendnum");
                                    mUserInfo.wealth = resObject.getInt("wealth");

                                    // The server's wealth becomes the stored value, so later reads
                                    // from UserDao in onResume agree with it.
                                    UserDao.getInstan(ExportActivity.this).updateWealth(mUserInfo.wealth, mLoginUid);
                                }
                                mScrollView.setVisibility(View.VISIBLE);
                                mBottom_View.setVisibility(View.VISIBLE);
                                showUI();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a parse error the content stays hidden from onBefore, and only
                            // the reload button is offered.
                            mReload_btn.setVisibility(View.VISIBLE);
                        }

                    }
                });
    }

    private void showUI() {
        // An empty URL, or one ending in "/", loads the bundled placeholder through the drawable
        // scheme instead of making a network request.
        if (mUserInfo.avatarimgurl.endsWith("/") || mUserInfo.avatarimgurl.length() <= 0) {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)), mUser_Image,
                    mUserOptions);
        } else {
            ImageLoader.getInstance().displayImage(mUserInfo.avatarimgurl, mUser_Image, mUserOptions);
        }
        mWealth_Text.setText("我拥有" + mUserInfo.wealth + "魔币");
        // 0 offers export, 1 says processing, 2 offers download, and 3 says the export failed and
        // the coins were returned. Any other value leaves the button label as it was.
        if (mExportInfo.exportreadystatus == 0) {
            mNext_ButtonF.setText("导出MP4文件");
        } else if (mExportInfo.exportreadystatus == 1) {
            mNext_ButtonF.setText("官方正在处理中");
        } else if (mExportInfo.exportreadystatus == 2) {
            mNext_ButtonF.setText("下载MP4文件");
        } else if (mExportInfo.exportreadystatus == 3) {
            mNext_ButtonF.setText("导出失败,魔币已退回,请重新制作导出");
        }
    }

    /**
     * The confirm button closes the dialog and opens the recharge screen; cancel only closes it.
     */
    private void showDialogInsufficientCoin() {
        final NormalDialog dialog = new NormalDialog(this);
        dialog.setTitle(R.string.jm_prompt_tips_str);
        dialog.setMessage(R.string.jm_export_message_str);
        dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                startActivity(new Intent(ExportActivity.this, AlipyActivity.class));
                ExportActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        dialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (FastClickUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.bottom_view:
                if (mExportInfo.exportreadystatus == 0) {
                    // The cost is compared with the local wealth; for example, 50 coins against a
                    // cost of 30 starts the export, while 20 coins brings up the recharge prompt.
                    if (mUserInfo.wealth >= mExportInfo.spendnum) {
                        new ExportThread(this, this, mChapterId).start();
                    } else {
                        showDialogInsufficientCoin();
                    }
                } else if (mExportInfo.exportreadystatus == 2) {
                    // Status 2 leads to downloads. Statuses 1 and 3 do nothing on tap.
                    startActivity(new Intent(this, DownloadActivity.class));
                    ExportActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
            case R.id.rechargeBtn:
                startActivity(new Intent(this, AlipyActivity.class));
                ExportActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.dailyTextView:
                startActivity(new Intent(this, DaliyTaskActivity.class));
                ExportActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.reload_btn:
                getData();
                break;
            default:
                break;
        }
    }

    @Override
    public void exportSuccess() {
        // Applies the cost locally without a new query; for example, wealth 50 and spendnum 30
        // leave 20, which is stored through UserDao.
        mUserInfo.wealth = mUserInfo.wealth - mExportInfo.spendnum;
        UserDao.getInstan(ExportActivity.this).updateWealth(mUserInfo.wealth, mLoginUid);
        // Setting the status to 1 makes further taps on the bottom area do nothing, so the same
        // export cannot be charged twice before the next reload.
        mExportInfo.exportreadystatus = 1;
        mNext_ButtonF.setText("官方正在处理中");
        mWealth_Text.setText("我拥有" + mUserInfo.wealth + "魔币");
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so that the slide-right exit animation is used.
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
