/*
 * Shows a consent dialog that cannot be cancelled, with links to the service terms and the privacy
 * policy and with cancel and confirm buttons whose choice goes to the caller's OnClickListener.
 * One AlertDialog is kept in a static field shared by every instance, so each new AgreementDialog
 * either reuses it for the same activity or throws it away and builds another. The constructor
 * shows the dialog first and only then runs initUI, which sets the layout, size and background,
 * binds the views and attaches the click handlers. closeDialog is reached from either button and
 * clears the shared field.
 */
package com.norrorix.album.store.myui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.ConvertUtils;

/**
 * Describe: 协议弹框
 *
 */
public class AgreementDialog {

    private String TAG = "trh" +  this.getClass().getSimpleName();
    private Context mContext;
    /**
     * Shared by all instances and all activities. It is read and replaced only inside the
     * class-level lock in the constructor, and closeDialog sets it to null.
     */
    private static AlertDialog mAlertDialog;
    private OnClickListener onClickListener;
    private TextView mTv_context;
    private TextView mC_tv_agreement;
    private TextView mC_tv_policy;
    private TextView mC_tv_cancel;
    private TextView mC_tv_confirm;


    public AgreementDialog(Context context, OnClickListener onClickListener) {
         this.onClickListener = onClickListener;
         this.mContext = context;
        // The lock is on the class because the dialog field is static and every instance touches
        // the same one.
        synchronized (AgreementDialog.class) {
            // A dialog built for another activity is not reused; it is closed while its owner lives.
            if (null != mAlertDialog && mAlertDialog.getOwnerActivity() != context) {
                Activity owner = mAlertDialog.getOwnerActivity();
                // A dialog whose owner is null still counts as live here. Dismiss is skipped only
                // when it is hidden or when its activity is already destroyed, and the reference
                // is dropped either way.
                if (mAlertDialog.isShowing() && (null == owner || !owner.isDestroyed())) {
                    mAlertDialog.dismiss();
                }
                mAlertDialog = null;
            }
            // For a non-Activity context the owner is never set. It stays null, which always
            // differs from the next context, so the next construction always replaces this dialog.
            if (null == mAlertDialog) {
                mAlertDialog = new AlertDialog.Builder(context).create();
                if (context instanceof Activity) {
                    mAlertDialog.setOwnerActivity((Activity) context);
                }
            }
            // A reused dialog that is already showing is closed and shown again, and initUI then
            // rebuilds its content and listeners for this instance.
            if (mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            // The back key does not close it, so only the cancel or confirm button ends the
            // dialog.
            mAlertDialog.setCancelable(false);
            mAlertDialog.show();
            initUI();
        }
    }


    /**
     * 绑定弹框UI
     *
     * @param window
     */
    private void bindViews(Window window) {

        mTv_context=window.findViewById(R.id.tv_context);
        mC_tv_agreement =window.findViewById(R.id.c_tv_agreement);
        mC_tv_policy=window.findViewById(R.id.c_tv_policy);
        mC_tv_cancel=window.findViewById(R.id.c_tv_cancel);
        mC_tv_confirm=window.findViewById(R.id.c_tv_confirm);


    }


    /**
     * 弹框UI
     */
    private void initUI() {

        final Window window = mAlertDialog.getWindow();
        // The content is set after show(), so this layout replaces the one AlertDialog installs
        // when it is first shown.
        window.setContentView(R.layout.dialog_agreement);

        WindowManager.LayoutParams p = window.getAttributes();
        // The fixed size of 327 x 225 dp is turned into pixels by ConvertUtils.dp2px.
        p.height = ConvertUtils.dp2px(225);
        p.width =  ConvertUtils.dp2px(327);
        window.setAttributes(p);

        // A transparent window background leaves only the layout's own drawing visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        bindViews(window);

        this.addEventListener();

    }


    /**
     * 监听事件处理
     */
    private void addEventListener() {


        // Both buttons close the dialog before they call the listener, which must not be null, so
        // a callback that opens another AgreementDialog starts from an empty field.
        mC_tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             closeDialog();
             onClickListener.onCancelListener();

            }
        });

        mC_tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                onClickListener.onConfirmListener();

            }
        });

        mC_tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Opening the terms or the policy leaves this dialog on screen beneath the
              // WebDialog.
              new WebDialog(mContext,"http://docs.example/tip/service-terms.html");
            }
        });

        mC_tv_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WebDialog(mContext,"http://docs.example/tip/privacy-policy.html");
            }
        });



    }


    /**
     * 关闭弹框
     */
    public void closeDialog() {
        // The dialog is dismissed and cleared only while it is showing. Because the field is
        // static, any instance closes the one shared dialog.
        if (null != mAlertDialog && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }


    public interface OnClickListener {
        void onConfirmListener();
        void onCancelListener();

    }
}
