/*
 * Shows a web page inside a full-screen AlertDialog with a transparent background. The constructor
 * creates and shows the dialog. initUI then swaps in the dialog_web layout, sizes the window to
 * the screen, and loads the URL through a WebViewUtil attached to the rl_web container.
 * closeDialog dismisses the dialog and drops its reference.
 */
package com.norrorix.album.store.myui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.ScreenUtils;
import com.norrorix.album.store.utils.WebViewUtil;

public class WebDialog {

    private RelativeLayout mRlWeb;
    WebViewUtil webViewUtil;
    private String TAG = "trh" + getClass().getSimpleName();
    private Context mContext;
    private AlertDialog mAlertDialog;
    String url;

    /**
     * Shows the dialog at once; touches outside it do not close it.
     */
    public WebDialog(Context context, String url) {
        this.url = url;
        this.mContext = context;
        synchronized (WebDialog.class) {
            if (null == mAlertDialog) {
                mAlertDialog = new AlertDialog.Builder(context).create();
            }
            if (mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }

            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.show();
            // initUI must follow show(), because an AlertDialog installs its own content on first
            // show and would replace a layout set earlier.
            initUI();
        }
    }

    private void bindViews(Window window) {
        mRlWeb = (RelativeLayout) window.findViewById(R.id.rl_web);
    }

    private void initUI() {
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.dialog_web);
        WindowManager.LayoutParams p = window.getAttributes();
        p.height = ScreenUtils.getScreenHeight();
        p.width = ScreenUtils.getScreenWidth();
        window.setAttributes(p);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        bindViews(window);
        webViewUtil = new WebViewUtil(mContext);
        // The web view fills rl_web in both directions.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webViewUtil.intoView(mRlWeb, params);
        webViewUtil.loadUrl(url);
    }

    private void addEventListener() {

    }

    /**
     * Dismisses only while showing, then clears the reference so a repeated call does nothing.
     */
    public void closeDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }
}
