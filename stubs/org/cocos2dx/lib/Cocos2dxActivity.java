// Stand-in for the Cocos2d-x engine (org.cocos2dx.lib), written from the app's calls; not the vendor's code.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ConstansInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's Cocos2d-x engine activity. There is no engine: it shows a plain display
 * view (Cocos2dxGLSurfaceView) in a ResizeLayout, lays the editing panel (activity_cocos2dx) over
 * it and hands that panel to setAllButoms, which screens that edit override (others leave it
 * hidden). GetCocosMessage is the hook the engine would call; nothing calls it here. It keeps the
 * app's folders for its subclasses, the template orientation (hvflag, from the "tplhvflag" extra)
 * and the open engine screens, which closeDisplay finishes.
 */
public class Cocos2dxActivity extends Activity {

    /** Device orientation (0..3), written by the recorder screen and read by the video recorder. */
    public static int mOrientation;

    private static final List<Cocos2dxActivity> sActivities = new ArrayList<Cocos2dxActivity>();
    private static Context sContext;

    public Cocos2dxGLSurfaceView mGLSurfaceView;
    /** 1 for a portrait template, 0 for a landscape one. */
    public int hvflag;

    protected String mPRE_PATH;
    protected String mCOMIC_FILE;
    protected String mCOMIC_MODEL;
    protected String mDOWNLOAD_TEMP;
    protected String mTEMP_FILE;
    protected String mTEMP_BG_FILE;
    protected String mTEMP_STYLE_FILE;
    protected String mTEMP_TEMP_FILE;
    protected String mDIY_FILE;

    protected ResizeLayout mFrameLayout;

    /**
     * The engine screen opened last that is still open, or null.
     */
    public static Cocos2dxActivity getIntance() {
        return sActivities.isEmpty() ? null : sActivities.get(sActivities.size() - 1);
    }

    /**
     * The application context, once an engine screen has been opened.
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * Finishes every open engine screen.
     */
    public static void closeDisplay() {
        for (Cocos2dxActivity activity : new ArrayList<Cocos2dxActivity>(sActivities)) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = getApplicationContext();
        sActivities.add(this);
        hvflag = getIntent().getIntExtra("tplhvflag", 0);
        mPRE_PATH = ConstansInfo.getmAllPath_Dir(this);
        mCOMIC_FILE = ConstansInfo.getCOMIC_FILE(this);
        mCOMIC_MODEL = ConstansInfo.getCOMIC_MODEL(this);
        mDOWNLOAD_TEMP = ConstansInfo.getDOWNLOAD_TEMP(this);
        mTEMP_FILE = ConstansInfo.getTEMP_FILE(this);
        mTEMP_BG_FILE = ConstansInfo.getTEMP_BG_FILE(this);
        mTEMP_STYLE_FILE = ConstansInfo.getTEMP_STYLE_FILE(this);
        mTEMP_TEMP_FILE = ConstansInfo.getTEMP_TEMP_FILE(this);
        mDIY_FILE = ConstansInfo.getDIY_FILE(this);

        mFrameLayout = new ResizeLayout(this);
        mGLSurfaceView = onCreateView();
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        mFrameLayout.addView(mGLSurfaceView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        View panel = LayoutInflater.from(this).inflate(R.layout.activity_cocos2dx, mFrameLayout, false);
        mFrameLayout.addView(panel);
        setContentView(mFrameLayout);
        setAllButoms(panel);
    }

    @Override
    protected void onDestroy() {
        sActivities.remove(this);
        super.onDestroy();
    }

    /**
     * Makes a new display view.
     */
    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /**
     * Hook for the screen that edits in the panel laid over the display; by default the panel is
     * hidden.
     */
    public void setAllButoms(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Hook the engine calls after it has left "types" and "message" in Cocos2dxLocalStorage.
     */
    public void GetCocosMessage() {
    }

    public void setKeepScreenOn(final boolean value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGLSurfaceView.setKeepScreenOn(value);
            }
        });
    }

    public boolean isAndroidEmulator() {
        String product = Build.PRODUCT;
        return product != null && (product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_"));
    }
}
