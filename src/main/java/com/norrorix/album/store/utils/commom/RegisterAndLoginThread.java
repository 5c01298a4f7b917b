/*
 * Logs in with an email built from the device value that DiyData.getimeiInfo returns. It passes
 * the parsed UserInfo to LoginCustomFilter.loginSuccessful on success, and null on a zero code, a
 * parse failure or a network error, so callers must check for null.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;

import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.LoginCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.user.UserInfoJson;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAndLoginThread {

    private Context mContext;
    private String IMEI;
    private LoginCustomFilter customFilter;

    public RegisterAndLoginThread(Context context,
                                  LoginCustomFilter mfilter) {
        this.mContext = context;
        this.customFilter = mfilter;
        // Read once at construction; start sends whatever value was stored at that time.
        this.IMEI = DiyData.getIntance().getimeiInfo(mContext);
    }

    public void start() {

        HashMap<String, String> mHashMap = new HashMap<String, String>();
        mHashMap.put("deviceemail", IMEI + "@device.example");

        OkHttpUtils.get().url(Util.GetRightUrl2("UserLoginAction_loginByDeviceEmail", mContext)).params(mHashMap).build().execute(new StringCallback() {


            @Override
            public void onResponse(String response) {
                try {
                    // With a null context the callback returns without notifying the filter.
                    if(mContext == null) return;
                    JSONObject jsonObject = new JSONObject(response);
                    UserInfo mUserInfo = null;
                    int code = jsonObject.getInt("code");
                    // Code 0 means the device login was refused; mUserInfo is still null here, so
                    // the filter receives null.
                    if (code == 0) {
                        // 验证IMEI未成功
                        customFilter.loginSuccessful(mUserInfo);
                    } else {
                        mUserInfo = UserInfoJson.getIntance().showJSON(
                                mContext, jsonObject, 0);
                        customFilter.loginSuccessful(mUserInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures are reported the same way as a refused login.
                    customFilter.loginSuccessful(null);
                }


            }

            @Override
            public void onError(Call call, Exception e) {
                // Network errors also report null, but only while the context is still set.
                if(mContext != null) customFilter.loginSuccessful(null);

            }

        });


    }

}
