/*
 * Sizes a hint dialog, styled with pointdialog, to the screen width, and handles its taps itself
 * as the click listener. The constructor only builds the dialog, so the caller must call show().
 * Tapping the head layout or the picture closes it, while the check image toggles the stored
 * "uploadcheck1" flag through DiyData and swaps its drawable to match. The back key closes the
 * dialog, but a touch outside it does not.
 */
package com.norrorix.album.store.myui;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.DiyData;

public class HintDialog extends Dialog implements android.view.View.OnClickListener{
	private Context context;
	private DisplayMetrics dm;

	private LinearLayout headLayout;
	private LinearLayout biglayout;
	private ImageView checkImageView;
	private ImageView imageView1;
	
	public HintDialog(Context context) {
		super(context, R.style.pointdialog);
		this.context=context;
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
		dm = context.getResources().getDisplayMetrics();
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_hint);
		headLayout =(LinearLayout)this.findViewById(R.id.liner1);
		biglayout=(LinearLayout) this.findViewById(R.id.biglayout);
		// biglayout becomes a square as wide as the screen, for example 1080 by 1080 on a
		// 1080-pixel-wide display.
		FrameLayout.LayoutParams biglayer =new FrameLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
		biglayout.setLayoutParams(biglayer);
		headLayout.setOnClickListener(this);
		
		checkImageView =(ImageView) this.findViewById(R.id.checkImageView);
		
		imageView1=(ImageView) this.findViewById(R.id.imageView1);
		
		// Integer division runs before the multiply, so a width of 1078 gives 1078/5 = 215, then
		// 215 * 4 = 860 pixels on each side.
		LinearLayout.LayoutParams layer =new  LinearLayout.LayoutParams(dm.widthPixels/5*4, dm.widthPixels/5*4);
		imageView1.setLayoutParams(layer);
		   
		checkImageView.setOnClickListener(this);
		imageView1.setOnClickListener(this);
	}

	public void dialogDisMiss(){        
		// The isShowing check lets this be called from either tap path, or after the dialog has
		// already closed, without dismissing twice.
		if(this.isShowing()){               
			this.dismiss();
		}       
	}
	
	@Override
	public void onClick(View v) {
		boolean flag;
		switch (v.getId()) {
		case R.id.liner1:
			dialogDisMiss();
			break;
		case R.id.checkImageView:
			// When the flag has never been stored it reads as false, so the first tap stores true
			// and shows the checked drawable.
			flag=DiyData.getIntance().getBoolean(context, "uploadcheck1", false);
			if(flag){
				checkImageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.upload_check_normal));
				DiyData.getIntance().insertBooleanData(context, "uploadcheck1", false);
			}else{
				checkImageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.upload_check_checked));
				DiyData.getIntance().insertBooleanData(context, "uploadcheck1", true);
			}
			break;
		case R.id.imageView1:
			dialogDisMiss();
			break;
		default:
			break;
		}
	}

}
