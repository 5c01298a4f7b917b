/*
 * Shows a community theme's introduction and rules, built from the `CommunityDetailTopInfo` that
 * the detail page passes as the serialized `info` extra. `getIntentData` must run before `initUI`,
 * because `initUI` reads both `info` and the image options. Only the back button acts, and rapid
 * repeat clicks are dropped.
 */
package com.norrorix.album.store.a.community;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.community.CommunityDetailTopInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.utils.FastClickUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

/**
 * 社区详情简介类
 */
public class CommunityDetailIntroActivity extends Activity implements
		View.OnClickListener {
	// 上部
	private RelativeLayout back_view;
	private TextView title_text;

	// 头布局
	private ImageView headImageView;
	private TextView titleTextView;
	private TextView introTextView;
	private TextView regulationTextView;
	private ImageView concernImageView;

	private CommunityDetailTopInfo info;

	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_detailintro);
		getIntentData();
		initUI();
		addEventListener();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	private void getIntentData() {
		// Must be present; `initUI` reads the length of its cover, title, description and
		// regulation strings.
		info = (CommunityDetailTopInfo) getIntent().getSerializableExtra(
				"info");
		options = ImageLoadUtil.getIntance().initImgOptinos(
				R.mipmap.circleimage, true, true, false,
				ImageScaleType.IN_SAMPLE_INT, 0);
	}

	private void initUI() {
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);

		title_text.setText(R.string.jm_community_norms_str);

		// 头布局
		headImageView = (ImageView) findViewById(R.id.headImageView);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		introTextView = (TextView) findViewById(R.id.introTextView);
		regulationTextView = (TextView) findViewById(R.id.regulationTextView);
		concernImageView = (ImageView) findViewById(R.id.concernImageView);

		// An empty cover URL loads the bundled circle image through ImageLoader's drawable scheme
		// instead of a network address.
		if (info.themecoverimg.length() == 0) {
			ImageLoader.getInstance().displayImage(
					ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)),
					headImageView, options);
		} else {
			ImageLoader.getInstance().displayImage(info.themecoverimg,
					headImageView, options);
		}
		titleTextView.setText(info.themetitle);
		if (info.themetitle.length() == 0) {
			titleTextView.setVisibility(View.GONE);
		}
		introTextView.setText(info.themedescription);
		if (info.themedescription.length() == 0) {
			introTextView.setVisibility(View.GONE);
		}
		// Empty regulation text falls back to the fixed heading text "社区规范".
		regulationTextView
				.setText(info.themeregulation.length() == 0 ? "社区规范"
						: info.themeregulation);
	}

	private void addEventListener() {
		back_view.setOnClickListener(this);
		concernImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks that `FastClickUtil` reports as a fast repeat are ignored.
		if (!FastClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:// 返回
				onBackPressed();
				break;
			}
		}
	}

	/**
	 * 重写返回键
	 */
	@Override
	public void onBackPressed() {
		// Closes with the same slide-right transition as the detail page.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
