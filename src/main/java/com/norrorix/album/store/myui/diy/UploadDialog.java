/*
 * Shows a progress dialog as soon as it is constructed, with a round bar on a 0 to 100 scale and a
 * message line. The back key and outside touches cannot close it. After dismiss the dialog
 * reference is dropped. Later listener or cancelable calls then do nothing, and so does a second
 * dismiss.
 */
package com.norrorix.album.store.myui.diy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.view.RoundProgressBar;

public class UploadDialog {
    private AlertDialog mAlertDialog;

    private RoundProgressBar mProgressBar;

    private TextView mProgress_Text;

    public UploadDialog(Context mContext) {
        //创建一个对话框构造器
        mAlertDialog = new AlertDialog.Builder(mContext).create();
        // Neither the back key nor a touch outside closes it at first; setCancelable can change
        // this only while it is showing.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        //1.显示对话框
        mAlertDialog.show();
        //2.得到 Window 对象
        Window mWindow = mAlertDialog.getWindow();
        //3.把 xml 布局文件赋值给 Window
        mWindow.setContentView(R.layout.activity_cricle_progress);
        // The views are looked up only after the layout has been placed on the window, since
        // before that these lookups would find nothing.
        mProgressBar = (RoundProgressBar) mWindow.findViewById(R.id.roundProgressBar);
        // Callers pass whole percentages; the upload threads scale their fractional progress by
        // 100 to fit this range.
        mProgressBar.setMax(100);

        mProgress_Text = (TextView) mWindow.findViewById(R.id.progress_text);
    }

    /**
     * 设置进度
     *
     * @param progress
     */
    public synchronized void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    /**
     * 设置Dialog取消监听事件
     *
     * @param mOnCancelListener
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener mOnCancelListener) {
        // This has effect only while the dialog is on screen, so a listener set after dismissal is
        // ignored.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.setOnCancelListener(mOnCancelListener);
        }
    }

    /**
     * 关闭Dialog
     */
    public void dismiss() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            // Nulling marks the dialog as gone, so a second dismiss and the guarded setters become
            // no-ops.
            mAlertDialog = null;
        }
    }

    /**
     * 设置Dialog是否可以取消
     */
    public void setCancelable(boolean mIsCancelable) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.setCancelable(mIsCancelable);
        }
    }

    /**
     * 设置提示信息
     *
     * @param resid
     */
    public void setMessage(int resid) {
        mProgress_Text.setText(resid);
    }
}
