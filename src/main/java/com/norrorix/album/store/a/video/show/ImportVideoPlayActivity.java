/*
 * Lets the user pick a time window from an imported video, plays that window in a loop while the
 * selection is adjusted, then cuts, rotates and scales it with an ffmpeg command and records the
 * result. onCreate reads the intent and stored settings to choose the maximum window length,
 * output folder and size limit, then measures the video with MediaMetadataRetriever, sizes the
 * view and starts loading the player. Once the player is prepared, the selection view is set up
 * with the duration and maximum window. A Handler polls the play position every 20 ms to move the
 * playhead line and to jump back to the window start when the end is passed; it shares
 * mLastPosition, mIsChangeTime and the saved previous window with the seek and selection
 * callbacks. The finish button runs the cut on a background task, stores a VideoInfo record, and
 * finishes the related import screens.
 */
package com.norrorix.album.store.a.video.show;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.video.high.VideoChooseActivity;
import com.norrorix.album.store.a.video.high.VideoInBfAfActivity;
import com.norrorix.album.store.a.video.high.VideoRecorderHighActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.db.diy.TemplateDao;
import com.norrorix.album.store.db.video.VideoDao;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.diy.textedit.TextEditHelper;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.utils.video.ThreadTask;
import com.norrorix.album.store.utils.video.VideoHighHelper;
import com.norrorix.album.store.view.video.TextureVideoView;
import com.norrorix.album.store.view.video.VideoSelectionView;
import com.umeng.analytics.MobclickAgent;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.weibo.sdk.util.ConvertToUtils;
import com.yixia.weibo.sdk.util.FileUtils;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;

