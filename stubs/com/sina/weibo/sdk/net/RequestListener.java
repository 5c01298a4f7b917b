// Stand-in for the Weibo SDK (com.sina.weibo.sdk), written from the app's calls; not the vendor's code.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Weibo SDK's RequestListener. The app holds listeners written for two SDK
 * versions (onWeiboException, or onError with onIOException and onComplete4binary), so all but
 * onComplete have empty defaults.
 */
public interface RequestListener {

    void onComplete(String response);

    default void onWeiboException(WeiboException e) {
    }

    default void onError(WeiboException e) {
    }

    default void onIOException(IOException e) {
    }

    default void onComplete4binary(ByteArrayOutputStream responseOS) {
    }
}
