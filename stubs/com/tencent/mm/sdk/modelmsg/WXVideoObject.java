// Stand-in for the WeChat SDK (com.tencent.mm.sdk), written from the app's calls; not the vendor's code.
package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's WXVideoObject: a video shared to WeChat.
 */
public class WXVideoObject implements WXMediaMessage.IMediaObject {

    public String videoUrl;
}
