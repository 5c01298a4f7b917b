/*
 * Extracts every entry of a zip archive into a destination folder, creating directories as needed,
 * and returns true on success or false on any IOException. Entries whose resolved path falls
 * outside the destination are skipped, and type 2 deletes the archive afterwards.
 */
package com.norrorix.album.store.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * @category 解压缩文件
 */
public class UnZipper
{

	/**
	 * @param unZipfileName
	 *            需要解压的文件
	 * @param mDestPath
	 *            解压后文件所在的文件夹
	 * @param type
	 *            为2时解压完成后删除压缩文件
	 */
	public boolean unZip(String unZipfileName, String mDestPath,int type) {
		if (!mDestPath.endsWith("/")) {
			mDestPath = mDestPath + "/";
		}
		FileOutputStream fileOut = null;
		ZipInputStream zipIn = null;
		ZipEntry zipEntry = null;
		File file = null;
		int readedBytes;
		byte buf[] = new byte[4096];
		try {
			zipIn = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(unZipfileName)));
			// Appending a separator on both sides makes the prefix test exact: with destination
			// /out, an entry resolving to /outside gives /outside/, which does not start with
			// /out/, so it is skipped, as is an entry named ../x.
			String destCanonical = new File(mDestPath).getCanonicalPath() + File.separator;

			while ((zipEntry = zipIn.getNextEntry()) != null) {

				file = new File(mDestPath + zipEntry.getName());
				// 跳过指向目标文件夹之外的条目
				if (!(file.getCanonicalPath() + File.separator).startsWith(destCanonical)) {
					zipIn.closeEntry();
					continue;
				}
				if (zipEntry.isDirectory()) {
					// 文件夹
					file.mkdirs();
				} else {
					// 文件
					File parent = file.getParentFile();
					if (!parent.exists()) {
						parent.mkdirs();
					}

					fileOut = new FileOutputStream(file);
					// Copies only the current entry; the read loop ends at the end of that entry.
					while ((readedBytes = zipIn.read(buf)) > 0) {
						fileOut.write(buf, 0, readedBytes);
					}
					fileOut.close();
				}
				zipIn.closeEntry();
			}
			zipIn.close();
			// The archive is deleted only after every entry was processed without an IOException.
			if(type == 2){
				File zipFile = new File(unZipfileName);
				zipFile.delete();
			}
			
			return true;
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		} finally {
			try {
				if (fileOut != null) fileOut.close();
			} catch (IOException e) {
			}
			try {
				if (zipIn != null) zipIn.close();
			} catch (IOException e) {
			}
		}
	}
}
