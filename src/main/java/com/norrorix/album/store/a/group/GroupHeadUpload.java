/*
 * Uploads one file as a multipart POST to a fixed server endpoint and returns the response body as
 * text, or null when there is no body or any step fails. The parts are the file under "upfile",
 * the user id under "loginuid" and a constant "type" of 1. fileUpload is synchronized because
 * json, entity and httpclient are instance fields shared by every call and reset at its start.
 */
package com.norrorix.album.store.a.group;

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
import org.apache.http.util.EntityUtils;

/**
 * 图片上传服务器
 */
public class GroupHeadUpload {
	String json = null;

	private HttpClient httpclient;

	private HttpEntity entity;


	@SuppressWarnings("deprecation")
	public synchronized String fileUpload(File file, Activity ctx, int uid,
			long upfilesize) {

		// These are reset so a failed call cannot return or release the previous upload's
		// response.
		json = null;
		entity = null;
		try {
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					"http.protocol.content-charset", "utf-8");

			// 设置上传文件的超时时间为一分钟
			httpclient.getParams()
					.setParameter("http.connection.timeout",
							60000);
			HttpPost httppost = new HttpPost(
					"http://www.album-host.example:8080/jmcomicv2/v2/appclient/generalupload.json");
			MultipartEntity mpEntity = new MultipartEntity();
			ContentBody upfile = new FileBody(file);
			mpEntity.addPart("upfile", upfile);
			mpEntity.addPart("loginuid", new StringBody(uid + ""));
			mpEntity.addPart("type", new StringBody("1"));
			httppost.setEntity(mpEntity);
			HttpResponse response = httpclient.execute(httppost);

			entity = response.getEntity();
			// A response without an entity leaves json null, which callers cannot tell apart from
			// a failure.
			if (entity != null) {
				json = EntityUtils.toString(entity, "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (entity != null) {
				try {
					// Releases the response stream before the connection manager is shut down.
					entity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Each call builds and shuts down its own client, so no connection is reused between
			// uploads.
			httpclient.getConnectionManager().shutdown();
		}
		return json;
	}

}
