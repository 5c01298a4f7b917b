/*
 * Shows a cancelable preview menu with four action buttons whose labels and listeners the caller
 * sets, plus an optional tip layer and a close button that the dialog handles itself. The
 * constructor shows an empty AlertDialog, loads the layout into its window, looks up the views and
 * uses flag to decide whether the tip starts visible. onClick hides the tip when it is tapped and
 * dismisses on the close button, ignoring fast repeat taps.
 */
package com.norrorix.album.store.myui.diy;

import android.app.AlertDialog;
import android.content.Context;
import android.view.InflateException;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.FastClickUtil;

public class PreviewDialog implements View.OnClickListener {

    private Button bgbtn, bgcancelbtn, bgokbtn,bgeditbtn;

    private Context mContext;

    private LinearLayout bgbuttonlayout, buttonlayout,bottom_view;

    private LinearLayout mTip_View;

    private TextView mTitle_Text, mMessage_Text;

    private Button mClose_Btn;

    private AlertDialog mAlertDialog;

    public PreviewDialog(Context mContext,boolean flag) {
        this.mContext = mContext;

        mAlertDialog = new AlertDialog.Builder(mContext).create();
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        // An InflateException is caught and printed, so construction goes on to the lookups below.
        try {
            window.setContentView(R.layout.layout_dialog_preview);
        } catch (InflateException e) {
            e.printStackTrace();
        }
        mTitle_Text = (TextView) window.findViewById(R.id.title);
        mMessage_Text = (TextView) window.findViewById(R.id.message);
        bgbtn = (Button) window.findViewById(R.id.bgbtn);
        bgokbtn = (Button) window.findViewById(R.id.bgokbtn);
        bgcancelbtn = (Button) window.findViewById(R.id.bgcancelbtn);
        bgeditbtn = (Button) window.findViewById(R.id.bgeditbtn);
        bgbuttonlayout = (LinearLayout) window.findViewById(R.id.bgbuttonlayout);
        bottom_view = (LinearLayout) window.findViewById(R.id.bottom_view);
        mTip_View = (LinearLayout) window.findViewById(R.id.tiplayout);
        // flag true shows the tip layer; false removes it from the layout.
        mTip_View.setVisibility(flag ? View.VISIBLE : View.GONE);
        mClose_Btn = (Button) window.findViewById(R.id.close_btn);
        addEventListener();
    }

    private void addEventListener() {
        mTip_View.setOnClickListener(this);
        mClose_Btn.setOnClickListener(this);
        // bottom_view gets this listener, but onClick has no case for it, so taps on it are taken
        // and do nothing.
        bottom_view.setOnClickListener(this);
    }


    public void setTitle(int title_resid) {
        mTitle_Text.setText(title_resid);
        mTitle_Text.setTextColor(mContext.getResources().getColor(
                R.color.color_normal_red));
        // Only this resource variant sets the size to 16; the String variant keeps the layout's
        // size.
        mTitle_Text.setTextSize(16);
    }

    public void setTitle(String title_resid) {
        mTitle_Text.setText(title_resid);
        mTitle_Text.setTextColor(mContext.getResources().getColor(
                R.color.color_normal_red));
    }

    public void setMessage(int message_resid) {
        mMessage_Text.setText(message_resid);
        mMessage_Text.setTextColor(mContext.getResources().getColor(
                R.color.black));
    }

    public void dismiss() {
        // Nothing happens when the dialog is not showing, for example after a touch outside has
        // cancelled it.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }


    public void setPreviewButton(int okbtn_resid, View.OnClickListener okModelLis) {
        bgokbtn.setText(okbtn_resid);
        bgokbtn.setOnClickListener(okModelLis);
    }

    public void setVideoButton(int okbtn_resid, View.OnClickListener okModelLis) {
        bgcancelbtn.setText(okbtn_resid);
        bgcancelbtn.setOnClickListener(okModelLis);
        // The button is made invisible right after being set, so it keeps its space in the row but
        // is not seen.
        bgcancelbtn.setVisibility(View.INVISIBLE);
    }

    public void setBGButton(int okbtn_resid, View.OnClickListener okModelLis) {
        bgbtn.setText(okbtn_resid);
        bgbtn.setOnClickListener(okModelLis);
    }

    public void setEditTextButton(int okbtn_resid, View.OnClickListener modelLis) {
        bgeditbtn.setText(okbtn_resid);
        bgeditbtn.setOnClickListener(modelLis);
    }



    @Override
    public void onClick(View view) {
        if (FastClickUtil.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tiplayout:
                // Hiding the tip leaves the dialog open; it closes through close_btn, a cancel, or
                // a caller's listener.
                mTip_View.setVisibility(View.GONE);
                break;
            case R.id.close_btn:
                dismiss();
                break;
        }
    }
}
