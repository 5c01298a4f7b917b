/*
 * Builds and immediately shows a notice dialog from the dialog_event_notice layout, then offers
 * setters that fill its title, message, image, two buttons and a check box listener. The
 * constructor both shows the dialog and records the "ishasdisplay" flag through FileStorageXML, so
 * callers fill in the content while the dialog is already on screen. The buttons do nothing until
 * setPositiveButton or setNegativeButton attach listeners, and closing from code goes through
 * dismiss.
 */
package com.norrorix.album.store.myui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;

public class ActivityNotiveDialog {

	private Activity activity;

	private AlertDialog dialog;
	
	private Button ok_btn;//确定、取消
	private Button cancel_btn;

	private TextView textView;
	private TextView title;
	private ImageView imageView;
	private CheckBox cbBox;

	public ActivityNotiveDialog(Activity activity) {
		this.activity=activity;
		dialog =new AlertDialog.Builder(activity).create();
		
		//点击屏幕是否消失
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		// show() comes before the window lookups, and every view field is found through this
		// window, so the setters below depend on the layout installed here.
		dialog.show();
		Window window = dialog.getWindow();
		// 设置窗口的内容页面，dialog_event_notice.xml文件中定义view内容
		window.setContentView(R.layout.dialog_event_notice);
		ok_btn= (Button) window.findViewById(R.id.okbtn);
		cancel_btn= (Button) window.findViewById(R.id.cancelbtn);
		
		textView = (TextView) window.findViewById(R.id.invited_introduce);
		title=(TextView) window.findViewById(R.id.title);

		imageView= (ImageView) window.findViewById(R.id.imageView1);
		cbBox=(CheckBox) window.findViewById(R.id.not_anymore);

		// This is written on every construction, before the user taps anything, so the stored flag
		// only shows that the dialog was built.
		FileStorageXML.saveXmlFile(activity, "ishasdisplay", "ishasdisplay", true);

	}
	public void setTitle(String titles){
		title.setText(titles);
		title.setTextColor(activity.getResources().getColor(R.color.diytitle));
		// setTextSize(float) takes scaled pixels, so the title follows the user's font size
		// setting.
		title.setTextSize(20);
	}

	public void setMessage(String text){
		textView.setText(text);
	}
	public void setImage(Bitmap bitmap){
		imageView.setImageBitmap(bitmap);
	}
    public void dismiss() {
		dialog.dismiss();
	}
	public void  setPositiveButton(String text,View.OnClickListener listener ) {
    	ok_btn.setText(text);
    	ok_btn.setOnClickListener(listener);
	}
	public void setNegativeButton(String text, View.OnClickListener listener){
       	cancel_btn.setText(text);
       	cancel_btn.setOnClickListener(listener);
	}
	/**
	 * The dialog keeps no check state of its own, so the caller's listener is the only place the
	 * box's value goes.
	 */
	public void setCheckBox(CompoundButton.OnCheckedChangeListener listener) {
		cbBox.setOnCheckedChangeListener(listener);
	}

}
