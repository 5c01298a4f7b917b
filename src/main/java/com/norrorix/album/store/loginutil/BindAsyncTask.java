/*
 * Binds a third-party account to the logged-in user, and fills in the local profile from that
 * account when it lacks a name or avatar. type 1 follows the QQToken path; any other type follows
 * the Weibo token path. doInBackground posts the bind request, and onPostExecute records the bind
 * id in UserDao. It then either stops there or fetches the remote profile, whose callback posts
 * message 1 to handler. That starts GetImageAsyncTask, which saves the avatar as
 * headphoto_image.png, and then UserInfoUploadAsyncTask, which uploads it with the profile. One
 * waitDialog is shared by all three tasks, and any of them may dismiss it.
 */
package com.norrorix.album.store.loginutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.Utils;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.oauth.BindLoginActivity;
import com.norrorix.album.store.oauth.SettingPasswordActivity;
import com.norrorix.album.store.upload.CustomMusicMultipartEntity;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.http.HttpClientUtil;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.utils.RemoteManager;
import com.norrorix.album.store.utils.SdCardUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.UsersAPI;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BindAsyncTask extends AsyncTask<String, Integer, String> {
	private Activity activity;
	private Oauth2AccessToken mAccessToken;
	private QQToken token;
	private int type;
	private SdCardUtil sdCardURL;
	private String bindid;
	/**
	 * Set from SdCardUtil in both constructors and again in getBitmap. The file is opened as new
	 * File(dir, name) but its path is also built as dir + name, so both name one file only when
	 * dir ends with a separator.
	 */
	private String dir = "";
	private WaitDialog waitDialog;
	/**
	 * Created with the no-argument constructor, so it is bound to the thread that built the task.
	 * Only what 1 is handled; its obj is a map with keys url and userInfo.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				// The download task gets BindLoginActivity.intance as its context, not the
				// activity field.
				GetImageAsyncTask gitask = new GetImageAsyncTask((String) map.get("url"), BindLoginActivity.intance, (UserInfo) map.get("userInfo"));
				gitask.execute();
				break;
			}
		};
	};

	/**
	 * Weibo constructor: token stays null, so this pairs with any type other than 1.
	 */
	public BindAsyncTask(int type, String bindid, Activity activity, Oauth2AccessToken mAccessToken) {
		this.type = type;
		this.bindid = bindid;
		this.activity = activity;
		this.mAccessToken = mAccessToken;
		sdCardURL = new SdCardUtil(activity);
		dir = sdCardURL.getfilePath();
	}

	/**
	 * QQ constructor: mAccessToken stays null, so this pairs with type 1.
	 */
	public BindAsyncTask(int type, String bindid, Activity activity, QQToken token) {
		this.type = type;
		this.bindid = bindid;
		this.activity = activity;
		this.token = token;
		sdCardURL = new SdCardUtil(activity);
		dir = sdCardURL.getfilePath();
	}

	@Override
	protected void onPreExecute() {
		// The dialog is only built and given a type-specific message here.
		waitDialog = new WaitDialog(activity);
		if (type == 1) {
			waitDialog.setMessage("正在绑定腾讯QQ中...");
		} else {
			waitDialog.setMessage("正在绑定新浪微博中...");
		}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		// params go to RemoteManager unchanged; type picks the QQ or the Weibo bind endpoint.
		RemoteManager remoteManager = new RemoteManager();
		String result = null;
		if (type == 1) {
			result = remoteManager.getRemoteData(RemoteManager.QQ_BIND_THIRD, params);
		} else {
			result = remoteManager.getRemoteData(RemoteManager.SINA_BIND_THIRD, params);
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result means no reply came back, and it is reported as a network failure.
		if (result == null) {
			waitDialog.dismiss();
			Toast.makeText(activity, "授权失败,请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				// Code 0 is a refusal whose msg is shown; any other code counts as a successful
				// bind.
				if (code == 0) {
					waitDialog.dismiss();
					String msg = jsonObject.getString("msg");
					Toast.makeText(activity, "授权失败," + msg, 300).show();
				} else {
					// The bind id is stored against the current uid before the profile is checked,
					// so it stays recorded even if the later steps fail.
					if (type == 1) {
						UserDao.getInstan(activity).updateUserqqbindId(bindid, GetNormalInfo.getIntance().getUserUid(activity));
					} else {
						UserDao.getInstan(activity).updateUsersinabindId(bindid, GetNormalInfo.getIntance().getUserUid(activity));
					}
					UserInfo userInfo = UserDao.getInstan(activity).readUser(GetNormalInfo.getIntance().getUserUid(activity));
					// The flow ends here only when both username and avatar URL are non-empty;
					// otherwise the profile is fetched from the third party.
					if (userInfo.username.length() != 0 && userInfo.avatarimgurl.length() != 0) {
						waitDialog.dismiss();
						Toast.makeText(activity, "授权成功", Toast.LENGTH_SHORT).show();
					} else {
						GetUserInfo();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	void GetUserInfo() {
		if (type == 1) {
			tencent();
		} else {
			sina();
		}
	}

	/**
	 * The token's uid must parse as a long. The reply arrives in mListenerImpl.
	 */
	void sina() {
		UsersAPI mUsersAPI = new UsersAPI(mAccessToken);
		long uid = Long.parseLong(mAccessToken.getUid());
		mUsersAPI.show(uid, new mListenerImpl());
	}

	/**
	 * The profile reply comes through this listener. onError and onCancel do nothing, so on those
	 * paths the chain simply stops.
	 */
	void tencent() {
		com.tencent.connect.UserInfo mUserInfo = new com.tencent.connect.UserInfo(BindLoginActivity.intance, token);
		IUiListener listener = new IUiListener() {

			@Override
			public void onError(UiError arg0) {
			}

			@Override
			public void onComplete(Object response) {
				try {
					UserInfo userInfo = new UserInfo();
					JSONObject jsonObject = new JSONObject(response.toString());
					userInfo.username = jsonObject.getString("nickname");
					String gender = jsonObject.getString("gender");
					String province = jsonObject.getString("province");
					String city = jsonObject.getString("city");
					// Province and city are joined by one space, e.g. A and B give "A B".
					userInfo.address = province + " " + city;
					// The two gender strings map to 1 and 2 and anything else to -1. These are the
					// same codes mListenerImpl gives for m and f.
					if (gender.equals("男")) {
						userInfo.male = 1;
					} else if (gender.equals("女")) {
						userInfo.male = 2;
					} else {
						userInfo.male = -1;
					}
					String url = jsonObject.getString("figureurl_qq_2");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("userInfo", userInfo);
					map.put("url", url);
					// The map goes through handler, so the download task starts from the handler's
					// thread rather than straight from this callback.
					Message message = Message.obtain();
					message.what = 1;
					message.obj = map;
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancel() {

			}
		};
		mUserInfo.getUserInfo(listener);
	}

	/**
	 * Called on the GetImageAsyncTask worker thread. Any old headphoto_image.png is deleted first,
	 * so a non-200 reply leaves no file behind. On HTTP 200 the stream is copied to the file and
	 * the bitmap comes from userImageMatrix(path, context, 150, 2). Any other status, or any
	 * exception, returns null.
	 */
	public Bitmap getBitmap(String url, Context context) {
		Bitmap bitmap = null;
		try {

			dir =sdCardURL.getfilePath();
			File f = new File(dir, "headphoto_image.png");
			if (f.exists()) {
				f.delete();
			}
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			// Connect and read each time out after 30 seconds.
			httpConn.setConnectTimeout(30000);
			httpConn.setReadTimeout(30000);
			int responseCode = httpConn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = httpConn.getInputStream();
				OutputStream outputStream = new FileOutputStream(f);
				Utils.CopyStream(is, outputStream);
				outputStream.close();
				PhotoFileCopyUtils photoFileCopyUtils = new PhotoFileCopyUtils();
				String path = dir + "headphoto_image.png";
				bitmap = photoFileCopyUtils.userImageMatrix(path, context, 150, 2);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}

	public class GetImageAsyncTask extends AsyncTask<String, Integer, Bitmap> {
		private String url;
		private Context context;
		private UserInfo userInfo;

		public GetImageAsyncTask(String url, Context context, UserInfo userInfo) {
			this.url = url;
			this.context = context;
			this.userInfo = userInfo;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		};

		@Override
		protected Bitmap doInBackground(String... params) {
			return getBitmap(url, context);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null bitmap means the download or image step failed, and the dialog is closed with
			// an error.
			if (result == null) {
				waitDialog.dismiss();
				Toast.makeText(context, "授权失败,请重试", Toast.LENGTH_SHORT).show();
			} else {
				File file =  new File(dir, "headphoto_image.png");
				// The upload runs only if the file is still on disk. Otherwise the bind is
				// reported as successful and the password screen opens without uploading the
				// profile.
				if(file.exists()){
					UserInfoUploadAsyncTask task = new UserInfoUploadAsyncTask(BindLoginActivity.intance, userInfo, dir + "headphoto_image.png");
					task.execute();				
				} else {
					waitDialog.dismiss();
					Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
					inintTootherActivity();
				}
				super.onPostExecute(result);
			}

		}

	}

	public class UserInfoUploadAsyncTask extends AsyncTask<String, Integer, String> {
		private String filePath;
		private UserInfo userInfo;

		public UserInfoUploadAsyncTask(Activity activity, UserInfo userInfo, String filePath) {
			this.userInfo = userInfo;
			this.filePath = filePath;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		};

		/**
		 * Sends a multipart form: the avatar as upfile, type 1021, the current uid, UTF-8 username
		 * and address, and the gender code. Returns the response body on status 200; any other
		 * status or any exception gives null. The connection manager is shut down on every path.
		 */
		@Override
		protected String doInBackground(String... params) {
			String returnMsg = null;
			HttpClient httpClient = null;
			try {
				httpClient = HttpClientUtil.getHttpClient();
				HttpContext httpContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost("http://api.example:8080/jmcomicv2/v3/appclient/generalmanage.json");
				// The progress callback ignores the byte counts.
				CustomMusicMultipartEntity multipartContent = new CustomMusicMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"), new CustomMusicMultipartEntity.ProgressListener() {

					@Override
					public void transferred(long num) {
					}
				});
				// We use FileBody to transfer an image
				multipartContent.addPart("upfile", new FileBody(new File(filePath)));
				multipartContent.addPart("type", new StringBody("1021"));
				multipartContent.addPart("userid", new StringBody(GetNormalInfo.getIntance().getUserUid(activity) + ""));
				multipartContent.addPart("username", new StringBody(userInfo.username, Charset.forName("UTF-8")));
				multipartContent.addPart("useraddress", new StringBody(userInfo.address, Charset.forName("UTF-8")));
				multipartContent.addPart("usermale", new StringBody(userInfo.male + ""));
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost, httpContext);
				if (response.getStatusLine().getStatusCode() == 200) {
					returnMsg = EntityUtils.toString(response.getEntity());
				} else {
					returnMsg = null;
				}
			} catch (Exception e) {
				httpClient.getConnectionManager().shutdown();
				return returnMsg;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return returnMsg;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed first, whatever the outcome.
			waitDialog.dismiss();
			if (result == null) {
				Toast.makeText(activity, "授权失败,请重试", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// Code 0 shows the server msg. Any other code takes the server's uid and
					// avatar name and builds fullheadphotopath as userimgpath + uid + separator +
					// avatarimgurl, e.g. base/, 7 and a.png give base/7/a.png. The record is then
					// saved with updateOauthUser.
					if (code == 0) {
						String msg = jsonObject.getString("msg");
						Toast.makeText(activity, "授权失败," + msg, Toast.LENGTH_SHORT).show();
					} else {
						JSONObject pathsJsonObject = jsonObject.getJSONObject("paths");
						String userimgpath = pathsJsonObject.getString("userimgpath");
						userInfo.avatarimgurl = jsonObject.getString("avatarimgurl");
						userInfo.uid = jsonObject.getInt("uid");
						userInfo.fullheadphotopath = userimgpath + userInfo.uid + File.separator + userInfo.avatarimgurl;
						UserDao.getInstan(activity).updateOauthUser(userInfo);
						Toast.makeText(activity, "授权成功", Toast.LENGTH_SHORT).show();
						inintTootherActivity();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Weibo profile callback. An empty response and the error callbacks end the chain without
	 * feedback. location becomes address, screen_name becomes username, m and f map to 1 and 2,
	 * and avatar_large is the image URL.
	 */
	class mListenerImpl implements RequestListener {

		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				try {
					UserInfo userInfo = new UserInfo();
					JSONObject jsonObject = new JSONObject(response);
					userInfo.address = jsonObject.getString("location");
					userInfo.username = jsonObject.getString("screen_name");
					String gender = jsonObject.getString("gender");
					userInfo.male = -1;
					if (gender.equals("m")) {
						userInfo.male = 1;
					} else if (gender.equals("f")) {
						userInfo.male = 2;
					} else {
						userInfo.male = -1;
					}
					Map<String, Object> map = new HashMap<String, Object>();
					String url = jsonObject.getString("avatar_large");
					map.put("userInfo", userInfo);
					map.put("url", url);
					Message message = Message.obtain();
					message.what = 1;
					message.obj = map;
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onIOException(IOException arg0) {
		}

		@Override
		public void onError(WeiboException arg0) {
		}

		@Override
		public void onComplete4binary(ByteArrayOutputStream arg0) {
		}
	}

	/**
	 * Opens SettingPasswordActivity from activity. It is reached only after a fetched profile,
	 * either when the avatar file is missing or after a successful upload.
	 */
	void inintTootherActivity() {
		Intent intent = new Intent();
		intent.setClass(activity, SettingPasswordActivity.class);
		activity.startActivity(intent);
	}

}
