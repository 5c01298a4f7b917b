// Stand-in for the Weibo SDK (com.sina.weibo.sdk), written from the app's calls; not the vendor's code.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the old Weibo SDK's WeiboAuthListener (sign-in result).
 */
public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException e);
}
