// Stand-in for the Cocos2d-x engine (org.cocos2dx.lib), written from the app's calls; not the vendor's code.
package org.cocos2dx.lib;

import android.widget.RelativeLayout;

/**
 * Stand-in for Cocos2d-x's video helper, which adds video views to the layout when the engine
 * asks for them. No engine asks here, so it adds nothing.
 */
public class Cocos2dxVideoHelper {

    public Cocos2dxVideoHelper(Cocos2dxActivity activity, RelativeLayout layout) {
    }
}
