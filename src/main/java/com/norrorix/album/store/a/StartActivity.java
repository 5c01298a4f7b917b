/*
 * Runs the launch splash screen, which counts down to opening MainActivity and may show an
 * advertisement. onCreate goes fullscreen, wires the skip text and ad image, starts
 * GetStartActivityImgThread and animates the start image. The activity implements
 * OneAdvertisementInfoFilter, and its oneAdvertisementInfo method stores the ad list. While the
 * stored "isFirst" flag is true, an agreement dialog must be confirmed before initData runs;
 * cancelling finishes the activity. After initData's setup, a Timer lowers mSecond every second
 * and posts message 1 to handler, which updates the countdown. Reaching zero, or tapping the skip
 * text or ad image, sends message 2 to mHandler, which opens MainActivity and finishes.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.AdvertisementInfo;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.myui.AgreementDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.SharedPreferenceUtil;
import com.norrorix.album.store.utils.WebViewUtil;
import com.norrorix.album.store.utils.customfilter.OneAdvertisementInfoFilter;
import com.norrorix.album.store.utils.thread.GetStartActivityImgThread;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @categories 启动界面
 */

public class StartActivity extends Activity implements View.OnClickListener, OneAdvertisementInfoFilter {

    private ImageView mStart_Image, mSecond_Images;
    private RelativeLayout mSecond_View;
    private TextView mSecond_Text;
    private DisplayImageOptions mOptions;
    private Timer timer;
    private ArrayList<AdvertisementInfo> mAdvertisementInfos = new ArrayList<AdvertisementInfo>();
    private RelativeLayout rl;
    /**
     * While true, the timer stops counting down and tick messages change nothing. onResume resets
     * it to false.
     */
    private boolean mIsClickAd = false;
    /**
     * Seconds left in the countdown. The timer lowers it before each tick message, so the first
     * tick shows 4 and the fifth shows 0.
     */
    private int mSecond = 5;
    boolean isFirst = true;
    String TAG = "trh" + getClass().getSimpleName();

