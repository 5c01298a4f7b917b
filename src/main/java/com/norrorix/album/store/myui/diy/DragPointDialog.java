/*
 * Shows a one-time hint image as a cancelable dialog: type 0 selects one pointer image and any
 * other type selects the other, placed at the given bottom margin. Building the dialog records a
 * flag for that type, and tapping the image or outside the dialog closes it.
 */
package com.norrorix.album.store.myui.diy;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;

public class DragPointDialog extends Dialog implements View.OnClickListener {

    private Context mContext;

    private ImageView mDrag_image;

    private int mType;
    private float mMarginBottom;

    public DragPointDialog(Context context, int type,float margin) {
        super(context, R.style.pointdialog);
        mType = type;
        mContext = context;
        mMarginBottom = margin;
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        initUI();
    }

    private void initUI() {

        this.setContentView(R.layout.layout_drag_point);

        mDrag_image = (ImageView) findViewById(R.id.drag_image);
        // The image's layout params must be RelativeLayout params, or the cast below fails.
        mDrag_image.setBackgroundResource(mType == 0 ? R.mipmap.ic_picpointer :R.mipmap.ic_dragpointer);
        mDrag_image.setOnClickListener(this);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDrag_image.getLayoutParams();
        // The float margin is truncated, so 12.7 becomes 12.
        params.bottomMargin = (int) mMarginBottom;
        mDrag_image.setLayoutParams(params);

        //移动还是换图提示只出现一次
        DiyData.getIntance().insertBooleanData(mContext, mType == 0 ? "picPoint": "dragPoint",true);
    }


    public void dialogDisMiss(){
        // Dismisses only while showing, so a repeated tap or call does nothing.
        if (mContext!=null && isShowing()){
            dismiss();
        }
    }



    @Override
    public void onClick(View v) {
        if (FastClickUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.drag_image:
                dialogDisMiss();
                break;
        }
    }
}
