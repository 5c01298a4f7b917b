/*
 * Opens the crop screen the way the scene-photo list does. An 800 x 600 red photo is saved into
 * the scene-photo cache, and the screen is given its folder, the file name, a source path and an
 * ImageInfo. The test then crops and closes, and reads back what was left in the CROPIMGNAME
 * preferences and in the user's recorder folder. Registration comes first, because the uid it
 * returns names the folder the crop is read from.
 */
package com.norrorix.album.store.a.diy.media;

import static com.norrorix.album.store.a.diy.Diy.press;
import static com.norrorix.album.store.a.diy.Diy.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.Diy;
import com.norrorix.album.store.bean.diy.ImageInfo;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.cache.FileCache;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Cropping a scene photo: the square frame's part of the photo is saved for the user and handed back. */
@RunWith(RobolectricTestRunner.class)
public class DiyImageCropActivityTest {

	@Test
	public void squareCropIsSavedForTheUser() throws Exception {
		AppStart.storage();
		int uid = Diy.register();
		// The photo copy the scene-photo list makes before it opens the crop screen (MediaPhotoShowAdapter).
		Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		String dir = FileCache.getIntance().getfilepath(RuntimeEnvironment.getApplication()) + "scenephoto/";
		// savePicInLocal returns the name it picked, and the filename extra must carry exactly
		// that name.
		String name = PhotoFileCopyUtils.getIntance().savePicInLocal(photo, dir, "", 1);
		ImageInfo info = new ImageInfo();
		info.mClipping = 1;
		info.mClippingType = 3;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiyImageCropActivity.class)
				.putExtra("filepath", dir).putExtra("filename", name)
				.putExtra("yfilepath", "/sdcard/DCIM/photo.jpg").putExtra("imageinfo", info);
		// visible() attaches the window so layout runs, which Diy.top needs in order to read the
		// back button's position.
		DiyImageCropActivity activity = Robolectric.buildActivity(DiyImageCropActivity.class, intent).setup().visible().get();

		assertEquals("返回 at the top", 0, Diy.top(activity.findViewById(R.id.back_view)));
		// The crop is made first and close then ends the screen, so the file and the preference
		// entries checked below exist by the time they are read.
		press(activity.findViewById(R.id.docaijian_btn));
		tap(activity.findViewById(R.id.close_view));

		assertTrue(activity.isFinishing());
		// cropimg_return set to true and cropimgypath equal to the yfilepath extra are what the
		// opener reads back. The crop's file name sits under cropimgname.
		assertTrue(FileStorageXML.readXmlFile(activity, "CROPIMGNAME", "cropimg_return", false));
		assertEquals("/sdcard/DCIM/photo.jpg", FileStorageXML.readXmlFile(activity, "CROPIMGNAME", "cropimgypath", ""));
		File saved = new File(ConstansInfo.getRECORDER_FILE(activity) + uid + "/"
				+ FileStorageXML.readXmlFile(activity, "CROPIMGNAME", "cropimgname", ""));
		Bitmap cropped = BitmapFactory.decodeFile(saved.getPath());
		// Equal sides, narrower than the 800-wide source, show that a square part was cut rather
		// than the whole photo kept.
		assertEquals(cropped.getWidth(), cropped.getHeight());
		assertTrue(cropped.getWidth() < 800);
	}
}
