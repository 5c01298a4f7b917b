// Stand-in for the VCamera video SDK (com.yixia), written from the app's calls; not the vendor's code.
package com.yixia.weibo.sdk;

import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the VCamera SDK's VCamera: the folder recordings are cached in. The app never
 * sets one, so it is the SDK's usual place under the public DCIM folder, ending with a separator.
 */
public class VCamera {

    public static String getVideoCachePath() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "VCamera").getPath() + File.separator;
    }
}
