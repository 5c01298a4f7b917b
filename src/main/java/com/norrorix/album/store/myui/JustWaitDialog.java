/*
 * Shows a modal wait dialog as soon as it is constructed, with a message line and a looping frame
 * animation taken from the layout's image. Back presses and outside touches do not close it, so
 * callers end it with dismiss, which stops the animation before closing the window. With a null
 * activity no dialog is built, and setMessage and dismiss then do nothing.
 */
package com.norrorix.album.store.myui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.album.store.R;

public class JustWaitDialog {


    private Activity activity;
    private TextView msg;
    private AlertDialog progressDialog;

    private AnimationDrawable animationDrawable;
    private ImageView imageView;


    public JustWaitDialog(Activity activity) {
        this.activity = activity;
        // Every other method repeats this check because the views and dialog stay null when no
        // activity is given.
        if (null != activity) {
            progressDialog = new AlertDialog.Builder(activity).create();
            // The dialog is shown before its window content is replaced, so the custom layout
            // takes the place of the default alert layout.
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);

            Window window = progressDialog.getWindow();
            window.setContentView(R.layout.waitdialog);
            msg = (TextView) window.findViewById(R.id.id_tv_loadingmsg);

            imageView = (ImageView) window.findViewById(R.id.loadImage);
            // The cast needs the image in the layout to hold an animation drawable; any other
            // drawable type throws ClassCastException here.
            animationDrawable = (AnimationDrawable) imageView.getDrawable();
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
            progressDialog.setOnKeyListener(new MyKeyListener());
        }
    }

    public void setMessage(String msgs) {
        if (null != activity) {
            msg.setText(msgs);
        }
    }

    public void dismiss() {
        if (null != activity) {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true only for the search key, which consumes it; other keys get default handling,
     * where back is already ignored by setCancelable(false).
     */
    class MyKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                return true;
            }
            return false;
        }
    }


}
