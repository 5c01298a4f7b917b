// Stand-in for the Weibo SDK (com.sina.weibo.sdk), written from the app's calls; not the vendor's code.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Stand-in for the Weibo SDK's WbSdk. There is no Weibo app or server to set up, so installing
 * does nothing.
 */
public class WbSdk {

    public static void install(Context context, AuthInfo authInfo) {
    }
}
