/*
 * Fetches the lyrics for one song and passes the text to the GetLrcResultFilter, or an empty
 * string when none is found. start asks the server whether a lyric file named lrcname exists. If
 * it does, start recreates the local file in the music folder, downloads it on an AsyncTask, and
 * reads it back once the download ends. If the check fails, the server says no, or the download
 * leaves an empty file, getData fetches a music root URL and getLrc requests the .lrc named after
 * songfileName from there. lrcfile is shared between start and downLrcTask, so the task must run
 * only after start has set it.
 */
package com.norrorix.album.store.utils.thread;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.GetLrcResultFilter;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAndDownLrcThread {
	private Context mContext;
	private String lrcname;
	/**
	 * Set in start just before the download task runs, then written by doInBackground and read by
	 * onPostExecute.
	 */
	File lrcfile;

	private String mMusicFile;

	private GetLrcResultFilter mFilter;
	private String songfileName;

	public CheckAndDownLrcThread(Context context, String lrcname, GetLrcResultFilter mFilter, String songfileName) {
		super();
		mContext = context;
		this.lrcname = lrcname;
		this.mFilter = mFilter;
		mMusicFile = ConstansInfo.getMUSIC_FILE(mContext);
		this.songfileName = songfileName;
	}

	public void start() {
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("songfilename", lrcname);
		OkHttpUtils.get().url(Util.GetRightUrl2("AudioUploadAction_checkAudioLrcExist", mContext)).params(map).build()
				.execute(new StringCallback() {
					@Override
					public void onResponse(String response) {

						JSONObject jsonb;
						try {
							jsonb = new JSONObject(response);
							// Both the code and this exact message must match for the download to
							// start; any other answer goes to the getData fallback.
							if (jsonb.getString("code").equals("1") && jsonb.getString("msg").equals("文件存在")) {
								String uString = jsonb.getString("preurl") + lrcname;

								lrcfile = new File(mMusicFile + lrcname);

								// Deleting and re-creating leaves an empty file, so if the
								// download writes nothing, onPostExecute sees length 0 and falls
								// back.
								if (lrcfile.exists()) {
									lrcfile.delete();
								}

								try {
									lrcfile.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
								new downLrcTask().execute(uString);
							} else {
								getData();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(Call call, Exception e) {
						getData();
					}
				});
	}

	private void getData() {
		OkHttpUtils.get().url(Util.GetRightUrl2("AudioRootAction_getRoot", mContext)).build()
				.execute(new StringCallback() {
					@Override
					public void onBefore(Request request) {

					}

					@Override
					public void onError(Call call, Exception e) {
						mFilter.getlrcresult("");
					}

					@Override
					public void onResponse(String result) {
						try {
							

							JSONObject jsonObject = new JSONObject(result);
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							// An empty data array reports no lyrics.
							if (jsonArray.length() > 0) {
								JSONObject resObject = jsonArray.getJSONObject(0);
								getLrc(resObject.getString("musicroot"));
							} else {
								mFilter.getlrcresult("");
							}

						} catch (JSONException e) {
							Util.toastMessage(mContext, e.toString());
							
						}
					}
				});
	}

	/**
	 * 根据音乐根地址拼接歌词地址并获取歌词
	 * 
	 * @param musicroot
	 */
	private void getLrc(String musicroot) {
		System.out.println("AddLrcActivity.getLrc() " + musicroot);

		// Splits on a literal dot and keeps the text before the first one, e.g. "song.mp3" gives
		// "song", so the URL ends in "song.lrc"; "a.b.mp3" would give "a".
		String songfilenames[] = songfileName.split("\\.");

		String url = musicroot + songfilenames[0] + ".lrc";
		System.out.println("AddLrcActivity.getLrc() " + url);

		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onResponse(String result) {
				// 返回的是 JSON 说明没有歌词
				try {
					// A body that parses as a JSON object is a server reply rather than lyrics, so
					// the result is empty; if parsing throws, the raw body is taken as the lyric
					// text.
					JSONObject showJson = new JSONObject(result);
					mFilter.getlrcresult("");
				} catch (JSONException e) {
					mFilter.getlrcresult(result);
				}
			}

			@Override
			public void onAfter() {
			}

			@Override
			public void onError(Call call, Exception e) {
				// Routing through onResponse("") still ends empty, because parsing "" throws and
				// the catch passes "" on; only other errors also show a toast.
				if (e instanceof java.lang.RuntimeException || e instanceof FileNotFoundException) {
					onResponse("");
				} else {
					mFilter.getlrcresult("");
					Util.toastMessage(mContext, e.toString());
				}
			}
		});
	}

	// 下载歌词文件
	private class downLrcTask extends AsyncTask<String, R.integer, R.integer> {
		@Override
		protected R.integer doInBackground(String... params) {
			InputStream iStream = null;
			FileOutputStream fos = null;
			try {
				URL httpUrl = new URL(params[0]);
				HttpURLConnection httpconnection = (HttpURLConnection) httpUrl.openConnection();
				httpconnection.setRequestMethod("GET");
				httpconnection.connect();
				// Only a 200 status copies the body; any other code leaves the file empty, which
				// sends onPostExecute to getData.
				if (httpconnection.getResponseCode() == 200) { // 判断是否连接成功
					iStream = httpconnection.getInputStream();
					fos = new FileOutputStream(lrcfile);
					byte[] lrcbytes = new byte[1024];
					int lrclen = -1;

					// Writes only the lrclen bytes each read returned, so a final partial chunk of
					// the 1024-byte buffer adds no stale bytes.
					while ((lrclen = iStream.read(lrcbytes)) != -1) {
						fos.write(lrcbytes, 0, lrclen);
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Removing the partial file makes onPostExecute see it missing and try the getData
				// path.
				lrcfile.delete();
			} finally {
				try {
					iStream.close();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(R.integer result) {
			super.onPostExecute(result);

			// File.length() is 0 for a missing file, so the exists check and the size check both
			// lead to the fallback.
			int lrcfilelen = (int) lrcfile.length();

			if (lrcfile.exists() && lrcfilelen > 0) {
				// 本地存在
				String lrccontent = FileHelper.getIntance().readFile(lrcfile);
				

				mFilter.getlrcresult(lrccontent);
			} else {
				getData();
			}

		}
	}

}
