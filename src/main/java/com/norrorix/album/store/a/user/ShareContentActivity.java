/*
 * Shows an album's share text, passed in the intent, under a fixed title. The back control and the
 * system back key both close the page with a right-push slide.
 */
package com.norrorix.album.store.a.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;

/**
 * 分享的内容：显示相册的分享内容（extra "shareContent"）
 */
public class ShareContentActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_content);

		((TextView) findViewById(R.id.title_text)).setText("分享的内容");
		((TextView) findViewById(R.id.content_text)).setText(getIntent().getStringExtra("shareContent"));
		((RelativeLayout) findViewById(R.id.back_view)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			// Routed through onBackPressed so the on-screen and hardware back share one closing
			// path and animation.
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