    /**
     * Acts on any message without checking what, so both the countdown end and the skip taps lead
     * here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {

                if (timer != null) {
                    timer.cancel();
                }
                // Cancelling the timer stops further ticks. A stored "loginuid" of 0, meaning
                // missing or not logged in, passes "type" 1, and any other uid passes 0.
                int uid = DiyData.getIntance().getIntegerData(StartActivity.this, "loginuid", 0);
                Intent intent = new Intent();
                intent.setClass(StartActivity.this, MainActivity.class);
                intent.putExtra("type", uid == 0 ? 1 : 0);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                finish();
            } catch (Exception e) {
                MobclickAgent.reportError(StartActivity.this, e.toString());
                // Fallback start without the "type" extra.
                startActivity(new Intent(StartActivity.this, MainActivity.class));
                finish();
            }
        }

        ;
    };
    private Context context;
    private RelativeLayout mRl_user_agreements;
    private TextView mC_tv_comfirm;
    private TextView mC_tv_cancel;
    private TextView mC_tv_private;
    private TextView mC_tv_agreements;
    private TextView mTv_content;
    private LinearLayout mLl;


    /**
     * Handles tick messages on the thread that built the activity, so view updates made from Timer
     * ticks happen off the Timer thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (!mIsClickAd) {
                    // On the first tick the count reads 4. The first ad image, if any has
                    // arrived, and the skip view are shown then.
                    if (mSecond == 4) {
                        if (mAdvertisementInfos.size() > 0) {
                            ImageLoader.getInstance().displayImage(mAdvertisementInfos.get(0).mAd_ImagePath, mSecond_Images, mOptions);
                        }
                        mSecond_View.setVisibility(View.VISIBLE);
                    }
                    // Negative counts show as 0. At 0 or below, navigation is requested through
                    // mHandler.
                    mSecond_Text.setText((mSecond >= 0 ? mSecond : 0) + " 跳过广告");
                    if (mSecond <= 0) {
                        mHandler.sendEmptyMessage(2);
                    }
                }

            }
        }

        ;
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If any setup step throws, the error is reported and MainActivity is opened directly.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_start);
            rl = (RelativeLayout) findViewById(R.id.rl);
            mRl_user_agreements = (RelativeLayout) findViewById(R.id.rl_user_agreements);
            context = this;
            getIntentData();
            new GetStartActivityImgThread(this, this, 0).start();
            initUI();
            // The default of true treats a missing preference as a first launch.
            isFirst = SharedPreferenceUtil.getIntance().getBooleanData(context, "isFirst", true);
            Log.i(TAG, "onResume: isFirst:" + isFirst);
            if (isFirst) {

                new AgreementDialog(context, new AgreementDialog.OnClickListener() {
                    @Override
                    public void onConfirmListener() {
                        // Confirming stores false so later launches skip the dialog, then starts
                        // the countdown.
                        SharedPreferenceUtil.getIntance().insertBooleanData(StartActivity.this, "isFirst", false);
                        initData();
                    }

                    @Override
                    public void onCancelListener() {
                        // Cancelling keeps the flag true, so the dialog comes back on the next
                        // launch.
                        SharedPreferenceUtil.getIntance().insertBooleanData(StartActivity.this, "isFirst", true);
                        finish();
                    }
                });


            } else {
                initData();
            }
        } catch (Exception e) {
            MobclickAgent.reportError(this, e.toString());
            startActivity(new Intent(StartActivity.this, MainActivity.class));
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The flag is read again because the dialog may have changed it. Analytics sessions are
        // only reported once the agreement is accepted.
        isFirst = SharedPreferenceUtil.getIntance().getBooleanData(context, "isFirst", true);
        if (!isFirst) {
            MobclickAgent.onResume(this);
        }

        mIsClickAd = false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        isFirst = SharedPreferenceUtil.getIntance().getBooleanData(context, "isFirst", true);
        if (!isFirst) {
            MobclickAgent.onPause(this);
        }
    }

    private void getIntentData() {
        // Ad images load with the start image as their placeholder.
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.start_image, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
        mStart_Image = (ImageView) findViewById(R.id.start_images);
        mSecond_Images = (ImageView) findViewById(R.id.second_images);
        mSecond_Text = (TextView) findViewById(R.id.second_text);
        mSecond_View = (RelativeLayout) findViewById(R.id.second_view);
        mSecond_Text.setOnClickListener(this);
        mSecond_Images.setOnClickListener(this);
        // Matches the starting value of mSecond before the first tick.
        mSecond_Text.setText("5 跳过广告");// 设置默认值
    }

    /**
     * 更新UI
     */
    private void initUI() {
        try {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.startimage);
            mStart_Image.startAnimation(anim);
        } catch (Exception e) {
            MobclickAgent.reportError(this, e.toString());
            startActivity(new Intent(StartActivity.this, MainActivity.class));
        }
    }


    /**
     * Runs on a background thread. It resets the stored flags on each launch, resolves the storage
     * root, and then starts the countdown, even if an earlier step fails.
     */
    private void initData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Clears the marked home comics and resets the update, display, upload and
                    // ownership flags on every launch.
                    HomeComicDao.getInstan(StartActivity.this).deleteComicsByMarkid();
                    DiyData.getIntance().insertIntegerData(StartActivity.this, "updatestate", -1);
                    DiyData.getIntance().insertIntegerData(StartActivity.this, "closedisplay", -1);
                    DiyData.getIntance().insertBooleanData(StartActivity.this, "isuploadsuccess", false);
                    DiyData.getIntance().insertBooleanData(StartActivity.this, "ismyself", false);
                    /* 获取路径 */
                    getPath();
                    // Runs after getPath, which sets the storage root.
                    DiyHelper.getIntance().initMkdir(StartActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(StartActivity.this, e.toString());
                }
                setTimer();
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // Back only acts when myWebView is set: it hides rl and destroys the web view. Otherwise
        // back does nothing on this screen.
        if (myWebView != null) {
            rl.setVisibility(View.GONE);
            myWebView.onDestroy();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer and drops queued messages on both handlers, so no tick or navigation
        // runs after destruction.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        ImageLoader.getInstance().clearMemoryCache();
        NativeImageLoader.getInstance().trimMemCache();
    }

    /* 获取路径 */
    private void getPath() {

        try {
            // Uses the external storage directory when media is mounted. Otherwise it uses
            // getInternalPath, which may return null.
            boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                ConstansInfo.setmAllPath_Dir(StartActivity.this, Environment.getExternalStorageDirectory().toString());

            } else {
                ConstansInfo.setmAllPath_Dir(StartActivity.this, getInternalPath());
            }
        } catch (Exception e) {
            MobclickAgent.reportError(this, e.toString());
            startActivity(new Intent(StartActivity.this, MainActivity.class));
        }
    }


    /**
     * 获取不可移除存储卷的路径
     */
    private String getInternalPath() {
        // Calls StorageManager.getVolumeList and each StorageVolume's getPath and isRemovable
        // through reflection. It returns the first non-removable volume's path, or null when there
        // is none or reflection fails.
        StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);

        try {
            Class<?> blocksClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = sm.getClass().getMethod("getVolumeList");
            Method getPath = blocksClass.getMethod("getPath");
            Method isRemovable = blocksClass.getMethod("isRemovable");
            Object result = getVolumeList.invoke(sm);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = ((Boolean) isRemovable.invoke(storageVolumeElement)).booleanValue();
                if (!removable) {
                    return path;
                }
            }
        } catch (Exception e) {
            MobclickAgent.reportError(this, e.toString());
        }
        return null;
    }


    /**
     * 启动定时器
     */
    private void setTimer() {
        // Runs on the Timer's own thread and only changes the counter and posts a message.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (!mIsClickAd) {
                    mSecond--;
                }
                handler.sendEmptyMessage(1);

            }
        };
        timer = new Timer();
        // The first tick comes after 1000 ms and the rest every 1000 ms, so 0 is reached about
        // five seconds after setTimer.
        timer.schedule(task, 1000, 1000);
    }


    @Override
    public void onClick(View v) {

        // Tapping the ad image leaves the splash just like the skip text; it does not open the ad
        // link.
        if (!FastClickUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.second_text:
                    mHandler.sendEmptyMessage(2);
                    break;
                case R.id.second_images:
                    mHandler.sendEmptyMessage(2);
                    break;
            }
        }
    }

    @Override
    public void oneAdvertisementInfo(ArrayList<AdvertisementInfo> result) {
        // Replaces the list. handler reads its first entry only on the tick where mSecond is 4.
        mAdvertisementInfos = result;
    }

    private void startWebUrl(AdvertisementInfo mAdvertisementInfo) {
        // Open type 0 sends the action URL to an external viewer through ACTION_VIEW. Any other
        // type opens it in WebUrlActivity along with the ad name.
        if (mAdvertisementInfo.mAd_OpenType == 0) {
            // 直接打开浏览器
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(mAdvertisementInfo.mAd_ActionUrl);
            intent.setData(content_url);
            startActivity(intent);
        } else {
            // 打开应用内部链接
            WebUrlActivity.goStart(this, mAdvertisementInfo.mAd_Name, mAdvertisementInfo.mAd_ActionUrl);
        }
    }

    /**
     * onBackPressed checks this field to decide whether back closes the web overlay.
     */
    WebViewUtil myWebView;
    ProgressBar pb;
}
