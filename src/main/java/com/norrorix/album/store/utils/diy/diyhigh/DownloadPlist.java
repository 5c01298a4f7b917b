/*
 * Downloads three files for one bubble in sequence: picName, picName.plist and picName.so, each
 * from url + "unit/elabel/" on its own thread. Each file is saved to the download temp folder and
 * then copied into the plist folder. Each finished file posts its flag to the internal handler,
 * which starts the next download. After the so, it sends 10004 with the button to the caller's
 * handler, and an IOException sends -10000. A response other than 200 posts no message, so no
 * later step starts.
 */
package com.norrorix.album.store.utils.diy.diyhigh;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.norrorix.album.store.utils.fileutil.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载气泡plist文件
 * 
 */
public class DownloadPlist {
	private String url;
	private Handler mHandler;
	private String picName;
	private Button button;
	private String mDOWNLOAD_TEMP;
	private String mPLIST_FILE;

	public DownloadPlist(String mDOWNLOAD_TEMP, String mPLIST_FILE, String url, Handler mHandler, String picName, Button button) {
		super();
		this.url = url;
		this.mHandler = mHandler;
		this.picName = picName;
		this.button = button;
		this.mDOWNLOAD_TEMP = mDOWNLOAD_TEMP;
		this.mPLIST_FILE = mPLIST_FILE;
	}

	public void start() {
		// 依次下载图片、plist和so文件
		download(picName, 10001);
	}

	/**
	 * 在新线程中下载文件
	 */
	private void download(final String name, final int flag) {
		// For picName "a", the three URLs end in elabel/a, elabel/a.plist and elabel/a.so.
		final String downloadURL = url + "unit/elabel/" + name;
		new Thread() {
			public void run() {
				downloadPlist(downloadURL, name, flag);
			}
		}.start();
	}

	/**
	 * 下载文件到临时目录，再复制到plist目录
	 */
	private void downloadPlist(String path, String name, int flag) {
		InputStream is = null;
		FileOutputStream fos = null;
		StartDiyHighActivityUtils.getInstant().createDes(mDOWNLOAD_TEMP);
		File file = new File(mDOWNLOAD_TEMP + name);
		try {
			// The old file is deleted and recreated, so a previous download is overwritten rather
			// than appended to.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			URL url = new URL(path);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// Connecting and reading each time out after 30 seconds, and the timeout surfaces as
			// an IOException.
			con.setConnectTimeout(30 * 1000);
			con.setReadTimeout(30 * 1000);
			if (con.getResponseCode() == 200) {
				is = con.getInputStream();
				byte[] buffer = new byte[1024];
				int hasRead = 0;
				while ((hasRead = is.read(buffer)) > 0) {
					fos.write(buffer, 0, hasRead);
				}
				// The stream is closed before copyFile, so every byte is on disk when the copy
				// reads it.
				try {
					fos.flush();
					fos.close();
				} catch (Exception e) {
				}
				FileHelper.getIntance().copyFile(mDOWNLOAD_TEMP + name, mPLIST_FILE + name);
				// 下载完毕，通知进行下一步
				Message msg = new Message();
				msg.what = flag;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("path", path);
				map.put("name", name);
				msg.obj = map;
				// Posted to the internal handler, which moves the chain on by the flag alone.
				handler.sendMessage(msg);
			}

		} catch (IOException e) {
			// 下载出错
			Message msg = new Message();
			// The error message carries an empty map, with no path or name.
			msg.what = -10000;
			Map<String, Object> map = new HashMap<String, Object>();
			msg.obj = map;
			handler.sendMessage(msg);
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Built on the thread that constructs the object, so that thread needs a looper. The download
	 * threads post back to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:
				// 图片下载完毕，开始下载plist文件
				download(picName + ".plist", 10002);
				break;
			case 10002:
				// plist下载完毕，开始下载so文件
				download(picName + ".so", 10003);
				break;
			case 10003:
				// so下载完毕，通知调用方
				Message message = new Message();
				message.what = 10004;
				Map<String, Object> map = new HashMap<String, Object>();
				// The button is returned to the caller under the key "delORdownload".
				map.put("delORdownload", button);
				message.obj = map;
				mHandler.sendMessage(message);
				break;
			case -10000:
				// 下载出现了错误
				mHandler.sendEmptyMessage(-10000);
				break;
			default:
				break;
			}
		}
	};
}
