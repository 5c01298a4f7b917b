/*
 * Sends a purchase request for one template on behalf of the logged-in user and reports the
 * server's result to a SceneCustomFilter. The constructor prepares a cancelable wait dialog.
 * start() issues one GET with loginuid and templateid, and its callbacks close the dialog, toast
 * the server message and pass the raw reply code to paySuccess. Cancelling the dialog aborts the
 * request through the static TAG.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.SceneCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BuySceneThread implements DialogInterface.OnCancelListener {
    /**
     * Built once when the class loads, so all instances share it.
     */
    public static final String TAG = BuySceneThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    private SceneCustomFilter mCustomFilter;
    private WaitDialog mWaitDialog;
    private int mTemplateId;

    public BuySceneThread(Context context, SceneCustomFilter customFilter, int templateId) {
        this.mContext = context;
        this.mCustomFilter = customFilter;
        this.mTemplateId = templateId;

        this.mWaitDialog = new WaitDialog(mContext);
        this.mWaitDialog.setMessage(R.string.jm_buy_template_dialog_str);
        this.mWaitDialog.setCancelable(true);
        this.mWaitDialog.setOnCancelListener(BuySceneThread.this);
    }

    public void start() {
        Map<String, String> params = new HashMap<String, String>();
        // loginuid is 0 when nothing is stored in DiyData.
        params.put("loginuid", String.valueOf(DiyData.getIntance().getIntegerData(mContext, "loginuid", 0)));
        params.put("templateid", String.valueOf(mTemplateId));
        OkHttpUtils
                .get()
                .url(Util.GetRightUrl2("TemplateAction_buyTemplate", mContext))
                .params(params)
                .tag(TAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onAfter() {
                        if (mWaitDialog != null) {
                            mWaitDialog.dismiss();
                            mWaitDialog = null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // If onCancel has already removed the dialog, no network toast is shown.
                        if (mWaitDialog != null && mContext != null) {
                            Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            if (mContext != null) {
                                JSONObject jObject = new JSONObject(response);
                                int code = jObject.getInt("code");
                                // The message is shown for every parsed reply, and paySuccess
                                // receives the code unchanged, so the filter decides what counts
                                // as success. If msg is missing, the JSONException skips
                                // paySuccess and the filter hears nothing.
                                Util.toastMessage(mContext, jObject.getString("msg"));
                                mCustomFilter.paySuccess(code);
                            }
                        } catch (JSONException e) {
                            // Parse errors are only logged, with no toast and no callback.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The request is cancelled only while the dialog still exists, so a cancel after onAfter
        // has nulled it does nothing.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
            OkHttpUtils.getInstance().cancelTag(TAG);
        }
    }
}
