/*
 * Runs a camera video recording screen. onCreate reads the maximum length from stored settings and
 * lays out the preview, and onResume builds or re-prepares the MediaRecorderHelper. The record
 * button starts recording through the helper, and a Handler then ticks once a second to update the
 * elapsed time until the limit or a second press queues a stop. After stopping, encoding runs with
 * a wait dialog, and on completion the output path is passed to a playback screen. The device
 * orientation is pushed into a static field of Cocos2dxActivity on every change.
 */
package com.norrorix.album.store.a.video.high;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.video.show.ImportVideoPlayActivity;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.customfilter.MediaRecorderCustomFilter;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.video.MediaRecorderHelper;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.weibo.sdk.MediaRecorderBase;
import com.yixia.weibo.sdk.util.DeviceUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

/******************************************
 * 类用途：高质量视频录制Activity
 ******************************************/
public class VideoRecorderHighActivity extends Activity implements View.OnClickListener, MediaRecorderCustomFilter {
    /**
     * Built once when the class is initialised, so the millisecond suffix is the same for every
     * instance in the process.
     */
    public static final String TAG = VideoRecorderHighActivity.class.getSimpleName() + System.currentTimeMillis();
    /**
     * Points at the most recent instance from onCreate and is cleared in onDestroy only while it
     * still refers to that instance.
     */
    public static VideoRecorderHighActivity instant;

    //UI相关
    private RelativeLayout bottomLayout;
    private Button btn_record;
    private TextView record_times;
    private SurfaceView mSurfaceView;
    private RelativeLayout back_view;
    private ImageView mCameraSwitch;
    private WaitDialog mWaitDialog;//进度提示框
    private TextView tv_complete;
    private OrientationEventListenerImpl mOrientationEventListener;

    //录制相关
    public MediaRecorderHelper mMediaRecorderHelper;
    private Boolean IS_RECORDING = false;
    private Boolean IS_PLAYING = false;
    /**
     * Limit in one-second ticks; setVideoMaxTimes may replace it with 15, and it stays 300 when no
     * stored choice exists.
     */
    private int VIDEO_DURATION = 300;//视频录制时间,默认300
    private int VIDEO_LOCATION;

    //消息执行相关
    private int RECORD_TIMES = 0;
    public static final int RECORD_VIDEO = 0x00;
    public static final int STOP_RECORD_VIDEO = 0x01;
    /**
     * Runs on the main looper, so the tick counter and the recording flag are only touched from
     * UI-thread messages.
     */
    private Handler recordHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECORD_VIDEO:
                    // The counter holds whole seconds, so it is converted to milliseconds before
                    // formatting.
                    String time = RelativeDateFormat.format(RECORD_TIMES * 1000);
                    record_times.setText(time);
                    RECORD_TIMES++;
                    // With a limit of 15, ticks show seconds 0 through 14. The tick that raises
                    // the counter to 15 schedules the stop one second later, about 15 seconds
                    // after recording began.
                    if (RECORD_TIMES < VIDEO_DURATION && IS_RECORDING) {
                        recordHandler.sendEmptyMessageDelayed(RECORD_VIDEO, 1000);
                    } else {
                        recordHandler.sendEmptyMessageDelayed(STOP_RECORD_VIDEO, 1000);
                    }
                    break;
                case STOP_RECORD_VIDEO:
                    // The flag check means only the first stop does anything, whether it comes
                    // from the button, the timer or the stopRecord callback; later stop messages
                    // are ignored.
                    if (IS_RECORDING) {
                        IS_RECORDING = false;
                        // Recording is stopped before encoding starts, and encoding then reports
                        // back through the onEncode callbacks.
                        mMediaRecorderHelper.stopRecord(1);
                        mMediaRecorderHelper.startEncoding();
                        btn_record.setText("录制");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        instant = this;
        mOrientationEventListener = new OrientationEventListenerImpl(this);
        // Must run before any recording starts, because the tick handler compares against the
        // limit it sets.
        setVideoMaxTimes();
        initView();
        initEvent();
    }

    /**
     * 初始化布局组件
     */
    private void initView() {
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        btn_record = (Button) findViewById(R.id.btn_record);
        bottomLayout = (RelativeLayout) findViewById(R.id.pulldown_layout);
        back_view = (RelativeLayout) findViewById(R.id.back_view);
        mCameraSwitch = (ImageView) findViewById(R.id.camera_image);
        record_times = (TextView) findViewById(R.id.record_time);
        tv_complete = (TextView) findViewById(R.id.operate_text);
        mSurfaceView.setVisibility(View.VISIBLE);
        btn_record.setVisibility(View.VISIBLE);
        tv_complete.setText("完成");
        // Runs last because it needs bottomLayout, mSurfaceView and mCameraSwitch, which are
        // looked up just above.
        initSurfaceView();//初始化显示框
    }

    /**
     * 初始化事件监听
     */
    private void initEvent() {
        //开始录制
        btn_record.setOnClickListener(this);
        //切换照相前后摄像
        mCameraSwitch.setOnClickListener(this);
        //关闭当前activity
        back_view.setOnClickListener(new BackListener());
    }

