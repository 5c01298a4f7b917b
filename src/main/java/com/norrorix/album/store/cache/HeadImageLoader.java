/*
 * Adds nothing to ImageLoader; it inherits both option sets, including the avatar options used by
 * DisplayHeadPhotoImage.
 */
package com.norrorix.album.store.cache;

import android.content.Context;

/**
 * 用户头像加载
 */
public class HeadImageLoader extends ImageLoader {

	public HeadImageLoader(Context context) {
		super(context);
	}
}
