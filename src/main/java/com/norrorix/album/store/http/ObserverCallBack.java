package com.norrorix.album.store.http;

/**
 * Receives the answer of an AnsynHttpRequest: the body (null when the request failed) and the
 * type the request was started with.
 */
public interface ObserverCallBack
{
	void back(String data, int type);
}
