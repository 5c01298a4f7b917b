/*
 * Checks with the server whether a downloaded app qualifies, sending the user id as both loginuid
 * and userid, plus the app id. A non-zero code passes the list position, the app id and the
 * server's msgcode to ThreeIntFilter; code 0 shows the server message as a toast. The request
 * carries a tag, so cancelling a dialog that this object listens to drops it.
 */
package com.norrorix.album.store.utils.thread;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.allinterface.ThreeIntFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查下载应用
 */
public class AppNeedNotifyThread implements DialogInterface.OnCancelListener {

    /**
     * This tag is an instance field built when the object is created, so onCancel normally cancels
     * only this instance's request; two instances made in the same millisecond would share a tag.
     */
    private final String mTAG = AppNeedNotifyThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    private int mAPPId;
    private int mUserId;
    private ThreeIntFilter mFilter;
    private int mPosition;

    public AppNeedNotifyThread(Context context, ThreeIntFilter filter, int appId, int userid, int position) {

        mContext = context;
        mFilter = filter;
        mUserId = userid;
        mAPPId = appId;
        mPosition = position;
    }

    public void start() {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("loginuid", String.valueOf(mUserId));
        map.put("userid", String.valueOf(mUserId));
        map.put("downloadapkid", String.valueOf(mAPPId));

        OkHttpUtils
                .get()
                .url(Util.GetRightUrl2("ChapterViewAction_checkDownloadApk", mContext))
                .params(map)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (mContext != null && !((Activity) mContext).isFinishing())
                            Util.toastMessage(mContext, e.toString());
                    }

                    @Override
                    public void onResponse(String response) {

                        // Responses that arrive after the Activity starts finishing are dropped
                        // before parsing, and the cast requires mContext to be an Activity.
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        }

                        try {
                            if (mContext != null && !((Activity) mContext).isFinishing()) {
                                JSONObject jsonObject = new JSONObject(response);
                                int isOk = jsonObject.getInt("code");
                                if (isOk == 0) {
                                    String error = jsonObject.getString("msg");
                                    Util.toastMessage(mContext, error);
                                } else {

                                    // msgcode is read only on the success path; if it is missing,
                                    // a JSONException is caught and the filter is not called.
                                    int msgCode = jsonObject.getInt("msgcode");
                                    mFilter.threeIntFilter(mPosition, mAPPId, msgCode);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // Passing this object to a dialog's setOnCancelListener ties the request's lifetime to
        // that dialog.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
