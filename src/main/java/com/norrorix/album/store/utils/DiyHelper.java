/*
 * Provides file, network and JSON helpers for the DIY editor. These clear and create working
 * directories, copy and zip files, and write the .so script files that list images and background
 * music. They also download files, reporting through Handler messages whose obj is a Map keyed by
 * strings, decode bitmaps from directories, and parse template and tag lists into beans. Apart
 * from the lazily created shared instance, the class keeps no state, and its network methods block
 * the calling thread.
 */
package com.norrorix.album.store.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ProgressBar;

import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.PhotoInfo;
import com.norrorix.album.store.bean.TagInfo;
import com.norrorix.album.store.bean.diy.MusicInfo;
import com.norrorix.album.store.bean.diyhigh.WidgetInfo;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.utils.fileutil.FileHelper;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiyHelper {

	/**
	 * Created by the first call to getIntance.
	 */
	public static DiyHelper intance;

	public static DiyHelper getIntance() {
		if (intance == null) {
			intance = new DiyHelper();
		}
		return intance;
	}

	/**
	 * Deletes every file under path recursively but keeps the directories, so an emptied tree of
	 * folders remains. If path does not exist, it is created instead.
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

	/**
	 * Only builds the string and creates nothing on disk, unlike the four-argument overload.
	 */
	public String createDir(int uid, String chapterid, String indexno) {
		String path = "/mnt/sdcard/9man/mcomics/recorder/" + uid + "/" + chapterid + "/" + indexno + "/";
		return path;
	}

	/**
	 * Does nothing when src is missing. An existing destination is deleted and recreated before
	 * copying in 1 KB chunks. Errors are only printed, and the streams are closed in finally.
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
	 * Appends to the file at dir, because the stream is opened with append true. For more than ten
	 * images, entries 0 to 9 are written at top level and a function header follows entry 9.
	 * Entries from 10 onward then go inside that function, which closes after the last entry. With
	 * 12 images, entries 10 and 11 sit inside nextDiyImagesInit.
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
				// Type 2 points at the user's folder by md5 file name. Any other type points at
				// the temporary images folder by index.
				if (type == 2) {
					bb = "updateImageArray[1][" + i + "].imagepath =" + "'recorder/" + uid + "/" + list.get(i).md5filename + "';";
				} else {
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
	 * Any old file is deleted first, so only this content remains. The list strings are joined
	 * verbatim, so callers must include any separators between items.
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
	 * Blocks the calling thread while reading. After each chunk it sends message 1 whose map holds
	 * the percentage, the progress bar, the file path and the dialog. The percentage is
	 * downloadSize * 100 / fileLength, so 512 of 2048 bytes gives 25. A response other than 200
	 * leaves an empty file at dir.
	 */
	public void download(String path, final String dir, final Handler handler, final ProgressBar progressBar, final WaitDialog waitDialog) {
		InputStream is = null;
		File file = new File(dir);
		FileOutputStream out = null;
		try {
			// FileOutputStream creates the file again right after this deletion.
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
					map.put("posint", downloadSize * 100 / fileLength);
					map.put("progressBar", progressBar);
					map.put("filename", dir);
					map.put("waitDialog", waitDialog);
					message.obj = map;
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
	 * Decodes every file in path at full size and skips files that are not images. The lists
	 * picList, picName and bitmapSize stay index-aligned. A missing directory is created and
	 * yields empty lists.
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
		if (list == null) {
			list = new File[0];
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

	/**
	 * Returns the names of both files and subdirectories. A missing directory is created and
	 * yields an empty list.
	 */
	public ArrayList<String> getlocialFileName(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		File[] fileList = file.listFiles();
		ArrayList<String> list = new ArrayList<String>();
		list.clear();
		if (fileList == null) {
			return list;
		}

		for (int i = 0; i < fileList.length; i++) {
			String name = fileList[i].getName();
			list.add(name);
		}
		return list;
	}

	/**
	 * Deletes a file, or a directory together with everything beneath it.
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


	/** 清除本地图片的内存缓存 **/
	public void clearMemoryCache() {
		NativeImageLoader.getInstance().trimMemCache();
	}

	/** 创建应用的工作目录 **/
	public void initMkdir(Context context) {
		String[] dirs = { ConstansInfo.getCOMIC_FILE(context), ConstansInfo.getRECORDER_FILE(context),
				ConstansInfo.getCACHE_FILE(context), ConstansInfo.getMUSIC_FILE(context),
				ConstansInfo.getHEAG_PHOTO_FILE(context), ConstansInfo.getCOMIC_MODEL(context),
				ConstansInfo.getEFFECT_LOCAL(context), ConstansInfo.getVIDEO_FILE(context),
				ConstansInfo.getDOWNLOAD_TEMP(context), ConstansInfo.getPLIST_FILE(context),
				ConstansInfo.getTEMP_FILE(context), ConstansInfo.getDIY_FILE(context),
				ConstansInfo.getDIY_SCALE(context), ConstansInfo.getSo_FILE(context),
				ConstansInfo.getTEMP_STYLE_FILE(context), ConstansInfo.getTEMP_TEMP_FILE(context),
				ConstansInfo.getTEMP_BG_FILE(context), ConstansInfo.getTEMP_VIDEO(context),
				ConstansInfo.getBACKGROUND_MUSIC(context), ConstansInfo.getEXPORTTO_FILE(context),
				ConstansInfo.getAPK_SO(context) };
		for (int i = 0; i < dirs.length; i++) {
			FileHelper.getIntance().createFolders(dirs[i]);
		}
	}

	/** 状态栏高度(像素) **/
	public int getStatusHeight(Context context) {
		// Looks up the framework's status_bar_height dimension and returns 0 if it is not defined.
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	/**
	 * 作品公开范围(cpublic): 不公开为0; 公开时好友2, 关注3, 粉丝4组合(如24, 234), 都未选为1
	 */
	public int getIsOpen(Context context) {
		DiyData diyData = DiyData.getIntance();
		if (diyData.getIntegerData(context, "isopen", 0) != 1) {
			return 0;
		}
		int friend = diyData.getIntegerData(context, "friends", 0);
		int concern = diyData.getIntegerData(context, "concerns", 0);
		int fensi = diyData.getIntegerData(context, "fensi", 0);
		// Each box counts only if it stored exactly 2, 3 or 4. The digits are always joined in the
		// order 2, 3, 4, so friends and fans give 24 however they were chosen.
		String scope = (friend == 2 ? "2" : "") + (concern == 3 ? "3" : "") + (fensi == 4 ? "4" : "");
		return scope.length() == 0 ? 1 : Integer.parseInt(scope);
	}

	/** 目录下的文件名 **/
	public ArrayList<String> getlocialFile(String path) {
		return getlocialNames(path, false);
	}

	/** 目录下的子目录名 **/
	public ArrayList<String> getlocialDir(String path) {
		return getlocialNames(path, true);
	}

	/**
	 * A path that is missing or not a directory gives an empty list and is not created.
	 */
	private ArrayList<String> getlocialNames(String path, boolean isDir) {
		ArrayList<String> list = new ArrayList<String>();
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory() == isDir) {
					list.add(files[i].getName());
				}
			}
		}
		return list;
	}

	/** 解码单张图片: picmap(Bitmap), widthtmap, heightmap(String) **/
	public Map<String, Object> getDiskBitmapSingle(String path) {
		Map<String, Object> map = new HashMap<String, Object>();
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		map.put("picmap", bitmap);
		// The width and height keys are added only when decoding succeeds, while picmap may hold
		// null.
		if (bitmap != null) {
			map.put("widthtmap", String.valueOf(bitmap.getWidth()));
			map.put("heightmap", String.valueOf(bitmap.getHeight()));
		}
		return map;
	}

	/** 上传目录 root + uid/templateid/indexno/, 不存在时创建 **/
	public String createDir(String root, int uid, int templateid, int indexno) {
		// root must end with a separator. For example, "/r/", 5, 7, 1 gives "/r/5/7/1/".
		String path = root + uid + File.separator + templateid + File.separator + indexno + File.separator;
		FileHelper.getIntance().createFolders(path);
		return path;
	}

	/** 复制整个目录 **/
	public void copyDirectory(String src, String dest) {
		FileHelper.getIntance().copy(src, dest);
	}

	/** 把folder下的文件(或目录)fileName加入压缩包 **/
	public void ZipFiles(String folder, String fileName, ZipOutputStream out) throws IOException {
		// Entry names are relative to folder, and folder must end with a separator because it is
		// joined by plain concatenation. For example, folder "/a/" and a directory "x" containing
		// "y.png" give the entries "x/" and "x/y.png".
		File file = new File(folder + fileName);
		if (file.isFile()) {
			out.putNextEntry(new ZipEntry(fileName));
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.closeEntry();
		} else {
			out.putNextEntry(new ZipEntry(fileName + File.separator));
			out.closeEntry();
			String[] children = file.list();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					ZipFiles(folder, fileName + File.separator + children[i], out);
				}
			}
		}
	}

	/**
	 * 上传前把serverPath中.so文件里的图片路径由制作目录(diyFile, recorder/temp/images1/)改为用户目录recorder/uid/
	 */
	public boolean replaceImageName(Context context, String serverPath, String diyFile, String uid) {
		// Takes the part of diyFile from "recorder/" onward, so ".../recorder/temp/images1/" with
		// uid 42 rewrites paths to "recorder/42/". Only .so files directly inside serverPath are
		// rewritten. Returns false when diyFile has no "recorder/" or serverPath cannot be listed.
		int index = diyFile.indexOf("recorder/");
		if (index < 0) {
			return false;
		}
		String tempPath = diyFile.substring(index);
		File[] files = new File(serverPath).listFiles();
		if (files == null) {
			return false;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile() && files[i].getName().endsWith(".so")) {
				String content = FileHelper.getIntance().readFile(files[i]);
				FileHelper.getIntance().write(content.replace(tempPath, "recorder/" + uid + "/"), files[i]);
			}
		}
		return true;
	}

	/** 写背景音乐文件(modifysoundarray.so), musicPath为相对路径如musicfiles/xxx.mp3 **/
	public void writeMusicSoFile(String soPath, String musicPath) {
		// Always fills slot [1][0] with four fixed fields, and only the file name varies.
		StringBuilder sb = new StringBuilder();
		sb.append("soundpathArray[1][0].isrec = 1;\r\n");
		sb.append("soundpathArray[1][0].prepath = g_preFullPath;\r\n");
		sb.append("soundpathArray[1][0].filename='" + musicPath + "';\r\n");
		sb.append("soundpathArray[1][0].playtime=0;\r\n");
		FileHelper.getIntance().write(sb.toString(), new File(soPath));
	}

	/**
	 * 制作时选用音乐: 本地音乐(islocaloronline 0)复制到recorder/temp/musics1/0.mp3,
	 * 官方音乐使用musicfiles/下的文件; 写入临时的modifysoundarray.so
	 */
	public void writeMusic(Context context, MusicInfo musicInfo) {
		String musicPath;
		if (musicInfo.islocaloronline == 0) {
			String dest = ConstansInfo.getBACKGROUND_MUSIC(context) + "0.mp3";
			// Skips the copy when the chosen file already is the destination, so a file is never
			// copied onto itself.
			if (!dest.equals(musicInfo.secondpath)) {
				FileHelper.getIntance().copyFile(musicInfo.secondpath, dest);
			}
			musicPath = "recorder/temp/musics1/0.mp3";
		} else {
			// Only the file name of the official track is kept, under musicfiles/.
			musicPath = "musicfiles/" + new File(musicInfo.secondpath).getName();
		}
		writeMusicSoFile(ConstansInfo.getMUSICSO_FILE(context), musicPath);
	}

	/**
	 * 解析模板列表 data:[{templateid, title, tplclass, hvflag, price, authorized, indexsofile, version,
	 * indexno, socount, fileprefix, comicdatafile, datafile, imgurl}], 加入list
	 */
	public void showSerialInfo(JSONArray data, Context context, ArrayList<Comic> list) {
		// The opt getters turn missing keys into 0 or "" instead of throwing, and entries that are
		// not objects are skipped. For example, fileprefix "p/", comicdatafile "c1" and
		// indexsofile "i.so" give downloadurl "p/c1/" and indexsofile "p/c1/i.so".
		for (int i = 0; i < data.length(); i++) {
			JSONObject obj = data.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			Comic comic = new Comic();
			comic.templateid = obj.optInt("templateid");
			comic.title = obj.optString("title");
			comic.tplclass = obj.optInt("tplclass");
			comic.hvflag = obj.optInt("hvflag");
			comic.price = obj.optInt("price");
			comic.authorized = obj.optInt("authorized");
			comic.sofile = obj.optString("indexsofile");
			comic.version = obj.optInt("version");
			comic.indexno = obj.optInt("indexno");
			comic.soCount = obj.optInt("socount");
			comic.datafile = obj.optString("datafile");
			comic.comicdatafile = obj.optString("comicdatafile");
			// 模板目录 fileprefix + comicdatafile + "/", 封面为其中的imgurl
			comic.downloadurl = obj.optString("fileprefix") + comic.comicdatafile + "/";
			// 索引文件的完整地址(GetParentThread直接下载), sofile只保留文件名
			comic.indexsofile = comic.downloadurl + comic.sofile;
			comic.fullcoverimg = comic.downloadurl + obj.optString("imgurl");
			list.add(comic);
		}
	}

	/** 解析标签列表 data:[{tag_id, labelname, classname, color_id}] **/
	public void showSerialInfo(JSONObject jsonObject, ArrayList<TagInfo> list) {
		JSONArray data = jsonObject.optJSONArray("data");
		// A response without "data" leaves the list unchanged.
		if (data == null) {
			return;
		}
		for (int i = 0; i < data.length(); i++) {
			JSONObject obj = data.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			TagInfo info = new TagInfo();
			info.tag_id = obj.optInt("tag_id");
			info.labelname = obj.optString("labelname");
			info.classname = obj.optString("classname");
			info.color_id = obj.optInt("color_id");
			list.add(info);
		}
	}

	/** 下载压缩包到dir, 完成后发送10000, obj为{filename, delORdownload} **/
	public void download(String url, String dir, Handler handler, Button button) {
		// Blocks until the download ends. Message 10000 is sent even when the download failed,
		// because downloadFile only prints errors.
		downloadFile(url, dir);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("filename", dir);
		map.put("delORdownload", button);
		handler.sendMessage(handler.obtainMessage(10000, map));
	}

	/** 下载单张素材图片到path, 完成后发送10001, obj为{cartoonInfo, delORdownload} **/
	public void downloadsinglePic(String url, String path, Handler handler, WidgetInfo widgetInfo, Button button) {
		// Blocks like download, and sends message 10001 whether or not the image arrived.
		downloadFile(url, path);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cartoonInfo", widgetInfo);
		map.put("delORdownload", button);
		handler.sendMessage(handler.obtainMessage(10001, map));
	}

	private void downloadFile(String path, String dest) {
		InputStream is = null;
		OutputStream out = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			// Missing parent directories are created, and the file is written only for a 200
			// response, in 4 KB chunks.
			if (conn.getResponseCode() == 200) {
				File file = new File(dest);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				is = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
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
}
