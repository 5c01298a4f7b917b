package com.norrorix.album.store.a.user;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/** The crop screen (UserPhotoScaleActivity) as its user sees it: a photo to crop, the screen's picture, the saved part against it. */
public class Crop {

	/** A photo whose red grows from its left edge to its right, green from its top to its foot, blue 200 all over. */
	public static Bitmap photo(int width, int height) {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				photo.setPixel(x, y, Color.rgb(255 * x / (width - 1), 255 * y / (height - 1), 200));
			}
		}
		return photo;
	}

	/** The screen's picture. */
	public static Bitmap screen(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		return screen;
	}

	/**
	 * The saved part is the photo that the screen showed inside its frame (where the photo is not dimmed), from the
	 * frame's left edge to its right and from its top to its foot, with no black row.
	 */
	public static void savedAsShown(Bitmap screen, Bitmap saved) {
		int x = screen.getWidth() / 2, top = -1, bottom = -1, left = -1, right = -1;
		for (int y = 0; y < screen.getHeight(); y++) {
			if (Math.abs(Color.blue(screen.getPixel(x, y)) - 200) < 8) {
				top = top < 0 ? y : top;
				bottom = y;
			}
		}
		assertTrue("no frame shown", top >= 0);
		int y = (top + bottom) / 2;
		for (int i = 0; i < screen.getWidth(); i++) {
			if (Math.abs(Color.blue(screen.getPixel(i, y)) - 200) < 8) {
				left = left < 0 ? i : left;
				right = i;
			}
		}
		int w = saved.getWidth(), h = saved.getHeight();
		String seen = "frame " + left + "," + top + "-" + right + "," + bottom + ": red " + Color.red(screen.getPixel(left, y)) + "-"
				+ Color.red(screen.getPixel(right, y)) + ", green " + Color.green(screen.getPixel(x, top)) + "-" + Color.green(screen.getPixel(x, bottom))
				+ "; saved red " + Color.red(saved.getPixel(1, h / 2)) + "-" + Color.red(saved.getPixel(w - 2, h / 2)) + ", green "
				+ Color.green(saved.getPixel(w / 2, 1)) + "-" + Color.green(saved.getPixel(w / 2, h - 2));
		assertTrue(seen, Math.abs(Color.red(saved.getPixel(1, h / 2)) - Color.red(screen.getPixel(left, y))) < 16
				&& Math.abs(Color.red(saved.getPixel(w - 2, h / 2)) - Color.red(screen.getPixel(right, y))) < 16
				&& Math.abs(Color.green(saved.getPixel(w / 2, 1)) - Color.green(screen.getPixel(x, top))) < 16
				&& Math.abs(Color.green(saved.getPixel(w / 2, h - 2)) - Color.green(screen.getPixel(x, bottom))) < 16);
		for (int row = 0; row < h; row++) {
			assertTrue("black row " + row + " of " + h, Color.blue(saved.getPixel(w / 2, row)) > 100);
		}
	}
}
