/*
 * Runs a video-recording screen inside a Cocos2d-x activity: a template animation plays in a GL
 * view sized to the screen, with a smaller camera preview placed over it. init builds the layout
 * and passes the SurfaceView, camera id and video type to MediaRecorderHelper, and this object
 * receives the recording and encoding callbacks through MediaRecorderCustomFilter. Recording
 * starts through a chain: a start dialog, a background thread that polls Cocos local storage until
 * "playstart" reads "1", a handler message, a countdown dialog, then countDownEnd. A handler tick
 * adds elapsed time until the template length is reached. After encoding, the video is saved to
 * VideoDao, and the upload button then leads to effect concatenation or the upload screen.
 */
package com.norrorix.album.store.a.video.show;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.media.MediaUploadActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.db.diy.TemplateDao;
import com.norrorix.album.store.db.video.VideoDao;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.NormalDialogTo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.video.CountDownDialog;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.MediaRecorderCustomFilter;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.norrorix.album.store.utils.diy.textedit.TextEditHelper;
import com.norrorix.album.store.utils.effect.EffectHelper;
import com.norrorix.album.store.utils.video.MediaRecorderBase;
import com.norrorix.album.store.utils.video.MediaRecorderHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxVideoHelper;

public class VideoRecorderActivity implements View.OnClickListener,
        MediaRecorderCustomFilter, CountDownDialog.CountDownCustomFilter, DialogInterface.OnCancelListener {

    /**
     * Set by the constructor, so it holds the most recently constructed instance and is what
     * getIntance returns.
     */
    public static VideoRecorderActivity mIntance;
    private Button mClose_Btn;
    private RelativeLayout mDisplay_View;
    private SurfaceView mSurfaceView;
    private TextView mTime_Text;
    private View mLshadow_View;
    private View mRshadow_View;
    private ImageView mCamera_Image;
    private ImageView mRecorder_Image;
    private ImageView mImport_Image;
    private LinearLayout mUpload_View;
    private MediaRecorderHelper mRecorderHelper;
    /**
     * Loaded once in the constructor from TemplateDao. Its templateTimes caps the recording length
     * in the handler tick, and its width and height go to the preview file update.
     */
    public Comic mComic = null;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mRecorderWidth;
    private int mRecorderHeight;
    private View mView;
    private Cocos2dxGLSurfaceView mGLSurfaceView = null;
    private int mTemplateWidth;
    private int mTemplateHeight;
    private Cocos2dxVideoHelper mVideoHelper = null;
    /**
     * Elapsed recording time in milliseconds, grown by mDelayMillis on each tick and written to
     * the template's video time when encoding completes.
     */
    private int mCurrrentTime;
    private final int HANDLE_STOP_RECORD = 1;
    private final int HANDLE_GET_PLAYSTARE = 2;
    private WaitDialog mWaitDialog;
    public Cocos2dxActivity mActivity;
    private final int NORMAL_STOP = 1;
    private final int NOT_NORMAL_STOP = 2;
    private final int VIDEO_TYPE = 1;
    /**
     * Id of the last view clicked past the fast-click guard, read later by checkEnCode to tell an
     * upload click apart.
     */
    private int mCurrentId = -1;

    private int mDelayMillis = 1000;
    /**
     * Starts at 1, the value of CAMERA_FACING_FRONT, and drops to the back camera in init when no
     * front camera exists. It must be settled before MediaRecorderHelper is built.
     */
    private int mCameraId = 1;

    public static VideoRecorderActivity getIntance() {
        return mIntance;
    }

    /**
     * Only stores references and loads the template. init must be called afterwards to build and
     * show the views.
     */
    public VideoRecorderActivity(Cocos2dxActivity activity) {
        mIntance = this;
        mActivity = activity;
        mGLSurfaceView = mActivity.mGLSurfaceView;
        mComic = TemplateDao.getInstan(activity).getTemplate();
    }

    public void init() {
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        // Fits a 320x480 design (portrait when hvflag is 1) or a 480x320 design inside the screen
        // with the smaller scale factor. Example: on a 1080x1920 portrait screen ft1 is 3.375 and
        // ft2 is 4.0, so the template is 1080x1620. A 1920x1080 landscape screen gives 1620x1080.
        if (mActivity.hvflag == 1) {
            float ft1 = mScreenWidth / 320.0f;
            float ft2 = mScreenHeight / 480.0f;
            if (ft1 < ft2) {
                mTemplateWidth = (int) (320 * ft1);
                mTemplateHeight = (int) (480 * ft1);
            } else {
                mTemplateWidth = (int) (320 * ft2);
                mTemplateHeight = (int) (480 * ft2);
            }
        } else {
            float ft1 = mScreenWidth / 480.0f;
            float ft2 = mScreenHeight / 320.0f;
            if (ft1 < ft2) {
                mTemplateWidth = (int) (480 * ft1);
                mTemplateHeight = (int) (320 * ft1);
            } else {
                mTemplateWidth = (int) (480 * ft2);
                mTemplateHeight = (int) (320 * ft2);
            }
        }

        mView = LayoutInflater.from(mActivity).inflate(
                R.layout.activity_videorecorder, null);
        mClose_Btn = (Button) mView.findViewById(R.id.close_btn);
        mDisplay_View = (RelativeLayout) mView.findViewById(R.id.display_view);
        mSurfaceView = (SurfaceView) mView.findViewById(R.id.surface_view);
        mTime_Text = (TextView) mView.findViewById(R.id.time_text);
        mLshadow_View = mView.findViewById(R.id.lshadow_view);
        mRshadow_View = mView.findViewById(R.id.rshadow_view);
        mCamera_Image = (ImageView) mView.findViewById(R.id.camera_image);
        // Without a front camera the switch button is hidden rather than removed, so it keeps its
        // place in the layout.
        if (!MediaRecorderBase.isSupportFrontCamera()) {
            mCamera_Image.setVisibility(View.INVISIBLE);
            mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }

        // Places the controls below the screen midpoint. With density 3 on a 1920-pixel-tall
        // screen, margin is 84 and bottom is (960 - 135) / 2 - 84 = 328, so the upload view's top
        // margin becomes 328 * 2 + 84 = 740.
        int margin = (int) (28 * dm.density);
        int bottom = (int) (mScreenHeight / 2 - 45 * dm.density) / 2 - margin;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCamera_Image
                .getLayoutParams();
        params.bottomMargin = bottom;
        mRecorder_Image = (ImageView) mView.findViewById(R.id.recorder_image);
        mImport_Image = (ImageView) mView.findViewById(R.id.import_image);
        mUpload_View = (LinearLayout) mView.findViewById(R.id.upload_view);
        params = (RelativeLayout.LayoutParams) mImport_Image.getLayoutParams();
        params.topMargin = bottom;
        params = (RelativeLayout.LayoutParams) mUpload_View.getLayoutParams();
        params.topMargin = bottom * 2 + margin;
        // Both size steps read mTemplateWidth, so they must follow the scaling above. The helper
        // is created only after the SurfaceView has its final size and mCameraId is decided.
        initGLSurfaceView();
        initSurfaceView();
        mRecorderHelper = new MediaRecorderHelper(mActivity, this, mSurfaceView,mCameraId,VIDEO_TYPE);
        mActivity.setContentView(mView);
        addEventListener();
    }

    private void addEventListener() {
        mClose_Btn.setOnClickListener(this);
        mCamera_Image.setOnClickListener(this);
        mRecorder_Image.setOnClickListener(this);
        mImport_Image.setOnClickListener(this);
        mUpload_View.setOnClickListener(this);
    }

    private void initGLSurfaceView() {
        // 设置渲染试图的大小
        mDisplay_View.getLayoutParams().width = mTemplateWidth;
        mDisplay_View.getLayoutParams().height = mTemplateHeight;
        // The GL view is shared from the host activity and is sized to the template before being
        // added to the display container.
        mGLSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(
                mTemplateWidth, mTemplateHeight));

        if (null == mVideoHelper) {
            mVideoHelper = new Cocos2dxVideoHelper(mActivity, mDisplay_View);
        }
        if (mActivity.isAndroidEmulator())
            mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGLSurfaceView.setZOrderOnTop(false);
        mGLSurfaceView.setZOrderMediaOverlay(false);
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        mDisplay_View.addView(mGLSurfaceView);
    }

    public void initSurfaceView() {
        // 设置摄像头视图的大小
        mRecorderWidth = mTemplateWidth / 2;
        mRecorderHeight = mTemplateWidth * 3 / 8;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSurfaceView
                .getLayoutParams();
        params.width = mRecorderWidth;
        params.height = mRecorderHeight;
        params.leftMargin = (mScreenWidth * 2 - mTemplateWidth) / 4;
        mSurfaceView.setLayoutParams(params);
        int shadowWidth = mTemplateWidth * 7 / 64;
        mLshadow_View.getLayoutParams().width = shadowWidth;
        mLshadow_View.getLayoutParams().height = mRecorderHeight;
        mRshadow_View.getLayoutParams().width = shadowWidth;
        mRshadow_View.getLayoutParams().height = mRecorderHeight;
        mSurfaceView.setZOrderMediaOverlay(true);
    }

    /**
     * true restores the preview size, side shadows and timer. false collapses the preview to 0x0
     * and removes the overlays, as done once encoding completes. Callers use the left shadow's
     * visibility to tell which state is active.
     */
    public void setZOrderMediaOverlay(boolean flag) {
        mSurfaceView.setZOrderMediaOverlay(true);
        if (flag) {
            mSurfaceView.getLayoutParams().width = mRecorderWidth;
            mSurfaceView.getLayoutParams().height = mRecorderHeight;
            mLshadow_View.setVisibility(View.VISIBLE);
            mRshadow_View.setVisibility(View.VISIBLE);
            mTime_Text.setVisibility(View.VISIBLE);
        } else {
            mSurfaceView.getLayoutParams().width = 0;
            mSurfaceView.getLayoutParams().height = 0;
            mLshadow_View.setVisibility(View.GONE);
            mRshadow_View.setVisibility(View.GONE);
            mTime_Text.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every view click passes through this guard, so a rapid second tap is dropped before
        // mCurrentId changes.
        if(FastClickUtil.isFastDoubleClick())
            return;
        mCurrentId = v.getId();
        switch (v.getId()) {
            case R.id.close_btn:
                mActivity.onBackPressed();
                break;
            case R.id.camera_image:
                // After a finished recording the preview is collapsed, so it is restored before
                // switching cameras.
                if(mLshadow_View.getVisibility() == View.GONE){
                    setZOrderMediaOverlay(true);
                }
                mRecorderHelper.switchCamera();
                break;
            case R.id.recorder_image:
                // When idle, an existing temp path for this video type means a recording already
                // exists, so the user must first agree to delete it. Otherwise the start sequence
                // begins directly. While recording, the same button stops recording.
                if (!mRecorderHelper.mRecording) {
                    VideoInfo mVideoInfo = VideoDao.getInstan(mActivity)
                            .getVideoByType(VIDEO_TYPE);
                    if (mVideoInfo.mTempPath.length() == 0) {
                        showStartDialog();
                    } else {
                        showDeleteDialog();
                    }
                } else {
                    mRecorderHelper.stopRecord(VIDEO_TYPE);
                }
                break;
            case R.id.import_image:
                Intent intent = new Intent(mActivity,
                        ImportVideoCategoryActivity.class);
                intent.putExtra("videotype", VIDEO_TYPE);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.upload_view:
                // Upload is refused during recording and when no temp path is stored yet, so
                // checkEnCode only sees a finished recording.
                if (mRecorderHelper.mRecording) {
                    Util.toastMessage(mActivity,
                            R.string.jm_please_stop_recorder_str);
                    return;
                }
                VideoInfo mVideoInfo = VideoDao.getInstan(mActivity)
                        .getVideoByType(VIDEO_TYPE);
                if (mVideoInfo.mTempPath.length() == 0) {
                    Util.toastMessage(mActivity,
                            R.string.jm_please_start_recorder_str);
                    return;
                }
                checkEnCode(mVideoInfo);
                break;
        }
    }

    @Override
    public void startRecord() {
        // Resets the timer and clears any pending tick before posting one, so only one tick chain
        // runs at a time.
        mCurrrentTime = 0;
        mTime_Text.setText(RelativeDateFormat.format(0L));
        mRecorder_Image.setImageResource(R.mipmap.ic_recorder_stop);
        mCamera_Image.setVisibility(View.INVISIBLE);
        mHandler.removeMessages(HANDLE_STOP_RECORD);
        mHandler.sendEmptyMessageDelayed(HANDLE_STOP_RECORD, mDelayMillis);
    }

    @Override
    public void stopRecord(int stopType) {
        mHandler.removeMessages(HANDLE_STOP_RECORD);
        mRecorder_Image.setImageResource(R.mipmap.ic_recorder);
        mCamera_Image.setVisibility(View.VISIBLE);
        // Only NORMAL_STOP encodes at once. NOT_NORMAL_STOP, used by showStopDialog, leaves
        // encoding to that dialog's confirm button.
        if (stopType == NORMAL_STOP) {
            mRecorderHelper.startEncoding();
        }
    }

    private void checkEnCode(VideoInfo mVideoInfo) {
        // onEncodeComplete stores mTransCode 1, so a freshly recorded video goes to
        // EffectHelper.concatEffect on an upload click. Other records open MediaUploadActivity
        // with the video type.
        if (mVideoInfo.mTransCode == 1 && mCurrentId == R.id.upload_view) {
            EffectHelper mTextEditHelper=new EffectHelper(mActivity);
            mTextEditHelper.concatEffect();
        } else {
            Intent intent = new Intent(mActivity, MediaUploadActivity.class);
            intent.putExtra("videotype", VIDEO_TYPE);
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }
    }

    @Override
    public void onEncodeStart() {
        // The dialog is not cancelable, so the user cannot leave while encoding runs. It is closed
        // by onEncodeError or onEncodeComplete.
        mWaitDialog = new WaitDialog(mActivity);
        mWaitDialog.setMessage(R.string.jm_create_video_dialog_str);
        mWaitDialog.setCancelable(false);
    }

    @Override
    public void onEncodeProgress(int progress) {

    }

    @Override
    public void onEncodeError() {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
        Util.toastMessage(mActivity, R.string.jm_create_video_error_str);
        // Recorded parts are discarded on failure, so the user has to record again.
        mRecorderHelper.deleteMediaPart();
    }

    @Override
    public void onEncodeComplete(int mVideoWidth,int mVideoHeight) {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
        // Collapses the camera preview so the finished template view is shown alone.
        if (mLshadow_View.getVisibility() == View.VISIBLE) {
            setZOrderMediaOverlay(false);
        }
        // Replaces the stored record for type 1. Its non-empty temp path later makes the record
        // button ask for deletion and lets upload proceed.
        VideoInfo mVideoInfo = new VideoInfo();
        mVideoInfo.mTempPath=mRecorderHelper.getOutputTempVideoPath();
        mVideoInfo.mVideoPath = ConstansInfo.getTEMP_VIDEO_MP4(mActivity);
        mVideoInfo.mVideoType = 1;
        mVideoInfo.mTransCode=1;
        mVideoInfo.mScenePosition=1;
        mVideoInfo.mSeatType=1;
        mVideoInfo.mVideoWidth=mVideoWidth;
        mVideoInfo.mVideoHeight=mVideoHeight;
        VideoDao.getInstan(mActivity).insertVideo(mVideoInfo);
        TemplateDao.getInstan(mActivity).updateVideoTime(mCurrrentTime);
        // Passes the temp video path with the comic folder prefix removed, so the preview file
        // gets a path relative to that folder.
        TextEditHelper.getIntance().initPreviewVideoFile(
                ConstansInfo.getTEMP_FILE(mActivity) + "s1.so",
                mVideoInfo.mTempPath.replace(
                ConstansInfo.getCOMIC_FILE(mActivity),""));
        Cocos2dxHelper.doNewPlay(1, 0);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Serves as the timer: each tick adds mDelayMillis and reposts itself until the
                // template length is reached. Example: with templateTimes 15000 and a 1000 ms
                // delay, the 15th tick reaches 15000 and stops the recording through
                // showStopDialog.
                case HANDLE_STOP_RECORD:
                    mCurrrentTime = mCurrrentTime + mDelayMillis;
                    mTime_Text.setText(RelativeDateFormat.format(mCurrrentTime));
                    if (mCurrrentTime >= mComic.templateTimes) {
                        if (mRecorderHelper.mRecording) {
                            showStopDialog();
                        } else {
                            removeMessages(HANDLE_STOP_RECORD);
                        }
                    } else {
                        sendEmptyMessageDelayed(HANDLE_STOP_RECORD, mDelayMillis);
                    }
                    break;
                // Sent by the polling thread once the template reports it is playing. The wait
                // dialog is closed and a countdown begins, whose end calls countDownEnd.
                case HANDLE_GET_PLAYSTARE:
                    if (mWaitDialog != null) {
                        mWaitDialog.dismiss();
                        mWaitDialog = null;
                    }

                	CountDownDialog mCountDownDialog=new CountDownDialog(mActivity);
                	mCountDownDialog.setOnCountDownListener(VideoRecorderActivity.this);
                    break;
            }
        }
    };

    @Override
    public void countDownEnd() {
        // Recording begins only after the countdown, which follows the template starting to play.
        mRecorderHelper.startRecord(VIDEO_TYPE);
    }

    private void showStopDialog() {
        // Cancels further ticks and stops with NOT_NORMAL_STOP, so encoding waits until the user
        // confirms this dialog.
        mHandler.removeMessages(HANDLE_STOP_RECORD);
        mRecorderHelper.stopRecord(NOT_NORMAL_STOP);
        final NormalDialogTo dialog = new NormalDialogTo(mActivity);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.jm_prompt_tips_str);
        dialog.setMessage("当前只能录制"
                + RelativeDateFormat.formatDuring(mComic.templateTimes) + ",录制已停止");
        dialog.setNegativeButton(R.string.jm_sure_str,
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        mRecorderHelper.startEncoding();
                    }
                });
    }

    private void showDeleteDialog() {
        final NormalDialog dialog = new NormalDialog(mActivity);
        dialog.setTitle(R.string.jm_prompt_tips_str);
        dialog.setMessage(R.string.jm_reocrd_video_message_srt);
        dialog.setPositiveButton(R.string.jm_sure_str,
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Clears the stored video records and recorded parts before restarting the
                        // start sequence, so the old temp path no longer triggers this dialog.
                        VideoDao.getInstan(mActivity).deletVideos();
                        mRecorderHelper.deleteMediaPart();
                        showStartDialog();
                    }
                });
        dialog.setNegativeButton(R.string.jm_cancel_str,
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    private void showStartDialog() {
        // Shows the preview again if an earlier encode collapsed it, since a new recording needs
        // the camera view.
        if (mLshadow_View.getVisibility() == View.GONE) {
            setZOrderMediaOverlay(true);
        }
        // Cleared before a new poll. A cancel on the wait dialog sets it again and ends the
        // polling loop.
        mCheckCancelFlag = false;
        mWaitDialog = new WaitDialog(mActivity);
        mWaitDialog.setMessage(R.string.jm_loading_template_dialog_str);
        mWaitDialog.setCancelable(true);
        mWaitDialog.setOnCancelListener(this);
        checkTemplatePlayState();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
        // Tells the polling thread to stop waiting for the template to start.
        mCheckCancelFlag = true;
    }

    private volatile boolean mCheckCancelFlag = false;

    /**
     * Each poll takes a new generation, so a thread from an earlier start sequence leaves its loop
     * once a newer one begins.
     */
    private volatile int mCheckGeneration = 0;

    private void checkTemplatePlayState() {
        final int generation = ++mCheckGeneration;
        new Thread() {
            @Override
            public void run() {
                Cocos2dxLocalStorage.init("jsb.sqlite", "data");
                // "playstart" is reset to "0" so the loop waits for a fresh "1" rather than a
                // value left from a previous run.
                Cocos2dxLocalStorage.setItem("playstart", "0");
                Cocos2dxLocalStorage.setItem("downloadeffect", "1");
                Cocos2dxLocalStorage.setItem("playeffect", "0");
                TextEditHelper.getIntance().updateVideoFile(mComic,
                        ConstansInfo.getTEMP_FILE(mActivity) + "s1.so",
                        "", mComic.width, mComic.height);
                // Asks the Cocos side to start the template, after the storage flags and preview
                // file have been prepared.
                Cocos2dxHelper.doStartRecord();
                boolean flag = true;
                // Poll until the template reports it has started playing or the wait is cancelled
                while (flag && !mCheckCancelFlag && generation == mCheckGeneration) {
                    String state = Cocos2dxLocalStorage.getItem("playstart");
                    if (state.equals("1")) {
                        mHandler.sendEmptyMessage(HANDLE_GET_PLAYSTARE);
                        // Setting the cancel flag also stops any other thread still polling with
                        // the current generation.
                        mCheckCancelFlag = true;
                        flag = false;
                        Cocos2dxLocalStorage.destory();
                        break;
                    }
                }
                Cocos2dxLocalStorage.destory();
            }
        }.start();
    }
}
