/*
 * Requests a page the local backend does not have through OkHttpUtils. A StringCallback records
 * each callback by name, marking whether onError ran on the main looper. The test requires onError
 * on the main thread, then onAfter, and no onResponse.
 */
package com.norrorix.album.store.utils.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import okhttp3.Call;

/** The callbacks of a request come on the main thread: onError then onAfter for a missing page (404). */
@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {

	@Test
	public void missingPageEndsInOnErrorOnTheMainThread() throws Exception {
		BackendServer.start();
		final List<String> steps = new ArrayList<String>();
		OkHttpUtils.get().url("http://api.albumstore.example:8080/no/such/page.json").build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				// An off-main call records a different entry, so the exact list check below fails.
				steps.add(Looper.myLooper() == Looper.getMainLooper() ? "error" : "error off main");
			}

			@Override
			public void onResponse(String response) {
				steps.add("response");
			}

			@Override
			public void onAfter() {
				steps.add("after");
			}
		});
		// Waiting on after is enough, since it is expected to come last.
		assertTrue(AppStart.idleUntil(() -> steps.contains("after"), 20));
		assertEquals("[error, after]", steps.toString());
	}
}
