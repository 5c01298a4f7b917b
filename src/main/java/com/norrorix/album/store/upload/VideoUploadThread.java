/*
 * Uploads one video file with the user id, a stored visibility setting and the video's file name
 * as a multipart POST, and reports the outcome through an UploadDialog, toasts and the
 * DiyCustomFilter listener. The constructor captures all inputs and registers itself as the
 * dialog's cancel listener. start() builds and sends the request, and its callbacks update
 * progress, close the dialog on failure or notify the listener on success. Cancelling the dialog
 * closes it and aborts the request through the shared request tag.
 */
package com.norrorix.album.store.upload;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.myui.diy.UploadDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadThread implements DialogInterface.OnCancelListener {

    /**
     * Computed once when the class loads, so every instance shares the same tag, and onCancel
     * stops every in-flight request carrying it.
     */
    public static final String TAG = VideoUploadThread.class.getSimpleName()+ System.currentTimeMillis();

    private Context mContext;
    /**
     * 60,000 ms, applied to the connect, read and write timeouts alike.
     */
    private final int mMaxConnectTime = 60*1000;
    private DiyCustomFilter mCustomFilter;
    private int mLoginUid;
    private int mVideoPublic;
    private VideoInfo mVideoInfo;
    private UploadDialog mUploadDialog;
    
    public VideoUploadThread(Context context, DiyCustomFilter customFilter, int loginuid, VideoInfo videoInfo, UploadDialog uploadDialog){
    	this.mContext = context;
        this.mCustomFilter = customFilter;
        this.mLoginUid = loginuid;
        // Read once at construction with a default of 0, so a later change to the stored value
        // does not affect this upload.
        this.mVideoPublic = DiyData.getIntance().getIntegerData(mContext, "videopublic", 0);
        this.mVideoInfo = videoInfo;
        this.mUploadDialog = uploadDialog;
        if(mUploadDialog != null) {
            // Without this, cancelling the dialog would close it but leave the request running.
            mUploadDialog.setOnCancelListener(this);
        }
    }

    /**
     * The file part is named "videofile" and sent under the file's own name taken from mVideoPath,
     * while "videofilename" carries the name held in VideoInfo.
     */
    public void start(String albumuploadvideo){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", String.valueOf(mLoginUid));
        params.put("videopublic", String.valueOf(mVideoPublic));
        params.put("videofilename", mVideoInfo.mVideoFileName);
        File videoFile = new File(mVideoInfo.mVideoPath);
        OkHttpUtils.post().url(albumuploadvideo).params(params)
                .tag(TAG).addFile("videofile", videoFile.getName(), videoFile).build()
                .connTimeOut(mMaxConnectTime).readTimeOut(mMaxConnectTime).writeTimeOut(mMaxConnectTime)
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        // After a cancel or an earlier dismissal mUploadDialog is null, so an
                        // error reported for that request shows no toast.
                        if(mUploadDialog != null && mContext != null) {
                            dismissDialog();
                            Util.toastMessage(mContext, e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A code of 0 is handled as failure: the dialog closes and the
                            // server's msg is shown. Any other code is reported as success, and
                            // the dialog is left open. If the JSON cannot be parsed, the dialog
                            // closes and the error is shown.
                            if(jsonObject.getInt("code") == 0) {
                                dismissDialog();
                                Util.toastMessage(mContext, jsonObject.getString("msg"));
                            }else {
                                mCustomFilter.videoUploadSuccess();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(mUploadDialog != null && mContext != null) {
                                dismissDialog();
                                Util.toastMessage(mContext, e.toString());
                            }
                        }
                    }

                    @Override
                    public void inProgress(float progress) {
                        // Progress is a fraction scaled to a percentage and truncated, e.g. 0.375
                        // becomes 37; only videos with mVideoType 1 update the dialog.
                        if(mVideoInfo.mVideoType == 1 && mUploadDialog != null) {
                            mUploadDialog.setProgress((int)(100*progress));
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dismissing first nulls mUploadDialog, so callbacks guarded by a null check do nothing
        // for the cancelled request.
        dismissDialog();
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    /**
     * Nulling the field makes repeated calls no-ops and marks the upload as finished or cancelled
     * for the callbacks.
     */
    private void dismissDialog() {
        if(mUploadDialog != null) {
            mUploadDialog.dismiss();
            mUploadDialog = null;
        }
    }
}
