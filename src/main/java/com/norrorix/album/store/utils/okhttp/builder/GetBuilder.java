/*
 * Collects the url, tag, headers and query params for a GET request and turns them into a
 * RequestCall. The setters write fields inherited from OkHttpRequestBuilder and return this for
 * chaining. build appends the params to the url in map order and attaches the tag, so
 * OkHttpUtils.cancelTag can find the call.
 */
package com.norrorix.album.store.utils.okhttp.builder;

import com.norrorix.album.store.utils.okhttp.request.RequestCall;
import com.norrorix.album.store.utils.okhttp.utils.Exceptions;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * A GET request: the params are appended to the url as its query.
 */
public class GetBuilder extends OkHttpRequestBuilder {

	@Override
	public GetBuilder url(String url) {
		this.url = url;
		return this;
	}

	@Override
	public GetBuilder tag(Object tag) {
		this.tag = tag;
		return this;
	}

	@Override
	public GetBuilder headers(Map<String, String> headers) {
		// Replaces the whole map. A later addHeader puts into this same map object.
		this.headers = headers;
		return this;
	}

	@Override
	public GetBuilder addHeader(String key, String val) {
		if (this.headers == null) {
			// A LinkedHashMap keeps insertion order, so headers and params are sent in the order
			// added.
			headers = new LinkedHashMap<String, String>();
		}
		headers.put(key, val);
		return this;
	}

	@Override
	public GetBuilder params(Map<String, String> params) {
		this.params = params;
		return this;
	}

	@Override
	public GetBuilder addParams(String key, String val) {
		if (this.params == null) {
			params = new LinkedHashMap<String, String>();
		}
		params.put(key, val);
		return this;
	}

	@Override
	public RequestCall build() {
		if (url == null) {
			Exceptions.illegalArgument("url can not be null.");
		}
		// HttpUrl.get parses the url before any query is added, so the params join whatever query
		// it already has.
		HttpUrl httpUrl = HttpUrl.get(url);
		if (params != null) {
			HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// addQueryParameter percent-encodes key and value, so ("q", "a b") adds q=a%20b.
				urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
			}
			httpUrl = urlBuilder.build();
		}
		Request.Builder builder = new Request.Builder().url(httpUrl).tag(tag);
		if (headers != null) {
			// Headers.of turns the whole map into the request's headers in one step.
			builder.headers(Headers.of(headers));
		}
		return new RequestCall(builder.get().build());
	}
}
