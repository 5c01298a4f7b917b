/*
 * Shows a local photo full screen. The path from extra "imgpath" is turned into a file URI for
 * Universal Image Loader, and any tap on the image closes the screen. finish is overridden so
 * every way of closing slides the view downward.
 */
package com.norrorix.album.store.a.diy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norrorix.album.store.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

/**
 * 照片预览：全屏显示 "imgpath" 指向的本地照片，点击关闭
 */
public class DiyPhotoScaleActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diy_photo_scale);
		ImageView image = (ImageView) findViewById(R.id.scale_image);
		image.setOnClickListener(this);
		ImageLoader.getInstance().displayImage(
				ImageDownloader.Scheme.FILE.wrap(getIntent().getStringExtra("imgpath")), image);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.push_top_bottom);
	}
}
