/*
 * Uploads one step of a multi-step work as a multipart POST and reports the outcome to a Handler.
 * The stored diy_currentImage counter decides the kind of upload. While that counter plus one is
 * below allcount, an image goes to the image endpoint; otherwise the file at filepath goes to the
 * other endpoint with title, intro, visibility, tags, music details and a flag taken from the
 * scene's online URL. The constructor loads title, intro, isopen and time from DiyData and derives
 * the visibility code through getIsOpen. onPostExecute parses the JSON reply and sends what 208
 * with a map, 205 for code 0, or 204 for a missing reply or a parse error.
 */
package com.norrorix.album.store.upload;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norrorix.album.store.bean.MusicInfo;
import com.norrorix.album.store.bean.SceneInfo;
import com.norrorix.album.store.db.MusicDao;
import com.norrorix.album.store.db.SavelabelDao;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.http.HttpClientUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
	private String filepath;
	private SceneInfo info;
	private String uploadpath = "";
	private GetNormalInfo normalInfo = new GetNormalInfo();
	/**
	 * allcount is the total number of uploads in the sequence; it is compared with the stored
	 * diy_currentImage counter, which this class reads but never changes.
	 */
	private int chapterid, indexno, allcount;
	private String uid;
	private Handler handler;
	private String diytitle = "", intro = "";
	private int isopen = 0;
	private Activity activity;
	private String diytime = "";
	private String musicMd5;
	private DiyData diyData;
	private MusicDao musicDao;
	private SavelabelDao savelabelDao;

	public HttpMultipartPost(Activity activity, int chapterid, int indexno,
			String musicMd5, int allcount, String filepath,
			SceneInfo info, Handler h) {
		this.activity = activity;
		this.chapterid = chapterid;
		this.indexno = indexno;
		this.uid = normalInfo.getUserUid(activity) + "";
		this.musicMd5 = musicMd5;
		this.allcount = allcount;
		this.handler = h;
		this.filepath = filepath;
		this.info = info;
		diyData = new DiyData();
		savelabelDao=SavelabelDao.getInstan(activity);
		diytitle = diyData.getStringData(
				activity, "diy_title", "");
		intro = diyData
				.getStringData(activity, "diy_intro", "");
		isopen = diyData.getIntegerData(activity, "isopen",
				0);
		diytime = diyData
				.getStringData(activity, "diy_time", "");
		musicDao = MusicDao.getInstan(activity);
		// Must come after isopen is loaded from DiyData, since getIsOpen reads that value and
		// overwrites it with the visibility code.
		isopen = getIsOpen();
	}

	@Override
	protected String doInBackground(String... params) {
		// A task cancelled before it starts skips the request and returns null.
		if (isCancelled()) {
			return null;
		}
		String serverResponse = null;
		HttpClient httpClient = null;
		try {
			int currentImagehas = diyData.getIntegerData(activity,
					"diy_currentImage", 0);
			httpClient = HttpClientUtil.getHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			// Example: allcount 5 and counter 3 give 4 < 5, so this is an image upload; counter 4
			// gives 5, so this is the final upload.
			if (currentImagehas + 1 < allcount) {
				uploadpath = "http://www.mvapp.example:8080/jmcomicv2/v1/recorder/userimageupload.json";
			} else {
				uploadpath = "http://www.mvapp.example:8080/jmcomicv2/v1/recorder/usersoupload.json";
			}
			HttpPost httpPost = new HttpPost(uploadpath);
			// The progress listener is empty, so upload progress is never reported.
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, null,
					Charset.forName("UTF-8"),
					new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
						}
					});
			if (currentImagehas + 1 >= allcount) {
				StringBuffer sb = new StringBuffer();
				// Each saved label name is followed by a semicolon, so "a" and "b" give "a;b;";
				// trim only strips whitespace, so the trailing semicolon stays.
				List<String> list=savelabelDao.getSaveLabelNameInfos();
				for (int i = 0; i < list.size(); i++) {
					sb.append(list.get(i).toString() + ";");
				}
				FileBody fileBodyMp3 = new FileBody(new File(filepath));
				multipartContent.addPart("upfile", fileBodyMp3);
				String upfiletag = sb.toString().trim();
				String[] paths = filepath.split("/");
				// Only the last path segment is sent as the destination name, so "/a/b/c.bin"
				// gives "c.bin".
				String upfiledestpath = paths[paths.length - 1];
				multipartContent.addPart(
						"upfilesize",
						new StringBody(new File(filepath).length() + ""));
				multipartContent.addPart("upfiledestpath", new StringBody(
						upfiledestpath));
				multipartContent.addPart("uid", new StringBody(uid));
				multipartContent.addPart("chapterId", new StringBody(chapterid
						+ ""));
				multipartContent.addPart("indexno", new StringBody(indexno + ""));
				multipartContent.addPart("upfiletitle", new StringBody(diytitle,
						Charset.forName("UTF-8")));
				multipartContent.addPart("upfilesharemsg", new StringBody(
						intro, Charset.forName("UTF-8")));
				multipartContent.addPart("sharecid", new StringBody("47"));
				multipartContent.addPart("cpublic", new StringBody(isopen + ""));
				multipartContent.addPart("upfiletag", new StringBody(upfiletag,
						Charset.forName("UTF-8")));
				// This local info shadows the SceneInfo field, which is reached as this.info
				// below; if musicDao returns null, the field reads throw.
				MusicInfo info = musicDao.getMusicInfo();
				String musicname = info.musicname.toString().trim();
				String ycname = info.ycname.toString().trim();
				String fcname = info.resingername.toString().trim();
				multipartContent.addPart(
						"singself",
						new StringBody(info.issingslef == 0 ? "0" : "1"));
				multipartContent.addPart("songname", new StringBody(musicname,
						Charset.forName("UTF-8")));
				multipartContent.addPart(
						"ycname",
						new StringBody(ycname,
								Charset.forName("UTF-8")));
				multipartContent.addPart(
						"fcname",
						new StringBody(fcname,
								Charset.forName("UTF-8")));
				if (info.ishasmusic == 1) {
					multipartContent.addPart("songfilename", new StringBody(
							musicMd5));
				}
				// The tests run in order, so a URL containing "ol/" gives 1 before "ol_v/" is
				// checked; when neither matches, hvflag is left out.
				if (this.info.onlineurl.contains("ol/")) {
					multipartContent.addPart("hvflag", new StringBody("1"));
				} else if (this.info.onlineurl.contains("ol_v/")) {
					multipartContent.addPart("hvflag", new StringBody("2"));
				}
			} else {
				multipartContent.addPart("upfile", new FileBody(new File(
						filepath)));
				multipartContent.addPart("uid", new StringBody(uid));
				String[] filepaths = filepath.split("/");
				multipartContent
						.addPart(
								"upimagefilename",
								new StringBody(
										filepaths[filepaths.length - 1]));
			}
			// timepointrefertime is sent on both paths and is empty when diy_time was never
			// stored.
			multipartContent.addPart("timepointrefertime", new StringBody(
					diytime));
			httpPost.setEntity(multipartContent);

			HttpResponse response = httpClient.execute(httpPost, httpContext);
			// Only status 200 yields a body; any other status returns null, which onPostExecute
			// reports as what 204.
			if (response.getStatusLine().getStatusCode() == 200) {
				serverResponse = EntityUtils.toString(response.getEntity());
			} else {
				serverResponse = null;
			}
		} catch (IOException e) {
			httpClient.getConnectionManager().shutdown();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return serverResponse;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			if (handler != null) {
				handler.sendEmptyMessage(204);
			}
		} else {
			JSONObject json;
			try {
				json = new JSONObject(result);
				int code = json.getInt("code");
				// Code 1 sends what 208, code 0 sends 205, and any other code sends nothing.
				switch (code) {
				case 1:
					int currentImagehas = diyData.getIntegerData(
							activity, "diy_currentImage", 0);
					HashMap<String, Object> diymap = new HashMap<String, Object>();
					// Only the final upload's reply is read for paths.recorderfullpath; it is
					// stored under coverImagePath, the key GetCoverAsyncTask's constructor reads,
					// and image replies leave that key out.
					if (currentImagehas + 1 == allcount) {
						JSONObject path_json = json
								.getJSONObject("paths");
						String recorderfullpath = path_json
								.getString("recorderfullpath");
						diymap.put("coverImagePath",
								recorderfullpath);
					}
					diymap.put("chapterid", chapterid);
					diymap.put("indexno", indexno);
					diymap.put("diytitle", diytitle);
					diymap.put("allcount", allcount);
					if (handler != null) {
						Message msg = Message.obtain();
						// arg1 repeats allcount alongside the map in obj.
						msg.arg1 = allcount;
						msg.what = 208;
						msg.obj = diymap;
						handler.sendMessage(msg);
					}
					break;
				case 0:
					if (handler != null) {
						handler.sendEmptyMessage(205);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(204);
				}
			}
		}
	}

	@Override
	protected void onCancelled() {
		// Shows a short toast on the UI thread when the task is cancelled.
		cancel(true);
		Toast.makeText(activity, "上传取消", Toast.LENGTH_SHORT)
				.show();
		super.onCancelled();
	}

	/**
	 * When isopen is 1, maps the three stored audience flags to one code. Each flag is either 0 or
	 * its own digit (friends 2, concerns 3, fensi 4), and the code joins the set digits in that
	 * order, so friends 2 and fensi 4 give 24. All zero keeps 1, any other combination also leaves
	 * 1, and an isopen other than 1 becomes 0.
	 */
	int getIsOpen() {
		if (isopen == 1) {
			int friend = diyData.getIntegerData(activity,
					"friends", 0);
			int concern = diyData.getIntegerData(activity,
					"concerns", 0);
			int fensi = diyData.getIntegerData(activity, "fensi",
					0);
			if (friend == 0 && concern == 0 && fensi == 0) {
				isopen = 1;
			} else if (friend == 0 && concern == 0 && fensi == 4) {// 粉丝可见
				isopen = 4;
			} else if (friend == 0 && concern == 3 && fensi == 0) {// 关注可见
				isopen = 3;
			} else if (friend == 0 && concern == 3 && fensi == 4) {// 粉丝、关注可见
				isopen = 34;
			} else if (friend == 2 && concern == 0 && fensi == 0) {// 好友可见
				isopen = 2;
			} else if (friend == 2 && concern == 0 && fensi == 4) {// 好友、粉丝可见
				isopen = 24;
			} else if (friend == 2 && concern == 3 && fensi == 0) {// 好友、关注可见
				isopen = 23;
			} else if (friend == 2 && concern == 3 && fensi == 4) {// 好友、关注、粉丝可见
				isopen = 234;
			}
		} else {
			isopen = 0;
		}
		return isopen;
	}
}
