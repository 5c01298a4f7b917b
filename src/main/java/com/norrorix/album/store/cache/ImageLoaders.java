/*
 * Keeps the screen DisplayMetrics given at construction and passes them to the detail-image
 * listener on each DisplayImage call; cover images go through the plain inherited call.
 */
package com.norrorix.album.store.cache;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * 作品图片加载: DisplayImage用于详情页面(按屏幕宽度设置图片高度), DisplayCoverImage用于列表封面
 */
public class ImageLoaders extends ImageLoader {

	private DisplayMetrics mDisplayMetrics;

	public ImageLoaders(Activity activity, DisplayMetrics dm) {
		super(activity);
		mDisplayMetrics = dm;
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, mOptions,
				new ImageLoadUtil.DetailImageOnLoadImpl(mDisplayMetrics));
	}

	public void DisplayCoverImage(String url, Activity activity, ImageView imageView) {
		// Uses the inherited general options with no listener.
		super.DisplayImage(url, activity, imageView);
	}
}
