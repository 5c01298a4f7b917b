/*
 * Entry page for a new video: one button opens the recorder and another opens the local video
 * import flow, both with a left-push slide. The current instance is kept in the public static
 * intance from onCreate to onDestroy so later pages can reach it. Analytics page visits are
 * reported in onResume and onPause through MobclickAgent.
 */
package com.norrorix.album.store.a.video.high;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.video.show.ImportVideoCategoryActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 选择视频来源：录制或导入本地视频，两条路都到 ImportVideoPlayActivity，它在完成后关闭本页
 */
public class VideoChooseActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	public static VideoChooseActivity intance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_choose);
		intance = this;
		findViewById(R.id.back_view).setOnClickListener(this);
		findViewById(R.id.record_btn).setOnClickListener(this);
		findViewById(R.id.import_btn).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call; the analytics library measures the time between the two.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		intance = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_view:
				// The back control reuses onBackPressed so both ways out close with the same
				// right-push slide.
				onBackPressed();
				break;
			case R.id.record_btn:
				startActivity(new Intent(this, VideoRecorderHighActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.import_btn:
				startActivity(new Intent(this, ImportVideoCategoryActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
