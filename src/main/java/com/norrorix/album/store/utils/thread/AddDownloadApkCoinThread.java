/*
 * Asks the server to grant coins for a downloaded app, sending the user id under both loginuid and
 * userid along with the app id. The request is tagged, so when this object is registered as a
 * dialog's cancel listener, cancelling the dialog drops the request. On reply it toasts the server
 * message and, for any non-zero code, passes the list position back through OneIntFilter.
 */
package com.norrorix.album.store.utils.thread;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.allinterface.OneIntFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDownloadApkCoinThread implements DialogInterface.OnCancelListener {

    /**
     * The tag is static, so it is fixed once when the class loads and shared by every instance;
     * cancelling from one instance cancels all in-flight requests of this class.
     */
    public static final String mTAG = AddDownloadApkCoinThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    private OneIntFilter mFilter;
    private int mLoginId;
    private int mAppId;
    private int mPosition;

    public AddDownloadApkCoinThread(Context context, OneIntFilter filter, int login_id, int app_id, int position) {
        mContext = context;
        mFilter = filter;
        mAppId = app_id;
        mLoginId = login_id;
        mPosition = position;
    }

    public void start() {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("loginuid", String.valueOf(mLoginId));
        map.put("userid", String.valueOf(mLoginId));
        map.put("downloadapkid", String.valueOf(mAppId));

        OkHttpUtils
                .get()
                .url(Util.GetRightUrl2("ChapterViewAction_addDownloadApkCoin", mContext))
                .params(map)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {

                        // The cast assumes an Activity context; if that Activity is finishing, the
                        // toast is skipped.
                        if (mContext != null && !((Activity) mContext).isFinishing())
                            Util.toastMessage(mContext, e.toString());

                    }

                    @Override
                    public void onResponse(String response) {

                        if (mContext != null && !((Activity) mContext).isFinishing()) {

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int isOk = jsonObject.getInt("code");
                                String error = jsonObject.getString("msg");
                                // The message is shown before the code is checked, so it appears
                                // for both outcomes. If msg is missing, a JSONException skips both
                                // the toast and the callback.
                                Util.toastMessage(mContext, error);
                                if (isOk != 0) {
                                    mFilter.oneIntFilter(mPosition);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
