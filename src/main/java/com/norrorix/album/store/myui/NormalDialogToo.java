/*
 * Shows a cancellable confirmation dialog as soon as it is constructed, using a layout with a
 * title, a message view and two buttons. Callers then fill in the title and message, which also
 * receive a fixed size and color, and attach listeners to the buttons. The buttons do not close
 * the dialog on their own, so their listeners call dismiss; back presses and outside touches
 * cancel it as well.
 */
package com.norrorix.album.store.myui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.view.MyTextView;

public class NormalDialogToo {

    private Activity activity;

    private TextView title;
    private Button cancelbtn;
    private Button okbtn;

    private MyTextView message;
    private AlertDialog dialog;

    public NormalDialogToo(Activity activity) {
        this.activity = activity;
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Showing first lets the following setContentView replace the default alert layout with
        // the custom one.
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_itemtoo);
        title = (TextView) window.findViewById(R.id.title);

        message = (MyTextView) window.findViewById(R.id.message);

        okbtn = (Button) window.findViewById(R.id.okbtn);
        cancelbtn = (Button) window.findViewById(R.id.cancelbtn);
    }

    /**
     * The int overload takes a string resource id, which setText(int) looks up; a raw number that
     * is not a resource id throws.
     */
    public void setTitle(int tt) {
        title.setText(tt);
        title.setTextColor(activity.getResources().getColor(R.color.diytitle));
        title.setTextSize(20);
    }


    public void setTitle(String tt) {
        title.setText(tt);
        title.setTextColor(activity.getResources().getColor(R.color.diytitle));
        title.setTextSize(20);
    }

    public void setMessage(String mm) {
        message.setText(mm);
        message.setTextSize(16);
        message.setTextColor(activity.getResources().getColor(R.color.colorgray));
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Sets the label and replaces any earlier listener, so only the last listener passed in runs.
     */
    public void setPositiveButton(String name, View.OnClickListener listener) {
        okbtn.setText(name);
        okbtn.setOnClickListener(listener);
    }

    public void setNegativeButton(String name, View.OnClickListener listener) {
        cancelbtn.setText(name);
        cancelbtn.setOnClickListener(listener);
    }

}
