package com.norrorix.album.store.utils.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Steps of one request, all called on the main thread: onBefore, inProgress (0..1), then
 * onResponse or onError, then onAfter. parseNetworkResponse runs on the network thread.
 */
public abstract class Callback<T> {

	public void onBefore(Request request) {
	}

	public void onAfter() {
	}

	public void inProgress(float progress) {
	}

	public abstract T parseNetworkResponse(Response response) throws Exception;

	public abstract void onError(Call call, Exception e);

	public abstract void onResponse(T response);
}
