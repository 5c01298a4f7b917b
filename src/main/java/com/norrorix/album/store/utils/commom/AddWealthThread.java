/*
 * Requests a reward from a URL chosen by the caller, sending the stored login id, and reports the
 * result. The constructor builds a cancellable wait dialog with this object as its cancel
 * listener. start sends the GET request tagged with TAG, and onCancel dismisses the dialog and
 * cancels requests with that tag. Any parsed reply is shown as a toast. addWealthSuccess then
 * follows when a filter was supplied, with no status code checked.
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

/**
 * @Description: 添加福利
 */

public class AddWealthThread implements DialogInterface.OnCancelListener {
    private Context mContext;
    private WaitDialog mWaitDialog;
    private WealthCustomFilter mCustomFilter;

    /**
     * The full request URL comes from the caller, unlike the other request classes, which build
     * theirs from a path.
     */
    private String mURL = "";

    /**
     * Computed once per class load, so all instances share this tag and one cancel stops every
     * pending request from this class.
     */
    public static final String TAG = AddWealthThread.class.getSimpleName() + System.currentTimeMillis();

    public AddWealthThread(Context context, WealthCustomFilter customFilter, String url) {
        mContext = context;
        mCustomFilter = customFilter;
        mURL = url;
        mWaitDialog = new WaitDialog(context);
        mWaitDialog.setMessage(R.string.jm_add_corn_dialog_str);
        mWaitDialog.setCancelable(true);
        mWaitDialog.setOnCancelListener(AddWealthThread.this);
    }

    public void start() {

        HashMap<String, String> paramsMap = new HashMap<>();
        String loginUid = String.valueOf(DiyData.getIntance().getIntegerData(mContext, "loginuid", 0));
        // The login id is the only parameter; with nothing stored it is "0".
        paramsMap.put("loginuid", loginUid);

        OkHttpUtils.get()
                .url(mURL)
                .params(paramsMap)
                .tag(TAG)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onAfter() {
                        // Clearing the field stops onError from toasting and onCancel from
                        // dismissing twice.
                        if (mWaitDialog != null) {
                            mWaitDialog.dismiss();
                            mWaitDialog = null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The toast appears only while the dialog has not yet been cleared by
                        // onAfter or onCancel.
                        if (mWaitDialog != null) {
                            if (mContext != null) {
                                Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            if (mContext != null) {
                                // No code field is read: any JSON reply with a msg counts as
                                // success, and a missing msg or a non-JSON body throws
                                // JSONException, skipping the callback.
                                JSONObject jsonObject = new JSONObject(response);
                                Util.toastMessage(mContext, jsonObject.getString("msg"));
                                // A null filter is allowed here, so the reward can be requested
                                // without anyone listening for success.
                                if (mCustomFilter != null){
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
        // Runs when the user cancels the dialog: dismiss it, then cancel pending requests by TAG.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
        //取消网络请求
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
