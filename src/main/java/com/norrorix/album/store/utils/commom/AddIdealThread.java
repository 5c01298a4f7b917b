/*
 * Sends a feedback text and contact details to the server as one asynchronous GET request and
 * reports the outcome with toasts. The constructor prepares a cancellable wait dialog and
 * registers this object as its cancel listener. start reads the stored login id, builds the
 * parameters and fires the request with the class-wide TAG. The callbacks and onCancel share
 * mWaitDialog: whichever runs first dismisses it and sets it to null. Cancelling also cancels
 * requests carrying TAG. For a reply with a non-zero code, the supplied AddIdealCustomFilter is
 * told through addIdealSuccess.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.AddIdealCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 提交意见反馈
 */

public class AddIdealThread implements DialogInterface.OnCancelListener {
    private Context mContext;
    private WaitDialog mWaitDialog;
    private AddIdealCustomFilter mCustomFilter;

    private String mIdea = "";
    private String mContact = "";

    /**
     * TAG is computed once when the class loads, so every instance shares it, and cancelling one
     * dialog cancels all pending requests started from this class.
     */
    public static final String TAG=AddIdealThread.class.getSimpleName()+ System.currentTimeMillis();

    public AddIdealThread(Context context, AddIdealCustomFilter customFilter, String idea, String contact) {
        mContext = context;
        mCustomFilter = customFilter;
        mIdea = idea;
        mContact = contact;
        // The dialog is only configured here; setCancelable(true) lets the back key cancel it and
        // route into onCancel.
        mWaitDialog = new WaitDialog(context);
        mWaitDialog.setMessage(R.string.jm_tip_feedback_dialog_str);
        mWaitDialog.setCancelable(true);
        mWaitDialog.setOnCancelListener(AddIdealThread.this);

    }

    public void start() {

        HashMap<String,String> paramsMap=new HashMap<>();
        paramsMap.put("domethod","advice");
        // The user id comes from the stored "loginuid" integer; with nothing stored it is sent as
        // "0".
        paramsMap.put("userid",String.valueOf(DiyData.getIntance().getIntegerData(mContext,"loginuid",0)));
        paramsMap.put("content",mIdea);
        paramsMap.put("contact",mContact);

        OkHttpUtils.get()
                .url(Util.GetRightUrl("jmcomicv2/v20/appclient/goperate.json", mContext))
                .params(paramsMap)
                .tag(TAG)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onAfter() {
                        // Clearing the field lets onCancel and onError see that the dialog is
                        // already gone.
                        if (mWaitDialog != null) {
                            mWaitDialog.dismiss();
                            mWaitDialog = null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Toasts only while mWaitDialog is still non-null, that is, before onAfter
                        // or onCancel has cleared it.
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
                                    JSONObject jsonObject = new JSONObject(response);
                                    int code = jsonObject.getInt("code");
                                    // A code of 0 shows the server's msg text; any other code,
                                    // e.g. 1, shows a fixed success toast and calls
                                    // addIdealSuccess. A missing field or a non-JSON body throws
                                    // JSONException, which is only printed.
                                    if (code == 0) {
                                        Util.toastMessage(mContext, jsonObject.getString("msg"));
                                    } else {
                                        Util.toastMessage(mContext, "提交反馈成功");
                                        mCustomFilter.addIdealSuccess();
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
        // Runs when the user cancels the wait dialog: dismiss it first, then cancel the pending
        // request by TAG.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
        //取消网络请求
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
