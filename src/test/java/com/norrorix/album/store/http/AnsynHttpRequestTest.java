/*
 * Starts the test backend, then posts a form through AnsynHttpRequest.requestByPost from a bare
 * Activity and waits for the observer. A known page yields a JSON body with code 1 and a non-empty
 * datas array. An unknown page yields a null body.
 */
package com.norrorix.album.store.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norrorix.album.store.AppStart;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/** J22: a form POST whose answer comes back to the observer with the caller's type. */
@RunWith(RobolectricTestRunner.class)
public class AnsynHttpRequestTest {

	private Activity activity;
	private String body;
	/**
	 * The value -1 means the observer hasn't been called yet; any other value ends the wait in
	 * post().
	 */
	private int type = -1;

	@Before
	public void setUp() {
		BackendServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void post(String url) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("aid", "200111");
		map.put("login_uid", "1001");
		map.put("start_row", "0");
		AnsynHttpRequest.requestByPost(activity, url, new ObserverCallBack() {
			@Override
			public void back(String data, int t) {
				body = data;
				type = t;
			}
		}, 1, map, false, false);
		// The 1 given to requestByPost must come back as the callback's type.
		assertTrue(AppStart.idleUntil(() -> type != -1, 20));
		assertEquals(1, type);
	}

	@Test
	public void albumListComesBackToTheObserver() throws Exception {
		post("http://www.comics.example:8080/jmcomicv2/v2/appclient/data_infos.json");
		JSONObject answer = new JSONObject(body);
		assertEquals(1, answer.getInt("code"));
		assertTrue(answer.getJSONArray("datas").length() > 0);
	}

	@Test
	public void missingPageGivesTheObserverNull() throws Exception {
		post("http://www.comics.example:8080/jmcomicv2/v2/appclient/no_such.json");
		// The observer is still called, since the wait on type passed, but with null data.
		assertNull(body);
	}
}
