// Stand-in for the VCamera video SDK (com.yixia), written from the app's calls; not the vendor's code.
package com.yixia.weibo.sdk.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * Stand-in for the VCamera SDK's ToastUtils: shows short messages.
 */
public class ToastUtils {

    /**
     * Shows the message as a short toast on the activity's UI thread, from any thread.
     */
    public static void showToastOnUiThread(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
