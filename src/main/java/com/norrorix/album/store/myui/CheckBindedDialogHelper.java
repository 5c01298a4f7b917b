/*
 * Asks the user to bind an account. The confirm button opens BindActivity with a slide-right
 * transition, and the decline button counts the refusal under "dialogtimes" in DiyData. The
 * context must be an Activity because of the casts.
 */
package com.norrorix.album.store.myui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.BindActivity;
import com.norrorix.album.store.utils.DiyData;

/**
 * 账号绑定提示框帮助类
 * 
 * 
 */
public class CheckBindedDialogHelper {

	public void showBackDialog(final Context mContext) {
		final NormalDialog dialog = new NormalDialog((Activity) mContext);

		dialog.setTitle(R.string.jm_prompt_tips_str);

		dialog.setMessage(R.string.jm_checkbind_str);

		// Only the two buttons close this prompt.
		dialog.setCanceledOnTouchOutside(false);

		dialog.setPositiveButton(R.string.jm_bindnow_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mContext.startActivity(new Intent(mContext,
						BindActivity.class));
				((Activity) mContext).overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		dialog.setNegativeButton(R.string.jm_notbind_str, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The counter starts from 0 when it has never been stored, so the first refusal
				// saves 1 and the second saves 2.
				int times = DiyData.getIntance()
						.getIntegerData(mContext, "dialogtimes", 0);
				DiyData.getIntance()
						.insertIntegerData(mContext, "dialogtimes", times + 1);
				dialog.dismiss();
			}
		});

	}
}
