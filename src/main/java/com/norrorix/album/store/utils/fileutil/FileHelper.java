/*
 * Reads and writes text files, copies folder trees and clears folder contents through one lazily
 * created instance. Text I/O is passed on to FileStorageSD. copy walks a folder and calls copyFile
 * for each regular file, while deleteTemp walks it removing files only. I/O errors are printed
 * rather than thrown.
 */
package com.norrorix.album.store.utils.fileutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写, 复制, 删除
 */
public class FileHelper {

	private static FileHelper intance;

	public static FileHelper getIntance() {
		if (intance == null) {
			intance = new FileHelper();
		}
		return intance;
	}

	/** 读取文本文件(UTF-8), 失败时为空串 **/
	public String readFile(File file) {
		return FileStorageSD.readSDcardFile(file.getAbsolutePath());
	}

	/** 写入文本文件(UTF-8, 覆盖) **/
	public void write(String content, File file) {
		FileStorageSD.saveFileString(file.getAbsolutePath(), content);
	}

	/** 复制文件, 源文件不存在时不做任何事; 目标文件被替换, 上级目录自动创建 **/
	public void copyFile(String src, String dest) {
		File srcFile = new File(src);
		if (!srcFile.exists()) {
			return;
		}
		File destFile = new File(dest);
		// getParentFile is null for a bare name such as "a.txt". That file goes to the working
		// directory without any mkdirs.
		if (destFile.getParentFile() != null && !destFile.getParentFile().exists()) {
			destFile.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcFile);
			// Opening the output truncates an existing dest, so the copy replaces its old content.
			out = new FileOutputStream(destFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 复制文件夹下的全部内容到目标文件夹 **/
	public void copy(String srcDir, String destDir) {
		File[] files = new File(srcDir).listFiles();
		// The destination is created before the listing is checked, so a missing or unreadable
		// source still leaves an empty destDir.
		createFolders(destDir);
		if (files == null) {
			return;
		}
		for (File file : files) {
			String dest = destDir + File.separator + file.getName();
			if (file.isDirectory()) {
				// Subfolders recurse under the same rule, so the tree is rebuilt under destDir.
				copy(file.getAbsolutePath(), dest);
			} else {
				copyFile(file.getAbsolutePath(), dest);
			}
		}
	}

	/** 删除路径下的全部文件, 保留文件夹; 路径是文件时删除该文件; 不存在的文件夹路径(以/结尾)被创建 **/
	public void deleteTemp(String path) {
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
		} else if (file.exists()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile()) {
						f.delete();
					} else {
						// Recursion deletes files at every depth but never a folder. For example,
						// a/b/c.txt leaves a/ and a/b/ in place.
						deleteTemp(f.getAbsolutePath());
					}
				}
			}
		} else if (path.endsWith(File.separator)) {
			file.mkdirs();
		}
	}

	/**
	 * Does nothing if the path exists, even when it is a file.
	 */
	public void createFolders(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
}
