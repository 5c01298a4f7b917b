/*
 * Shows a cancellable dialog that ignores outside touches, with a red title, a gray message, a
 * caller-driven cancel button and a close button handled here. Everything is built in the
 * constructor, and only when the context is non-null. The setters use the views created there, so
 * they require a non-null context. Once the dialog closes through dismiss or the close button, its
 * reference is cleared and setCancelable has no effect.
 */
package com.norrorix.album.store.myui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.FastClickUtil;

public class NormalDialogTo implements View.OnClickListener {

    private Context mContext;
    private AlertDialog mAlertDialog;
    private TextView mTitle_Text, mMessage_Text;
    private Button mCancle_Btn, mClose_Btn;

    public NormalDialogTo(Context context) {
        if (context != null) {
            mContext = context;
            mAlertDialog = new AlertDialog.Builder(mContext).create();
            mAlertDialog.setCancelable(true);
            // Touching outside does not cancel this dialog; the back key still does.
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.show();

            Window window = mAlertDialog.getWindow();
            window.setContentView(R.layout.layout_1_normal_dialog);

            mTitle_Text = (TextView) window.findViewById(R.id.title);
            mMessage_Text = (TextView) window.findViewById(R.id.message);
            mCancle_Btn = (Button) window.findViewById(R.id.cancelbtn);
            mClose_Btn = (Button) window.findViewById(R.id.close_btn);

            mClose_Btn.setOnClickListener(this);
        }
    }

    public void setTitle(int tt) {
        mTitle_Text.setText(tt);
        // Each title setter also forces the red color, overriding any color set in the layout.
        mTitle_Text.setTextColor(mContext.getResources().getColor(
                R.color.color_normal_red));
    }

    public void setTitle(String tt) {
        mTitle_Text.setText(tt);
        mTitle_Text.setTextColor(mContext.getResources().getColor(
                R.color.color_normal_red));
    }

    public void setMessage(String mMessage) {
        mMessage_Text.setText(mMessage);
        mMessage_Text.setTextColor(mContext.getResources().getColor(
                R.color.colorgray));
    }

    public void dismiss() {
        // Also checks isShowing, so a dialog already closed by the back key is left alone and its
        // reference is kept.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }
    public void setNegativeButton(final String text,
                                  final View.OnClickListener listener) {

        mCancle_Btn.setText(text);
        mCancle_Btn.setOnClickListener(listener);
    }

    public void setNegativeButton(final int resid,
                                  final View.OnClickListener listener) {

        mCancle_Btn.setText(resid);
        mCancle_Btn.setOnClickListener(listener);
    }

    public void setCancelable(boolean flag) {
        // Has an effect only while the dialog is visible; on a closed or dismissed dialog the flag
        // is dropped.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.setCancelable(flag);
        }
    }

    @Override
    public void onClick(View v) {
        if (FastClickUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.close_btn:
                // Same steps as dismiss, done inline after the fast-click guard.
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }
                break;

            default:
                break;
        }
    }
}
