// Stand-in for the Cocos2d-x engine (org.cocos2dx.lib), written from the app's calls; not the vendor's code.
package org.cocos2dx.lib;

/**
 * Stand-in for the app's Cocos2d-x helper, whose calls tell the engine to act on the command left
 * in Cocos2dxLocalStorage (key "what"). There is no engine, so no scene is played, replayed,
 * resumed or shown. The one answer the app waits for is kept: a recording start marks the (empty)
 * template as playing ("playstart" = "1"), as the engine does once it has started it.
 */
public class Cocos2dxHelper {

    public static void callCocos() {
    }

    public static void lookall() {
    }

    public static void stoplookall() {
    }

    public static void resumeScene() {
    }

    public static void doNewPlay(int type, int index) {
    }

    public static void doStartRecord() {
        Cocos2dxLocalStorage.setItem("playstart", "1");
    }
}
