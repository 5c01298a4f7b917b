/*
 * Asks the server whether an image, identified by its md5 file name and the login uid, already
 * exists, and hands the server's exist value to a DiyCustomFilter. The caller passes an upload
 * dialog, a wait dialog or both, then calls start with the request URL. Cancelling an attached
 * dialog runs onCancel, which closes the dialogs and cancels the request carrying TAG. Dialog
 * fields are nulled once dismissed, and onError tests them, so an error arriving after a cancel
 * shows no toast.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.diy.UploadDialog;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

// 后台图片判断
public class CheckImageThread implements DialogInterface.OnCancelListener {

    /**
     * Static, so the timestamp is taken once when the class loads and every instance shares this
     * one tag.
     */
    public static final String TAG = CheckImageThread.class.getSimpleName() + System.currentTimeMillis();

    private Context mContext;
    private DiyCustomFilter mCustomFilter;
    private String mMd5FileName = "";
    private int mLoginUid;
    private boolean mIsBgImage;

    private UploadDialog mUploadDialog;// 更新进度条
    private WaitDialog mWaitDialog;// 加载进度条

    /**
     * When both dialogs are passed, the wait-dialog branch runs last and leaves this at 2.
     */
    private int mSwitchType;// 1.上传进度条 2.加载进度条

    /**
     * isBgImage is unboxed into the boolean field, so passing null throws a NullPointerException.
     */
    public CheckImageThread(Context context, DiyCustomFilter customFilter, String md5FileName, int uid, Boolean isBgImage, UploadDialog uploadDialog, WaitDialog waitDialog) {
        mContext = context;
        mCustomFilter = customFilter;
        mMd5FileName = md5FileName;
        mLoginUid = uid;
        mIsBgImage = isBgImage;
        mUploadDialog = uploadDialog;
        if (mUploadDialog != null) {
            mSwitchType = 1;
            mUploadDialog.setOnCancelListener(this);
        }
        mWaitDialog = waitDialog;
        if (mWaitDialog != null) {
            mSwitchType = 2;
            // Only the wait dialog is made cancelable here; the upload dialog keeps whatever
            // cancelable setting it already had.
            mWaitDialog.setCancelable(true);
            mWaitDialog.setOnCancelListener(this);
        }
    }

    public void start(String requesturl) {
        HashMap<String, String> par = new HashMap<String, String>();
        par.put("loginuid", String.valueOf(mLoginUid));
        // mMd5FileName must be non-null; trim strips surrounding whitespace before it is sent.
        par.put("imagefilename", mMd5FileName.toString().trim());

        OkHttpUtils.get().url(requesturl).params(par).tag(TAG).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                // && binds tighter than ||, so this reads (type 1 and upload dialog set) or (type
                // 2, wait dialog set and context set); a dialog already dismissed and nulled
                // suppresses the toast.
                if (mSwitchType == 1 && mUploadDialog != null || mSwitchType == 2 && mWaitDialog != null && mContext != null) {
                    dismissDialog();
                    Util.toastMessage(mContext, "请重试！");
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (mContext != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        int resultCode = jsonObject.getInt("code");// 返回码
                        // Code 0 ends the flow with the server's msg; any other code passes exist
                        // on to the filter and leaves the dialogs open.
                        if (resultCode == 0) {
                            dismissDialog();
                            Util.toastMessage(mContext, jsonObject.getString("msg"));
                        } else {// 图片是否已存在
                            mCustomFilter.checkImageExist(jsonObject.getInt("exist"), mMd5FileName, mIsBgImage);
                        }
                    }
                } catch (JSONException e) {
                    dismissDialog();
                    Util.toastMessage(mContext, "请重试！");
                }
            }
        });
    }

    /**
     * Nulling each field after dismiss makes a repeat call harmless and lets onError see that the
     * dialog is gone.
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

    /**
     * Dismisses both dialogs, then cancels any pending request carrying TAG.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        dismissDialog();
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

}
