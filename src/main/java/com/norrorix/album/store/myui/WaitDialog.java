/*
 * Shows a non-cancellable loading dialog with a looping frame animation. It is built in the
 * constructor only when the context's activity is not finishing. dismiss stops the animation and
 * closes the dialog, but it closes the dialog only while the animation is running.
 */
package com.norrorix.album.store.myui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.album.store.R;

public class WaitDialog {

    private int residmMsg_Text = 0;
    private AlertDialog mAlertDialog;
    private TextView mMsg_Text;
    private AnimationDrawable mAnimationDrawable;

    public WaitDialog(Context context) {

        mAlertDialog = new AlertDialog.Builder(context).create();

        if (context != null && !((Activity) context).isFinishing()) {

            mAlertDialog.show();

            Window mWindow = mAlertDialog.getWindow();
            mWindow.setContentView(R.layout.layout_waitdialog);
            // Runs after show because setCancelable here acts only on a dialog that is showing.
            setCancelable(false);// 返回按钮无效

            mMsg_Text = (TextView) mWindow.findViewById(R.id.id_tv_loadingmsg);

            // residmMsg_Text is still 0 at this point in a new object, so the layout's default
            // text remains.
            if (residmMsg_Text != 0 && mMsg_Text != null) {
                mMsg_Text.setText(residmMsg_Text);
            }

            ImageView imageView = (ImageView) mWindow.findViewById(R.id.loadImage);
            // The ImageView's drawable must be an AnimationDrawable, or this cast throws
            // ClassCastException.
            mAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
            mAnimationDrawable.start();
        }
    }

    public void setMessage(int resid) {
        if (mMsg_Text != null) {
            mMsg_Text.setText(resid);
        }else{
            // Before the text view exists, the id is only stored in residmMsg_Text.
            residmMsg_Text=resid;
        }
    }

    public void setMessage(String msg) {
        if (mMsg_Text != null) {
            mMsg_Text.setText(msg);
        }
    }

    public void dismiss() {

        // If the animation has already stopped, the dialog is not dismissed either.
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();

            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        }
    }

    public void setCancelable(final boolean flag) {

        // Back-key cancel and outside-touch cancel both follow the one flag, and only while the
        // dialog is showing.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.setCancelable(flag);
            mAlertDialog.setCanceledOnTouchOutside(flag);
        }
    }

    public void setOnCancelListener(final DialogInterface.OnCancelListener listener) {

        if (mAlertDialog != null) {
            mAlertDialog.setOnCancelListener(listener);
        }
    }
}
