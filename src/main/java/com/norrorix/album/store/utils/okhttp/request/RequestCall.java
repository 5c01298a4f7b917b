/*
 * Runs one built Request asynchronously and delivers every Callback step through the main-thread
 * Handler of OkHttpUtils. execute may derive a client with per-call timeouts and wraps any body to
 * count uploaded bytes. It then posts onBefore and enqueues the call. Cancellation, non-2xx codes
 * and parse errors become onError, while a parsed result becomes onResponse, and onAfter follows
 * either one. parseNetworkResponse runs on OkHttp's thread, and the body is closed after it.
 */
package com.norrorix.album.store.utils.okhttp.request;

import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.Callback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * One built request. The timeouts (milliseconds) apply to this call only; execute runs it on
 * OkHttp's dispatcher and hands every callback step to the main thread.
 */
public class RequestCall {
	private Request request;
	/**
	 * Zero means unset. Only values above zero override the shared client's timeouts.
	 */
	private long readTimeOut;
	private long writeTimeOut;
	private long connTimeOut;

	public RequestCall(Request request) {
		this.request = request;
	}

	public RequestCall readTimeOut(long readTimeOut) {
		this.readTimeOut = readTimeOut;
		return this;
	}

	public RequestCall writeTimeOut(long writeTimeOut) {
		this.writeTimeOut = writeTimeOut;
		return this;
	}

	public RequestCall connTimeOut(long connTimeOut) {
		this.connTimeOut = connTimeOut;
		return this;
	}

	public void execute(final Callback callback) {
		final OkHttpUtils okHttpUtils = OkHttpUtils.getInstance();
		OkHttpClient client = okHttpUtils.getOkHttpClient();
		if (readTimeOut > 0 || writeTimeOut > 0 || connTimeOut > 0) {
			// newBuilder shares the shared client's connection pool and dispatcher, so this copy
			// still pools connections and cancelTag still sees its calls.
			OkHttpClient.Builder clientBuilder = client.newBuilder();
			if (readTimeOut > 0) {
				clientBuilder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
			}
			if (writeTimeOut > 0) {
				clientBuilder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
			}
			if (connTimeOut > 0) {
				clientBuilder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
			}
			client = clientBuilder.build();
		}
		Request sent = request;
		// A GET has no body and is sent as is. Any other body is wrapped so its upload progress
		// reaches inProgress.
		if (request.body() != null) {
			sent = request.newBuilder().method(request.method(), new CountingRequestBody(request.body(), callback)).build();
		}
		// onBefore is posted before enqueue, so on the main thread it runs ahead of any result for
		// this call.
		final Request before = sent;
		deliver(new Runnable() {
			@Override
			public void run() {
				callback.onBefore(before);
			}
		});
		client.newCall(sent).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				sendFailResult(call, e, callback);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					// A call cancelled by cancelTag may still get a response here. It is reported
					// as an IOException "Canceled!" instead of a result.
					if (call.isCanceled()) {
						sendFailResult(call, new IOException("Canceled!"), callback);
						return;
					}
					// isSuccessful holds for codes 200 to 299 only. A 500, for example, becomes an
					// IOException carrying the code.
					if (!response.isSuccessful()) {
						String failed = "request failed , reponse's code is : " + response.code();
						// A missing file (404) is a FileNotFoundException, as callers check for it.
						sendFailResult(call, response.code() == 404 ? new FileNotFoundException(failed) : new IOException(failed), callback);
						return;
					}
					// Parsing happens here on the network thread, and only the parsed object is
					// posted to the main thread.
					sendSuccessResult(callback.parseNetworkResponse(response), callback);
				} catch (Exception e) {
					sendFailResult(call, e, callback);
				} finally {
					// Closed on every path, so a skipped or failed parse does not keep the body
					// open.
					if (response.body() != null) {
						response.body().close();
					}
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void sendSuccessResult(final Object result, final Callback callback) {
		deliver(new Runnable() {
			@Override
			public void run() {
				// onAfter runs in the same Runnable right after onResponse, as it does after
				// onError.
				callback.onResponse(result);
				callback.onAfter();
			}
		});
	}

	private void sendFailResult(final Call call, final Exception e, final Callback callback) {
		deliver(new Runnable() {
			@Override
			public void run() {
				callback.onError(call, e);
				callback.onAfter();
			}
		});
	}

	/**
	 * Every step goes through the one main-thread Handler, so steps run in the order they were
	 * posted.
	 */
	private static void deliver(Runnable runnable) {
		OkHttpUtils.getInstance().getDelivery().post(runnable);
	}

	/**
	 * Passes the body through unchanged and reports the written share (0..1) to inProgress.
	 */
	private static class CountingRequestBody extends RequestBody {
		private RequestBody delegate;
		private Callback callback;

		CountingRequestBody(RequestBody delegate, Callback callback) {
			this.delegate = delegate;
			this.callback = callback;
		}

		@Override
		public MediaType contentType() {
			return delegate.contentType();
		}

		@Override
		public long contentLength() throws IOException {
			return delegate.contentLength();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			// Read once. When it is -1 or 0, the bytes are still written but no progress is
			// posted.
			final long contentLength = contentLength();
			Sink countingSink = new ForwardingSink(sink) {
				private long bytesWritten = 0;

				@Override
				public void write(Buffer source, long byteCount) throws IOException {
					super.write(source, byteCount);
					// Counted only after the write returns. Writing 4096 of 16384 bytes reports
					// 0.25.
					bytesWritten += byteCount;
					if (contentLength > 0) {
						final float progress = bytesWritten * 1.0f / contentLength;
						deliver(new Runnable() {
							@Override
							public void run() {
								callback.inProgress(progress);
							}
						});
					}
				}
			};
			// Okio.buffer batches the delegate's small writes. The flush pushes the last buffered
			// bytes through the counting sink, so the final progress reaches 1.0.
			BufferedSink bufferedSink = Okio.buffer(countingSink);
			delegate.writeTo(bufferedSink);
			bufferedSink.flush();
		}
	}
}
