/*
 * Asks the server, at a caller-given URL, whether a video file already exists for a uid, and
 * passes the exist value together with the VideoInfo to a DiyCustomFilter. The upload dialog
 * passed in gets this object as its cancel listener, so cancelling it dismisses the dialog and
 * cancels the tagged request. Code 0 and parse failures close the dialog and toast. Other codes
 * leave the dialog open.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.myui.diy.UploadDialog;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVideoThread implements DialogInterface.OnCancelListener {

    /**
     * Holds the bare class name with no timestamp, so every instance passes the same value to tag
     * and cancelTag.
     */
    private final String TAG = CheckVideoThread.class.getSimpleName();

    private Context mContext;
    private DiyCustomFilter mCustomFilter;
    private VideoInfo mVideoInfo;
    private int mLoginUid;

    private UploadDialog mUploadDialog;// 更新进度条

    public CheckVideoThread(Context context, DiyCustomFilter customFilter, VideoInfo videoInfo, int loginuid, UploadDialog uploadDialog) {
        this.mContext = context;
        this.mCustomFilter = customFilter;
        this.mVideoInfo = videoInfo;
        this.mLoginUid = loginuid;

        this.mUploadDialog = uploadDialog;
        // Called without a null check, so uploadDialog must be non-null.
        this.mUploadDialog.setOnCancelListener(this);
    }

    public void start(String url) {
        HashMap<String, String> par = new HashMap<String, String>();
        // mVideoInfo must be non-null here; its file name is sent as videofilename.
        par.put("videofilename", mVideoInfo.mVideoFileName);
        par.put("uid", String.valueOf(mLoginUid));

        OkHttpUtils.get().url(url).params(par).tag(TAG).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                // Both the dialog and the context must still be set; after a cancel the dialog is
                // null and no toast shows.
                if (mUploadDialog != null && mContext != null) {
                    dismissDialog();
                    Util.toastMessage(mContext, e.toString());
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (mContext != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        int resultCode = jsonObject.getInt("code");// 返回码
                        if (resultCode == 0) {
                            dismissDialog();
                            Util.toastMessage(mContext, jsonObject.getString("msg"));
                        } else {
                            // exist goes to the filter along with the same VideoInfo given to the
                            // constructor.
                            mCustomFilter.checkVideoExist(jsonObject.getInt("exist"), mVideoInfo);
                        }
                    }
                } catch (JSONException e) {
                    dismissDialog();
                    Util.toastMessage(mContext, e.toString());
                }
            }
        });
    }

    private void dismissDialog() {
        if (mUploadDialog != null) {
            mUploadDialog.dismiss();
            mUploadDialog = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismissDialog();
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

}
