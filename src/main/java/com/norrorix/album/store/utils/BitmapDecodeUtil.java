/*
 * Decodes an image file at a size reduced by a power of two, picking the largest reduction that
 * still keeps both sides at least as large as the requested width and height.
 */
package com.norrorix.album.store.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按目标宽高缩小解码本地图片
 */
public class BitmapDecodeUtil {

	public static Bitmap getScaledPicture(Context context, String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For a 4000x3000 file with a 1000x700 target, 2000x1500 and 1000x750 both fit, 500x375
		// does not, so sample ends at 4.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
