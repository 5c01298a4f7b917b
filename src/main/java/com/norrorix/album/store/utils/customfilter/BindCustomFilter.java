/*
 * Two-method callback: onComplete gets backtype, QQ and Weibo SDK tokens and openid; bindSuccess
 * gets backtype alone.
 */
package com.norrorix.album.store.utils.customfilter;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.connect.auth.QQToken;

public interface BindCustomFilter {
    public void onComplete(int backtype, String access_token, QQToken token, String openid, Oauth2AccessToken oauth2AccessToken);
    public void bindSuccess(int backtype);
}
