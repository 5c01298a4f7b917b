/*
 * Returns the image cache directory path and creates the directory when it is missing. The path
 * comes from ConstansInfo when its storage root is non-empty; otherwise it is the app cache
 * directory with a trailing separator.
 */
package com.norrorix.album.store.cache;

import android.content.Context;

import com.norrorix.album.store.bean.ConstansInfo;

import java.io.File;

/**
 * 图片缓存目录(以/结尾): 已设置存储根目录时为其下的mvcache/, 否则为应用缓存目录
 */
public class FileCache {

	private static FileCache intance;

	public static FileCache getIntance() {
		if (intance == null) {
			intance = new FileCache();
		}
		return intance;
	}

	public String getfilepath(Context context) {
		String path = ConstansInfo.getmAllPath_Dir(context).length() > 0 ? ConstansInfo.getCACHE_FILE(context)
				: context.getCacheDir().getPath() + File.separator;
		File dir = new File(path);
		// A failed mkdirs is not reported; the path is returned either way.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}
}
