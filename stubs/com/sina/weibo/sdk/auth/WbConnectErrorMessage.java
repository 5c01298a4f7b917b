// Stand-in for the Weibo SDK (com.sina.weibo.sdk), written from the app's calls; not the vendor's code.
package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK's WbConnectErrorMessage: why a sign-in failed.
 */
public class WbConnectErrorMessage {
}
