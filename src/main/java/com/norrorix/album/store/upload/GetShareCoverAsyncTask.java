/*
 * Downloads an image from a given URL into the app's storage directory while a wait dialog is
 * shown, naming the file by MD5Util.encode of the URL. The background thread sets the success flag
 * only after the whole body is written. onPostExecute reads that flag on the UI thread to decide
 * whether to post a Message whose obj is the name given to the constructor. Nothing is posted on a
 * non-2xx status, a missing entity or an exception.
 */
package com.norrorix.album.store.upload;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.fileutil.MD5Util;
import com.norrorix.album.store.utils.SdCardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetShareCoverAsyncTask extends
		AsyncTask<String, Integer, Void> {
	private String imagepath;
	private Activity activity;
	private String name;
	private WaitDialog dialog;
	private SdCardUtil sCardUtil;
	private String dir = "";
	private Handler handler;
	/**
	 * Stays false unless the copy loop reaches end of stream.
	 */
	private boolean success;

	public GetShareCoverAsyncTask(Activity activity, String imagepath,
			String name, Handler h) {
		this.activity = activity;
		this.imagepath = imagepath;
		this.name = name;
		this.handler = h;
		sCardUtil = new SdCardUtil(activity);
		dir = sCardUtil.getfilePath();
	}

	@Override
	protected void onPreExecute() {
		dialog = new WaitDialog(
				activity);
		dialog.setMessage("获取分享图片资源...");
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... params) {
		// The target path depends only on the URL, so repeated downloads of the same image
		// overwrite one file.
		String filename = dir + MD5Util.encode(imagepath);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(imagepath);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// A non-2xx status returns early with success still false and no file created.
			if (httpResponse.getStatusLine().getStatusCode() / 100 != 2) {
				return null;
			}
			File file_2 = new File(filename);
			if (file_2.exists()) {
				file_2.delete();
			}
			FileOutputStream fileOutputStream = new FileOutputStream(
					file_2);
			try {
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					InputStream inputStream = httpEntity.getContent();
					try {
						byte[] bite = new byte[1024];
						while (true) {
							int len = inputStream.read(bite);
							if (len != -1) {
								fileOutputStream.write(bite, 0, len);
							} else {
								fileOutputStream.flush();
								fileOutputStream.close();
								// Set only after flush and close both succeed, so a read or write
								// failure leaves it false.
								success = true;
								break;
							}
						}
					} finally {
						inputStream.close();
					}
				}
			} finally {
				fileOutputStream.close();
			}
		} catch (Exception e) {
			// Exceptions are only logged; success stays false unless the loop had already
			// finished.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The dialog is dismissed whatever the outcome; the message sets no what code, so
		// receivers see what 0.
		dialog.dismiss();
		if (handler != null && success) {
			Message msg = Message.obtain();
			msg.obj = name;
			handler.sendMessage(msg);
		}
		super.onPostExecute(result);
	}
}
