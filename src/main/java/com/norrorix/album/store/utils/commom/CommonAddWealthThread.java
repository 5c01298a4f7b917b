/*
 * Reports a share to the server through EarnCoinAction_ShareCommon, sending the login uid and mid
 * as eid. It then shows the server's msg and tells a WealthCustomFilter that wealth was added. The
 * constructor prepares a cancelable wait dialog with this object as its cancel listener, and start
 * sends the tagged GET request. onAfter or onCancel closes the dialog, and each nulls it so the
 * other skips the dismiss.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.WealthCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//分享加财富接口
public class CommonAddWealthThread implements DialogInterface.OnCancelListener {

    public static final String TAG = CommonAddWealthThread.class.getSimpleName() + System.currentTimeMillis();

    private Context mContext;
    private WealthCustomFilter mCustomFilter;
    /**
     * Sent to the server as the eid parameter.
     */
    private int mMid;

    private WaitDialog mWaitDialog;

    public CommonAddWealthThread(Context context, WealthCustomFilter customFilter, int mid) {
        mContext = context;
        mCustomFilter = customFilter;
        mMid = mid;

        mWaitDialog = new WaitDialog(context);
        mWaitDialog.setMessage(R.string.jm_add_corn_dialog_str);
        mWaitDialog.setCancelable(true);
        mWaitDialog.setOnCancelListener(this);
    }

    public void start() {
        HashMap<String, String> par = new HashMap<String, String>();
        // Read when start runs rather than at construction, defaulting to 0 when no loginuid is
        // stored.
        par.put("loginuid", String.valueOf(DiyData.getIntance().getIntegerData(mContext, "loginuid", 0)));
        par.put("eid", String.valueOf(mMid));
        String requesturl = Util.GetRightUrl2("EarnCoinAction_ShareCommon", mContext);
        OkHttpUtils.get().url(requesturl).params(par).tag(TAG).build().execute(new StringCallback() {

            @Override
            public void onAfter() {
                if (mWaitDialog != null) {
                    mWaitDialog.dismiss();
                    mWaitDialog = null;
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // When onCancel has already cleared the dialog, no network toast is shown.
                if (mWaitDialog != null && mContext != null) {
                    Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (mContext != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        // Toasted before the filter call, whatever the code field holds.
                        Util.toastMessage(mContext, jsonObject.getString("msg"));
                        // The filter may be null; for any response with a parseable msg,
                        // addWealthSuccess runs without checking the code value.
                        if (mCustomFilter != null) {
                            mCustomFilter.addWealthSuccess();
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
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
        // Runs outside the null check, so every cancel reaches cancelTag, even when the dialog was
        // already cleared.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }


}
