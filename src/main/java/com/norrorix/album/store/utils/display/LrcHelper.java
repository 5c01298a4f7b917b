/*
 * Builds a lyric-offset adjustment screen around a Cocos2dx GL surface owned by the given
 * activity. The constructor creates the surface and reads the stored chapter id. init() must run
 * before any click: it sizes the display box, inflates the layout, attaches the renderer and
 * registers this object as click listener. The add and decrement buttons move the offset shown on
 * adjust_btn in 0.5 second steps. The bottom button rewrites the downloaded LRC file with that
 * offset on a background task, then uploads the text through AddLrcThread, whose success callback
 * stores it and closes the display. sb carries the rewritten text from the background write to the
 * upload and to the success callback.
 */
package com.norrorix.album.store.utils.display;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.AddLrcThread;
import com.norrorix.album.store.utils.customfilter.AddLrcCustomFilter;
import com.norrorix.album.store.utils.fileutil.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxVideoHelper;

public class LrcHelper implements View.OnClickListener, AddLrcCustomFilter {

    private WaitDialog waitDialog;
    private Handler mHandler;
    private Button adjust_btn;
    private View view;
    public Cocos2dxActivity mActivity;
    // Cocos2dx
    private Cocos2dxGLSurfaceView mGLSurfaceView = null;
    private Cocos2dxVideoHelper mVideoHelper = null;
    private TextView title_text;
    private RelativeLayout operate_view, back_view;
    private LinearLayout add_view, decrment_view;
    private LinearLayout bottom_view;
    /**
     * Holds the last rewritten lyric text. It is set to null when the file read or write fails,
     * which onPostExecute reports as failure.
     */
    private StringBuffer sb = new StringBuffer();
    /**
     * Read once at construction with default 0, and sent with every upload.
     */
    private int chapterid;

    public LrcHelper(Cocos2dxActivity mActivity) {
        this.mHandler = new Handler();
        this.mActivity = mActivity;
        mGLSurfaceView = mActivity.onCreateView();
        chapterid = DiyData.getIntance().getIntegerData(mActivity, "chapterid", 0);
    }

    public void init() {
        int width;
        int height;
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        float f1, f2;
        // With hvflag 1 the box keeps a 320:480 ratio, scaled by the smaller of width/320 and
        // height/960. For a 720x1280 screen, f1 = 2.25 and f2 ≈ 1.333, so the box is 426x640, half
        // the screen height.
        if (mActivity.hvflag == 1) {
            f1 = width / 320.0f;
            f2 = height / 960.0f;
            if (f1 < f2) {
                width = (int) (f1 * 320);
                height = (int) (f1 * 480);
            } else {
                width = (int) (f2 * 320);
                height = (int) (f2 * 480);
            }
        } else {
            // The other orientation gives a 480:320 box scaled by the smaller of width/480 and
            // height/640. For 1280x720, f2 = 1.125 wins, giving 540x360.
            f1 = width / 480.0f;
            f2 = height / 640.0f;
            if (f1 < f2) {
                width = (int) (f1 * 480);
                height = (int) (f1 * 320);
            } else {
                width = (int) (f2 * 480);
                height = (int) (f2 * 320);
            }
        }
        view = LayoutInflater.from(mActivity).inflate(R.layout.layout_lrc_display, null);
        title_text = (TextView) view.findViewById(R.id.title_text);
        operate_view = (RelativeLayout) view.findViewById(R.id.operate_view);
        operate_view.setVisibility(View.VISIBLE);
        TextView operate_text = (TextView) view.findViewById(R.id.operate_text);
        operate_text.setText(R.string.jm_rdisplay_str);
        back_view = (RelativeLayout) view.findViewById(R.id.back_view);
        title_text.setText(R.string.jm_listenadjust_str);
        add_view = (LinearLayout) view.findViewById(R.id.add_view);
        decrment_view = (LinearLayout) view.findViewById(R.id.decrement_view);
        adjust_btn = (Button) view.findViewById(R.id.adjust_btn);
        // The step buttons parse this text as a double, so the stored value must be numeric.
        adjust_btn.setText(DiyData.getIntance().getStringData(mActivity, "adjustNum", "0"));
        bottom_view = (LinearLayout) view.findViewById(R.id.bottom_view);
        // Must follow the inflate, since it looks up display_view inside view.
        initGLLayoutParams(width, height);
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        // Replaces the activity's whole content with this layout.
        mActivity.setContentView(view);
        addEventListener();
    }

    private void initGLLayoutParams(int width, int height) {
        RelativeLayout display_view = (RelativeLayout) view.findViewById(R.id.display_view);
        display_view.getLayoutParams().width = width;
        display_view.getLayoutParams().height = height;
        mGLSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        display_view.addView(mGLSurfaceView);
        // The video helper is created only once per LrcHelper, even if init runs again.
        if (mVideoHelper == null) {
            mVideoHelper = new Cocos2dxVideoHelper(mActivity, display_view);
        }
    }

