/*
 * Shows the upload notes dialog, with a checkbox image whose state is stored as the boolean
 * "uploadcheck" through the shared DiyData instance. The constructor sets the style and cancel
 * rules, and init() inflates the layout and routes clicks from three views to this class's
 * onClick. Tapping the checkbox flips the stored flag and swaps its image, while the header and
 * bottom image both close the dialog.
 */
package com.norrorix.album.store.myui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.DiyData;

/**
 * 上传注意事项dialog
 *
 */
public class UploadPointDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private LinearLayout headLayout;
    private ImageView checkImageView;
    private ImageView bottomImageView;

    public UploadPointDialog(Context context) {
        super(context, R.style.pointdialog);
        this.context = context;
        setCancelable(true); // 设置是否可以通过点击Back键取消
        setCanceledOnTouchOutside(false); // 设置在点击Dialog外是否取消Dialog
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_point);
        headLayout = (LinearLayout) findViewById(R.id.headlayout);
        headLayout.setOnClickListener(this);
        checkImageView = (ImageView) findViewById(R.id.checkImageView);
        checkImageView.setOnClickListener(this);
        bottomImageView = (ImageView) findViewById(R.id.bottomImageView);
        bottomImageView.setOnClickListener(this);
    }

    /**
     * dismiss() runs only while the dialog is showing.
     */
    public void dialogDisMiss() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.checkImageView:
                // The stored flag, not the image, decides the new state: a flag that was never
                // stored reads as false, so the first tap draws the checked image and stores true.
                boolean flag = DiyData.getIntance().getBoolean(context, "uploadcheck", false);
                if (flag) {
                    checkImageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.upload_check_normal));
                    DiyData.getIntance().insertBooleanData(context,"uploadcheck",false);
                }else {
                    checkImageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.upload_check_checked));
                    DiyData.getIntance().insertBooleanData(context,"uploadcheck",true);
                }
                break;
            case R.id.headlayout:
            case R.id.bottomImageView:
                dialogDisMiss();
                break;
        }
    }
}
