/*
 * Shows a list picker whose options depend on position. The target TextView, the dialog and the
 * options go to SpAdapter, which builds the rows.
 */
package com.norrorix.album.store.myui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.user.SpAdapter;

public class SpinnerDialog {

	private Context mContext;
	private String[] mArrs;
	private AlertDialog mAlertDialog;
	private TextView mTitle_Text;
	private ListView mListView;

	public SpinnerDialog(Context context, TextView tv, int position) {
		mContext = context;

		// Position 1 selects the four-option list; any other value, including 0 or a negative
		// number, selects the two-option list.
		if (position == 1) {
			mArrs = new String[] { "单身", "单身交友", "已婚", "保密" };
		} else {
			mArrs = new String[] { "男", "女" };
		}

		mAlertDialog = new AlertDialog.Builder(mContext).create();
		mAlertDialog.setCancelable(true);
		mAlertDialog.setCanceledOnTouchOutside(true);
		mAlertDialog.show();

		Window mWindow = mAlertDialog.getWindow();
		mWindow.setContentView(R.layout.layout_spinner);

		mTitle_Text = (TextView) mWindow.findViewById(R.id.title);
		mListView = (ListView) mWindow.findViewById(R.id.listView);

		// A divider height of zero removes the separator lines between rows.
		mListView.setDividerHeight(0);
		mListView.setAdapter(new SpAdapter(mContext, tv, mAlertDialog, mArrs));
	}

	public void setTitle(int tt) {
		mTitle_Text.setText(tt);
		mTitle_Text.setTextColor(mContext.getResources().getColor(
				R.color.color_normal_red));
	}

	public void setTitle(String tt) {
		mTitle_Text.setText(tt);
		mTitle_Text.setTextColor(mContext.getResources().getColor(
				R.color.color_normal_red));
	}

	public void dismiss() {
		// Only a showing dialog is closed, and the reference is cleared so that later calls do
		// nothing.
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}
}