    private void addEventListener() {
        back_view.setOnClickListener(this);
        operate_view.setOnClickListener(this);
        add_view.setOnClickListener(this);
        decrment_view.setOnClickListener(this);
        bottom_view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any branch runs.
        if (FastClickUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                Cocos2dxActivity.closeDisplay();
                break;
            case R.id.operate_view:
                // Deleting the file makes later calls to checkFileIsExist return null. The stored
                // lyric name stays, so the adjust buttons refuse to work until the file is back.
                File srcFile = checkFileIsExist();
                if (srcFile != null)
                    srcFile.delete();
                Util.toastMessage(mActivity, "请退出重新进来播放");
                break;
            case R.id.bottom_view:
                File file = checkFileIsExist();
                if (file == null) {
                    Util.toastMessage(mActivity, "LRC歌词还未下载,等下载完成才能进行调节");
                    return;
                }
                // Kept in the field so onPostExecute can dismiss it and clear it.
                waitDialog = new WaitDialog(mActivity);
                waitDialog.setMessage(R.string.jm_adjust_lrc_dialog_str);
                UpdateLrcAsyncTask utAsyncTask = new UpdateLrcAsyncTask(file);
                utAsyncTask.execute();
                break;
            case R.id.decrement_view:
                File file2 = checkFileIsExist();
                if (file2 == null) {
                    Util.toastMessage(mActivity, "LRC歌词还未下载,等下载完成才能进行调节");
                    return;
                }
                // The text goes through Double formatting, so "0" becomes "-0.5", and one step
                // back up gives "0.0". Later steps parse that form as well.
                double dcnum = Double.valueOf(adjust_btn.getText().toString());
                adjust_btn.setText((dcnum - 0.5) + "");
                break;
            case R.id.add_view:
                File file3 = checkFileIsExist();
                if (file3 == null) {
                    Util.toastMessage(mActivity, "LRC歌词还未下载,等下载完成才能进行调节");
                    return;
                }
                double anum = Double.valueOf(adjust_btn.getText().toString());
                adjust_btn.setText((anum + 0.5) + "");
                break;
            default:
                break;
        }
    }

    /**
     * File I/O runs off the main thread. onPostExecute then runs on the main thread and uploads
     * the text readAndWriteFile left in sb, unless the file I/O failed.
     */
    private class UpdateLrcAsyncTask extends AsyncTask<String, Integer, Void> {
        private File file;

        public UpdateLrcAsyncTask(File file) {
            this.file = file;
        }

        @Override
        protected Void doInBackground(String... params) {
            readAndWriteFile(file);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is cleared before the result is checked, so it closes on both success and
            // failure.
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
            if (sb == null) {
                Util.toastMessage(mActivity, "调节失败");
            } else {
                new AddLrcThread(mActivity, LrcHelper.this, sb.toString(), chapterid).start();
            }
            super.onPostExecute(result);
        }
    }

    File checkFileIsExist() {
        // An empty default name means no lyric file has been stored yet.
        String lrcName = DiyData.getIntance().getStringData(mActivity, "lrcName", "");//lrc歌词的名称
        File file = new File(ConstansInfo.getMUSIC_FILE(mActivity) + lrcName);
        if (lrcName.length() == 0 || !file.exists()) {
            file = null;
        }
        return file;
    }

    /**
     * The offset is converted from seconds to integer milliseconds, for example 1.5 becomes 1500
     * and -0.5 becomes -500. The first "[offset:...]" tag, up to its closing bracket, is replaced;
     * the replace also hits identical copies of that tag. With no tag, one is prepended on its own
     * line. I/O errors leave sb null.
     */
    public void readAndWriteFile(File src) {
        try {
            // A fresh buffer each run resets any null left by an earlier failed run.
            sb = new StringBuffer();
            FileInputStream fin = new FileInputStream(src);
            // The whole file is read in one call, into a buffer sized by available().
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            String cc = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
            // The cast truncates toward zero, so 0.25 gives 250 and 1.0004 gives 1000.
            int offset = (int) (Double.valueOf(adjust_btn.getText().toString()) * 1000);
            if (cc.contains("[offset:")) {
                // The closing bracket is searched from the tag's start, so a "]" earlier in the
                // text is ignored.
                String offest = cc.substring(cc.indexOf("[offset:"), cc.indexOf("]", cc.indexOf("[offset:")) + 1);
                cc = cc.replace(offest, "[offset:" + offset + "]");
                sb.append(cc);
            } else {
                sb.append("[offset:" + offset + "]\n");
                sb.append(cc);
            }
            // The lyric file is overwritten in place before the upload starts, so it keeps the new
            // offset even if the upload fails.
            FileHelper.getIntance().write(sb.toString(), src);
        } catch (FileNotFoundException e1) {
            sb = null;
        } catch (IOException e) {
            sb = null;
        }
    }

    @Override
    public void addLrcSuccess() {
        Util.toastDialogMessage(mActivity, "调节成功");
        DiyData.getIntance().insertStringData(mActivity, "adjustLrc", sb.toString());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivity.closeDisplay();
            }
        }, 220);
    }
}
