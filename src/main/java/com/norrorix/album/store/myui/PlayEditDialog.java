/*
 * Shows a form that back presses and outside touches cannot close, with two editable fields
 * prefilled with the user name and share message passed to the constructor, plus a title and two
 * buttons. The only way out is through the listeners that callers attach to the buttons. Those
 * listeners read the trimmed field text through the getters and close the form with dismiss.
 */
package com.norrorix.album.store.myui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.album.store.R;

public class PlayEditDialog {

    private Context context;
    private AlertDialog dialog;
    private TextView msgtitle;
    private Button cancelbtn;
    private Button okbtn;

    private EditText workusername, wishname;

    public PlayEditDialog(Context context, String username, String sharemsg, String filename) {
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.playupload_share_dialog_item, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view);
        dialog = builder.create();
        // Both cancel paths are off, so a caller that attaches no button listener leaves the form
        // open until dismiss is called from code.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        // The layout is placed on the window after show, so it takes the place of the default
        // alert layout.
        window.setContentView(R.layout.playupload_share_dialog_item);
        workusername = (EditText) window.findViewById(R.id.workusername);
        wishname = (EditText) window.findViewById(R.id.wishname);
        // sharemsg and username must be non-null, since toString is called on each of them.
        wishname.setText(sharemsg.toString());
        msgtitle = (TextView) window.findViewById(R.id.msgtitle);
        workusername.setText(username.toString());

        okbtn = (Button) window.findViewById(R.id.okbtn);
        cancelbtn = (Button) window.findViewById(R.id.cancelbtn);

    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setTitle(String title) {
        msgtitle.setText(title);
        msgtitle.setTextSize(20);
        msgtitle.setTextColor(context.getResources().getColor(R.color.diytitle));
    }

    public void setPostButton(String name, View.OnClickListener listener) {
        okbtn.setText(name);
        okbtn.setOnClickListener(listener);
    }


    public void setNaveButton(String name, View.OnClickListener listener) {
        cancelbtn.setText(name);
        cancelbtn.setOnClickListener(listener);
    }

    public String getworkuserName() {
        // Both getters trim surrounding whitespace before returning the current text of the field.
        return workusername.getText().toString().trim();
    }


    public String getwishName() {
        return wishname.getText().toString().trim();
    }

}
