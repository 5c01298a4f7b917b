// Stand-in for the VCamera video SDK (com.yixia), written from the app's calls; not the vendor's code.
package com.yixia.weibo.sdk;

import android.hardware.Camera;

/**
 * Stand-in for the VCamera SDK's MediaRecorderBase: only the camera check the app calls.
 */
public class MediaRecorderBase {

    /**
     * True when the device has a front-facing camera.
     */
    public static boolean isSupportFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }
}