    /**
     * 初始化SurfaceView
     */
    private void initSurfaceView() {
        int widthPixels = DeviceUtils.getScreenWidth(this);
        RelativeLayout.LayoutParams RLP = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // Puts the bottom controls just below a 3:4 area the full screen width wide; a 1080-pixel
        // screen gives a top margin of 1440.
        RLP.topMargin = widthPixels * 4 / 3;

        int vW = widthPixels - 20;
        // The preview keeps the same 3:4 shape with 10 pixels trimmed from each side: 1080 gives
        // 1060 by 1413, because integer division drops the fraction.
        int vH = vW * 4 / 3;
        FrameLayout.LayoutParams RLP2 = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
        RLP2.width = vW;
        RLP2.height = vH;
        mSurfaceView.setLayoutParams(RLP2);
        mCameraSwitch.setVisibility(MediaRecorderBase.isSupportFrontCamera() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_record:
                // The first press only flags recording and asks the helper to start; the timer
                // begins when the helper calls startRecord back. A second press ends recording by
                // queuing a stop rather than stopping directly.
                if (!IS_RECORDING) {
                    IS_RECORDING = true;
                    mMediaRecorderHelper.startRecord(2);
                    btn_record.setText("结束");
                } else {
                    recordHandler.sendEmptyMessage(STOP_RECORD_VIDEO);
                }
                break;
            case R.id.camera_image:
                // The camera can only be switched while nothing is recording or playing.
                if (!IS_RECORDING && !IS_PLAYING) {
                    mMediaRecorderHelper.switchCamera();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void startRecord() {
        // The tick is only queued here. When this runs on the main thread, the reset below lands
        // before the first tick is handled, so the display starts at zero.
        recordHandler.sendEmptyMessage(RECORD_VIDEO);
        RECORD_TIMES = 0;
    }

    @Override
    public void stopRecord(int stoptype) {
        recordHandler.sendEmptyMessage(STOP_RECORD_VIDEO);
    }

    @Override
    public void onEncodeStart() {
        mWaitDialog = new WaitDialog(this);
        mWaitDialog.setMessage(R.string.jm_concat_video_dialog_str);
    }

    @Override
    public void onEncodeError() {
        mWaitDialog.dismiss();
        mWaitDialog = null;
    }

    @Override
    public void onEncodeProgress(int progress) {
    }

    @Override
    public void onEncodeComplete(int mVideoWidth, int mVideoHeight) {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
        Intent intent = new Intent(this, ImportVideoPlayActivity.class);
        // Opens the playback screen on the helper's temporary output file.
        intent.putExtra("videopath", mMediaRecorderHelper.getOutputTempVideoPath());
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        mOrientationEventListener.enable();
        if (!UtilityAdapter.isInitialized()) {
            UtilityAdapter.initFilterParser();
        }
        //初始化MediaRecorder
        if (mMediaRecorderHelper == null) {
            // The helper is created on the first resume only, with this activity as both the
            // context and the callback target.
            mMediaRecorderHelper = new MediaRecorderHelper(this, this, mSurfaceView, 0, 2);
        }
        // After onPause has released an existing recorder, the recorded part is deleted and the
        // recorder is prepared again instead of being rebuilt.
        if (mMediaRecorderHelper.mMediaRecorder == null) {
            mMediaRecorderHelper.initMediaRecorder();
        } else {
            mMediaRecorderHelper.deleteMediaPart();
            mMediaRecorderHelper.mMediaRecorder.prepare();
        }
    }

    @Override
    public void onPause() {
        mOrientationEventListener.disable();
        if (UtilityAdapter.isInitialized()) {
            UtilityAdapter.freeFilterParser();
        }
        // Releases the recorder on every pause, which is why onResume has to prepare it again.
        if (mMediaRecorderHelper.mMediaRecorder != null)
            mMediaRecorderHelper.mMediaRecorder.release();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (instant == this) {
            instant = null;
        }
        super.onDestroy();
    }

    public class OrientationEventListenerImpl extends OrientationEventListener {
        public OrientationEventListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            //横屏
            if ((orientation >= 237 && orientation <= 305)) {
                Cocos2dxActivity.mOrientation = 0;
            }
            //反向横屏
            else if (orientation >= 58 && orientation <= 124) {
                Cocos2dxActivity.mOrientation = 1;
            }
            //正向竖屏
            else if ((orientation >= 0 && orientation <= 57) || (orientation >= 306 && orientation <= 360)) {
                Cocos2dxActivity.mOrientation = 2;
            }
            //反向竖屏
            else if (orientation >= 125 && orientation <= 236) {
                Cocos2dxActivity.mOrientation = 3;
            }
        }
    }

    /**
     * 关闭当前activity
     */
    private class BackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * 重写系统的返回键方法-带动画效果
     */
    @Override
    public void onBackPressed() {
        IS_RECORDING = false;
        // Clears every pending tick and stop message, so no stop or encode starts after finish.
        recordHandler.removeCallbacksAndMessages(null);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 获取并设置保存视频长度相关信息
     */
    private void setVideoMaxTimes() {
        // Uses -1 when no value is stored, which falls to the default case and keeps the 300 tick
        // limit.
        VIDEO_LOCATION = FileStorageXML.readXmlFile(this, "VIDEO", "BF_IN_AF", -1);
        switch (VIDEO_LOCATION) {
            // Stored choices 0 and 2 limit recording to 15 seconds, and choice 1 allows 300.
            case 0:
                VIDEO_DURATION = 15;
                break;
            case 1:
                VIDEO_DURATION = 300;
                break;
            case 2:
                VIDEO_DURATION = 15;
                break;
            default:
                break;
        }
    }
}
