// Stand-in for the Weibo SDK (com.sina.weibo.sdk), written from the app's calls; not the vendor's code.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK's AuthInfo (app key, redirect URL and scope of a sign-in); the
 * stand-in sign-in never uses them.
 */
public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
