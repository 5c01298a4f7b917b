/*
 * Uploads one timeline resource file as a multipart POST with the parts upfile, loginuid, type
 * "100" and resfilename, then maps the JSON reply to Handler messages. The progress listener and
 * onProgressUpdate are both empty, so no progress is shown. A non-200 status or an IOException
 * gives null and sends 204. Code 0 sends 205, code 1 sends 203, a parse error sends 204, and any
 * other code sends nothing.
 */
package com.norrorix.album.store.upload.time;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.norrorix.album.store.upload.CustomMultipartEntity;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.http.HttpClientUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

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

/**
 * 时光轴资源文件上传
 * 
 * 
 */
public class TimeHttpMultipartPost extends AsyncTask<String, Integer, String> {

	private Handler handler;
	private Activity activity;
	private GetNormalInfo normalInfo;
	private String uid;
	private String filepath;

	public TimeHttpMultipartPost(Activity activity, String musicMd5,
			String filepath, Handler handler) {
		super();
		normalInfo = new GetNormalInfo();

		this.activity = activity;
		// Appending "" turns the uid into the string sent as the "loginuid" part.
		uid = normalInfo.getUserUid(activity) + "";
		this.handler = handler;
		this.filepath = filepath;
	}

	@Override
	protected String doInBackground(String... params) {
		String serverResponse = null;
		HttpClient httpClient = null;

		// A task cancelled before it starts skips the request and returns null; AsyncTask then
		// calls onCancelled instead of onPostExecute.
		if (!isCancelled()) {
			try {
				httpClient = HttpClientUtil.getHttpClient();
				HttpContext httpContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost(
						"http://api.example:8080/jmcomicv2/v3/appclient/generalmanage.json");

				// Sent as UTF-8 in browser-compatible mode; the listener ignores every byte count
				// it receives.
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE, null,
						Charset.forName("UTF-8"), new CustomMultipartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {
							}
						});
				multipartContent.addPart("upfile", new FileBody(new File(
						filepath)));
				multipartContent.addPart("loginuid", new StringBody(uid));
				multipartContent.addPart("type", new StringBody("100"));
				// resfilename is the last "/" segment of the path, e.g. "/sdcard/a/b.png" gives
				// "b.png".
				String[] filepaths = filepath.split("/");
				multipartContent.addPart("resfilename", new StringBody(
						filepaths[filepaths.length - 1]));
				// Send it
				httpPost.setEntity(multipartContent);

				// Execute and get the response.
				HttpResponse response = httpClient.execute(httpPost, httpContext);

				// Any status other than 200 leaves null, which onPostExecute treats as a network
				// failure.
				if (response.getStatusLine().getStatusCode() == 200) {
					serverResponse = EntityUtils.toString(response.getEntity());
				} else {
					serverResponse = null;
				}

			} catch (IOException e) {
			} finally {
				// Shuts the client's connection manager down after the request, whether it
				// succeeded or threw.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return serverResponse;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(String result) {
		System.out.println("TimeHttpMultipartPost = " + result);
		if (result == null) {
			// 网络未连接或网络信号太差
			if (handler != null) {
				handler.sendEmptyMessage(204);
			}
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				// Codes other than 0 and 1 fall through the switch and send nothing.
				switch (code) {
				case 0:
					if (handler != null) {
						handler.sendEmptyMessage(205);
					}
					break;

				case 1:
					if (handler != null) {
						handler.sendEmptyMessage(203);
					}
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
		// Shown on the UI thread when the task is cancelled; no Handler message is sent in this
		// case.
		Toast.makeText(activity, "上传取消", Toast.LENGTH_SHORT).show();
		super.onCancelled();
	}
}
