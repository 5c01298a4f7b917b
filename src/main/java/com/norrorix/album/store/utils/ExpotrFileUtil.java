/*
 * Groups the file steps used when a work is exported or uploaded. It copies folders and files, and
 * it reads and writes text through FileHelper. It also writes two small script-style files: one
 * holds the work's info and one holds its landscape or portrait flag.
 */
package com.norrorix.album.store.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.utils.fileutil.FileHelper;

/**
 * 作品导出和上传前的文件操作: 复制文件夹/文件, 读写.so文本, 写入作品信息和横竖版标识
 */
public class ExpotrFileUtil {

	/** 复制文件夹下的全部内容 **/
	public void copy(String srcDir, String destDir) {
		FileHelper.getIntance().copy(srcDir, destDir);
	}

	/**
	 * Copies in 8 KB chunks. If the destination cannot be opened, the source stream is closed
	 * before the error is rethrown. After that point both streams are closed in finally, even when
	 * a read or write fails.
	 */
	public void copyFile(File src, File dest) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out;
		try {
			out = new FileOutputStream(dest);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public String read(File file) {
		return FileHelper.getIntance().readFile(file);
	}

	public void write(String content, File file) {
		FileHelper.getIntance().write(content, file);
	}

	/** 作品信息(contents/list.so) **/
	public void writeInfoFile(String path, Comic comic) {
		StringBuilder sb = new StringBuilder();
		sb.append("var listInfo = new Object();\r\n");
		sb.append("listInfo.chapterid=" + comic.chapterid + ";\r\n");
		sb.append("listInfo.uid=" + comic.uid + ";\r\n");
		sb.append("listInfo.title='" + jsEscape(comic.title) + "';\r\n");
		sb.append("listInfo.sharecontent='" + jsEscape(comic.sharecontent) + "';\r\n");
		sb.append("listInfo.username='" + jsEscape(comic.username) + "';\r\n");
		write(sb.toString(), new File(path));
	}

	/**
	 * Backslashes are escaped first and quotes and line breaks after, so it's becomes it\'s inside
	 * the single-quoted literal. Escaping backslashes last would double the ones just added.
	 */
	private static String jsEscape(String s) {
		return s == null ? null : s.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}

	/** 横竖版标识(contents/flag.so) **/
	public void writeHenShuFlag(String path, int tplhvflag) {
		write("g_hvflag=" + tplhvflag + ";", new File(path));
	}
}
