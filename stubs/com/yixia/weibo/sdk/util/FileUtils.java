// Stand-in for the VCamera video SDK (com.yixia), written from the app's calls; not the vendor's code.
package com.yixia.weibo.sdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the VCamera SDK's FileUtils: file checks and cache folders.
 */
public class FileUtils {

    /**
     * True when the file or folder exists.
     */
    public static boolean checkFile(File file) {
        return file != null && file.exists();
    }

    /**
     * The path of the named folder in the app's cache (on external storage when it is mounted),
     * created when missing.
     */
    public static String getCacheDiskPath(Context context, String dirName) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File dir = new File(cacheDir, dirName);
        dir.mkdirs();
        return dir.getPath();
    }
}
