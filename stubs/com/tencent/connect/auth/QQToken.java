// Stand-in for the QQ SDK (com.tencent.tauth, com.tencent.connect), written from the app's calls; not the vendor's code.
package com.tencent.connect.auth;

/**
 * Stand-in for the QQ SDK's QQToken: the app id a Tencent instance signs in for. The stand-in
 * sign-in never succeeds, so a token never carries an access token or open id.
 */
public class QQToken {

    public QQToken(String appId) {
    }
}
