/*
 * Offers membership in a dialog that can be cancelled, with two image buttons. Yes closes it and
 * opens VipMainActivity with a slide-left transition, and no only closes it. Both buttons pass
 * through a fast-click filter.
 */
package com.norrorix.album.store.myui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.vip.VipMainActivity;
import com.norrorix.album.store.utils.FastClickUtil;

/**
 * 获得会员提示弹窗
 * 
 * 
 */
public class GetVipDialog implements View.OnClickListener {

	private Context mContext;
	private AlertDialog mAlertDialog;
	private ImageView mYes_Btn;
	private ImageView mNo_Btn;

	public GetVipDialog(Context context) {

		mContext = context;
		mAlertDialog = new AlertDialog.Builder(mContext).create();

		mAlertDialog.setCancelable(true);
		mAlertDialog.setCanceledOnTouchOutside(true);
		mAlertDialog.show();

		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.layout_get_vip_dialog);

		mYes_Btn = (ImageView) window.findViewById(R.id.yesyes_btn);
		mNo_Btn = (ImageView) window.findViewById(R.id.nono_btn);

		addEventListener();
	}

	private void addEventListener() {
		mYes_Btn.setOnClickListener(this);
		mNo_Btn.setOnClickListener(this);
	}

	public void dismiss() {
		// This has no check for showing, so it dismisses whenever the reference exists and then
		// clears it.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		// A quick repeat tap is dropped, so a double tap on yes cannot start the activity twice.
		if (!FastClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.yesyes_btn:
				dismiss();
				// The overridePendingTransition call casts the context, so it must be an Activity.
				mContext.startActivity(new Intent(mContext,
						VipMainActivity.class));
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.nono_btn:
				dismiss();
				break;
			}
		}
	}
}
