/*
 * Downloads a cover image for an uploaded work and caches it in the app's storage directory under
 * a file named by MD5Util.encode of the image URL. It then records the work locally and opens a
 * share dialog. The constructor builds that URL from the map's base path plus uid, chapterid and
 * indexno, and doInBackground writes the response body to the cached file. onPostExecute runs on
 * the UI thread after the download, dismisses the wait dialog, inserts a DiyInfo row through
 * DiyDao and passes the same URL to addShare.
 */
package com.norrorix.album.store.upload;

import android.app.Activity;
import android.os.AsyncTask;

import com.norrorix.album.store.bean.DiyInfo;
import com.norrorix.album.store.db.DiyDao;
import com.norrorix.album.store.myui.ShareDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.fileutil.MD5Util;
import com.norrorix.album.store.utils.SdCardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetCoverAsyncTask extends
		AsyncTask<String, Integer, String> {
	private int chapterid;
	private Activity activity;
	private int indexno;
	private int uid;
	private String diyimagepaths;
	private WaitDialog dialog;
	private SdCardUtil sCardUtil;
	private String dir = "";
	private DiyDao diyDao;
	private String diytitle;
	private GetNormalInfo normalInfo=new GetNormalInfo();

	public GetCoverAsyncTask(Activity activity,
			HashMap<String, Object> map) {
		this.activity = activity;
		// The map must hold Integer values under chapterid and indexno; a missing key unboxes null
		// and throws NullPointerException, and any other type throws ClassCastException.
		this.chapterid = (Integer) map.get("chapterid");
		this.indexno = (Integer) map.get("indexno");
		uid = normalInfo.getUserUid(activity);
		// Example: base path "p/", uid 7, chapterid 3 and indexno 1 give "p/7/3/1/comicimg_h.png";
		// a missing coverImagePath key makes the prefix the text "null".
		this.diyimagepaths = (String) map.get("coverImagePath")
				+ uid + "/" + chapterid + "/"
				+ indexno + "/comicimg_h.png";
		this.diytitle = (String) map.get("diytitle");
		sCardUtil = new SdCardUtil(activity);
		dir = sCardUtil.getfilePath();
		diyDao = DiyDao.getInstan(activity);
	}

	@Override
	protected void onPreExecute() {
		// The wait dialog is created only while the activity is alive, so dialog stays null if the
		// activity is already finishing.
		if(!activity.isFinishing()){
		dialog = new WaitDialog(
				activity);
		dialog.setMessage("获取分享图片资源...");}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// Any copy cached by an earlier run is removed before the request, so an old image is
			// not kept under this name.
			File file = new File(dir + MD5Util.encode(diyimagepaths));
			if (file.exists()) {
				file.delete();
			}
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(diyimagepaths);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// Integer division keeps any status from 200 to 299 (for example 204 / 100 is 2) and
			// returns null before a file is created for anything else, such as 404.
			if (httpResponse.getStatusLine().getStatusCode() / 100 != 2) {
				return null;
			}
			File file_2 = new File(dir + MD5Util.encode(diyimagepaths));
			if (file_2.exists()) {
				file_2.delete();
			}
			FileOutputStream fileOutputStream = new FileOutputStream(
					file_2);
			InputStream inputStream = null;
			try {
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				inputStream = httpEntity.getContent();
				// Copies the body in 1024-byte chunks until read returns -1, then flushes and
				// closes the output.
				byte[] bite = new byte[1024];
				while (true) {
					int len = inputStream.read(bite);
					if (len != -1) {
						fileOutputStream.write(bite, 0, len);
					} else {
						fileOutputStream.flush();
						fileOutputStream.close();
						break;
					}
				}
			}
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} finally {
					// Nested finally blocks close the input first and still close the output if
					// that throws; closing an already closed FileOutputStream has no effect.
					fileOutputStream.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the partly written file is deleted, so no truncated image stays
			// under the cached name.
			new File(dir + MD5Util.encode(diyimagepaths)).delete();
			return null;
		}
		// Success returns the remote URL, not the local file path.
		return diyimagepaths;
	}

	@Override
	protected void onPostExecute(String result) {
		// Dismissing, the local record and the share dialog are all skipped when the activity is
		// finishing, matching the guard in onPreExecute.
		if(!activity.isFinishing()){
		dialog.dismiss();
		String serv_path = "/mnt/sdcard/9man/mcomics/recorder/"
				+ uid + "/" + chapterid + "/" + indexno
				+ "/";
		// The share link joins chapterid, uid and indexno with commas, in that order.
		String shareurl = "http://www.mvapp.example/s/?i=" + chapterid
				+ "," + uid + "," + indexno;
		updateLocalData(serv_path);
		addShare(
				activity,
				"我在魔音MV发了新作品，欢迎围观。",
				shareurl,
				diyimagepaths);}
		super.onPostExecute(result);
	}

	/**
	 * Stores the three ids as decimal strings in a new DiyInfo and inserts it through DiyDao.
	 */
	void updateLocalData(String serv_path) {
		DiyInfo diyInfo = new DiyInfo();
		diyInfo.chapterid = chapterid + "";
		diyInfo.uid = uid + "";
		diyInfo.indexno = indexno + "";
		diyDao.insertDiyInfo(diyInfo);
	}

	/**
	 * Builds a ShareDialog from the message, link, image URL and stored diytitle, then sets its
	 * title; the other constant arguments are passed as they stand.
	 */
	void addShare(Activity activity, String sharecontent,
			String shareurl, String path) {
		new ShareDialog(activity, sharecontent, shareurl, "", path,
				2, diytitle, 0)
				.setTitle("分享MV给朋友");
	}
}
