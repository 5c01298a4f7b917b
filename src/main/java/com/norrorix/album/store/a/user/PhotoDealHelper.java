/*
 * Reads a picture's EXIF orientation as 0, 90, 180 or 270 degrees and produces a rotated copy of a
 * bitmap. Both go through a lazily created shared instance. UserPhotoChooseActivity passes the
 * degree from readPictureDegree straight into rotaingImageView.
 */
package com.norrorix.album.store.a.user;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片处理：读取图片的旋转角度并按角度旋转图片
 */
public class PhotoDealHelper {
	private static PhotoDealHelper intance;

	public static PhotoDealHelper getIntance() {
		if (intance == null) {
			intance = new PhotoDealHelper();
		}
		return intance;
	}

	/**
	 * 旋转图片，返回新的图片
	 */
	public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// For 90 or 270 degrees, width and height swap: a 200x100 source becomes 100x200. The last
		// argument turns on filtering so the rotated pixels are smoothed.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 读取图片EXIF中的旋转角度，没有或读不到时为0
	 */
	public int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Any orientation other than the three rotations, including the mirrored ones, leaves
			// degree at 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
}
