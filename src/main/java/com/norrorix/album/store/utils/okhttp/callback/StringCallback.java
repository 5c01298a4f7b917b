package com.norrorix.album.store.utils.okhttp.callback;

import java.io.IOException;

import okhttp3.Response;

/**
 * Hands the response body to onResponse as text.
 */
public abstract class StringCallback extends Callback<String> {

	@Override
	public String parseNetworkResponse(Response response) throws IOException {
		return response.body().string();
	}
}
