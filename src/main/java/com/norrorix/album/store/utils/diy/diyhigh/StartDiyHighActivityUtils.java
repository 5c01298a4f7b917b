/*
 * Parses the JSON text of template ".so" description files, checks which template files already
 * exist on storage, downloads missing ones over HTTP on background threads, and rewrites the
 * per-scene style files to fit a photo count. A spectacle file lists scenes that point at bg and
 * style files, and a style file lists items (images, text, timing) under a shared prepath.
 * Download methods report to a Handler by Message: the caller's flag with a map of temp, des, name
 * and path on success, and -10000 on failure. The style rewriting methods each read
 * TEMP_STYLE_FILE + "s" + scenename + ".so" and save it back; minusSoPicItem ends by calling
 * replacePic, and addSoPicItem matches items by the numeric imagepath values that renumbering
 * produces.
 */
package com.norrorix.album.store.utils.diy.diyhigh;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.bean.diyhigh.AllSceneInfo;
import com.norrorix.album.store.bean.diyhigh.DiyHighSpectacleSoInfo;
import com.norrorix.album.store.bean.diyhigh.DiyHighStyleInfo;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageSD;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartDiyHighActivityUtils {

	/**
	 * Shared instance handed out by getInstant; it is public and not final, so any code can
	 * replace it.
	 */
	public static StartDiyHighActivityUtils instant;

	/**
	 * Creates the shared instance on the first call, without locking; the class has no instance
	 * fields, so every method behaves the same on any instance.
	 */
	public static StartDiyHighActivityUtils getInstant() {
		if (instant == null) {
			instant = new StartDiyHighActivityUtils();
		}
		return instant;
	}

	/**
	 * 解析spectacle.so文件
	 * 
	 * @param path
	 * @return
	 */
	public ArrayList<DiyHighSpectacleSoInfo> getSpectacleSo(String path) {
		// Reads the spectacle file from path and turns each element of its "datas" array into one
		// DiyHighSpectacleSoInfo, in array order.
		String so = FileStorageSD.readSDcardFile(path);
		DiyHighSpectacleSoInfo diyHighSpectacleSoInfo = null;
		ArrayList<DiyHighSpectacleSoInfo> list = new ArrayList<DiyHighSpectacleSoInfo>();
		try {
			// The top-level "datas", "name", "file" and "hvflag" keys are required; if any is
			// missing, getJSONArray or getString throws and the whole result becomes null.
			JSONObject jsb = new JSONObject(so);
			JSONArray jsbArray = jsb.getJSONArray("datas");
			JSONObject obj = null;
			String name = jsb.getString("name");
			String file = jsb.getString("file");
			String hvflag = jsb.getString("hvflag");
			// Each per-scene key is optional: a missing or wrongly typed value falls back to ""
			// for the strings and -1 for times, so callers can compare strings without null
			// checks.
			for (int i = 0; i < jsbArray.length(); i++) {
				obj = jsbArray.getJSONObject(i);
				diyHighSpectacleSoInfo = new DiyHighSpectacleSoInfo();
				try {
					diyHighSpectacleSoInfo.bg = obj.getString("bg");
				} catch (Exception e) {
					diyHighSpectacleSoInfo.bg = "";
				}
				try {
					diyHighSpectacleSoInfo.flag = obj.getString("flag");
				} catch (Exception e) {
					diyHighSpectacleSoInfo.flag = "";
				}
				try {
					diyHighSpectacleSoInfo.style = obj.getString("style");
				} catch (Exception e) {
					diyHighSpectacleSoInfo.style = "";
				}
				try {
					diyHighSpectacleSoInfo.transindex = obj
							.getString("transindex");
				} catch (Exception e) {
					diyHighSpectacleSoInfo.transindex = "";
				}
				try {
					diyHighSpectacleSoInfo.transtime = obj
							.getString("transtime");
				} catch (Exception e) {
					diyHighSpectacleSoInfo.transtime = "";
				}
				try {
					diyHighSpectacleSoInfo.bgface = obj.getString("bgface");
				} catch (Exception e) {
					diyHighSpectacleSoInfo.bgface = "";
				}
				try {
					diyHighSpectacleSoInfo.times = obj.getInt("times");
				} catch (Exception e) {
					diyHighSpectacleSoInfo.times = -1;
				}
				// The file-level name, file and hvflag are copied into every entry, so createSOso
				// can read them from entry 0 alone.
				diyHighSpectacleSoInfo.name = name;
				diyHighSpectacleSoInfo.file = file;
				diyHighSpectacleSoInfo.hvflag = hvflag;
				list.add(diyHighSpectacleSoInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure yields null, not a partial list; downBgAndStyle and allfileislocial
			// check for this before indexing.
			list = null;
		}
		return list;
	}

	/**
	 * 解析所有模板信息so
	 * 
	 * @param context
	 * @param result
	 * @param type
	 * @return
	 */
	public ArrayList<AllSceneInfo> getAllSpectacleJson(Context context,
			String result, int type) {

		// 0 解析全部模板 1 解析出横板或者竖版
		AllSceneInfo allSceneInfo = null;
		// Parses a server reply listing templates; type 0 keeps every template, and any other type
		// keeps only those whose tplhvflag matches the stored "hvflag" setting.
		ArrayList<AllSceneInfo> list = new ArrayList<AllSceneInfo>();
		System.out.println("模版数据返回 =" + result);

		// The toast does not end the method; parsing of result still runs below and its failure is
		// caught by the JSONException handler.
		if (result == null || result == "") {
			Toast.makeText(context, "网络链接失败", Toast.LENGTH_LONG).show();
		}
		try {
			JSONObject jsb = new JSONObject(result);
			int code = jsb.getInt("code");
			// A code of 0 gives null; a JSON error later in the loop instead returns whatever
			// entries were added before it.
			if (code == 0) {
				Toast.makeText(context, "服务器繁忙", Toast.LENGTH_LONG).show();
				list = null;
			} else {
				JSONArray jsbArray = jsb.getJSONArray("datas");
				JSONObject obj = null;
				for (int i = 0; i < jsbArray.length(); i++) {
					// Stored orientation setting read through DiyData, defaulting to 0; it is read
					// again on every pass of the loop.
					int locialflag = DiyData.getIntance().getIntegerData(
							context, "hvflag", 0);
					allSceneInfo = new AllSceneInfo();
					obj = jsbArray.getJSONObject(i);
					// Each field is optional: missing strings become "" and missing ints become 0,
					// so one bad field never drops the template.
					try {
						allSceneInfo.indexsofile = obj
								.getString("indexsofile");
					} catch (Exception e) {
						allSceneInfo.indexsofile = "";
					}
					try {
						allSceneInfo.datafile = obj.getString("datafile");
					} catch (Exception e) {
						allSceneInfo.datafile = "";
					}
					try {
						allSceneInfo.onlineurl_v = obj.getString("onlineurl_v");
					} catch (Exception e) {
						allSceneInfo.onlineurl_v = "";
					}
					try {
						allSceneInfo.onlineurlh5_v = obj
								.getString("onlineurlh5_v");
					} catch (Exception e) {
						allSceneInfo.onlineurlh5_v = "";
					}
					try {
						allSceneInfo.addtime = obj.getString("addtime");
					} catch (Exception e) {
						allSceneInfo.addtime = "";
					}
					try {
						allSceneInfo.title = obj.getString("title");
					} catch (Exception e) {
						allSceneInfo.title = "";
					}
					try {
						allSceneInfo.imgurl_v = obj.getString("imgurl_v");
					} catch (Exception e) {
						allSceneInfo.imgurl_v = "";
					}
					try {
						allSceneInfo.comicdatafile = obj
								.getString("comicdatafile");
					} catch (Exception e) {
						allSceneInfo.comicdatafile = "";
					}
					try {
						allSceneInfo.onlineurlh5 = obj.getString("onlineurlh5");
					} catch (Exception e) {
						allSceneInfo.onlineurlh5 = "";
					}
					try {
						allSceneInfo.onlineurl = obj.getString("onlineurl");
					} catch (Exception e) {
						allSceneInfo.onlineurl = "";
					}
					try {
						allSceneInfo.hvflag = obj.getInt("hvflag");
					} catch (Exception e) {
						allSceneInfo.hvflag = 0;
					}
					try {
						allSceneInfo.usecount = obj.getInt("usecount");
					} catch (Exception e) {
						allSceneInfo.usecount = 0;
					}
					try {
						allSceneInfo.chapterid = obj.getInt("chapterid");
					} catch (Exception e) {
						allSceneInfo.chapterid = 0;
					}
					try {
						allSceneInfo.version = obj.getInt("version");
					} catch (Exception e) {
						allSceneInfo.version = 0;
					}
					try {
						allSceneInfo.price = obj.getInt("price");
					} catch (Exception e) {
						allSceneInfo.price = 0;
					}
					try {
						allSceneInfo.authorized = obj.getInt("authorized");
					} catch (Exception e) {
						allSceneInfo.authorized = 0;
					}
					try {
						allSceneInfo.imgurl = obj.getString("imgurl");
					} catch (Exception e) {
						allSceneInfo.imgurl = "";
					}
					try {
						allSceneInfo.tplhvflag = obj.getInt("tplhvflag");
					} catch (Exception e) {
						allSceneInfo.tplhvflag = 0;
					}
					try {
						allSceneInfo.indexno = obj.getInt("indexno");
					} catch (Exception e) {
						allSceneInfo.indexno = 0;
					}
					// Joins four fields into relative paths; for example comicdatafile "c",
					// datafile "d", onlineurl "o" and imgurl "i.jpg" give scenename "c/d/o/i.jpg",
					// and pathso ends in indexsofile instead.
					allSceneInfo.scenename = allSceneInfo.comicdatafile + "/"
							+ allSceneInfo.datafile + "/"
							+ allSceneInfo.onlineurl + "/"
							+ allSceneInfo.imgurl;
					allSceneInfo.pathso = allSceneInfo.comicdatafile + "/"
							+ allSceneInfo.datafile + "/"
							+ allSceneInfo.onlineurl + "/"
							+ allSceneInfo.indexsofile;
					// With type 0 every template is kept; otherwise a template with tplhvflag 1 is
					// kept only when the stored hvflag is also 1.
					if (type == 0) {
						list.add(allSceneInfo);
					} else {
						// 可以分出横板所有模板
						if (locialflag == allSceneInfo.tplhvflag) {
							list.add(allSceneInfo);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析style.so文件
	 * 
	 * @param path
	 * @param type
	 *            2、3 时path为文件路径，其他值时path即为so内容；3 时只保留可替换、文字或自添加项
	 * @return
	 */
	public ArrayList<DiyHighStyleInfo> getStyleSo(String path, int type) {
		// With type 2 or 3, path is a file to read; with any other type, path already holds the
		// JSON text itself.
		String so = null;
		if (type == 2 || type == 3) {
			so = FileStorageSD.readSDcardFile(path);
		} else {
			so = path;
		}
		DiyHighStyleInfo diyHighStyleInfo = null;
		ArrayList<DiyHighStyleInfo> list = new ArrayList<DiyHighStyleInfo>();
		// A file that could not be read yields null, as does a parse error below, so callers must
		// handle null.
		if (so == null) {
			list = null;
		} else {
			try {
				JSONObject jsb = new JSONObject(so);
				JSONArray jsbArray = jsb.getJSONArray("datas");
				JSONObject obj = null;
				String prepath = "";
				// The top-level prepath is optional and stays "" when absent; it is shared by all
				// items of the file.
				try {
					prepath = jsb.getString("prepath");
				} catch (Exception e) {
				}
				for (int i = 0; i < jsbArray.length(); i++) {
					obj = jsbArray.getJSONObject(i);
					diyHighStyleInfo = new DiyHighStyleInfo();
					// Every item key is optional: strings default to "", isgif, totalimages,
					// myadd, actime and dytime to 0, and index and myvisible to -1.
					try {
						diyHighStyleInfo.ac = obj.getString("ac");
					} catch (Exception e) {
						diyHighStyleInfo.ac = "";
					}
					try {
						diyHighStyleInfo.bcolor = obj.getString("bcolor");
					} catch (Exception e) {
						diyHighStyleInfo.bcolor = "";
					}
					try {
						diyHighStyleInfo.direction = obj.getString("direction");
					} catch (Exception e) {
						diyHighStyleInfo.direction = "";
					}
					try {
						diyHighStyleInfo.gcolor = obj.getString("gcolor");
					} catch (Exception e) {
						diyHighStyleInfo.gcolor = "";
					}
					try {
						diyHighStyleInfo.imagepath = obj.getString("imagepath");
					} catch (Exception e) {
						diyHighStyleInfo.imagepath = "";
					}
					try {
						diyHighStyleInfo.imagetext = obj.getString("imagetext");
					} catch (Exception e) {
						diyHighStyleInfo.imagetext = "";
					}
					try {
						diyHighStyleInfo.iscanreplace = obj
								.getString("iscanreplace");
					} catch (Exception e) {
						diyHighStyleInfo.iscanreplace = "";
					}
					try {
						diyHighStyleInfo.mypath = obj.getString("mypath");
					} catch (Exception e) {
						diyHighStyleInfo.mypath = "";
					}
					try {
						diyHighStyleInfo.offsetx = obj.getString("offsetx");
					} catch (Exception e) {
						diyHighStyleInfo.offsetx = "";
					}
					try {
						diyHighStyleInfo.offsety = obj.getString("offsety");
					} catch (Exception e) {
						diyHighStyleInfo.offsety = "";
					}
					try {
						diyHighStyleInfo.progresstimer = obj
								.getString("progresstimer");
					} catch (Exception e) {
						diyHighStyleInfo.progresstimer = "";
					}
					try {
						diyHighStyleInfo.progresstimerType = obj
								.getString("progresstimerType");
					} catch (Exception e) {
						diyHighStyleInfo.progresstimerType = "";
					}
					try {
						diyHighStyleInfo.rcolor = obj.getString("rcolor");
					} catch (Exception e) {
						diyHighStyleInfo.rcolor = "";
					}
					try {
						diyHighStyleInfo.scale = obj.getString("scale");
					} catch (Exception e) {
						diyHighStyleInfo.scale = "";
					}
					try {
						diyHighStyleInfo.text = obj.getString("text");
					} catch (Exception e) {
						diyHighStyleInfo.text = "";
					}
					try {
						diyHighStyleInfo.theight = obj.getString("theight");
					} catch (Exception e) {
						diyHighStyleInfo.theight = "";
					}
					try {
						diyHighStyleInfo.twidth = obj.getString("twidth");
					} catch (Exception e) {
						diyHighStyleInfo.twidth = "";
					}
					try {
						diyHighStyleInfo.type = obj.getString("type");
					} catch (Exception e) {
						diyHighStyleInfo.type = "";
					}
					try {
						diyHighStyleInfo.visible = obj.getString("visible");
					} catch (Exception e) {
						diyHighStyleInfo.visible = "";
					}
					try {
						diyHighStyleInfo.x = obj.getString("x");
					} catch (Exception e) {
						diyHighStyleInfo.x = "";
					}
					try {
						diyHighStyleInfo.y = obj.getString("y");
					} catch (Exception e) {
						diyHighStyleInfo.y = "";
					}
					try {
						diyHighStyleInfo.isreplace = obj
								.getString("isreplace");
					} catch (Exception e) {
						diyHighStyleInfo.isreplace = "";
					}
					try {
						diyHighStyleInfo.isgif = obj.getInt("isgif");
					} catch (Exception e) {
						diyHighStyleInfo.isgif = 0;
					}
					try {
						diyHighStyleInfo.totalimages = obj
								.getInt("totalimages");
					} catch (Exception e) {
						diyHighStyleInfo.totalimages = 0;
					}
					try {
						diyHighStyleInfo.img = obj.getString("img");
					} catch (Exception e) {
						diyHighStyleInfo.img = "";
					}
					try {
						diyHighStyleInfo.myadd = obj.getInt("myadd");
					} catch (Exception e) {
						diyHighStyleInfo.myadd = 0;
					}
					try {
						diyHighStyleInfo.index = obj.getInt("index");
					} catch (Exception e) {
						diyHighStyleInfo.index = -1;
					}
					try {
						diyHighStyleInfo.myvisible = obj
								.getInt("myvisible");
					} catch (Exception e) {
						diyHighStyleInfo.myvisible = -1;
					}
					try {
						diyHighStyleInfo.ext = obj.getString("ext");
					} catch (Exception e) {
						diyHighStyleInfo.ext = "";
					}
					try {
						diyHighStyleInfo.actime = obj
								.getInt("actime");
					} catch (Exception e) {
						diyHighStyleInfo.actime = 0;
					}
					try {
						diyHighStyleInfo.dytime = obj
								.getInt("dytime");
					} catch (Exception e) {
						diyHighStyleInfo.dytime = 0;
					}
					try {
						diyHighStyleInfo.acname = obj
								.getString("acname");
					} catch (Exception e) {
						diyHighStyleInfo.acname = "";
					}
					// Each item gets a copy of the file-level prepath so download and existence
					// checks can build COMIC_MODEL + prepath + imagepath per item.
					diyHighStyleInfo.prepath = prepath;
					// Type 3 keeps only items that are replaceable (iscanreplace "1"), text items
					// (imagetext "1") or user-added items (myadd 1); other types keep every item
					// in file order, which replacePic relies on to match list positions with datas
					// positions.
					if (type == 3) {
						if (diyHighStyleInfo.iscanreplace.equals("1")
								|| diyHighStyleInfo.imagetext.equals("1")
								|| diyHighStyleInfo.myadd == 1) {
							list.add(diyHighStyleInfo);
						}
					} else {
						list.add(diyHighStyleInfo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				System.err.println("type = " + type + " ; path = " + path);
				// The type and path are logged to stderr so a failing file can be found, and the
				// result is null rather than a partial list.
				list = null;
			}
		}
		return list;
	}

	public boolean isLocial(String path) {
		// True when a file or directory exists at path.
		File file = new File(path);
		return file.exists();
	}

	public void createDes(String path) {
		// Creates the directory and any missing parents; the mkdirs result is ignored, so a
		// failure shows only when the later write fails.
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public String encodeString(String message) {
		// An empty message becomes an object text with an empty "datas" array, so JSON parsers
		// that expect "datas" still find one; any other text is returned unchanged. message must
		// not be null.
		String newmessage = message;
		if (message.equals("")) {
			newmessage = "{'datas' :[" + message + "]}";
		}
		return newmessage;
	}

	public String encodeURLComponentForJs(String srcstr) {
		// URL-encodes srcstr as UTF-8, then turns the form-style output back into JavaScript
		// encodeURIComponent-like text with a wider set of reserved characters left literal; for
		// example "a b/c?" becomes "a%20b/c?".
		String retstr = "";
		try {
			retstr = URLEncoder.encode(srcstr, "UTF-8");
			// "+" must become "%20" before "%2B" is turned back into "+", or a literal plus from
			// the source would then be read as a space.
			retstr = retstr.replace("+", "%20");
			retstr = retstr.replace("%21", "!");
			retstr = retstr.replace("%27", "'");
			retstr = retstr.replace("%28", "(");
			retstr = retstr.replace("%29", ")");
			retstr = retstr.replace("%7E", "~");
			retstr = retstr.replace("%23", "#");
			retstr = retstr.replace("%2C", ",");
			retstr = retstr.replace("%3F", "?");
			retstr = retstr.replace("%40", "@");
			retstr = retstr.replace("%26", "&");
			retstr = retstr.replace("%2B", "+");
			retstr = retstr.replace("%3D", "=");
			retstr = retstr.replace("%2F", "/");
			retstr = retstr.replace("%24", "$");
			retstr = retstr.replace("%3A", ":");
			retstr = retstr.replace("%3B", ";");
			return retstr;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return retstr;
	}

	/**
	 * 开启子线程下载
	 * 
	 * @param context
	 * @param handler
	 * @param srcs
	 * @param downname
	 * @param flag
	 * @param presrc
	 */
	public void downloadThread(final Context context, final Handler handler,
			final String srcs, final String downname, final int flag,
			final String presrc) {
		// The base folders are read on the calling thread, and the work runs on a new thread, so
		// the handler is notified from that background thread.
		final String COMIC_MODEL = ConstansInfo.getCOMIC_MODEL(context);
		final String DOWNLOAD_TEMP = ConstansInfo.getDOWNLOAD_TEMP(context);
		new Thread() {
			public void run() {
				// The remote URL is the base saved under "diy_download" in the "DiyMV" XML store,
				// followed by srcs and downname.
				String path = FileStorageXML.readXmlFile(context, "DiyMV",
						"diy_download", "")
						+ srcs + downname;
				String src = COMIC_MODEL + srcs + downname;
				String temp = DOWNLOAD_TEMP + srcs + downname;
				// Both local targets must resolve inside their base folders; otherwise the handler
				// gets -10000 with a null "waitdialog" and nothing is created or fetched.
				if (!isInside(COMIC_MODEL, src) || !isInside(DOWNLOAD_TEMP, temp)) {
					Message msg = new Message();
					msg.what = -10000;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("waitdialog", null);
					msg.obj = map;
					handler.sendMessage(msg);
					return;
				}
				// Parent folders are created first, because downloadScene copies into src and
				// expects its directory to exist.
				getInstant().createDes(COMIC_MODEL + srcs);
				getInstant().createDes(DOWNLOAD_TEMP + srcs);
				getInstant().downloadScene(path, src, temp, handler, null, flag, presrc);
			}
		}.start();
	}

	/**
	 * 下载样式背景
	 * 
	 * @param context
	 * @param handler
	 * @param name
	 * @param num
	 */
	public void downBgAndStyle(final Context context, final Handler handler,
			final String name, int num) {
		System.out.println("downBgAndStyle");
		// Reads the spectacle file COMIC_MODEL + name, picks scene num, and starts two parallel
		// downloads: its bg file with flag 10003 and its style file with flag 10004.
		String COMIC_MODEL = ConstansInfo.getCOMIC_MODEL(context);
		ArrayList<DiyHighSpectacleSoInfo> fatherList = new ArrayList<DiyHighSpectacleSoInfo>();
		DiyHighSpectacleSoInfo spectacleSoInfo = new DiyHighSpectacleSoInfo();
		fatherList = getInstant().getSpectacleSo(
				COMIC_MODEL + name);
		// An unreadable or malformed spectacle file gives -10000 and nothing is started.
		if (fatherList == null) {
			handler.sendEmptyMessage(-10000);
			return;
		}
		// num is 1-based: scene 1 is element 0, and num 0 or past the scene count throws
		// IndexOutOfBoundsException.
		spectacleSoInfo = fatherList.get(num - 1);
		// presrc is the local target path, so the success message's des and name describe the bg
		// or style file rather than the temp copy.
		downloadThread(context, handler, spectacleSoInfo.bg,
				spectacleSoInfo.file, 10003, COMIC_MODEL + spectacleSoInfo.bg
						+ spectacleSoInfo.file);
		downloadThread(context, handler, spectacleSoInfo.style,
				spectacleSoInfo.file, 10004, COMIC_MODEL
						+ spectacleSoInfo.style + spectacleSoInfo.file);

	}

	/**
	 * 下载所有样式
	 * 
	 * @param context
	 * @param list
	 * @param handler
	 * @param flag
	 * @param presrc
	 */
	public void downloadStyleOther(final Context context,
			final ArrayList<DiyHighStyleInfo> list, final Handler handler,
			final int flag, final String presrc) {
		// Walks the style items and starts a download for the first missing file it finds, then
		// returns; only when no file is missing does it send the completion message, so one call
		// fetches at most one file.
		String COMIC_FILE = ConstansInfo.getCOMIC_FILE(context);
		String COMIC_MODEL = ConstansInfo.getCOMIC_MODEL(context);
		String DOWNLOAD_TEMP = ConstansInfo.getDOWNLOAD_TEMP(context);
		String src;
		String temp;
		String path;

		// Items are checked in list order, and within an item the plist companion is checked
		// before the mypath file.
		for (int i = 0; i < list.size(); i++) {
			// The fields used here are copied into a fresh object, so the caller's list items are
			// not changed.
			final DiyHighStyleInfo diyHighStyleInfo = new DiyHighStyleInfo();
			diyHighStyleInfo.mypath = list.get(i).mypath;
			diyHighStyleInfo.prepath = list.get(i).prepath;
			diyHighStyleInfo.imagepath = list.get(i).imagepath;
			diyHighStyleInfo.iscanreplace = list.get(i).iscanreplace;
			diyHighStyleInfo.imagetext = list.get(i).imagetext;
			diyHighStyleInfo.totalimages = list.get(i).totalimages;
			diyHighStyleInfo.isgif = list.get(i).isgif;
			// Null path fields become "" for the containment checks below, so those checks cannot
			// throw.
			String itemMypath = diyHighStyleInfo.mypath == null ? ""
					: diyHighStyleInfo.mypath;
			String itemPrepath = diyHighStyleInfo.prepath == null ? ""
					: diyHighStyleInfo.prepath;
			String itemImagepath = diyHighStyleInfo.imagepath == null ? ""
					: diyHighStyleInfo.imagepath;
			// Any item whose combined paths would resolve outside COMIC_FILE, COMIC_MODEL or
			// DOWNLOAD_TEMP is skipped entirely rather than downloaded.
			if (!isInside(COMIC_FILE, COMIC_FILE + itemMypath)
					|| !isInside(DOWNLOAD_TEMP, DOWNLOAD_TEMP + itemMypath)
					|| !isInside(COMIC_MODEL, COMIC_MODEL + itemPrepath)
					|| !isInside(COMIC_MODEL, COMIC_MODEL + itemPrepath
							+ itemImagepath)
					|| !isInside(DOWNLOAD_TEMP, DOWNLOAD_TEMP + itemPrepath
							+ itemImagepath)
					|| !isInside(DOWNLOAD_TEMP, DOWNLOAD_TEMP + itemImagepath)) {
				continue;
			}
			// A non-GIF item with its own mypath is stored under COMIC_FILE and fetched from the
			// "jmcomicv2/" base plus "moban/" plus mypath.
			if (diyHighStyleInfo.mypath != null && diyHighStyleInfo.mypath != ""
					&& diyHighStyleInfo.isgif != 1) {
				// For a ".plist" mypath the same path without its extension is also needed;
				// "x/y.plist" maps to "/x/y", which is fetched first if missing.
				if (getFileName(diyHighStyleInfo.mypath, "\\.").equals("plist")) {
					src = COMIC_FILE
							+ getFilePath(diyHighStyleInfo.mypath, "\\.");
					temp = DOWNLOAD_TEMP
							+ getFilePath(diyHighStyleInfo.mypath, "\\.");
					path = Util.GetRightUrl1("jmcomicv2/", context) + "moban/"
							+ getFilePath(diyHighStyleInfo.mypath, "\\.");
					createDes(COMIC_FILE
							+ getFilePath(diyHighStyleInfo.mypath, "/"));
					if (!isLocial(src)) {
						downloadThread2(src, path, temp, handler, flag, presrc);
						return;
					}
				}
				// After the plist companion (if any) is present, the mypath file itself is fetched
				// when missing.
				src = COMIC_FILE + diyHighStyleInfo.mypath;
				temp = DOWNLOAD_TEMP + diyHighStyleInfo.mypath;
				path = Util.GetRightUrl1("jmcomicv2/", context) + "moban/"
						+ diyHighStyleInfo.mypath;
				createDes(COMIC_FILE
						+ getFilePath(diyHighStyleInfo.mypath, "/"));
				if (!isLocial(src)) {
					downloadThread2(src, path, temp, handler, flag, presrc);
					return;
				}
			}
			// Model images with no mypath live under COMIC_MODEL + prepath + imagepath, while
			// their temp copy uses imagepath alone.
			if (diyHighStyleInfo.imagepath != ""
					&& diyHighStyleInfo.prepath != ""
					&& diyHighStyleInfo.isgif != 1
					&& diyHighStyleInfo.mypath.equals("")) {
				src = COMIC_MODEL + diyHighStyleInfo.prepath
						+ diyHighStyleInfo.imagepath;
				temp = DOWNLOAD_TEMP + diyHighStyleInfo.imagepath;
				// A saved "diy_download" base is used as the URL prefix when present; otherwise
				// the default "moban/model/" location under the "jmcomicv2/" base is used.
				String pathpath = FileStorageXML.readXmlFile(context, "DiyMV",
						"diy_download", "");
				if (pathpath == "" || pathpath == null) {
					path = Util.GetRightUrl1("jmcomicv2/", context)
							+ "moban/model/" + diyHighStyleInfo.prepath
							+ diyHighStyleInfo.imagepath;
				} else {
					path = FileStorageXML.readXmlFile(context, "DiyMV",
							"diy_download", "") + diyHighStyleInfo.prepath
							+ diyHighStyleInfo.imagepath;

				}
				createDes(COMIC_MODEL + diyHighStyleInfo.prepath);
				createDes(DOWNLOAD_TEMP);
				// Replaceable items are not fetched here, because their image is supplied by the
				// user.
				if (!isLocial(src)
						&& !diyHighStyleInfo.iscanreplace.equals("1")) {
					downloadThread2(src, path, temp, handler, flag, presrc);
					return;
				}
			}
			// GIF items have totalimages frames; frame 1 uses the base path and frame g uses base
			// + "_" + g.
			if (diyHighStyleInfo.isgif == 1) {
				for (int g = 1; g <= diyHighStyleInfo.totalimages; g++) {
					if (!diyHighStyleInfo.mypath.equals("")) {
						if (g == 1) {
							src = COMIC_FILE + diyHighStyleInfo.mypath;
							temp = DOWNLOAD_TEMP + diyHighStyleInfo.mypath;
							path = Util.GetRightUrl1("jmcomicv2/", context)
									+ "moban/" + diyHighStyleInfo.mypath;
						} else {
							// For mypath "p/q.png" and g 2, getFilePath gives "/p" and getFileName
							// gives "q.png", so src is COMIC_FILE + "/p/q.png_2".
							src = COMIC_FILE
									+ getFilePath(diyHighStyleInfo.mypath, "/")
									+ "/"
									+ getFileName(diyHighStyleInfo.mypath, "/")
									+ "_" + g;
							temp = DOWNLOAD_TEMP
									+ getFilePath(diyHighStyleInfo.mypath, "/")
									+ "/"
									+ getFileName(diyHighStyleInfo.mypath, "/")
									+ "_" + g;
							path = Util.GetRightUrl1("jmcomicv2/", context)
									+ "moban/"
									+ getFilePath(diyHighStyleInfo.mypath, "/")
									+ "/"
									+ getFileName(diyHighStyleInfo.mypath, "/")
									+ "_" + g;

						}
						createDes(COMIC_FILE
								+ getFilePath(diyHighStyleInfo.mypath, "/"));
						if (!isLocial(src)) {
							downloadThread2(src, path, temp, handler, flag,
									presrc);
							return;
						}
					} else {
						// Without mypath, GIF frames come from the model folder, and frame g is
						// prepath + imagepath + "_" + g.
						if (g == 1) {
							src = COMIC_MODEL + diyHighStyleInfo.prepath
									+ diyHighStyleInfo.imagepath;
							temp = DOWNLOAD_TEMP + diyHighStyleInfo.prepath
									+ diyHighStyleInfo.imagepath;
							path = Util.GetRightUrl1("jmcomicv2/", context)
									+ "moban/model/" + diyHighStyleInfo.prepath
									+ diyHighStyleInfo.imagepath;
						} else {
							src = COMIC_MODEL + diyHighStyleInfo.prepath
									+ diyHighStyleInfo.imagepath + "_" + g;
							temp = DOWNLOAD_TEMP + diyHighStyleInfo.prepath
									+ diyHighStyleInfo.imagepath + "_" + g;
							path = Util.GetRightUrl1("jmcomicv2/", context)
									+ "moban/model/" + diyHighStyleInfo.prepath
									+ diyHighStyleInfo.imagepath + "_" + g;
						}
						createDes(COMIC_MODEL + diyHighStyleInfo.prepath);
						if (!isLocial(src)) {
							downloadThread2(src, path, temp, handler, flag,
									presrc);
							return;
						}
					}
				}
			}

		}

		// Reached only when no item needed a download: flag 10003 reports 10005, flag 10004
		// reports 10006, and any other flag leaves what at 0. The map carries the flag as
		// "isplus".
		Map<String, Object> map = new HashMap<String, Object>();
		Message msg = new Message();
		if (flag == 10003) {
			msg.what = 10005;
		} else if (flag == 10004) {
			msg.what = 10006;
		}
		map.put("isplus", flag);
		map.put("BGstyle", true);
		msg.obj = map;
		handler.sendMessage(msg);
	}

	/**
	 * 子线程下载
	 * 
	 * @param src
	 * @param path
	 * @param temp
	 * @param handler
	 * @param flag
	 * @param presrc
	 */
	public void downloadThread2(final String src, final String path,
			final String temp, final Handler handler, final int flag,
			final String presrc) {
		// Runs one download on a new thread with no wait dialog, so the result message arrives
		// from that thread.
		new Thread() {
			public void run() {
				downloadScene(path, src, temp, handler, null, flag, presrc);
			}
		}.start();
	}

	private boolean isInside(String base, String path) {
		try {
			// Both paths are made canonical first, so ".." segments and links are resolved; for
			// example base "/sd/m" and path "/sd/m/../x" give "/sd/x", which lies outside.
			String basePath = new File(base).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator is added to the prefix so a sibling such as "/sd/mx" is not taken as
			// inside "/sd/m"; an IOException counts as outside.
			String prefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			return target.equals(basePath) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 获取文件名 最后一个指定字符之后的部分
	 * 
	 * @param path
	 * @param rule
	 * @return
	 */
	public String getFileName(String path, String rule) {
		// rule is a regular expression, so a dot must be passed as "\\."; "a/b/c.png" gives
		// "c.png" with "/" and "png" with "\\.". Trailing empty parts are dropped by split, so
		// "a/b/" gives "b".
		String names[] = path.split(rule);
		String name = "";
		if (names.length > 0) {
			name = names[names.length - 1];
		}
		return name;
	}

	/**
	 * 获取文件路径 最后一个指定字符之前的部分，以"/"开头
	 * 
	 * @param path
	 * @param rule
	 * @return
	 */
	public String getFilePath(String path, String rule) {
		// Joins every part except the last, each with a leading "/": "a/b/c.png" with "/" gives
		// "/a/b", with "\\." it gives "/a/b/c"; a single part gives "".
		String paths[] = path.split(rule);
		String des = "";
		if (paths.length > 0) {
			for (int i = 0; i < paths.length - 1; i++) {
				des += "/" + paths[i];
			}
		}
		return des;
	}

	/**
	 * 判断是否所有图片本地都有没有的用URL
	 * 
	 * @param context
	 * @param handler
	 * @param sopath
	 * @param num
	 * @return
	 */
	public HashMap<String, Object> allfileislocial(Context context,
			Handler handler, String sopath, int num) {
		// Returns a map whose "flag" tells the state of one scene: 10001 spectacle file missing,
		// 10000 it did not parse or is empty, 10002 a bg or style file or one of their images is
		// missing, 10005 everything is present.
		int flag = 0;
		HashMap<String, Object> map = new HashMap<String, Object>();
		String path = "";
		String COMIC_MODEL = ConstansInfo.getCOMIC_MODEL(context);
		String COMIC_FILE = ConstansInfo.getCOMIC_FILE(context);
		ArrayList<DiyHighSpectacleSoInfo> fatherList = new ArrayList<DiyHighSpectacleSoInfo>();
		DiyHighSpectacleSoInfo spectacleSoInfo = new DiyHighSpectacleSoInfo();
		// The spectacle file is only parsed once it exists, so the 10001 case never touches JSON.
		if (isLocial(COMIC_MODEL + sopath)) {
			fatherList = getSpectacleSo(COMIC_MODEL+ sopath);
			if (fatherList != null && fatherList.size() != 0) {
				// num is 1-based, as in downBgAndStyle; a num beyond the scene count throws.
				spectacleSoInfo = fatherList.get(num - 1);
				String srcStyle = COMIC_MODEL + spectacleSoInfo.style
						+ spectacleSoInfo.file;
				String srcBG = COMIC_MODEL + spectacleSoInfo.bg
						+ spectacleSoInfo.file;
				// The bg and style folders are created as a side effect even when files turn out
				// missing, so later downloads can write into them.
				createDes(COMIC_MODEL + spectacleSoInfo.bg);
				createDes(COMIC_MODEL + spectacleSoInfo.style);
				// The style files' images are checked only when both style files exist, because
				// stylepicislocial parses each file.
				if (isLocial(srcBG) && isLocial(srcStyle)) {
					if (stylepicislocial(COMIC_MODEL, COMIC_FILE, srcBG)
							&& stylepicislocial(COMIC_MODEL, COMIC_FILE,
									srcStyle)) {
						// "des" is always "" in this method, because path keeps its starting
						// value.
						flag = 10005;
						map.put("flag", flag);
						map.put("name", sopath);
						map.put("islocial", true);
					} else {
						System.out.println("缺少style照片");
						flag = 10002;
						map.put("flag", flag);
						map.put("des", path);
						map.put("name", sopath);
						map.put("islocial", false);
					}
				} else {
					System.out.println("缺少bg.so或者缺少style.so");
					flag = 10002;
					map.put("flag", flag);
					map.put("des", path);
					map.put("name", sopath);
					map.put("islocial", false);
				}
			} else {
				System.out.println("so文件解析失败");
				flag = 10000;
				map.put("flag", flag);
				map.put("islocial", false);
			}
		} else {
			System.out.println("缺少" + sopath);
			flag = 10001;
			map.put("flag", flag);
			map.put("des", path);
			map.put("name", sopath);
			map.put("islocial", false);
		}

		return map;
	}

	public boolean stylepicislocial(String COMIC_MODEL, String COMIC_FILE,
			String path) {
		// Parses the style file at path (mode 2) and returns false at the first required image
		// that is missing; path must parse, since a null list would throw here.
		boolean result = false;
		String imagepath = "";
		String imagetext = "";
		String prepath = "";
		String mypath = "";

		ArrayList<DiyHighStyleInfo> liststyleSoInfo = new ArrayList<DiyHighStyleInfo>();
		DiyHighStyleInfo styleSoInfo = new DiyHighStyleInfo();
		// Mode 2 keeps every item, so each image of the style is checked.
		liststyleSoInfo = getStyleSo(path, 2);
		for (int j = 0; j < liststyleSoInfo.size(); j++) {
			styleSoInfo = liststyleSoInfo.get(j);
			imagetext = styleSoInfo.imagetext;
			prepath = styleSoInfo.prepath;
			// Each item's model folder is created as a side effect of the check.
			createDes(COMIC_MODEL + prepath);
			imagepath = styleSoInfo.imagepath;
			mypath = styleSoInfo.mypath;
			// For image items (imagetext "0"), either the mypath file under COMIC_FILE or the
			// model image under COMIC_MODEL + prepath + "/" + imagepath is enough, and a
			// replaceable item passes even with neither.
			if (imagetext.equals("0")) {
				if ((mypath.equals("") || !isLocial(COMIC_FILE + mypath))
						&& !isLocial(COMIC_MODEL + prepath + "/" + imagepath)) {
					if (!styleSoInfo.iscanreplace.equals("1")) {
						System.out.println("style缺少" + prepath + imagepath);
						return result;
					}
				}
			} else {
				// Any other item must have its mypath file under COMIC_FILE; an empty mypath then
				// tests COMIC_FILE itself.
				if (!isLocial(COMIC_FILE + mypath)) {
					System.out.println("style缺少" + mypath);
					return result;
				}
			}
		}

		// Reached only when the loop found no missing file, including when the style has no items.
		result = true;
		return result;
	}

	/**
	 * so是否本地都有
	 * 
	 * @param path
	 * @param handler
	 * @param flag
	 */
	public void SOisLocial(String path, Handler handler, int flag) {
		// Always sends exactly one message with what set to the caller's flag, and the map tells
		// whether path exists along with the path.
		Map<String, Object> map = new HashMap<String, Object>();
		Message msg = new Message();
		msg.what = flag;
		if (isLocial(path)) {
			map.put("islocial", true);
			map.put("path", path);
		} else {
			map.put("islocial", false);
			map.put("path", path);
		}
		msg.obj = map;
		handler.sendMessage(msg);
	}

	/**
	 * 去子线程下载
	 * 
	 * @param path
	 * @param temp
	 * @param src
	 */
	public void downloadScene(String path, String src, String temp,
			Handler handler, WaitDialog dialog, int flag, String presrc) {
		// Downloads path into the temp file, then copies temp to src and reports to the handler;
		// on any failure the handler gets -10000 and src is left untouched.
		InputStream is = null;
		FileOutputStream fos = null;
		File file = new File(temp);
		// Creates the parent folder of temp, taken as every "/" segment but the last.
		createDes(getFilePath(temp, "/"));
		try {
			try {
				// Any old temp file is deleted first so an earlier partial download cannot remain
				// at the start of the new one.
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				fos = new FileOutputStream(file);
				try {
					URL url = new URL(path);
					HttpURLConnection con = (HttpURLConnection) url
							.openConnection();
					// Connect and read timeouts of 30 seconds each.
					con.setConnectTimeout(30000);
					con.setReadTimeout(30000);
					// Any other status code sends -10000 to the handler.
					if (con.getResponseCode() == 200) {
						is = con.getInputStream();
						// Copies the body in 1024-byte chunks until read returns end of stream.
						byte[] buffer = new byte[1024];
						int hasRead = 0;
						while ((hasRead = is.read(buffer)) > 0) {
							fos.write(buffer, 0, hasRead);
						}
						// The output is flushed and closed before copying, so copyFile sees the
						// complete file.
						try {
							fos.flush();
							fos.close();
						} catch (Exception e) {
						}
						try {
							// src is written only after the whole body is in temp, so an
							// interrupted download leaves src absent or as it was.
							FileHelper.getIntance().copyFile(temp, src);
							Message msg = new Message();
							msg.what = flag;
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("waitdialog", dialog);
							map.put("temp", temp);
							// For the bg and style downloads (flags 10003 and 10004), des and name
							// describe presrc instead of src.
							if (flag == 10003 || flag == 10004) {
								map.put("des", getFilePath(presrc, "/"));
								map.put("name", getFileName(presrc, "/"));
							} else {
								map.put("des", getFilePath(src, "/"));
								map.put("name", getFileName(src, "/"));
							}
							map.put("path", path);
							msg.obj = map;
							handler.sendMessage(msg);
						} catch (Exception e) {
							Message msg = new Message();
							msg.what = -10000;
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("waitdialog", dialog);
							msg.obj = map;
							handler.sendMessage(msg);
							e.printStackTrace();
						}

					} else {
						handler.sendEmptyMessage(-10000);
					}

				} catch (Exception e) {
					// A bad URL, a connection error or a read failure lands here, and "waitdialog"
					// is passed back so the handler can dismiss it.
					Message msg = new Message();
					msg.what = -10000;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("waitdialog", dialog);
					msg.obj = map;
					handler.sendMessage(msg);
					e.printStackTrace();

				}
			} catch (Exception e) {
				// Catches failures creating or opening temp, before any network use.
				Message msg = new Message();
				msg.what = -10000;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("waitdialog", dialog);
				msg.obj = map;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		} finally {
			// Streams are closed in all cases; a failure closing the input stream sends a further
			// -10000 after the result already sent.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-10000);
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 替换本地照片名
	 * 
	 * @param TEMP_STYLE_FILE
	 * @param scenename
	 * @param mCount
	 * @return
	 */
	public int replacePic(String TEMP_STYLE_FILE, String scenename, int mCount) {
		// Renumbers the imagepath of replaceable items in the scene's style file to 0..mCount-1
		// and saves it; returns the number of image groups, or -1 when the file does not parse.
		int num = 0;
		// The raw text is read separately so only the imagepath keys are rewritten and all other
		// keys keep their original form.
		String so = FileStorageSD.readSDcardFile(TEMP_STYLE_FILE + "s"
				+ scenename + ".so");
		ArrayList<DiyHighStyleInfo> list = new ArrayList<DiyHighStyleInfo>();
		DiyHighStyleInfo styleInfo = new DiyHighStyleInfo();
		list = getStyleSo(TEMP_STYLE_FILE + "s" + scenename + ".so", 2);
		String newSo = "";
		String image = "";
		// Flags which list positions already belong to a group; null means not yet grouped.
		Integer[] integers = new Integer[list.size()];
		for (int i = 0; i < list.size(); i++) {
			styleInfo = list.get(i);
			// integers marks entries already renumbered. Each group of replaceable items sharing
			// an old imagepath gets one new number, num % mCount, for every item of the group.
			// Example: mCount 2 and imagepaths a, b, a, c
			// give 0, 1, 0, 0, and the method returns 3. mCount must be positive once any item is
			// replaceable.
			if (styleInfo.iscanreplace.equals("1") && integers[i] == null) {
				image = styleInfo.imagepath;
				integers[i] = 1;
				styleInfo.imagepath = num % mCount + "";
				list.set(i, styleInfo);
				// The inner scan starts at i, so later items with the same original imagepath join
				// this group; item i itself is already flagged and is skipped.
				for (int j = i; j < list.size(); j++) {
					styleInfo = new DiyHighStyleInfo();
					styleInfo = list.get(j);
					if (image.equals(styleInfo.imagepath)
							&& styleInfo.iscanreplace.equals("1")
							&& integers[j] == null) {
						styleInfo.imagepath = num % mCount + "";
						integers[j] = 1;
						list.set(j, styleInfo);
					}
				}
				num++;
			}
		}
		try {
			JSONObject jsb = new JSONObject(so);
			JSONArray jsbArray = jsb.getJSONArray("datas");
			JSONObject object = null;
			// List index i matches datas index i because mode 2 keeps every item in file order.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).iscanreplace.equals("1")) {
					object = jsbArray.getJSONObject(i);
					object.put("imagepath", list.get(i).imagepath);
					jsbArray.put(i, object);
				}
			}
			newSo = jsb.toString();
		} catch (JSONException e) {
			// On a parse error the file is not saved.
			num = -1;
			return num;
		}
		// Overwrites the scene's style file with the renumbered JSON.
		FileStorageSD.saveFileString(TEMP_STYLE_FILE + "s" + scenename + ".so",
				newSo);
		return num;
	}

	/**
	 * 修正照片总数
	 * 
	 * @param TEMP_STYLE_FILE
	 * @param scenename
	 * @return
	 */
	public int prefectPicNum(String TEMP_STYLE_FILE, String scenename) {
		// Counts how many distinct images the replaceable items use, grouping by original
		// imagepath as replacePic does; it changes only its in-memory list and writes nothing.
		int num = 0;

		ArrayList<DiyHighStyleInfo> list = new ArrayList<DiyHighStyleInfo>();
		DiyHighStyleInfo styleInfo = new DiyHighStyleInfo();
		list = getStyleSo(TEMP_STYLE_FILE + "s" + scenename + ".so", 2);
		String image = "";
		Integer[] integers = new Integer[list.size()];
		for (int i = 0; i < list.size(); i++) {
			styleInfo = new DiyHighStyleInfo();
			styleInfo = list.get(i);
			// For replaceable imagepaths a, b, a, c the groups are {0,2}, {1}, {3}, so 3 is
			// returned.
			if (styleInfo.iscanreplace.equals("1") && integers[i] == null) {
				image = styleInfo.imagepath;
				integers[i] = 1;
				styleInfo.imagepath = num + "";
				// Remove and re-add at i keep list positions unchanged, like set would.
				list.remove(i);
				list.add(i, styleInfo);
				for (int j = i; j < list.size(); j++) {
					styleInfo = new DiyHighStyleInfo();
					styleInfo = list.get(j);
					if (image.equals(styleInfo.imagepath)
							&& styleInfo.iscanreplace.equals("1")
							&& integers[j] == null) {
						styleInfo.imagepath = num + "";
						integers[j] = 1;
						list.set(j, styleInfo);
					}
				}
				num++;
			}
		}

		return num;
	}

	/**
	 * 缩减so文件照片
	 * 
	 * @param context
	 * @param scenename
	 */

	public boolean minusSoPicItem(Context context, String scenename) {
		// Trims the scene's style file to what the user's photo count can fill, then renumbers the
		// images for that count; returns false when the scene has no photos or parsing fails.
		String TEMP_STYLE_FILE = ConstansInfo.getTEMP_STYLE_FILE(context);
		boolean result = false;
		String so = FileStorageSD.readSDcardFile(TEMP_STYLE_FILE + "s"
				+ scenename + ".so");
		ArrayList<DiyHighStyleInfo> list = new ArrayList<DiyHighStyleInfo>();
		DiyHighStyleInfo styleInfo = new DiyHighStyleInfo();
		list = getStyleSo(TEMP_STYLE_FILE + "s" + scenename + ".so", 2);
		ArrayList<DiyHighStyleInfo> mList = new ArrayList<DiyHighStyleInfo>();
		DiyHighStyleInfo mStyleInfo = new DiyHighStyleInfo();
		String image = "";
		// Groups replaceable items by original imagepath as replacePic does; mList receives the
		// first item of each group.
		Integer[] integers = new Integer[list.size()];
		for (int i = 0; i < list.size(); i++) {
			styleInfo = new DiyHighStyleInfo();
			styleInfo = list.get(i);
			if (styleInfo.iscanreplace.equals("1") && integers[i] == null) {
				image = styleInfo.imagepath;
				// The representative's own position is flagged by the inner loop at j == i, so it
				// is not taken again.
				mList.add(styleInfo);
				for (int j = i; j < list.size(); j++) {
					styleInfo = new DiyHighStyleInfo();
					styleInfo = list.get(j);
					if (image.equals(styleInfo.imagepath)
							&& styleInfo.iscanreplace.equals("1")
							&& integers[j] == null) {
						integers[j] = 1;
					}
				}
			}
		}
		styleInfo = new DiyHighStyleInfo();
		// Bubble sort of the groups by actime + dytime, ascending, so entry k is the k+1-th
		// earliest-ending group.
		for (int i = mList.size() - 1; i > 0; --i) {
			for (int j = 0; j < i; ++j) {
				styleInfo = mList.get(j + 1);
				mStyleInfo = mList.get(j);
				double totialTime = styleInfo.actime + styleInfo.dytime;
				double mtotialTime = mStyleInfo.actime + mStyleInfo.dytime;
				if (totialTime < mtotialTime) {
					DiyHighStyleInfo temp = mStyleInfo; // 交换a[j]与a[j+1]的位置
					mList.set(j, styleInfo);
					mList.set(j + 1, temp);
				}
			}
		}
		// Photos already stored for this scene name; their count decides how many groups survive.
		ArrayList<PhotoInfo> photoList = PhotoDao.getInstan(context)
				.getPhotoWhereSencenameList(scenename);
		if (photoList.size() == 0) {
			return false;
		} else {
			// Uses the group at position photoCount - 1, so photoCount must not exceed the group
			// count or get throws.
			int i = photoList.size() - 1;
			double actime = mList.get(i).actime;
			double dytime = mList.get(i).dytime;
			String newSo = "";
			try {
				// Items ending more than one time unit after that group survive no longer; for
				// group ends 5, 12 and 20 with 2 photos, b is 13, so items ending after 13 are
				// removed.
				double b = actime + dytime + 1;
				JSONObject obj = new JSONObject(so);
				JSONArray mArray = obj.getJSONArray("datas");
				double quxiaoTime;
				for (int j = 0; j < mArray.length(); j++) {
					JSONObject object = mArray.getJSONObject(j);
					try {
						actime = object.getDouble("actime");
					} catch (Exception e) {
						actime = 0;
					}
					try {
						dytime = object.getDouble("dytime");
					} catch (Exception e) {
						dytime = 0;
					}
					quxiaoTime = actime + dytime;
					// Times are read as doubles here, defaulting to 0, so items without timing are
					// always kept.
					if (quxiaoTime > b) {
						mArray.put(j, null);
					}
				}
				newSo = obj.toString();
				JSONObject mJsb = new JSONObject();
				JSONObject jsb = new JSONObject(newSo);
				// The rebuilt object keeps only "prepath" and "datas"; a missing prepath throws
				// and returns false, and other top-level keys are dropped.
				mJsb.put("prepath", jsb.getString("prepath"));
				JSONArray jsonArray = jsb.getJSONArray("datas");
				JSONObject itemJsb = null;
				JSONArray mJsonArray = new JSONArray();
				int tempI = 0;
				// 跳过被置空的项，重新紧凑排列
				for (int j = 0; j < jsonArray.length(); j++) {
					try {
						// A removed slot holds null, so getJSONObject throws and the catch skips
						// it.
						itemJsb = jsonArray.getJSONObject(j);
						mJsonArray.put(tempI, itemJsb);
						tempI++;
					} catch (Exception e) {
					}

				}

				mJsb.put("datas", mJsonArray);
				newSo = mJsb.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			FileStorageSD.saveFileString(TEMP_STYLE_FILE + "s" + scenename
					+ ".so", newSo);
			// The file must be saved before this call, because replacePic reads it back from
			// storage and renumbers images modulo the photo count.
			int b = replacePic(TEMP_STYLE_FILE, scenename, photoList.size());
			if (b == -1) {
				return false;
			}
			result = true;
		}
		return result;
	}

	/**
	 * 创造SO文件照片
	 * 
	 * @param TEMP_STYLE_FILE
	 * @param pathlist
	 * @param scenename
	 */
	public void addSoPicItem(String TEMP_STYLE_FILE,
			ArrayList<String> pathlist, String scenename) {
		// Appends copies of replaceable items to the scene's style file so each photo past the
		// existing image count gets placements; then saves the file.
		String so = FileStorageSD.readSDcardFile(TEMP_STYLE_FILE + "s"
				+ scenename + ".so");
		ArrayList<DiyHighStyleInfo> list = new ArrayList<DiyHighStyleInfo>();
		list = getStyleSo(TEMP_STYLE_FILE + "s" + scenename + ".so", 2);
		ArrayList<DiyHighStyleInfo> picList = new ArrayList<DiyHighStyleInfo>();
		picList = getStyleIsPic(TEMP_STYLE_FILE, scenename);
		String newSo = "";
		JSONObject jsb = null;
		// Number of existing image groups; items are cloned from them by numeric imagepath, so the
		// file must already hold numbered imagepaths.
		int prefectnum = prefectPicNum(TEMP_STYLE_FILE, scenename);
		try {
			jsb = new JSONObject(so);
			JSONArray jsbArray = jsb.getJSONArray("datas");
			int num = 0;
			// One round per extra photo; for 3 groups and 5 paths, rounds 0 and 1 create images 3
			// and 4 copied from groups 0 and 1. prefectnum must be positive when any round runs,
			// since name % 0 throws ArithmeticException.
			for (int i = 0; i < pathlist.size() - prefectnum; i++) {
				// Recomputed every round, so items appended in earlier rounds count toward the
				// latest end time.
				double totaltime = getTotalTimelist(jsbArray);
				int name = i + prefectnum;
				num = name % prefectnum;
				for (int j = 0; j < picList.size(); j++) {
					JSONObject object = new JSONObject();
					// The new image number is stored as imagepath and index is that number plus
					// 100.
					object.put("imagepath", name);
					object.put("imagetext", 0);
					object.put("type", 8);
					object.put("scale", 0.89);
					object.put("iscanreplace", 1);
					object.put("visible", 0);
					object.put("myvisible", 0);
					object.put("index", name + 100);
					// myindex continues after the existing items, matching the positions chuliso
					// writes.
					object.put("myindex", list.size() + i);
					// Only picList items whose imagepath equals the source group number are
					// cloned, so each item of that group gets one copy.
					if (picList.get(j).imagepath.equals(num + "")) {
						object.put("x", picList.get(j).x);
						object.put("y", picList.get(j).y);
						object.put("ac", picList.get(j).ac);
						object.put("progresstimer",
								picList.get(j).progresstimer);
						object.put("progresstimerType",
								picList.get(j).progresstimerType);
						double actime = picList.get(j).actime;
						object.put("actime", actime);
						// The end time is capped at 90: totaltime 30 with actime 10 gives dytime
						// 29, while totaltime 85 with actime 10 gives dytime 80.
						if ((totaltime + actime) > 90) {
							double a = 90 - actime;
							object.put("dytime", a);
						} else {
							object.put("dytime", totaltime - 1);
						}
						object.put("height", picList.get(j).theight);
						object.put("width", picList.get(j).twidth);
						// Appends at the current end of datas.
						jsbArray.put(jsbArray.length(), object);
					}
				}
			}
			newSo = jsb.toString();
		} catch (JSONException e) {
		}
		// When parsing fails, newSo is still the empty string, and that is what gets saved.
		FileStorageSD.saveFileString(TEMP_STYLE_FILE + "s" + scenename + ".so",
				newSo);
	}

	public ArrayList<DiyHighStyleInfo> getStyleIsPic(String TEMP_STYLE_FILE,
			String scenename) {
		// Reads the replaceable items of the scene's style file with fallback layout and timing
		// values, for addSoPicItem to clone.
		ArrayList<DiyHighStyleInfo> list = new ArrayList<DiyHighStyleInfo>();
		String so = FileStorageSD.readSDcardFile(TEMP_STYLE_FILE + "s"
				+ scenename + ".so");
		try {
			JSONObject jsb = new JSONObject(so);
			JSONArray jsbArray = jsb.getJSONArray("datas");
			JSONObject obj = null;
			DiyHighStyleInfo styleInfo = null;
			for (int i = 0; i < jsbArray.length(); i++) {
				styleInfo = new DiyHighStyleInfo();
				obj = jsbArray.getJSONObject(i);
				// iscanreplace is read without a fallback: an item lacking it throws, ending the
				// scan, and the items found so far are returned.
				if (obj.getString("iscanreplace").equals("1")) {
					try {
						styleInfo.ac = obj.getString("ac");
					} catch (Exception e) {
						styleInfo.ac = "";
					}
					try {
						styleInfo.progresstimer = obj
								.getString("progresstimer");
					} catch (Exception e) {
						styleInfo.progresstimer = "";
					}
					try {
						styleInfo.progresstimerType = obj
								.getString("progresstimerType");
					} catch (Exception e) {
						styleInfo.progresstimerType = "";
					}
					try {
						styleInfo.progresstimerType = obj
								.getString("progresstimerType");
					} catch (Exception e) {
						styleInfo.progresstimerType = "";
					}
					try {
						// actime defaults to 10 and dytime to 0 when missing.
						styleInfo.actime = obj.getInt("actime");
					} catch (Exception e) {
						styleInfo.actime = 10;
					}
					try {
						styleInfo.dytime = obj.getInt("dytime");
					} catch (Exception e) {
						styleInfo.dytime = 0;
					}
					try {
						// Size is read from the "width" and "height" keys that addSoPicItem
						// writes, falling back to 512 by 341.
						styleInfo.twidth = obj.getString("width");
					} catch (Exception e) {
						styleInfo.twidth = "512";
					}
					try {
						styleInfo.theight = obj.getString("height");
					} catch (Exception e) {
						styleInfo.theight = "341";
					}
					try {
						styleInfo.imagepath = obj.getString("imagepath");
					} catch (Exception e) {
						styleInfo.imagepath = "";
					}
					try {
						styleInfo.x = obj.getString("x");
					} catch (Exception e) {
						styleInfo.x = "341";
					}
					try {
						styleInfo.y = obj.getString("y");
					} catch (Exception e) {
						styleInfo.y = "512";
					}
					// A file that is missing or malformed yields an empty or partial list, never
					// null.
					list.add(styleInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 
	 * @param indexnum
	 * @param context
	 * @param path
	 * @param scenename
	 *            为""时处理所有场景，否则只处理该场景
	 * @return
	 */

	public boolean createSOso(String indexnum, Context context, String path,
			String scenename, String TEMP_FILE, String TEMP_BG_FILE,
			String TEMP_STYLE_FILE, String COMIC_FILE) {
		// Writes path + "s0.so", a summary of all scenes or of one scene, from the spectacle file
		// TEMP_FILE + indexnum and the per-scene bg and style files.
		ArrayList<DiyHighSpectacleSoInfo> fatherlist = new ArrayList<DiyHighSpectacleSoInfo>();
		fatherlist = getSpectacleSo(TEMP_FILE + indexnum);
		PackageManager manager = context.getPackageManager();
		String version = "";
		PackageInfo info = null;
		// The app's version name is stored in the summary and stays "" if the lookup fails.
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();

		}
		// Without any scene in the spectacle file there is nothing to copy, so no file is written.
		if (fatherlist == null || fatherlist.size() == 0) {
			return false;
		}
		JSONObject jsb = new JSONObject();
		try {
			jsb.put("name", fatherlist.get(0).name);
			jsb.put("file", fatherlist.get(0).file);
			jsb.put("hvflag", fatherlist.get(0).hvflag);
			jsb.put("isdiy", 1);
			jsb.put("version", version);
			JSONArray mArray = new JSONArray();
			ArrayList<String> fileList = new ArrayList<String>();
			// The number of entries DiyHelper lists in TEMP_BG_FILE is taken as the scene count.
			fileList = DiyHelper.getIntance().getlocialFile(TEMP_BG_FILE);
			if (fileList.size() == 0) {
				return false;
			}
			// sceneindex records that count even when only one scene is processed.
			jsb.put("sceneindex", fileList.size());
			// An empty scenename processes every scene from index 0; otherwise scenename is a
			// 1-based number, so "2" starts at index 1, and a non-numeric value throws
			// NumberFormatException.
			int start = "".equals(scenename) ? 0 : Integer.parseInt(scenename) - 1;
			for (int i = start; i < fileList.size(); i++) {
				JSONObject item = new JSONObject();
				String styleso = FileStorageSD.readSDcardFile(TEMP_STYLE_FILE
						+ "s" + (i + 1) + ".so");
				String bgso = FileStorageSD
						.readSDcardFile(TEMP_BG_FILE + (i + 1) + ".so");
				// Scene i uses files numbered i + 1, and each path is the first three prepath
				// segments.
				String stylepath = getbgPath(COMIC_FILE, styleso);
				String bgpath = getbgPath(COMIC_FILE, bgso);
				// A scene whose style or bg prepath is too short is skipped.
				if (stylepath.length() == 0 || bgpath.length() == 0) {
					continue;
				}
				item.put("style", stylepath);
				item.put("bg", bgpath);
				// The scene length is the latest end time of its replaceable items, with 4 used
				// when there are none.
				double times = getTotalTime(styleso);
				if (times == 0) {
					times = 4;
				}
				item.put("times", times);
				// Scene i reads element i of the spectacle list, so that list must have at least
				// as many entries as the processed scenes.
				item.put("bgface", fatherlist.get(i).bgface);
				item.put("transindex", fatherlist.get(i).transindex);
				item.put("transtime", fatherlist.get(i).transtime);
				item.put("flag", fatherlist.get(i).flag);
				// In all-scenes mode items go to their scene index, and skipped scenes leave null
				// slots; in single-scene mode the one item is appended at position 0.
				if ("".equals(scenename)) {
					mArray.put(i, item);
				} else {
					mArray.put(item);
				}
				// lastindex is the item count of the last scene's style file and is set only when
				// that scene is processed.
				if (i == fileList.size() - 1) {
					JSONObject styleObject = new JSONObject(styleso);
					JSONArray arArray = styleObject.getJSONArray("datas");
					jsb.put("lastindex", arArray.length());
				}
				// Single-scene mode stops after the first scene.
				if (!"".equals(scenename)) {
					break;
				}
			}
			jsb.put("datas", mArray);
			// Written to path + "s0.so", not to the temp folders.
			FileStorageSD.saveFileString(path + "s0" + ".so", jsb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			// JSON errors are also reported through MobclickAgent.reportError before false is
			// returned.
			MobclickAgent.reportError(context, e.toString());
			return false;
		}
		return true;
	}

	public double getTotalTime(String so) {
		// Returns the latest end time (actime + dytime) among replaceable items; for items (5,3)
		// and (2,10) the result is 12, and unparseable text gives 0.
		double time = 0;
		try {
			JSONObject jsb = new JSONObject(so);
			JSONArray mArray = new JSONArray();
			mArray = jsb.getJSONArray("datas");
			for (int i = 0; i < mArray.length(); i++) {
				JSONObject object = new JSONObject();
				object = mArray.getJSONObject(i);
				// iscanreplace is read as an int, and a missing or non-numeric value counts as 0,
				// meaning not replaceable.
				int iscanreplace = 0;
				try {
					iscanreplace = object.getInt("iscanreplace");
				} catch (Exception e) {
					iscanreplace = 0;
				}
				if (iscanreplace != 0) {

					int actime = 0;
					int dytime = 0;
					try {
						actime = object.getInt("actime");
					} catch (JSONException e) {
						actime = 0;
					}
					try {
						dytime = object.getInt("dytime");
					} catch (JSONException e) {
						dytime = 0;
					}
					// Replaces time whenever the new end is not smaller, which is a running
					// maximum.
					if (!(time > (actime + dytime))) {
						time = actime + dytime;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			time = 0;
			return time;
		}
		return time;
	}

	public double getTotalTimelist(JSONArray list) {
		// Same maximum end time as getTotalTime, but over an array already parsed and only for
		// items whose iscanreplace is exactly 1.
		double time = 0;

		int actime = 0;
		int dytime = 0;
		for (int i = 0; i < list.length(); i++) {
			try {
				JSONObject jsb = list.getJSONObject(i);
				try {
					actime = jsb.getInt("actime");
				} catch (JSONException e) {
					actime = 0;
				}
				try {
					dytime = jsb.getInt("dytime");
				} catch (JSONException e) {
					dytime = 0;
				}
				// iscanreplace is required here; an item without it, or a non-object entry,
				// throws.
				if (jsb.getInt("iscanreplace") == 1) {
					if (!(time > (actime + dytime))) {
						time = actime + dytime;
					}
				}
			} catch (JSONException e) {
				// Any such error resets the result to 0 and stops the scan.
				e.printStackTrace();
				time = 0;
				break;
			}
		}

		return time;
	}

	public String getbgPath(String COMIC_FILE, String so) {
		// Returns the first three "/" segments of the file's prepath with a trailing "/", so
		// "a/b/c/d" gives "a/b/c/"; fewer segments give "".
		String path = "";
		try {
			JSONObject object = new JSONObject(so);
			String prepath = "";
			try {
				prepath = object.getString("prepath");
			} catch (JSONException e) {
				// A missing prepath or unparseable text saves the exception text to COMIC_FILE +
				// "errorlog1.txt", and "" is returned.
				FileStorageSD.saveFileString(
						COMIC_FILE + "errorlog1.txt",
						e.toString());
				prepath = "";
			}
			// A leading "/" yields an empty first part, so "/a/b/c" gives "/a/b/".
			String prepaths[] = prepath.split("\\/");
			if (prepaths.length < 3) {
				path = "";
			} else {
				path = prepaths[0] + "/" + prepaths[1] + "/" + prepaths[2]
						+ "/";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			FileStorageSD.saveFileString(
					COMIC_FILE + "errorlog1.txt",
					e.toString());
			path = "";
			return path;
		}
		return path;
	}

	public void chuliso(String TEMP_STYLE_FILE, String scenename, Activity activity) {
		// A missing file only triggers a toast; reading and parsing still run and fail in the
		// handler below.
		if(!isLocial(TEMP_STYLE_FILE + "s" + scenename + ".so")){
			Util.toastMessage(activity, "本地so文件不存在！");
		}
		// Copies each item's "visible" into "myvisible" and stores its array position as
		// "myindex", then saves the file.
		String so = FileStorageSD.readSDcardFile(TEMP_STYLE_FILE + "s" + scenename + ".so");
		String newso = "";
		JSONObject jsb = null;
		JSONArray mArray = null;
		JSONObject object = null;
		try {
			jsb = new JSONObject(so);
			mArray = jsb.getJSONArray("datas");
			for(int i = 0; i < mArray.length(); ++i){
				object = mArray.getJSONObject(i);
				int visible = 0;
				try {
					visible = object.getInt("visible");
				} catch (Exception e) {
				}
				// A missing visible value is stored as 0.
				object.put("myvisible", visible);
				object.put("myindex", i);
			}
			newso = jsb.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			Util.toastMessage(activity, "本地so文件处理失败！");
			return;
		}
		FileStorageSD.saveFileString(TEMP_STYLE_FILE + "s" + scenename + ".so", newso);
	
	}
	
	public String getprogresstimer(String ac){
		// Returns "1" when ac holds "type:41," unquoted, double-quoted or single-quoted, and "0"
		// otherwise; "type:41" without a following comma is not matched, and a null ac throws.
		String pregress = "0";
		if(ac.indexOf("type:41,") < 0){
			if(ac.indexOf("\"type\":41,") < 0){
				if(ac.indexOf("'type':41,") < 0){
					return pregress;
				}
			}
		}
		pregress = "1";
		return pregress;
	}

}
