// Stand-in for the WeChat SDK (com.tencent.mm.sdk), written from the app's calls; not the vendor's code.
package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseReq: a request sent to WeChat through IWXAPI.sendReq.
 */
public abstract class BaseReq {

    public String transaction;
}
