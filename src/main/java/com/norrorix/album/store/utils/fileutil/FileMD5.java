/*
 * Streams a file through MD5 in 8 KB chunks and formats the digest with MD5Util.toHex. A file
 * therefore hashes to the same text as MD5Util.encode of a string whose UTF-8 bytes match it.
 */
package com.norrorix.album.store.utils.fileutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件内容的MD5(32位小写十六进制), 读取失败时为空串
 */
public class FileMD5 {

	public static String getMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				// Only len bytes are fed each time, because the last read usually fills the buffer
				// only partly.
				md.update(buffer, 0, len);
			}
			return MD5Util.toHex(md.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
