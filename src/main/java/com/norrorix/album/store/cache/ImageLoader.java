/*
 * Wraps the Universal Image Loader singleton with two display-option sets per instance: one for
 * general images and one for user avatars. Display calls hand the URL and view to UIL, and
 * clearCache empties the caches that UIL shares across the app.
 */
package com.norrorix.album.store.cache;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.norrorix.album.store.R;

/**
 * 网络图片加载到ImageView(内存缓存 + 磁盘缓存 + 后台加载), 使用JMApplication中初始化的UIL
 */
public class ImageLoader {

	protected DisplayImageOptions mOptions;
	protected DisplayImageOptions mHeadOptions;

	public ImageLoader(Context context) {
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
		mHeadOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
	}

	public void DisplayImage(String url, Context context, ImageView imageView) {
		// The fully qualified name is needed because this class is also named ImageLoader.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, mOptions);
	}

	/** 用户头像, 默认显示头像图 **/
	public void DisplayHeadPhotoImage(String url, Context context, ImageView imageView) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, mHeadOptions);
	}

	/** 清除内存和磁盘缓存 **/
	public void clearCache() {
		// These are UIL's global caches, so clearing them affects every user of UIL, not just this
		// instance.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
	}
}
