/*
 * Holds the one OkHttpClient and a main-thread Handler that the request classes share. getInstance
 * creates them lazily with double-checked locking. get and post return new builders, and the
 * RequestCall each one builds later fetches the client and the Handler from here.
 * setConnectTimeout swaps in a modified copy, so only calls started afterwards use the new
 * timeout.
 */
package com.norrorix.album.store.utils.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.norrorix.album.store.utils.okhttp.builder.GetBuilder;
import com.norrorix.album.store.utils.okhttp.builder.PostFormBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * One shared OkHttpClient. get() and post() start a request builder; callbacks are delivered on
 * the main thread; cancelTag cancels every queued or running call carrying that tag.
 */
public class OkHttpUtils {
	/**
	 * volatile, so a thread that sees a non-null instance also sees its fields set.
	 */
	private static volatile OkHttpUtils mInstance;
	private OkHttpClient mOkHttpClient;
	private Handler mDelivery;

	private OkHttpUtils() {
		mOkHttpClient = new OkHttpClient();
		mDelivery = new Handler(Looper.getMainLooper());
	}

	public static OkHttpUtils getInstance() {
		if (mInstance == null) {
			synchronized (OkHttpUtils.class) {
				if (mInstance == null) {
					mInstance = new OkHttpUtils();
				}
			}
		}
		return mInstance;
	}

	public static GetBuilder get() {
		return new GetBuilder();
	}

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}

	/**
	 * synchronized together with setConnectTimeout, so a reader gets either the old client or the
	 * new one.
	 */
	public synchronized OkHttpClient getOkHttpClient() {
		return mOkHttpClient;
	}

	public Handler getDelivery() {
		return mDelivery;
	}

	public synchronized void setConnectTimeout(long timeout, TimeUnit units) {
		mOkHttpClient = mOkHttpClient.newBuilder().connectTimeout(timeout, units).build();
	}

	/**
	 * Scans both the waiting and the running calls of the dispatcher. Tags are matched with equals
	 * against the tag each builder set.
	 */
	public void cancelTag(Object tag) {
		for (Call call : getOkHttpClient().dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : getOkHttpClient().dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}
}
