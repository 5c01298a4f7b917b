// Stand-in for the Cocos2d-x engine (org.cocos2dx.lib), written from the app's calls; not the vendor's code.
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stand-in for Cocos2d-x's ResizeLayout, the engine screen's root layout. It is a RelativeLayout
 * because the app adds views to it with RelativeLayout rules.
 */
public class ResizeLayout extends RelativeLayout {

    public ResizeLayout(Context context) {
        super(context);
    }
}
