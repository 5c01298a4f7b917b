/*
 * Each execute() starts a new unpooled thread, and the handler is tied to the main looper, so
 * onPostExecute runs on the UI thread whichever thread called execute().
 */
package com.norrorix.album.store.utils.video;

import android.os.Handler;
import android.os.Looper;

/**
 * 后台线程任务：doInBackground 在新线程运行，onPostExecute 回到主线程
 */
public abstract class ThreadTask<Params, Progress, Result> {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final void execute(final Params... params) {
		new Thread() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		}.start();
	}
}
