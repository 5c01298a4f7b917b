/*
 * Builds a confirm/cancel prompt. On confirm it optionally runs a callback and then finishes the
 * calling activity with a slide-right exit animation; cancel only dismisses the prompt.
 */
package com.norrorix.album.store.myui.diy;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.NormalDialog;

public class BackDialogHelper {

	public void showBackDialog(Context mContext) {
		showBackDialog(mContext, null);
	}

	/**
	 * As above; confirm runs onSure first, when there is one.
	 */
	public void showBackDialog(final Context mContext, final Runnable onSure) {
		
		// The context is cast to Activity here and in the confirm handler, so callers must pass an
		// Activity.
		final NormalDialog dialog = new NormalDialog((Activity) mContext);
		dialog.setTitle(R.string.jm_prompt_tips_str);
		dialog.setMessage(R.string.jm_warn_message_str);
		dialog.setPositiveButton(R.string.jm_sure_str,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Order on confirm is dismiss, optional callback, finish, then the
						// transition override, which applies only when called right after finish.
						dialog.dismiss();
						if (onSure != null) onSure.run();
						((Activity) mContext).finish();
						((Activity) mContext).overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					}
				});
		dialog.setNegativeButton(R.string.jm_cancel_str, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
