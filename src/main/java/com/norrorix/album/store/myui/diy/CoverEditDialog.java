/*
 * Shows the dialog_hint layout as a dialog that back and outside touches can cancel, with two tap
 * targets. Tapping tip_view dismisses it. Tapping check_image flips the boolean stored under
 * "covercheck" through DiyData and swaps the check icon to match the new value. The constructor
 * finds the views before attaching listeners, since the listeners need both views.
 */
package com.norrorix.album.store.myui.diy;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.DiyData;

public class CoverEditDialog extends Dialog implements OnClickListener {

    private Context mContext;

    private LinearLayout mTip_View;
    private ImageView mCheck_Image;

    public CoverEditDialog(Context context) {
        super(context, R.style.pointdialog);
        this.mContext = context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initUI();
        addEventListener();
    }

    private void initUI() {
        // A RuntimeException from setting the layout is only printed, and construction continues
        // with the lookups below.
        try {
            setContentView(R.layout.dialog_hint);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mTip_View = (LinearLayout) findViewById(R.id.tip_view);
        mCheck_Image = (ImageView) findViewById(R.id.check_image);
    }

    private void addEventListener() {
        mTip_View.setOnClickListener(this);
        mCheck_Image.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tip_view:
                if (isShowing()) {
                    dismiss();
                }
                break;
            case R.id.check_image:
                // A missing key reads as false, so the first tap shows the selected icon and
                // stores true; the next tap reverses both.
                boolean flag = DiyData.getIntance().getBoolean(mContext, "covercheck", false);
                if (!flag) {
                    mCheck_Image.setImageResource(R.mipmap.ic_cover_check_selected);
                } else {
                    mCheck_Image.setImageResource(R.mipmap.ic_cover_check_normal);
                }
                DiyData.getIntance().insertBooleanData(mContext, "covercheck", !flag);
                break;
        }
    }
}