public class ImportVideoPlayActivity extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
        TextureVideoView.OnPlayStateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, View.OnClickListener, VideoSelectionView.OnSeekBarChangeListener, VideoSelectionView.OnSwich60sListener {
    /**
     * Message code for the 20 ms polling loop that keeps the playhead line in step and wraps
     * playback at the window end.
     */
    private static final int HANDLE_PROGRESS = 1; //  处理播放进度
    /**
     * Message code posted 20 ms after the user releases the selection, so the player restarts from
     * the new window start.
     */
    private static final int HANDLE_SEEKTO = 2; // 处理播放完后再从头播放的问题

    /**
     * Replaced by the stored template when videotype is 1; its category and duration set the
     * maximum window, and saveData passes it to the text edit helper.
     */
    private Comic mComic = new Comic();
    private RelativeLayout mBack_View; // 返回按钮
    private TextView mTitle_Text; // 标题
    private RelativeLayout mOperate_View; // 完成按钮

    private RelativeLayout mDisplay_View; // 显示视频的布局
    private TextureVideoView mVideoView; // 视频的View
    private ImageView mPause_Image; // 停止的图片

    private VideoSelectionView mSelection_View; // 视频选择布局

    private WaitDialog mWaitDialog; // 进度等待框
    /**
     * Duration in milliseconds from metadata; stays 0 if the source cannot be read.
     */
    private int mVideoTime;
    /**
     * Set after the rotation swap, so for 90 or 270 degrees these hold the stored height and width
     * respectively.
     */
    private float mVideoWidth; // 视频的原始宽度
    private float mVideoHeight; // 视频的原始高度
    /**
     * Rotation in degrees from metadata; normalized with (r + 360) % 360 where it is used, so -90
     * is treated like 270.
     */
    private int mVideoRotation;
    private int mScreenWidth;//屏幕宽度
    private int mScreenHeight;//屏幕高度
    private String mVideoPath = "";
    /**
     * Position seen on the previous poll; 0 means no earlier sample, which turns off jump
     * detection for one poll. Reset by onSeekComplete.
     */
    private long mLastPosition = 0;
    private String mTempPath;//视频的临时路径

    /**
     * Read from stored setting BF_IN_AF with default -1; values 0 and 2 give a 15000 ms window and
     * a 480 size limit, 1 gives 300000 ms and 250.
     */
    private int mVideoLocation;//视频的安排位置
    private int mMaxInterTime;//视频选取的最大时间
    /**
     * Used in startEncoding only as the limit on the shorter side of landscape video.
     */
    private int mCutMaxLen;//要切割的最大尺寸
    private int mVideoType;//视频的类型

    private String mTEMP_VIDEO;
    private String mTEMP_FILE;
    private String mCOMIC_FILE;
    /**
     * Output folder: the shared temp video folder for videotype 1, otherwise a new subfolder named
     * by the current millisecond time, so each import keeps its own 0.mp4 and 1.png.
     */
    private String mVideoPathDirectory;
    private int mPreChangedStartTime;//上一次改变的开始时间
    private int mPreChangedEndTime;//上一次改变的结束时间
    /**
     * True while the window has been shifted by a position jump; the saved start and end above are
     * restored when playback reaches the end or pauses, and startEncoding cuts from the saved
     * start.
     */
    private boolean mIsChangeTime;//是否是自己改变的时间
    /**
     * Read from stored setting FROM_TYPE; values 1 and 2 choose the scene source and video type in
     * saveData.
     */
    private int mFromType;//视频的来源类型
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntentData must run first because calculSurfaceView in initVideo divides by the video
        // size it reads, and addEventListener needs the views found by initUI.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video_play);
        getIntentData();
        initUI();
        addEventListener();
        initVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports session resume and pause to the analytics agent.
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
        // Releases the player held by the texture view when the screen goes away.
        if (mVideoView != null) {
            mVideoView.release();
        }

    }

    private void getIntentData() {
            // Fallback used when the template gives a duration of 0.
            int defaultMaxInterTime = 300000;
            mTEMP_VIDEO = ConstansInfo.getTEMP_VIDEO(this);
            mTEMP_FILE = ConstansInfo.getTEMP_FILE(this);
            mCOMIC_FILE = ConstansInfo.getCOMIC_FILE(this);
            final DisplayMetrics dm = getResources().getDisplayMetrics();
            mScreenWidth = dm.widthPixels;//屏幕宽度
            mScreenHeight = dm.heightPixels;//屏幕高度
            Intent intent = getIntent();
            mVideoType = intent.getIntExtra("videotype", 0);
            if (mVideoType == 1) {//安排主页
                mComic = TemplateDao.getInstan(this).getTemplate();
                // Category 1 templates allow 300000 ms; others use the template's own time.
                // Example: category 2 with templateTimes 0 falls back to the default above.
                mMaxInterTime = mComic.templateCategory == 1 ? 300000 : mComic.templateTimes;
                mMaxInterTime = mMaxInterTime !=0 ? mMaxInterTime : defaultMaxInterTime;
                mVideoPathDirectory = mTEMP_VIDEO;
                mCutMaxLen = 250;
            } else {
                mVideoLocation = FileStorageXML.readXmlFile(this, "VIDEO", "BF_IN_AF", -1);
                mFromType = FileStorageXML.readXmlFile(this, "VIDEO", "FROM_TYPE", 0);
                switch (mVideoLocation) {
                    case 0:
                    case 2:
                        mMaxInterTime = 15000;
                        break;
                    case 1:
                        mMaxInterTime = 300000;
                        break;
                }
                // Millisecond timestamp plus separator, so every non-template import writes to a
                // distinct folder.
                mVideoPathDirectory = mTEMP_VIDEO + System.currentTimeMillis() + File.separator;
                mCutMaxLen = mVideoLocation == 1 ? 250 : 480;
            }
            FileHelper.getIntance().createFolders(mVideoPathDirectory);
            // The cut output is written here, and saveData records this path.
            mTempPath = mVideoPathDirectory + "0.mp4";
            mVideoPath = intent.getStringExtra("videopath");
            MediaMetadataRetriever metadata = new MediaMetadataRetriever();
            int temp_width = 0;
            int temp_height = 0;
            try {
                // If any metadata read throws, the empty catch leaves the raw sizes at 0, so the
                // check below reports the error.
                metadata.setDataSource(mVideoPath);
                mVideoRotation = ConvertToUtils.toInt(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);

                temp_width = ConvertToUtils.toInt(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
                temp_height = ConvertToUtils.toInt(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
                mVideoTime = ConvertToUtils.toInt(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
                // Example: a clip stored as 1920x1080 with rotation 90 gives mVideoWidth 1080 and
                // mVideoHeight 1920, matching how it is shown upright.
                switch ((mVideoRotation + 360) % 360) {
                    case 90:
                    case 270:
                        mVideoWidth = temp_height;
                        mVideoHeight = temp_width;
                        break;
                    case 0:
                    case 180:
                        mVideoWidth = temp_width;
                        mVideoHeight = temp_height;
                        break;
                }
            } catch (Exception ex) {
            } finally {
                try {
                    metadata.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Checks the raw stored size, so an unreadable or size-less file shows the error toast
            // and closes the screen.
            if (temp_width == 0 || temp_height == 0) {
                Util.toastMessage(this, R.string.jm_play_video_error_str);
                onBackPressed();
            }
    }

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.cutvideo);
        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        mOperate_View.setVisibility(View.VISIBLE);
        TextView operate_text = (TextView) findViewById(R.id.operate_text);
        operate_text.setText(R.string.jm_accomplish_str);
        mDisplay_View = (RelativeLayout) findViewById(R.id.display_view);
        mVideoView = (TextureVideoView) findViewById(R.id.video_view);
        mPause_Image = (ImageView) findViewById(R.id.pause_image);
        mSelection_View = (VideoSelectionView) findViewById(R.id.selection_view);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mOperate_View.setOnClickListener(this);
        mVideoView.setOnClickListener(this);
        mVideoView.setOnSeekCompleteListener(this);
        mSelection_View.setOnSeekBarChangeListener(this);
        mSelection_View.setOnSwich60sListener(this);
    }

    private void initVideo() {
        calculSurfaceView();
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnPlayStateListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnClickListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setVideoPath(mVideoPath);
    }

    private void calculSurfaceView() {
        // Fits the video inside the screen width and 3/5 of the screen height while keeping its
        // aspect ratio; the container gets the same height so nothing else overlaps the video
        // area.
        int finalWidth = mScreenWidth;
        int finalHeight = mScreenHeight * 3 / 5;

        // The width budget is the screen width and the height budget 3/5 of the screen height.
        // The smaller ratio fits the video inside both. For example, a
        // 1080x1920 screen and a 1920x1080 video give ratios 0.5625 and 1.067, so the view becomes
        // 1080x607.
        float widthRatio = finalWidth / mVideoWidth * 1.0f;
        float heightRatio = finalHeight / mVideoHeight * 1.0f;
        if (widthRatio < heightRatio) {
            finalWidth = (int) (mVideoWidth * widthRatio * 1.0f);
            finalHeight = (int) (mVideoHeight * widthRatio * 1.0f);
        } else {
            finalWidth = (int) (mVideoWidth * heightRatio * 1.0f);
            finalHeight = (int) (mVideoHeight * heightRatio * 1.0f);
        }
        mVideoView.getLayoutParams().width = finalWidth;
        mVideoView.getLayoutParams().height = finalHeight;
        mDisplay_View.getLayoutParams().height = finalHeight;
    }

    //初始化完成
    @Override
    public void onPrepared(MediaPlayer mp) {
        // The selection view is set up only after the player is ready, using the metadata duration
        // and the maximum window chosen in getIntentData; thumbnails are cached under a thumbs
        // folder.
        mSelection_View.init(FileUtils.getCacheDiskPath(this, "thumbs"), mVideoPath, mVideoTime, mMaxInterTime, 1000);
        mVideoView.start();
    }
    //播放状态改变
    @Override
    public void onStateChanged(boolean isPlaying) {
        if (isPlaying) {
            // Removing before sending keeps a single polling chain even if the playing state is
            // reported several times.
            mHandler.removeMessages(HANDLE_PROGRESS);
            mHandler.sendEmptyMessage(HANDLE_PROGRESS);
            mPause_Image.setVisibility(View.GONE);
        } else {
            // When playback stops, the playhead line is cleared, polling ends and the pause icon
            // is shown.
            clearLine();
            mHandler.removeMessages(HANDLE_PROGRESS);
            mPause_Image.setVisibility(View.VISIBLE);
        }
    }
    //播放异常
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (this != null && !this.isFinishing()) {
            Util.toastMessage(this, R.string.jm_play_video_error_str);
        }
        // Returning false tells MediaPlayer the error was not handled, so it goes on to its
        // completion callback.
        return false;
    }
    //播放过程中的状态
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (this != null && !this.isFinishing()) {
            switch (what) {
                // Pauses during buffering and resumes once buffering ends, so the view does not
                // stall mid-play.
                case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                    mVideoView.pause();
                }
                break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                    mVideoView.start();
                }
                break;
            }
        }
        return false;
    }

    /**
     * 设置当前播放时间的线的位置
     */
    private void setLinePosition() {
        if (mVideoView != null) {
            int startTime = mSelection_View.getStartTime();
            int endTime = mSelection_View.getEndTime();
            long position = mVideoView.getCurrentPosition();
            /**
             * 播放位置跳变超过500ms时，以当前位置为起点平移选择区间，并记住原区间
             */
            if (mLastPosition != 0 && Math.abs(position - mLastPosition) > 500) {
                mPreChangedStartTime = startTime;
                mPreChangedEndTime = endTime;
                endTime = (int) position + endTime - startTime;
                startTime = (int) position;
                mSelection_View.setStartTime(startTime);
                mSelection_View.setEndTime(endTime);
                mSelection_View.setStartTime(startTime);
                mSelection_View.setEndTime(endTime);
                mIsChangeTime = true;
            }
            // Stored for the next poll's jump check.
            mLastPosition = position;
            if (mSelection_View != null && mSelection_View.mVideoSelection != null) {
                // Draws the playhead at the current position relative to the possibly shifted
                // window.
                mSelection_View.mVideoSelection.setLinePosition(position, startTime, endTime);
            }
        }
    }

    /**
     * 清除线条
     */
    private void clearLine() {
        if (mSelection_View != null && mSelection_View.mVideoSelection != null) {
            mSelection_View.mVideoSelection.clearLine();
        }
    }

    /**
     * 设置进度条（当前为空实现）
     */
    private long setProgress() {
        return 0;
    }
    /**
     * 选取时长切换后暂停并回到开头
     */
    @Override
    public void onChanged() {
        // Seeking to 0 also fires onSeekComplete, which clears the jump tracking.
        if (mVideoView != null) {
            mVideoView.pauseClearDelayed();
            mVideoView.seekTo(0);
        }
    }
    /**
     * 改变进度
     */
    @Override
    public void onProgressChanged() {
        if (mVideoView != null) {
            // While the selection is dragged, playback pauses and the shown frame follows the
            // window start.
            if (mVideoView.isPlaying()) {
                mVideoView.pauseClearDelayed();
            }
            int startTime = mSelection_View.getStartTime();
            mVideoView.seekTo(startTime);
            setProgress();
        }
    }
    /**
     * 改变进度完成时的事件，重新进度条从头开始跑
     */
    @Override
    public void onProgressEnd() {
        // Removing any pending restart first means quick repeated releases give only one restart,
        // 20 ms after the last.
        if (mHandler.hasMessages(HANDLE_SEEKTO)) {
            mHandler.removeMessages(HANDLE_SEEKTO);
        }
        mHandler.sendEmptyMessageDelayed(HANDLE_SEEKTO, 20);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // After any seek the next poll has no previous sample, so the seek itself is not taken as
        // a jump, and the saved window is dropped.
        mLastPosition = 0;
        mPreChangedStartTime = 0;
        mPreChangedEndTime = 0;
        mIsChangeTime = false;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_PROGRESS: {
                    if (mVideoView.isPlaying()) {
                        long position = mVideoView.getCurrentPosition();
                        // The end counts as reached only when the position passed the window end
                        // through normal playback, within 500 ms of the previous poll, or equals
                        // the full duration; larger jumps are handled by setLinePosition instead.
                        // Example: end 7000, previous poll 6990, now 7010 wraps back to the start.
                        if ((position >= mSelection_View.getEndTime() && mLastPosition != 0 && Math.abs(position - mLastPosition) < 500) || position == mVideoView.getDuration()) {
                            // A shifted window is put back to the saved one before seeking, so the
                            // loop restarts at the user's original start.
                            if (mIsChangeTime) {
                                mSelection_View.setStartTime(mPreChangedStartTime);
                                mSelection_View.setEndTime(mPreChangedEndTime);
                                mIsChangeTime = false;
                            }
                            int startTime = mSelection_View.getStartTime();
                            // This branch does not post HANDLE_PROGRESS again, so the polling
                            // chain ends here.
                            mVideoView.pauseClearDelayed();
                            mVideoView.seekTo(startTime);
                        } else {
                            setLinePosition();
                            // Keeps polling every 20 ms while playback stays inside the window.
                            sendEmptyMessageDelayed(HANDLE_PROGRESS, 20);
                        }
                        setProgress();
                    } else if (mVideoView.isPaused()) {
                        // When paused, the saved window is restored in the same way and the frame
                        // moves to its start.
                        if (mIsChangeTime) {
                            mSelection_View.setStartTime(mPreChangedStartTime);
                            mSelection_View.setEndTime(mPreChangedEndTime);
                            mIsChangeTime = false;
                        }
                        int startTime = mSelection_View.getStartTime();
                        mVideoView.seekTo(startTime);
                        setProgress();
                    }
                }
                break;
                case HANDLE_SEEKTO: {
                    if (!ImportVideoPlayActivity.this.isFinishing()) {
                        int startTime = mSelection_View.getStartTime();
                        // A playing video is given both window bounds through loopDelayed; a
                        // paused one is only moved to the start.
                        if (mVideoView.isPlaying()) {
                            mVideoView.loopDelayed(startTime, mSelection_View.getEndTime());
                        } else {
                            mVideoView.seekTo(startTime);
                        }
                        setProgress();
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    private void checkVideo(){
     // Reached only for videotype 1; if the database already holds videos of this type, the
     // confirm button of the dialog leads to encoding, and saveData then deletes the stored videos
     // before inserting the new one.
     int countByViodeType = VideoDao.getInstan(this).getCountByViodeType(mVideoType);
        if(countByViodeType<=0){
            startEncoding();
        }
        else {
            final NormalDialog mNormalDialog = new NormalDialog(this);
            mNormalDialog.setTitle(R.string.jm_prompt_tips_str);
            mNormalDialog.setMessage(R.string.jm_video_exist_str);
            mNormalDialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNormalDialog.dismiss();
                    startEncoding();
                }
            });
            mNormalDialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNormalDialog.dismiss();
                }
            });
        }
    }
    /**
     * 开始编码
     */
    private void startEncoding() {
        mWaitDialog = new WaitDialog(this);
        mWaitDialog.setMessage(R.string.jm_cut_video_dialog_str);
        mWaitDialog.setCancelable(false);
        if (mSelection_View != null)
            mSelection_View.killSnapImage();
        mVideoView.pauseClearDelayed();
        // Cuts from the saved start while the window is shifted by a jump, otherwise from the
        // selection start; the length is taken from getVideoTime.
        int startTime = 0;
        if (mIsChangeTime) {
            startTime = mPreChangedStartTime;
        } else {
            startTime = mSelection_View.getStartTime();
        }
        final int finalStartTime = startTime;
        new ThreadTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                int ret = 0;
                boolean isOk = true;
                // Example: landscape 1920x1080 with limit 250 has height over 250, so it becomes
                // 400 high and 400*1920/1080 = 711 wide, rounded up to 712. Portrait 1080x1920 is
                // checked against 400 instead, giving 400x712.
                int nWeight = (int) mVideoWidth, nHeight = (int) mVideoHeight;
                int nDefineValue = 400;
                if (nWeight > nHeight) {
                    if (nHeight > mCutMaxLen) {
                        nHeight = nDefineValue;
                        nWeight = (int) (nDefineValue * mVideoWidth / mVideoHeight);
                        // Odd sizes are rounded up to even because H.264 with the usual chroma
                        // subsampling needs even dimensions.
                        if ((nWeight % 2) != 0)
                            nWeight++;
                    }
                } else {
                    if (nWeight > nDefineValue) {
                        nWeight = nDefineValue;
                        nHeight = (int) (nDefineValue * mVideoHeight / mVideoWidth);
                        if ((nHeight % 2) != 0)
                            nHeight++;
                    }
                }
                StringBuffer sb = new StringBuffer();
                // Start and length go to ffmpeg in seconds with one decimal; for example 2500 ms
                // and 5000 ms give -ss 2.5 -t 5.0.
                sb.append(String.format("ffmpeg -i %s -ss %.1f -t %.1f -y -vf ", mVideoPath, finalStartTime / 1000.0f, mSelection_View.getVideoTime() / 1000.0f));
                // Rotation is applied to the pixels with filters, and rotate=0 below clears the
                // tag so players do not rotate the output again.
                if (mVideoRotation != 0) {
                    switch ((mVideoRotation + 360) % 360) {
                        case 180:
                            sb.append("\"vflip,hflip,\"");
                            break;
                        case 90:
                            sb.append("transpose=1,");
                            break;
                        case 270:
                            sb.append("transpose=2,");
                            break;
                    }
                }
                // Output is scaled to the computed size at 15 frames per second as H.264, with the
                // audio stream copied unchanged.
                sb.append(String.format("scale=%s:%s -r 15 -metadata:s:v:0 rotate=0 -vcodec h264 -acodec copy -strict -2 %s", nWeight, nHeight, mTempPath));
                // A return of 0 means success; only then is the record saved, still on the
                // background thread.
                ret = UtilityAdapter.FFmpegRun("", sb.toString());
                if (ret == 0) {
                    saveData(nWeight, nHeight);
                }
                return ret != 0 ? false : isOk;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (mWaitDialog != null) {
                    mWaitDialog.dismiss();
                    mWaitDialog = null;
                }
                if (result) {
                    // On success the template path tells the Cocos2d-x side to start new playback;
                    // the other path stores the whichActivity setting and finishes the earlier
                    // screens of the import flow.
                    if(mVideoType == 1){
                        if (VideoRecorderActivity.getIntance() != null) {
                            VideoRecorderActivity.getIntance().setZOrderMediaOverlay(false);
                        }
                        Cocos2dxHelper.doNewPlay(1, 0);
                    }else{
                        FileStorageXML.saveXmlFile(ImportVideoPlayActivity.this,"DiyMV","whichActivity",10023);
                        if(VideoInBfAfActivity.getIntance()!=null){
                            VideoInBfAfActivity.getIntance().finish();
                        }
                        if(VideoChooseActivity.intance!=null){
                            VideoChooseActivity.intance.finish();
                        }
                        if(VideoRecorderHighActivity.instant!=null){
                            VideoRecorderHighActivity.instant.finish();
                        }
                    }
                    // Both paths also finish the import show and category screens before closing
                    // this one.
                    if(ImportVideoShowActivity.getIntance()!=null){
                        ImportVideoShowActivity.getIntance().finish();
                    }
                    if(ImportVideoCategoryActivity.getIntance()!=null){
                        ImportVideoCategoryActivity.getIntance().finish();
                    }
                    ImportVideoPlayActivity.this.finish();
                } else {
                    Util.toastMessage(ImportVideoPlayActivity.this, R.string.jm_cut_video_error_str);
                }
            }
        }.execute();
    }

    /**
     * @param nWeight
     * @param nHeight 保存VIDEO到数据库
     */
    private void saveData(int nWeight, int nHeight) {
        // Runs on the background thread after a successful cut; the width and height passed in are
        // the scaled output size.
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.mVideoWidth = nWeight;
        videoInfo.mVideoHeight = nHeight;
        videoInfo.mVideoPath = mTempPath;
        if (mVideoType == 1) {
            videoInfo.mTempPath = mTempPath;
            videoInfo.mVideoType = 1;
            videoInfo.mTransCode = 1;
            videoInfo.mScenePosition = 1;
            videoInfo.mSeatType = 1;
            // The template path replaces every stored video with this one, stores the selected
            // length as the template time, and points the scene config at the cut file relative to
            // the comic folder.
            VideoDao.getInstan(this).deletVideos();
            TemplateDao.getInstan(this).updateVideoTime(mSelection_View.getVideoTime());
            //更新视频场景的配置
            TextEditHelper.getIntance().updateVideoFile(mComic, mTEMP_FILE + "s1.so", mTempPath.replace(mCOMIC_FILE, ""),
                    nWeight, nHeight);
        } else {
            String scenePosition="";
            // For mFromType 1 the scene comes from the stored current scene name and the type is
            // 2; for 2 the stored scene position is read, the selected length is saved as piptime,
            // and the type is 3.
            if (mFromType==1){
                scenePosition = FileStorageXML.readXmlFile(this, "DiyMV", "nowscenename", "0");
            videoInfo.mVideoType = 2;
        }else
      if (mFromType==2)
        {
          FileStorageXML.saveXmlFile(this,"VIDEO","piptime",mSelection_View.getVideoTime());
            scenePosition=String.valueOf(FileStorageXML.readXmlFile(this,"VIDEO","scenepostion",0));
            videoInfo.mVideoType = 3;
        }
            VideoHighHelper.getInstant().mediaMessageInit(this, Integer.parseInt(scenePosition), mVideoLocation);
            // Saves a thumbnail of the cut file as 1.png in the same folder; it is recorded below
            // as the video face.
            PhotoFileCopyUtils.getIntance().savePicInLocal(VideoHighHelper.getInstant().getVideoThumbnail(mTempPath), mVideoPathDirectory, "1.png",2);
            videoInfo.mScenePosition = Integer.parseInt(scenePosition);
            // In this path mTempPath holds the source file, while mVideoPath holds the cut file.
            videoInfo.mTempPath = mVideoPath;
            videoInfo.mVideoFileName = mVideoPathDirectory;
            videoInfo.mVideoFace = mVideoPathDirectory+"1.png";
            videoInfo.mSeatType = mVideoLocation;
            if (mFromType==1)
            VideoHighHelper.getInstant().getOBJ(this, videoInfo, mVideoLocation, nWeight, nHeight);
        }
        // Both paths end with a single insert of the filled record.
        VideoDao.getInstan(this).insertVideo(videoInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.operate_view:
                // The fast-click guard keeps a double tap from starting two encodes.
                if(!FastClickUtil.isFastDoubleClick()){
                    if(mVideoType==1){
                        checkVideo();
                    }else {
                        startEncoding();
                    }
                }
                break;
            case R.id.video_view:
                // Tapping the video toggles between pause and play.
                if(mVideoView!=null&&mVideoView.isPlaying()){
                    mVideoView.pauseClearDelayed();
                }else {
                    mVideoView.start();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen with a slide-to-the-right transition.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
