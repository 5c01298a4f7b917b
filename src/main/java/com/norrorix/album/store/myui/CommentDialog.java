/*
 * Shows a comment box that cannot be cancelled, with a title, a text field and two buttons.
 * Callers configure the title and buttons after construction and read the typed text with
 * getCommentText. With a null context nothing is built, so every later call would hit null views.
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

/**
 *
 * 评论弹出框
 */
public class CommentDialog {

	private AlertDialog mAlertDialog;
	private Context mContext;
	private TextView mTitle_Text;
	private EditText mComment_Edit;
	private Button mSure_Btn;
	private Button mCancel_Btn;

	public CommentDialog(Context context) {
		if (context != null) {
			mContext = context;

			View view = LayoutInflater.from(mContext).inflate(
					R.layout.display_comment_dialog_item, null);

			// The builder view is replaced by setContentView after show(), and the fields are
			// bound from that second inflation.
			mAlertDialog = new AlertDialog.Builder(mContext).setView(view).create();

			mAlertDialog.setCanceledOnTouchOutside(false);
			mAlertDialog.setCancelable(false);
			mAlertDialog.show();

			Window mWindow = mAlertDialog.getWindow();
			mWindow.setContentView(R.layout.display_comment_dialog_item);

			mTitle_Text = (TextView) mWindow.findViewById(R.id.msgtitle);
			mComment_Edit = (EditText) mWindow.findViewById(R.id.comment_edittext);
			mSure_Btn = (Button) mWindow.findViewById(R.id.okbtn);
			mCancel_Btn = (Button) mWindow.findViewById(R.id.cancelbtn);
		}
	}

	/**
	 * The field is cleared after dismissing, so a second call does nothing.
	 */
	public void dismiss() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	public void setTitle(int resId) {
		this.mTitle_Text.setText(resId);
		// The title is always drawn in the red color resource.
		this.mTitle_Text.setTextColor(mContext.getResources().getColor(
				R.color.color_normal_red));
	}

	public void setPositiveButton(int resId, View.OnClickListener listener) {
		mSure_Btn.setText(resId);
		mSure_Btn.setOnClickListener(listener);
	}

	public void setNegativeButton(int resId, View.OnClickListener listener) {
		mCancel_Btn.setText(resId);
		mCancel_Btn.setOnClickListener(listener);
	}

	public String getCommentText() {
		// Surrounding spaces are removed, so "  hi " returns "hi" and blank input returns an empty
		// string.
		return mComment_Edit.getText().toString().trim();
	}


}
