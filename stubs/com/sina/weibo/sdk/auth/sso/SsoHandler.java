// Stand-in for the Weibo SDK (com.sina.weibo.sdk), written from the app's calls; not the vendor's code.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Weibo SDK's SsoHandler. There is no Weibo app to sign in with, so every
 * authorize answers as when the user cancels: the listener gets its cancel call. No sign-in
 * succeeds through it.
 */
public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onCancel();
    }

    public void authorize(WbAuthListener listener) {
        listener.cancel();
    }

    /**
     * No sign-in screen is ever started, so there is no result to read.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
