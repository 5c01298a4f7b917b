/*
 * Shows an AlertDialog for editing the songname, ycname and fcname of a MusicInfo, prefilled from
 * that object. It uses the same show-then-replace-content setup as DiyEditDialog. The caller
 * supplies the confirm and cancel listeners and reads the edited text back through the three
 * getters.
 */
package com.norrorix.album.store.myui.diy;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.diy.MusicInfo;

public class MusicEditDialog {

    private Button mSure_Btn,mCancel_Btn;

    private Context mContext;

    private TextView mTitle_Text;

    private AlertDialog mAlertDialog;
    private EditText mSongName_Edit,mYcName_Edit,mFcName_Edit;

    public MusicEditDialog(Context context, MusicInfo mMusicInfo) {
        mContext = context;
        View mView = LayoutInflater.from(mContext).inflate(
                R.layout.layout_bmusic_info_item, null);
        mAlertDialog = new AlertDialog.Builder(mContext).setView(mView).create();
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        // Every lookup below reads from the window content set here, not from mView.
        window.setContentView(R.layout.layout_bmusic_info_item);
        mTitle_Text = (TextView) window.findViewById(R.id.msgtitle);
        mSure_Btn = (Button) window.findViewById(R.id.okbtn);
        mCancel_Btn = (Button) window.findViewById(R.id.cancelbtn);

        mSongName_Edit = (EditText) window.findViewById(R.id.musicname_edittext);
        mYcName_Edit = (EditText) window.findViewById(R.id.singername_edittext);
        mFcName_Edit = (EditText) window.findViewById(R.id.resinger_edittext);

        // songname and ycname must be non-null; a value containing "<unknown>" is shown as an
        // empty field, while fcname is copied as it is.
        mSongName_Edit.setText(mMusicInfo.songname.contains("<unknown>") ? "" : mMusicInfo.songname);
        // The cursor goes to the trimmed length, so "Song " puts it at 4.
        mSongName_Edit.setSelection(mSongName_Edit.getText().toString().trim().length());


        mYcName_Edit.setText(mMusicInfo.ycname.contains("<unknown>") ? "" : mMusicInfo.ycname);
        mFcName_Edit.setText(mMusicInfo.fcname);
    }


    public void dismiss() {
        // If the dialog is not showing, nothing happens and the reference is kept.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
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
        mSure_Btn.setOnClickListener(okModelLis);
    }

    public void setNaveButton(int cancelbtn_resid, View.OnClickListener cancelModelLis){
        mCancel_Btn.setText(cancelbtn_resid);
        mCancel_Btn.setOnClickListener(cancelModelLis);

    }

    public String getSongName(){
       // Unlike DiyEditDialog's getters, these do not trim, so surrounding spaces are returned.
       return mSongName_Edit.getText().toString();
    }

    public String getYcName(){
        return mYcName_Edit.getText().toString();
    }

    public String getFcName(){
        return mFcName_Edit.getText().toString();
    }
}
