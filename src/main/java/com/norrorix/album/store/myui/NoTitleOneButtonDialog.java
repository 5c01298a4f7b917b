/*
 * Message dialog that appears as soon as it is constructed, with a close button that dismisses it
 * and a second button that callers label, wire up or hide. A null context builds nothing, so
 * setMessage and the button setters then have no views to act on.
 */
package com.norrorix.album.store.myui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.FastClickUtil;

public class NoTitleOneButtonDialog implements View.OnClickListener {

	private Context mContext;
	private AlertDialog mAlertDialog;
	private TextView mMessage_Text;
	private Button mClose_Btn;
	private Button mCancle_Btn;

	public NoTitleOneButtonDialog(Context context) {
		if (context != null) {
			this.mContext = context;
			this.mAlertDialog = new AlertDialog.Builder(mContext).create();
			this.mAlertDialog.setCancelable(true);
			// Back press can cancel the dialog, but a tap outside it cannot.
			this.mAlertDialog.setCanceledOnTouchOutside(false);
			this.mAlertDialog.show();
			Window window = mAlertDialog.getWindow();
			window.setContentView(R.layout.layout_4_normal_dialog);
			mMessage_Text = (TextView) window.findViewById(R.id.message);
			mCancle_Btn = (Button) window.findViewById(R.id.cancelbtn);
			mClose_Btn = (Button) window.findViewById(R.id.close_btn);
			mClose_Btn.setOnClickListener(this);
		}

	}

	public void setMessage(String mMessage) {
		this.mMessage_Text.setText(mMessage);
	}

	public void dismiss() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
			// Nulling the reference makes later dismiss, setCancelable and close-button calls
			// no-ops.
			mAlertDialog = null;
		}
	}

	public void setCloseVisibility() {
		// INVISIBLE hides the close button but keeps its space in the layout.
		mClose_Btn.setVisibility(View.INVISIBLE);
	}

	public void ClosebtnVisibility() {
		// GONE removes the second button together with its space.
		mCancle_Btn.setVisibility(View.GONE);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		mCancle_Btn.setText(text);
		// The caller's listener replaces any earlier one; this class does not dismiss the dialog
		// on that button, so the listener has to call dismiss itself.
		mCancle_Btn.setOnClickListener(listener);
	}

	public void setNegativeButton(int resid, View.OnClickListener listener) {
		mCancle_Btn.setText(resid);
		mCancle_Btn.setOnClickListener(listener);
	}

	public void setCancelable(boolean flag) {
		// After the dialog is dismissed this has no effect, because the reference is null.
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.setCancelable(flag);
		}
	}

	@Override
	public void onClick(View v) {
		if (!FastClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.close_btn:
				if (mAlertDialog != null && mAlertDialog.isShowing()) {
					mAlertDialog.dismiss();
					mAlertDialog = null;
				}
				break;
			}
		}
	}

}
