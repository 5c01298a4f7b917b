// Stand-in for the Weibo SDK (com.sina.weibo.sdk), written from the app's calls; not the vendor's code.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the old Weibo SDK's WeiboAuth (app key, redirect URL and scope of a sign-in); the
 * stand-in SsoHandler never uses them.
 */
public class WeiboAuth {

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }
}
