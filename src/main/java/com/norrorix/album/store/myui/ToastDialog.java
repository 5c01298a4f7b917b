/*
 * Shows a short message as a toast-like dialog pinned to the bottom of the screen, and closes it
 * by itself after mMaxTime milliseconds. doCancelDialog closes it earlier and removes the pending
 * timer.
 */
package com.norrorix.album.store.myui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.DiyHelper;

public class ToastDialog extends Dialog {

    /**
     * Display time in milliseconds before the automatic close runs.
     */
    private int mMaxTime = 1200;
    private Handler mHandler = new Handler();

    public ToastDialog(Context context) {
        super(context, R.style.jmDialog);
        setContentView(R.layout.layout_toast);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mBottom = DiyHelper.getIntance().getStatusHeight(context);
    }

    private int mBottom;
    private int mScreenWidth;

    public void showDialog(String mMessage) {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        // With bottom gravity, y is an offset up from the bottom edge, here the height that
        // getStatusHeight returns.
        params.y = mBottom;
        params.width = mScreenWidth;

        ((TextView) findViewById(R.id.tv)).setText(mMessage);
        show();

        // Each call posts another timer; removeCallbacks in doCancelDialog clears every pending
        // copy of mRunnable at once.
        mHandler.postDelayed(mRunnable, mMaxTime);
    }

    public void doCancelDialog() {
        if (isShowing()) {
            mHandler.removeCallbacks(mRunnable);
            dismiss();
        }
    }

    public Runnable mRunnable = new Runnable() {
        /**
         * 自动关闭提示框
         */
        @Override
        public void run() {
            doCancelDialog();
        }
    };

}
