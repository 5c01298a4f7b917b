package com.norrorix.album.store.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.norrorix.album.store.bean.PhotoInfo;
import com.norrorix.album.store.myui.WaitDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiyHelper {

	public static DiyHelper intance;

	public static DiyHelper getIntance() {
		if (intance == null) {
			intance = new DiyHelper();
		}
		return intance;
	}

	/**
	 * Deletes files recursively but keeps every directory. A missing path is created, so an
	 * existing directory tree always remains.
	 */
	public void deleteTemp(String path) {
		File file = new File(path);
		if (file.exists()) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						files[i].delete();
					} else if (files[i].isDirectory()) {
						deleteTemp(files[i].getAbsolutePath());
					}
				}
			}
		} else {
			file.mkdirs();
		}
	}

	public String createDir(int uid, String chapterid, String indexno) {
		// Only builds the path and creates nothing on disk. For example, uid 7, chapter "12" and
		// index "3" give /mnt/sdcard/9man/mcomics/recorder/7/12/3/.
		String path = "/mnt/sdcard/9man/mcomics/recorder/" + uid + "/" + chapterid + "/" + indexno + "/";
		return path;
	}

	/**
	 * Does nothing if the source is missing. An existing destination is replaced, and its parent
	 * directory must already exist. Errors are printed, not thrown.
	 */
	public void copyFile(String src, String des) {
		File srcFile = new File(src);
		if (srcFile.exists()) {
			InputStream is = null;
			OutputStream os = null;
			try {
				is = new BufferedInputStream(new FileInputStream(srcFile));
				File desFile = new File(des);
				if (desFile.exists()) {
					desFile.delete();
				}
				desFile.createNewFile();
				os = new BufferedOutputStream(new FileOutputStream(desFile));
				int len = -1;
				byte[] b = new byte[1024];
				while ((len = is.read(b)) != -1) {
					os.write(b, 0, len);
				}
				os.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Appends script lines to the file at dir. With more than 10 images, g_bHaveNextDiyZip=1 is
	 * written first. Entries from index 10 onward are wrapped in nextDiyImagesInit(), opened after
	 * entry 9 and closed after the last entry.
	 */
	public void writeimageSo(ArrayList<PhotoInfo> list, int uid, String indexno, int type, String dir) {
		try {
			FileOutputStream fos = new FileOutputStream(dir, true);
			PrintWriter pw = new PrintWriter(fos);
			if (list.size() > 10) {
				String firsttitle = "g_bHaveNextDiyZip=1;";
				pw.write(firsttitle + "\r\n");
			}
			String aString = "var updateImageArray = [];";
			pw.write(aString + "\r\n");// 记得写换行符
			pw.write("updateImageArray[1] = new Array();\r\n");
			for (int i = 0; i < list.size(); i++) {
				String aa = "updateImageArray[1][" + i + "] = new Object();";
				String bb;
				if (type == 2) {
					bb = "updateImageArray[1][" + i + "].imagepath =" + "'recorder/" + uid + "/" + list.get(i).md5filename + "';";
				} else {
					// For types other than 2, the file name is the list position under
					// recorder/temp/images1. Type 2 uses md5filename under the user's folder.
					bb = "updateImageArray[1][" + i + "].imagepath =" + "'recorder/temp/images1/" + i + "';";
				}
				pw.write(aa + "\r\n");
				pw.write(bb + "\r\n");
				if (list.size() > 10) {
					if (i == 9) {
						pw.write("function nextDiyImagesInit(){\r\n");
					}
					if (i == list.size() - 1) {
						pw.write("}\r\n");
					}
				}
			}
			pw.flush();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recreates the file and concatenates the items verbatim between header and footer. No
	 * separator is inserted, so items must already carry their commas.
	 */
	public void writePicMessageSo(ArrayList<String> list, String dir) {
		try {
			File file = new File(dir);
			if (file.exists()) {
				file.delete();
			}

			FileOutputStream fos = new FileOutputStream(file, true);
			PrintWriter pw = new PrintWriter(fos);

			String headStr = "{" + "'datas' :[";
			String footStr = "]," + "'preurl':'http://www.host.example:8080/jmcomicv2/comics/moban/'}";
			String bodyStr = "";

			for (int i = 0; i < list.size(); i++) {
				String temp = list.get(i);
				bodyStr += temp;
			}
			String messageStr = headStr + bodyStr + footStr;

			pw.write(messageStr);
			pw.flush();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty file exists at dir before the request. Data is written only on HTTP 200; any other
	 * response leaves it empty. One message with what = 1 is sent per chunk read.
	 */
	public void download(String path, final String dir, final Handler handler, final ProgressBar progressBar, final WaitDialog waitDialog) {
		InputStream is = null;
		File file = new File(dir);
		FileOutputStream out = null;
		try {
			if (file.exists()) {
				file.delete();
			} else {
				file.createNewFile();
			}
			out = new FileOutputStream(file);

			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			int reponseCode = conn.getResponseCode();

			if (reponseCode == 200) {

				int downloadSize = 0;
				int fileLength = conn.getContentLength();
				is = conn.getInputStream();

				byte[] buffer = new byte[1024];
				int hasRead = 0;
				while ((hasRead = is.read(buffer)) > 0) {
					out.write(buffer, 0, hasRead);
					downloadSize = downloadSize + hasRead;

					Message message = new Message();
					message.what = 1;
					Map<String, Object> map = new HashMap<String, Object>();
					// Percent done. For example, 512 of 2048 bytes gives 25. An unknown length
					// (-1) yields negative values, and a length of 0 throws ArithmeticException,
					// caught below.
					map.put("posint", downloadSize * 100 / fileLength);
					map.put("progressBar", progressBar);
					map.put("filename", dir);
					map.put("waitDialog", waitDialog);
					message.obj = map;
					// The handler receives a map keyed posint, progressBar, filename and
					// waitDialog.
					handler.sendMessage(message);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				System.out.println("DiyHelper.download()");
				if (is != null) {
					is.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the directory if missing and decodes every file fully into memory. Undecodable files
	 * are skipped, so picList, picName and bitmapSize stay aligned by index.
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
			file.mkdirs();
			list = file.listFiles();
		}
		picList.clear();
		picName.clear();
		listSize.clear();
		for (int i = 0; i < list.length; i++) {
			Bitmap bitmap = BitmapFactory.decodeFile(list[i].getAbsolutePath());
			if (bitmap != null) {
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

	public ArrayList<String> getlocialFileName(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		File[] fileList = file.listFiles();
		ArrayList<String> list = new ArrayList<String>();
		list.clear();

		for (int i = 0; i < fileList.length; i++) {
			String name = fileList[i].getName();
			list.add(name);
		}
		return list;
	}

	/**
	 * Removes a file, or a directory tree including the directory itself. A missing path does
	 * nothing.
	 */
	public void deleteFile(String path) {
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}
			for (int i = 0; i < childFiles.length; i++) {
				deleteFile(childFiles[i].getAbsolutePath());
			}
			file.delete();

		}
	}

}
