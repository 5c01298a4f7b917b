/*
 * Decodes every image file in a directory into full-size bitmaps and returns them in a map with
 * their file names and pixel sizes. A single instance is created on the first call to getIntance
 * and reused.
 */
package com.norrorix.album.store.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileAllPhotoUtils {

	/**
	 * Created by the first call to getIntance.
	 */
	public static FileAllPhotoUtils intance;
	
	public static FileAllPhotoUtils getIntance() {
		if (intance == null) {
			intance = new FileAllPhotoUtils();
		}
		return intance;
	}

	/**
	 * The map keys are picList, picName and bitmapSize, and the three lists stay index-aligned
	 * because a file is added to all of them or to none. Files that do not decode are skipped.
	 * Every image is held at full resolution, so memory use grows with the number and size of
	 * images.
	 */
	public Map<String, Object> getDiskBitmap(String path) {
		// 得到文件列表
		Map<String, Object> map = new HashMap<String, Object>();
		File file;
		File[] list;
		List<Bitmap> picList = new ArrayList<Bitmap>();
		List<String> picName = new ArrayList<String>();
		List<Map<String, Object>> listSize = new ArrayList<Map<String, Object>>();
		file = new File(path);
		if (file.exists()) {
			list = file.listFiles();
		} else {
			// A missing directory is created, so the caller gets empty lists rather than an error.
			file.mkdirs();
			list = file.listFiles();
		}
		if (list == null) {
			// listFiles returns null when path is not a directory or cannot be read, and an empty
			// array keeps the loop valid.
			list = new File[0];
		}
		picList.clear();
		picName.clear();
		listSize.clear();
		for (int i = 0; i < list.length; i++) {
			Bitmap bitmap = BitmapFactory.decodeFile(list[i].getAbsolutePath());
			if (bitmap != null) {
				//图片信息(长度和宽度)
				Map<String, Object> bitmapsize = new HashMap<String, Object>();
				bitmapsize.put("height", bitmap.getHeight());
				bitmapsize.put("width", bitmap.getWidth());
				listSize.add(bitmapsize);
				
				picList.add(bitmap);
				picName.add(list[i].getName());
			}
		}
		map.put("picList", picList);
		map.put("picName", picName);
		map.put("bitmapSize", listSize);

		return map;
	}

}
