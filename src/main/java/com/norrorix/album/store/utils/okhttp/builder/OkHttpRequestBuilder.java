/*
 * Abstract fluent builder for an HTTP request. Subclasses fill the protected url, tag, headers and
 * params fields through chained setters that each return a builder. build then turns the collected
 * values into a RequestCall.
 */
package com.norrorix.album.store.utils.okhttp.builder;

import com.norrorix.album.store.utils.okhttp.request.RequestCall;

import java.util.Map;

@SuppressWarnings("rawtypes")
public abstract class OkHttpRequestBuilder {
	protected String url;
	protected Object tag;
	protected Map<String, String> headers;
	protected Map<String, String> params;

	public abstract OkHttpRequestBuilder url(String url);

	public abstract OkHttpRequestBuilder tag(Object tag);

	public abstract OkHttpRequestBuilder headers(Map<String, String> headers);

	public abstract OkHttpRequestBuilder addHeader(String key, String val);

	public abstract OkHttpRequestBuilder params(Map<String, String> params);

	public abstract OkHttpRequestBuilder addParams(String key, String val);

	public abstract RequestCall build();
}
