/*
 * Uploads a file as a multipart POST with the user's uid and a caller-given size. It returns the
 * response body as a UTF-8 string, or null when there is no body or any exception occurs.
 * fileUpload is synchronized because the client, entity and json fields are shared by calls on one
 * instance. Each call resets those fields, creates a new client with 30-second connect and read
 * timeouts, and shuts its connection manager down in finally.
 */
package com.norrorix.album.store.upload;

import android.app.Activity;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HeadPhotoUploadUtis {
	private HttpClient httpclient;
	private HttpEntity entity;
	private static final int CONNECTION_TIMEOUT = 1000 * 30;
	private static final int SO_TIMEOUT = 1000 * 30;
	String json = null;

	public synchronized String fileUpload(File file, Activity context,
			int uid, long upfilesize) {
		// Reset first so a failed call returns null instead of the previous call's body.
		json = null;
		entity = null;
		try {
			httpclient = new DefaultHttpClient();
			HttpParams params = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(params,
					CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			HttpPost httppost = new HttpPost(
					"http://www.mvapp.example:8080/jmcomicv2/v1/recorder/useravatarimgupload.json");
			MultipartEntity mpEntity = new MultipartEntity();
			ContentBody upfile = new FileBody(file);
			mpEntity.addPart("upfile", upfile);
			// upfilesize is sent exactly as given and is not checked against file.length().
			mpEntity.addPart("uid", new StringBody(uid + ""));
			mpEntity.addPart(
					"upfilesize",
					new StringBody(upfilesize + ""));
			httppost.setEntity(mpEntity);
			HttpResponse response = httpclient.execute(httppost);
			entity = response.getEntity();
			if (entity != null) {
				json = EntityUtils.toString(entity, "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// consumeContent releases any unread entity content before the connection manager is
			// shut down.
			if (entity != null) {
				try {
					entity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			httpclient.getConnectionManager().shutdown();
		}
		return json;
	}
}
