/*
 * Collects the url, tag, headers, form params and files for a POST and builds a RequestCall. With
 * no files, the params become a url-encoded form body. Once addFile is called, the same params
 * become text parts of a multipart/form-data body, followed by one part per file in the order
 * added. The setters fill inherited fields and return this for chaining.
 */
package com.norrorix.album.store.utils.okhttp.builder;

import com.norrorix.album.store.utils.okhttp.request.RequestCall;
import com.norrorix.album.store.utils.okhttp.utils.Exceptions;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST request: a url-encoded form of the params, or a multipart body once a file is added.
 */
public class PostFormBuilder extends OkHttpRequestBuilder {
	/**
	 * Starts empty and is never replaced, so build can choose the body type by files.isEmpty().
	 */
	private List<FileInput> files = new ArrayList<FileInput>();

	@Override
	public PostFormBuilder url(String url) {
		this.url = url;
		return this;
	}

	@Override
	public PostFormBuilder tag(Object tag) {
		this.tag = tag;
		return this;
	}

	@Override
	public PostFormBuilder headers(Map<String, String> headers) {
		this.headers = headers;
		return this;
	}

	@Override
	public PostFormBuilder addHeader(String key, String val) {
		if (this.headers == null) {
			headers = new LinkedHashMap<String, String>();
		}
		headers.put(key, val);
		return this;
	}

	@Override
	public PostFormBuilder params(Map<String, String> params) {
		this.params = params;
		return this;
	}

	@Override
	public PostFormBuilder addParams(String key, String val) {
		if (this.params == null) {
			params = new LinkedHashMap<String, String>();
		}
		params.put(key, val);
		return this;
	}

	/**
	 * name is the form field. filename is sent as the part's file name and also picks its content
	 * type. The file's bytes are read when the body is written.
	 */
	public PostFormBuilder addFile(String name, String filename, File file) {
		files.add(new FileInput(name, filename, file));
		return this;
	}

	@Override
	public RequestCall build() {
		RequestBody body;
		if (files.isEmpty()) {
			FormBody.Builder formBuilder = new FormBody.Builder();
			// With no params, an empty form body is still sent.
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					formBuilder.add(entry.getKey(), entry.getValue());
				}
			}
			body = formBuilder.build();
		} else {
			MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
				}
			}
			for (FileInput fileInput : files) {
				// The type comes from the filename's extension, so a name ending in .jpg gives
				// image/jpeg. A name with no known extension is sent as application/octet-stream.
				String contentType = URLConnection.getFileNameMap().getContentTypeFor(fileInput.filename);
				if (contentType == null) {
					contentType = "application/octet-stream";
				}
				multipartBuilder.addFormDataPart(fileInput.key, fileInput.filename,
						RequestBody.create(MediaType.parse(contentType), fileInput.file));
			}
			body = multipartBuilder.build();
		}
		if (url == null) {
			Exceptions.illegalArgument("url can not be null.");
		}
		Request.Builder builder = new Request.Builder().url(url).tag(tag);
		if (headers != null) {
			builder.headers(Headers.of(headers));
		}
		// RequestCall wraps this body once more to report upload progress.
		return new RequestCall(builder.post(body).build());
	}

	/**
	 * One file part: the form field name, the name sent to the server and the local file.
	 */
	private static class FileInput {
		String key;
		String filename;
		File file;

		FileInput(String name, String filename, File file) {
			this.key = name;
			this.filename = filename;
			this.file = file;
		}
	}
}
