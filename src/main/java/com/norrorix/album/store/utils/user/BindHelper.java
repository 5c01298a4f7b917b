/*
 * Starts third-party login through the QQ, Sina Weibo and WeChat SDKs and passes results to a
 * BindCustomFilter. initSDK must run before any login method, because it creates the SDK objects
 * they use, and the Context must be an Activity since it is cast for QQ login and the Weibo
 * handler. QQ and Weibo finish asynchronously: the hosting Activity forwards onActivityResult
 * here, and the inner listeners report success to mCustomFilter with a type code, 1 for QQ and 3
 * for Weibo. The QQ listener also stores the token and openid in DiyData under "qqtoken" and
 * "qqOpenid", where UserInfoJson later reads them.
 */
package com.norrorix.album.store.utils.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.customfilter.BindCustomFilter;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class BindHelper {
    private Context mContext;
    /** QQ */
    public Tencent mTencent;
    /** 新浪微博 */
    public SsoHandler mSsoHandler;
    /** 微信 */
    public IWXAPI mWxApi;

    private BindCustomFilter mCustomFilter;

    private WaitDialog mWaitDialog;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this helper; any message, whatever its what, dismisses the WeChat wait dialog and drops the
     * reference.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
                mWaitDialog = null;
            }
        }
    };

    public BindHelper(Context context, BindCustomFilter customFilter) {
        mContext = context;
        mCustomFilter = customFilter;
    }

    /**
     * 初始化
     */
    public void initSDK() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());
        mWxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
        mSsoHandler = new SsoHandler((Activity) mContext);
    }

    public void qqLogin() {
        // A still-valid session is logged out first, so login runs a fresh authorization.
        if (mTencent.isSessionValid()) {
            mTencent.logout(mContext);
        }
        mTencent.login((Activity) mContext, "all", new BaseUiListener());
    }

    public void sinaLogin() {
        mSsoHandler.authorize(new AuthListener());
    }

    public void weiXinLogin() {
        // setCancelable(false) keeps the user from closing the dialog; mHandler clears it after
        // sendReq has returned on the worker thread.
        mWaitDialog = new WaitDialog(mContext);
        mWaitDialog.setMessage(R.string.jm_open_oauth_dialog_str);
        mWaitDialog.setCancelable(false);
        new Thread() {
            @Override
            public void run() {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "com.norrorix.album.store";
                req.transaction = System.currentTimeMillis() + "com.norrorix.album.store";
                Message message = Message.obtain();
                message.what = 1;
                // The boolean from sendReq travels in obj, but the handler uses the message only
                // as a signal to close the dialog.
                message.obj = mWxApi.sendReq(req);
                mHandler.sendMessage(message);
            }
        }.start();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request/result pair 10100 and 10101 goes to the QQ SDK; every result, whatever
        // its codes, is also handed to the Weibo handler when one exists.
        if (requestCode == 10100 && resultCode == 10101)
            mTencent.handleLoginData(data, new BaseUiListener());
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

    public void weiboLoginCallback(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * onFailure and cancel are empty, so mCustomFilter hears only about successful Weibo
     * authorization.
     */
    public class AuthListener implements WbAuthListener {
        @Override
        public void onFailure(WbConnectErrorMessage arg0) {
        }

        @Override
        public void cancel() {

        }

        @Override
        public void onSuccess(Oauth2AccessToken accessToken) {
            Oauth2AccessToken mAccessToken;
            mAccessToken = accessToken;
            // 授权成功
            mCustomFilter.onComplete(3, mAccessToken.getToken(), null, null, mAccessToken);
            // 保存授权信息
            AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
        }
    }

    /**
     * onCancel and onError are empty, and a JSONException in onComplete, such as a missing openid,
     * is only printed, so in those cases mCustomFilter is not called.
     */
    public class BaseUiListener implements IUiListener {

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object arg0) {
            try {
                JSONObject jb = new JSONObject(arg0.toString());
                // Token and openid are saved only when ret is 0, yet onComplete below still runs
                // for any ret as long as the openid key is present.
                if (jb.getInt("ret") == 0) {
                    DiyData.getIntance().insertStringData(mContext, "qqtoken", jb.getString("access_token"));
                    DiyData.getIntance().insertStringData(mContext, "qqOpenid", jb.getString("openid"));
                }
                mCustomFilter.onComplete(1, jb.getString("openid"), mTencent.getQQToken(), null, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError arg0) {
        }

    }

}
