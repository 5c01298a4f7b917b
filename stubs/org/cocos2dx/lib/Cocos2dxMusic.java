// Stand-in for the Cocos2d-x engine (org.cocos2dx.lib), written from the app's calls; not the vendor's code.
package org.cocos2dx.lib;

import android.content.Context;

/**
 * Stand-in for Cocos2d-x's background music player. Only the engine's scripts play music through
 * it, and there is no engine here, so nothing is ever playing: pausing and resuming do nothing.
 */
public class Cocos2dxMusic {

    public Cocos2dxMusic(Context context) {
    }

    public void pauseBackgroundMusic() {
    }

    public void resumeBackgroundMusic() {
    }
}
