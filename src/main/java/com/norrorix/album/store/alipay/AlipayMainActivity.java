/*
 * Sets the Alipay recharge layout as this activity's content and does nothing else when created.
 */
package com.norrorix.album.store.alipay;

import android.app.Activity;
import android.os.Bundle;

import com.norrorix.album.store.R;

public class AlipayMainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_recharge);
	}
}
