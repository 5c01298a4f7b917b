// Stand-in for the Cocos2d-x engine (org.cocos2dx.lib), written from the app's calls; not the vendor's code.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for Cocos2d-x's GL view: a plain SurfaceView that no engine draws into. It keeps the
 * renderer it is given where the app reaches it (mCocos2dxRenderer); the GL configuration has
 * nothing to set.
 */
public class Cocos2dxGLSurfaceView extends SurfaceView {

    public static Cocos2dxRenderer mCocos2dxRenderer;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        mCocos2dxRenderer = renderer;
    }

    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize,
            int depthSize, int stencilSize) {
    }
}
