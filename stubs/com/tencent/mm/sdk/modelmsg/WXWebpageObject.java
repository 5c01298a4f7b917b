// Stand-in for the WeChat SDK (com.tencent.mm.sdk), written from the app's calls; not the vendor's code.
package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's WXWebpageObject: a web page shared to WeChat.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
