/*
 * Uploads one image file as a multipart POST with the login id and file name. The caller passes in
 * a dialog, and that dialog drives the flow. Cancelling the dialog stops the request by its tag
 * and closes it. An error closes the dialogs and shows the exception text, and a reply with code 0
 * closes them and shows its msg. Any other reply, even one that is not valid JSON, counts as
 * success. It is reported to the filter as a background-image or plain image upload, and the
 * dialogs are not closed here.
 */
package com.norrorix.album.store.upload;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.diy.UploadDialog;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

public class ImageUploadThread implements DialogInterface.OnCancelListener {
    /**
     * The time is read once, when the class is initialised, so every instance shares one tag and a
     * cancel stops every request carrying it.
     */
    public static final String TAG = MusicUploadThread.class.getSimpleName() + System.currentTimeMillis();

    private Context mContext;

    private DiyCustomFilter mCustomFilter;

    private int mLoginUid;

    private String mImageFileName = "";

    private UploadDialog mUploadDialog;

    private WaitDialog mWaitDialog;

    /**
     * 1 means the upload dialog drives the flow, 2 the wait dialog, and 0 neither.
     */
    private int mSwitchType;

    private final int mMaxConnectTime = 60000;

    private String mDIY_FILE;

    private String mRECORDER_FILE;

    private boolean mIsbgImage;


    /**
     * 图片上传线程
     *
     * @param mContext
     * @param mCustomFilter
     * @param mLoginUid
     * @param mImageFileName
     * @param mIsbgImage                                      封面图(true)或者原始图片(false)
     * @param mUploadDialog
     * @param mWaitDialog
     */
    public ImageUploadThread(Context mContext, DiyCustomFilter mCustomFilter, int mLoginUid, String mImageFileName, boolean mIsbgImage, UploadDialog mUploadDialog, WaitDialog mWaitDialog) {
        this.mContext = mContext;
        this.mCustomFilter = mCustomFilter;
        mDIY_FILE = ConstansInfo.getDIY_FILE(mContext);
        mRECORDER_FILE = ConstansInfo.getRECORDER_FILE(mContext);
        this.mLoginUid = mLoginUid;
        this.mIsbgImage = mIsbgImage;
        this.mImageFileName = mImageFileName;
        this.mUploadDialog = mUploadDialog;
        if (this.mUploadDialog != null) {
            mSwitchType = 1;
            this.mUploadDialog.setOnCancelListener(this);
        }

        this.mWaitDialog = mWaitDialog;
        if (this.mWaitDialog != null) {
            // This is set after the upload-dialog branch, so when both dialogs are given the wait
            // dialog wins with type 2.
            mSwitchType = 2;
            // The wait dialog is made cancelable so the user can abort; the upload dialog keeps
            // its own setting.
            this.mWaitDialog.setCancelable(true);
            this.mWaitDialog.setOnCancelListener(this);
        }
    }

    public void start(String mImageUploadUrl) {
        //设置post请求的参数
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("loginuid", String.valueOf(mLoginUid));
        mParams.put("imagefilename", mImageFileName);

        File mUploadFile;
        // The folder depends only on whether an upload dialog was given: with id 42 and name a.jpg
        // it reads the recorder folder plus 42/a.jpg, otherwise the DIY folder plus a.jpg.
        if (mUploadDialog == null) {
            //不是拍摄自己的图片
            mUploadFile = new File(mDIY_FILE + mImageFileName);
        } else {
            //拍摄自己的图片
            mUploadFile = new File(mRECORDER_FILE + mLoginUid + File.separator + mImageFileName);
        }

        // The same 60-second limit applies to connect, read and write.
        OkHttpUtils.post().tag(TAG).params(mParams).url(mImageUploadUrl).addFile("upfile", mUploadFile.getName(), mUploadFile).build().connTimeOut(mMaxConnectTime).readTimeOut(mMaxConnectTime).writeTimeOut(mMaxConnectTime).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Reports only while the dialog of the chosen type is still held, so after
                // onCancel has cleared it a failure stays silent.
                if ((mSwitchType == 1 && mUploadDialog != null) || (mSwitchType == 2 && mWaitDialog != null && mContext != null)) {
                    dismissDialog();
                    Util.toastMessage(mContext, e.toString());
                }
            }

            @Override
            public void onResponse(String mResponse) {
                // Parse errors are swallowed, so a body that cannot be read falls through to the
                // success calls below.
                try {
                    if (mContext == null) {
                        // With no context the reply is dropped, and no callback runs.
                        return;
                    }
                    JSONObject mJsonObject = new JSONObject(mResponse);
                    int mResultCode = mJsonObject.getInt("code");
                    if (mResultCode == 0) {
                        dismissDialog();
                        String mMsg = mJsonObject.getString("msg");
                        Util.toastMessage(mContext, mMsg);
                        return;
                    }
                } catch (Exception e) {
                }

                if (mIsbgImage) {
                    mCustomFilter.bgImageUplaodSuccesss();
                } else {
                    //表示图片上传成功
                    mCustomFilter.imageUploadSuccess();
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The dialogs are cleared before the request is cancelled, so the cancelled call's error
        // callback finds them gone and shows nothing.
        dismissDialog();
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    /**
     * Closes every dialog still held and forgets it so later calls do nothing.
     */
    private void dismissDialog() {
        if (mUploadDialog != null) {
            mUploadDialog.dismiss();
            mUploadDialog = null;
        }
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }
}
