// Stand-in for the VCamera video SDK (com.yixia), written from the app's calls; not the vendor's code.
package com.yixia.weibo.sdk.util;

/**
 * Stand-in for the VCamera SDK's Log: writes to Android's log.
 */
public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
