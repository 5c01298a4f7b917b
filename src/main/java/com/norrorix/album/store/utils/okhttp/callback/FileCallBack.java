/*
 * Writes a response body to destFileDir/destFileName on the network thread and returns the file,
 * which RequestCall passes to onResponse. The folder is created if missing and an existing file is
 * overwritten. After each chunk, the share read so far is posted to the main thread as inProgress.
 */
package com.norrorix.album.store.utils.okhttp.callback;

import com.norrorix.album.store.utils.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Saves the response body as destFileDir/destFileName, reporting the share read (0..1) to
 * inProgress, and hands the saved file to onResponse.
 */
public abstract class FileCallBack extends Callback<File> {
	private String destFileDir;
	private String destFileName;

	public FileCallBack(String destFileDir, String destFileName) {
		this.destFileDir = destFileDir;
		this.destFileName = destFileName;
	}

	@Override
	public File parseNetworkResponse(Response response) throws IOException {
		InputStream is = null;
		FileOutputStream fos = null;
		byte[] buf = new byte[2048];
		try {
			is = response.body().byteStream();
			// contentLength is -1 when the server sends no length. Progress is then not reported,
			// but the file is still written.
			final long total = response.body().contentLength();
			long sum = 0;
			File dir = new File(destFileDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, destFileName);
			fos = new FileOutputStream(file);
			int len;
			while ((len = is.read(buf)) != -1) {
				sum += len;
				fos.write(buf, 0, len);
				if (total > 0) {
					// For example, 2048 of 8192 bytes gives 0.25. The value is final per chunk, so
					// each posted Runnable keeps its own.
					final float progress = sum * 1.0f / total;
					OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
						@Override
						public void run() {
							inProgress(progress);
						}
					});
				}
			}
			fos.flush();
			return file;
		} finally {
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}
}
