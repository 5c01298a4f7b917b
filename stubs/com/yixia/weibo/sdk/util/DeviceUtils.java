// Stand-in for the VCamera video SDK (com.yixia), written from the app's calls; not the vendor's code.
package com.yixia.weibo.sdk.util;

import android.content.Context;

/**
 * Stand-in for the VCamera SDK's DeviceUtils: facts about the device.
 */
public class DeviceUtils {

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
