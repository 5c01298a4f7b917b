/*
 * Reads and writes whole text files as UTF-8 by path. readSDcardFile sizes one buffer to the file
 * length and fills it. saveFileString replaces a file after creating its folders.
 * saveSDcardFileString resolves a name under the external storage directory plus
 * ConstansInfo.COMIC_FILE2. Failures are printed, and a failed read gives an empty string.
 */
package com.norrorix.album.store.utils.fileutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import android.os.Environment;

import com.norrorix.album.store.bean.ConstansInfo;

/**
 * 读写SD卡上的文本文件(UTF-8)
 */
public class FileStorageSD {

	/** 读取文件内容, 文件不存在或读取失败时为空串 **/
	public static String readSDcardFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length()];
			int len = 0;
			// One read may return fewer bytes than asked, so the loop keeps filling from offset
			// len. A -1 ends it early.
			while (len < buffer.length) {
				int n = in.read(buffer, len, buffer.length - len);
				if (n < 0) {
					break;
				}
				len += n;
			}
			// Only the len bytes actually read are decoded, so an early end does not add trailing
			// zero bytes.
			return new String(buffer, 0, len, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 把内容写入文件(覆盖), 自动创建上级目录 **/
	public static void saveFileString(String path, String content) {
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// FileOutputStream has already truncated any old content. The whole string is encoded
			// and written in one call.
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 把内容写入SD卡应用目录(/9man/mcomics/)下的name文件 **/
	public static void saveSDcardFileString(String name, String content) {
		saveFileString(Environment.getExternalStorageDirectory().getPath() + ConstansInfo.COMIC_FILE2 + name, content);
	}
}
