/*
 * Follows or unfollows another user with one asynchronous GET request and reports the result to a
 * ConcernCustomFilter. mType chooses both the dialog text and the endpoint: 1 means follow, and
 * any other value means unfollow. start sends the stored login id and the target user id. The
 * callbacks dismiss the dialog and toast the server message. For a non-zero code they call
 * concernSuccess with the type and list position given to the constructor. The dialog is not
 * cancellable and the request carries no tag, so nothing here cancels it once started.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.ConcernCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 关注或取消关注
 */

public class AddOrCancelConcernThread {
    private Context mContext;
    private WaitDialog mWaitDialog;
    private ConcernCustomFilter mCustomFilter;
    /**
     * List position of the affected item; it is not sent to the server, only returned through
     * concernSuccess.
     */
    private int mPosition;
    private int mType;
    private int mTouId;

    public AddOrCancelConcernThread(Context context, ConcernCustomFilter customFilter, int position, int type, int touId) {
        mPosition = position;
        mType = type;
        mTouId = touId;
        mContext = context;
        mCustomFilter = customFilter;
        mWaitDialog = new WaitDialog(context);
        mWaitDialog.setMessage(type == 1 ? R.string.jm_add_concern_dialog_str : R.string.jm_cancel_concern_dialog_str);
        // With setCancelable(false) the back key cannot close the dialog; only onAfter dismisses
        // it.
        mWaitDialog.setCancelable(false);
    }

    public void start() {
        // E.g. mType 1 resolves "UserConcernAction_addConcern", while 0 or 2 resolves
        // "UserConcernAction_cancelConcern", both through Util.GetRightUrl2.
        String url = mType == 1 ? Util.GetRightUrl2("UserConcernAction_addConcern",mContext) : Util.GetRightUrl2("UserConcernAction_cancelConcern",mContext);
        HashMap<String, String> paramsMap = new HashMap<>();
        String loginUid = String.valueOf(DiyData.getIntance().getIntegerData(mContext, "loginuid", 0));
        paramsMap.put("loginuid", loginUid);
        paramsMap.put("touid", String.valueOf(mTouId));
        OkHttpUtils.get()
                .url(url)
                .params(paramsMap)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onAfter() {
                        // Nulling the field stops onError from toasting once the dialog has been
                        // dismissed.
                        if (mWaitDialog != null) {
                            mWaitDialog.dismiss();
                            mWaitDialog = null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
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
                                // msg is toasted before code is read, so the server text shows for
                                // both outcomes; a missing msg throws and skips the callback.
                                Util.toastMessage(mContext, jsonObject.getString("msg"));
                                int code = jsonObject.getInt("code");
                                // A non-zero code counts as success; e.g. code 1 with mType 1 and
                                // mPosition 3 calls concernSuccess(1, 3).
                                if (code != 0) {
                                    mCustomFilter.concernSuccess(mType, mPosition);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
