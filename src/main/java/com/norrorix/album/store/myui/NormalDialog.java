/*
 * Builds and shows a cancellable dialog from a custom layout as soon as it is constructed. The
 * caller then fills in the title, the message and up to three action buttons, before or after the
 * dialog appears. Only the close button's click is handled here. The confirm, cancel and
 * background buttons run the listeners the caller passes, so those listeners must close the dialog
 * themselves through dismiss. After dismiss the dialog reference is null, so
 * setCanceledOnTouchOutside must not be called after that.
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
import com.norrorix.album.store.utils.fileutil.FileStorageXML;

public class NormalDialog implements View.OnClickListener {

    private Context mContext;
    private AlertDialog mAlertDialog;
    private TextView mTitle_Text, mMessage_Text;
    private Button mSure_Btn, mCancel_Btn, mClose_Btn, mBgphoto;

    public NormalDialog(Context context) {
        mContext = context;
        mAlertDialog = new AlertDialog.Builder(mContext).create();
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(true);
        // The window content is replaced only after show(), so every findViewById below searches
        // the custom layout.
        mAlertDialog.show();

        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.layout_2_normal_dialog);

        mTitle_Text = (TextView) window.findViewById(R.id.title);
        mMessage_Text = (TextView) window.findViewById(R.id.message);
        mSure_Btn = (Button) window.findViewById(R.id.okbtn);
        mCancel_Btn = (Button) window.findViewById(R.id.cancelbtn);
        mClose_Btn = (Button) window.findViewById(R.id.close_btn);
        mBgphoto = (Button) window.findViewById(R.id.bgbtn);
        // The BGPHOTO flag is consumed here: when it is true it is written back as false and the
        // background button is made visible, so one stored true reveals the button on one dialog
        // only. Otherwise the button keeps the visibility its layout gives it.
        boolean istrue = FileStorageXML.readXmlFile(context, "BGPHOTO", "istrue", false);
        if (istrue) {
            FileStorageXML.saveXmlFile(context, "BGPHOTO", "istrue", false);
            mBgphoto.setVisibility(View.VISIBLE);
        }
        addEventListener();
    }

    private void addEventListener() {
        // Only the close button is wired to this object; the other buttons get their listeners
        // from the setters.
        mClose_Btn.setOnClickListener(this);
    }

    public void setTitle(int resid) {
        mTitle_Text.setText(resid);
    }

    public void setTitle(String title) {
        mTitle_Text.setText(title);
    }

    public void setMessage(String mm) {
        mMessage_Text.setText(mm);
    }

    public void setMessage(int resid) {
        mMessage_Text.setText(resid);
    }

    public void dismiss() {
        // A second call does nothing, because the reference is cleared after the first.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    public void setPositiveButton(final String text, final View.OnClickListener listener) {

        mSure_Btn.setText(text);
        mSure_Btn.setOnClickListener(listener);
    }

    public void setPositiveButton(final int resid, final View.OnClickListener listener) {

        mSure_Btn.setText(resid);
        mSure_Btn.setOnClickListener(listener);
    }

    public void setNegativeButton(final String text, final View.OnClickListener listener) {

        mCancel_Btn.setText(text);
        mCancel_Btn.setOnClickListener(listener);
    }

    public void setNegativeButton(final int resid, final View.OnClickListener listener) {

        mCancel_Btn.setText(resid);
        mCancel_Btn.setOnClickListener(listener);
    }


    public void setBGButton(final int resid, final View.OnClickListener listener) {

        mBgphoto.setText(resid);
        mBgphoto.setOnClickListener(listener);
    }

    public void setBGButton(final String text, final View.OnClickListener listener) {
        mBgphoto.setText(text);
        mBgphoto.setOnClickListener(listener);
    }

    public void setCanceledOnTouchOutside(final boolean flag) {
        mAlertDialog.setCanceledOnTouchOutside(flag);
    }

    public void setCloseBtnShow(final boolean flag) {

        mClose_Btn.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void setNegativeBtnShow(final boolean flag) {

        mCancel_Btn.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // A click that the helper reports as a fast double click is dropped before any dismissal.
        if (FastClickUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.close_btn:
                dismiss();
                break;

            default:
                break;
        }
    }
}
