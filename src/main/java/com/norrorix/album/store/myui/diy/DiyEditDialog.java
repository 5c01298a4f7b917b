/*
 * Shows an AlertDialog for a DIY work's title, introduction and public or not-public choice,
 * prefilled from stored values by showUI. The constructor shows the dialog, swaps its window
 * content for the layout, looks up every view from that window, fills the fields and wires the two
 * choice rows. Tapping a choice row stores the choice at once. The confirm and cancel buttons do
 * nothing until the caller supplies listeners, and the caller reads the text back through getTitle
 * and getShareContent.
 */
package com.norrorix.album.store.myui.diy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.DiyHelper;

public class DiyEditDialog implements View.OnClickListener {

    private Button mOpen_Btn,mDeOpen_Btn,mSure_Btn,mCancel_Btn;

    private Context mContext;

    private LinearLayout mOpen_View,mDeOpen_View;

    private TextView mTitle_Text;

    private AlertDialog mAlertDialog;
    private EditText mTitle_Edit,mShareContent_Edit;

    public DiyEditDialog(Context context) {
        mContext = context;
        View mView = LayoutInflater.from(mContext).inflate(
                R.layout.layout_upload_info_dialog, null);
        mAlertDialog = new AlertDialog.Builder(mContext).setView(mView).create();
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        // The dialog is shown before its window content is replaced with a fresh inflation of the
        // same layout; every lookup below reads from the window, so the fields never refer to the
        // views in mView.
        window.setContentView(R.layout.layout_upload_info_dialog);
        mTitle_Text = (TextView) window.findViewById(R.id.msgtitle);
        mOpen_View = (LinearLayout) window.findViewById(R.id.openlayput);
        mDeOpen_View = (LinearLayout) window.findViewById(R.id.noopenlayout);
        mOpen_Btn = (Button) window.findViewById(R.id.openbtn);
        mDeOpen_Btn = (Button) window.findViewById(R.id.noopenbtn);

        mTitle_Edit = (EditText) window.findViewById(R.id.diytitle);
        mShareContent_Edit = (EditText) window.findViewById(R.id.introduction);

        mSure_Btn = (Button) window.findViewById(R.id.okbtn);
        mCancel_Btn = (Button) window.findViewById(R.id.cancelbtn);

        // showUI casts mContext to Activity, so the context passed in must be an Activity.
        showUI();

        addEventListener();
    }


    private void addEventListener(){
        mOpen_View.setOnClickListener(this);
        mDeOpen_View.setOnClickListener(this);

    }



    /**
     * 配置上次的数据内容
     */
    public void showUI(){
        String title=DiyData.getIntance().getStringData((Activity) mContext,"diy_title","");
        mTitle_Edit.setText(title);
        // The cursor goes to the trimmed length, so a stored "abc  " puts it at 3, before the
        // trailing spaces.
        mTitle_Edit.setSelection(mTitle_Edit.getText().toString().trim().length());

        String intro=DiyData.getIntance().getStringData((Activity) mContext,"diy_intro","");
        mShareContent_Edit.setText(intro);
        // The open marker is highlighted when the stored value's text contains "0", so 0 selects
        // the open row and 1 the other, matching the values onClick writes.
        if (String.valueOf(DiyHelper.getIntance().getIsOpen(mContext)).contains("0")){
            mOpen_Btn.setBackgroundResource(R.mipmap.setting_marquee_round_selected);
            mDeOpen_Btn.setBackgroundResource(R.mipmap.setting_marquee_round_not_selected);
        }else{
            mOpen_Btn.setBackgroundResource(R.mipmap.setting_marquee_round_not_selected);
            mDeOpen_Btn.setBackgroundResource(R.mipmap.setting_marquee_round_selected);
        }
    }


    @Override
    public void onClick(View view) {
        // A tap that FastClickUtil reports as a fast double click is dropped, so it neither stores
        // a value nor repaints.
        if (FastClickUtil.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.openlayput://是否公开
                // Stores 0 for open and repaints both markers, so only the open one looks
                // selected.
                DiyData.getIntance().insertIntegerData(mContext, "isopen", 0);
                mOpen_Btn.setBackgroundResource(R.mipmap.setting_marquee_round_selected);
                mDeOpen_Btn.setBackgroundResource(R.mipmap.setting_marquee_round_not_selected);
                break;
            case R.id.noopenlayout:
                // Stores 1 for not open, the inverse of the branch above.
                DiyData.getIntance().insertIntegerData(mContext, "isopen", 1);
                mOpen_Btn.setBackgroundResource(R.mipmap.setting_marquee_round_not_selected);
                mDeOpen_Btn.setBackgroundResource(R.mipmap.setting_marquee_round_selected);
                break;

        }
    }

    public void dismiss() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            // Clearing the reference makes a second call a no-op; the view fields stay set, so the
            // getters still return the last text.
            mAlertDialog = null;
        }
    }

    public void setTitle(int title_resid) {
        mTitle_Text.setText(title_resid);
        mTitle_Text.setTextColor(mContext.getResources().getColor(
                R.color.color_normal_red));

    }

    public void setPostButton(int okbtn_resid, View.OnClickListener okModelLis) {
        mSure_Btn.setText(okbtn_resid);
        // The confirm button runs only the caller's listener, so closing the dialog on confirm is
        // left to that listener.
        mSure_Btn.setOnClickListener(okModelLis);
    }

    public void setNaveButton(int cancelbtn_resid, View.OnClickListener cancelModelLis) {
        mCancel_Btn.setText(cancelbtn_resid);
        mCancel_Btn.setOnClickListener(cancelModelLis);

    }

    public String getTitle(){
        // Both getters trim, so a field holding only spaces comes back empty.
        return mTitle_Edit.getText().toString().trim();
    }
    public String getShareContent(){
        return mShareContent_Edit.getText().toString().trim();
    }

}
