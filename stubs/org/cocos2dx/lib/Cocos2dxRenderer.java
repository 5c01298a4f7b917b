// Stand-in for the Cocos2d-x engine (org.cocos2dx.lib), written from the app's calls; not the vendor's code.
package org.cocos2dx.lib;

/**
 * Stand-in for Cocos2d-x's renderer. There is no engine to draw, pause or resume, so it does
 * nothing.
 */
public class Cocos2dxRenderer {

    public void handleOnPause() {
    }

    public void handleOnResume() {
    }
}
