/*
 * Extracts every entry of a zip file into a destination directory, creating directories as needed,
 * and reports the outcome as a boolean. A zip that cannot be opened, or any IOException while
 * reading, returns false and leaves the zip in place. Type 2 deletes the zip only after a full
 * extraction. AssetFileCopyUtil saves its version data only when this returns true.
 */
package com.norrorix.album.store.utils.zip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZipper {
	/**
	 * 解压zip到指定的路径
	 *
	 * @param unZipfileName
	 *            ZIP的名称
	 * @param mDestPath
	 *            要解压缩路径
	 */
	public boolean unZip(String unZipfileName, String mDestPath, int type) {
		// Entry names are appended directly, so "/data/comic" becomes "/data/comic/" and entry
		// a/b.png lands at /data/comic/a/b.png rather than /data/comica/b.png.
		if (!mDestPath.endsWith("/")) {
			mDestPath = mDestPath + "/";
		}

		FileOutputStream fileOut = null;
		ZipInputStream zipIn = null;
		ZipEntry zipEntry = null;
		File file = null;
		int readedBytes = 0;
		byte buf[] = new byte[4096];

		try {
			zipIn = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(unZipfileName)));
		} catch (IOException e) {
			return false;
		}

		try {
			while ((zipEntry = zipIn.getNextEntry()) != null) {
				file = new File(mDestPath + zipEntry.getName());
				if (zipEntry.isDirectory()) {
					file.mkdirs();
				} else {
					// 获取文件的父路径
					File parent = file.getParentFile();
					if (!parent.exists()) {
						parent.mkdirs();
					}
					fileOut = new FileOutputStream(file);

					while ((readedBytes = zipIn.read(buf)) > 0) {
						fileOut.write(buf, 0, readedBytes);
					}
					fileOut.close();
				}
				zipIn.closeEntry();
			}
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (fileOut != null) fileOut.close();
			} catch (IOException e) {
			}
			try {
				zipIn.close();
			} catch (IOException e) {
			}
		}
		if (type == 2) {
			file = new File(unZipfileName);
			file.delete();
		}
		return true;
	}
}
