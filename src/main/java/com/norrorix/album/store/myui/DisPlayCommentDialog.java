/*
 * Shows a comment entry dialog that cannot be closed with the back key or by a touch outside it.
 * The caller must therefore call dismiss from one of the listeners it attaches with setPostButton
 * or setNaveButton. The typed text is read with getCommentText, typically inside the post listener
 * before dismissing.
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

public class DisPlayCommentDialog {
	private Context context;
	private AlertDialog dialog;
	private EditText commentedittext;

	private TextView msgtitle;
	private Button okbtn;
	private Button cancelbtn;

	public DisPlayCommentDialog(Context context) {
		this.context = context;
		View view =LayoutInflater.from(context).inflate(R.layout.display_comment_dialog_item, null);
		dialog=new AlertDialog.Builder(context).setView(view).create();
		dialog.setCanceledOnTouchOutside(false);  
		dialog.setCancelable(false);
		
		dialog.show();
		
		Window window=dialog.getWindow();
		// The window content is set after show(), and the views are looked up from the window, so
		// the fields refer to this installed layout.
		window.setContentView(R.layout.display_comment_dialog_item);
		
		commentedittext=(EditText) window.findViewById(R.id.comment_edittext);
		
		msgtitle=(TextView) window.findViewById(R.id.msgtitle);
		

		okbtn=(Button) window.findViewById(R.id.okbtn);
		cancelbtn=(Button) window.findViewById(R.id.cancelbtn);
	}
	public void dismiss() {
		dialog.dismiss();
	}
	public void setTitle(String text) {
		msgtitle.setText(text);
		msgtitle.setTextSize(20);
		msgtitle.setTextColor(context.getResources().getColor(R.color.diytitle));
	}
	public void setPostButton(String text, View.OnClickListener listener) {
		okbtn.setText(text);
		okbtn.setOnClickListener(listener);
	}
	public void setNaveButton(String text, View.OnClickListener listener) {
		cancelbtn.setText(text);
		cancelbtn.setOnClickListener(listener);
	}
	public String getCommentText() {
		// The text is trimmed, so input made only of spaces comes back as an empty string.
		return commentedittext.getText().toString().trim();
	}

}
