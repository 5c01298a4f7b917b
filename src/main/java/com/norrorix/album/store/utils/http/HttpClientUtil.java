package com.norrorix.album.store.utils.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * A new client for each request (30 s to connect and to read), so a caller may shut its
 * connection manager down when done.
 */
public class HttpClientUtil {
	private static final int TIMEOUT = 30000;

	public static HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
		return new DefaultHttpClient(httpParams);
	}
}
