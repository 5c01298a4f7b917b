/*
 * Adds a display call that either loads normally through UIL or, in cache-only mode, shows a
 * bitmap already in UIL's memory cache without any disk or network access.
 */
package com.norrorix.album.store.cache;

import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * 封面图片加载, isLoadOnlyFromCache为true时只从内存缓存取图
 */
public class ImageLoaderNew extends ImageLoader {

	public ImageLoaderNew(Context context) {
		super(context);
	}

	public void DisplayImage(String url, ImageView imageView, boolean isLoadOnlyFromCache) {
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		if (!isLoadOnlyFromCache) {
			loader.displayImage(url, imageView, mOptions);
			return;
		}
		List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(url, loader.getMemoryCache());
		// On a miss the view keeps whatever it showed before; no placeholder is set and nothing is
		// queued.
		if (!bitmaps.isEmpty()) {
			imageView.setImageBitmap(bitmaps.get(0));
		}
	}
}
