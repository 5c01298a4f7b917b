/*
 * Shows a share dialog with a title and four share buttons as soon as it is built; the caller sets
 * the title text and attaches a click listener to each button, and dismiss closes it.
 */
package com.norrorix.album.store.myui.timeline;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norrorix.album.store.R;

// 分享时间轴的dialog

public class ShareTimeLineDialog {
	/**
	 * Cleared by dismiss, so dismiss must be called only once.
	 */
	private Dialog dialog;
	
	//dialog 的控件
	private TextView whatCode_tv;
	private Button btn_wx;
	private Button btn_QQkj;
	private Button btn_wxF;
	private Button btn_other;
	
	public ShareTimeLineDialog(Activity a){
		dialog = new Dialog(a);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Window window = dialog.getWindow();
		// A ColorDrawable of 0 is fully transparent, so only the layout's background shows.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setContentView(R.layout.activity_timeline_share);

		// 引用xml控件
		whatCode_tv = (TextView) window.findViewById(R.id.whatCode_tv);
		btn_wx = (Button) window.findViewById(R.id.btn_wx);
		btn_QQkj = (Button) window.findViewById(R.id.btn_QQkj);
		btn_wxF = (Button) window.findViewById(R.id.btn_wxF);
		btn_other = (Button) window.findViewById(R.id.btn_other);
	}
	
	public void dismiss() {
		dialog.dismiss();
		this.dialog = null;
	}
	
	//设置标题
	public void setTitle(String title){
		// Sets the heading text, replacing the layout's text.
		whatCode_tv.setText(title);
	}
	
	/**
	 * Each button holds one listener, so a second call replaces the first.
	 */
	public void setWXBtn(View.OnClickListener listener){
		btn_wx.setOnClickListener(listener);
	}
	public void setQQKJBtn(View.OnClickListener listener){
		btn_QQkj.setOnClickListener(listener);
	}
	
	public void setWXFriendBtn(View.OnClickListener listener){
		btn_wxF.setOnClickListener(listener);
	}
	public void setOtherBtn(View.OnClickListener listener){
		btn_other.setOnClickListener(listener);
	}
	
}
