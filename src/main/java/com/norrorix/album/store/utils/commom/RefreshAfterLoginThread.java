/*
 * Fetches the profile of a just-logged-in user from UserQueryAction_getUserInfo and hands the
 * response to UserInfoJson.showJSON; a zero code or any failure only shows a toast.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.user.UserInfoJson;
import com.yixia.weibo.sdk.util.Log;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

public class RefreshAfterLoginThread {
    /**
     * Per instance, built from the creation time; it tags the request, but nothing here cancels by
     * it.
     */
    private final String TAG = String.valueOf(System.currentTimeMillis());
    private int LoginUid;
    private Context mContext;

    public RefreshAfterLoginThread(int loginuid, Context context) {
        this.LoginUid = loginuid;
        this.mContext = context;


    }

    public void start() {
        // A uid of 0 means login did not succeed, so no request is made.
        if (LoginUid == 0) {
            Util.toastMessage(mContext, "登录未成功");
            return;
        }

        HashMap<String, String> mHashMap = new HashMap<String, String>();
        mHashMap.put("loginuid", String.valueOf(LoginUid));
        // The same id is sent as both loginuid and uid, so the user queries their own profile.
        mHashMap.put("uid", String.valueOf(LoginUid));
        OkHttpUtils.get().url(Util.GetRightUrl2("UserQueryAction_getUserInfo", mContext)).params(mHashMap).tag(TAG).build().execute(new StringCallback() {


            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resultJsonObject = new JSONObject(response);
                    int code = resultJsonObject.getInt("code");
                    // Code 0 is the server's failure answer and is shown as server busy.
                    if (code == 0) {
                        Log.d("666666666", "RefreshAfterLoginThread.start  " + response);
                        Util.toastMessage(mContext, R.string.jm_server_busy_str);
                    } else {
                        Log.e("099999", code + "/");
                        UserInfoJson.getIntance().showJSON(mContext, resultJsonObject, 0);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.toastMessage(mContext, R.string.jm_server_busy_str);

                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
            }

            @Override
            public void onAfter() {

            }


        });
    }


}
