/*
 * Sends a login request off the main thread, then on the main thread reads the JSON answer, stores
 * the user, records the uid, username and socialid locally, and starts the chat service at the
 * server address the answer gives. Whatever the outcome, the handler receives exactly one message
 * carrying the text to show.
 */
package com.norrorix.album.store.loginutil;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.msg.ServiceHelper;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;

import org.json.JSONObject;

/**
 * Logs in through goperate: type 1 by QQ id (loginbyqq), 2 by Sina id (loginbysinawb), 3 by
 * socialid and password (login). params: url, domethod, id[, password]. The user is saved as
 * NewLoginAsyncTask saves it, and the handler gets what 800 with "登录成功" or the reason.
 */
public class OauthLoginAsyncTask extends AsyncTask<String, Integer, String> {
	private Context context;
	private Handler handler;
	private int type;

	public OauthLoginAsyncTask(Handler handler, Context context, int type) {
		this.handler = handler;
		this.context = context;
		this.type = type;
	}

	@Override
	protected String doInBackground(String... params) {
		RemoteManager remoteManager = new RemoteManager();
		if (type == 1) {
			return remoteManager.getRemoteData(RemoteManager.QQLOGIN, params);
		} else if (type == 2) {
			return remoteManager.getRemoteData(RemoteManager.SINALOGIN, params);
		}
		// Any type other than 1 or 2 goes to USER_LOGIN.
		return remoteManager.getRemoteData(RemoteManager.USER_LOGIN, params);
	}

	@Override
	protected void onPostExecute(String result) {
		String text;
		// A null body means the request itself failed.
		if (result == null) {
			text = "登录失败,请检查网络";
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A code of 0 is the failure case, with msg as the reason; any other code counts
				// as success.
				if (jsonObject.getInt("code") == 0) {
					text = jsonObject.getString("msg");
				} else {
					praJSON(jsonObject);
					text = "登录成功";
				}
			} catch (Exception e) {
				text = "登录失败";
			}
		}
		Message message = Message.obtain();
		// The same what, 800, is sent for success and for every failure; only obj tells them
		// apart.
		message.what = 800;
		message.obj = text;
		handler.sendMessage(message);
		super.onPostExecute(result);
	}

	void praJSON(JSONObject jsonObject) throws Exception {
		// The chat server address comes from the nested paths object, not from the top level.
		JSONObject pathsJsonObject = jsonObject.getJSONObject("paths");
		String serverip = pathsJsonObject.getString("serverip");
		String serverport = pathsJsonObject.getString("serverport");
		UserInfo userInfo = new UserInfo();
		userInfo.uid = jsonObject.getInt("uid");
		userInfo.userpwd = jsonObject.getString("userpwd");
		userInfo.followscount = jsonObject.getInt("followscount");
		userInfo.qqbindid = jsonObject.getString("qqbindid");
		userInfo.birthday = jsonObject.getString("birthday");
		userInfo.emstatus = jsonObject.getString("emstatus");
		userInfo.chapterscount = jsonObject.getInt("chapterscount");
		userInfo.male = jsonObject.getInt("male");
		userInfo.avatarimgurl = jsonObject.getString("avatarimgurl");
		userInfo.usay = jsonObject.getString("usay");
		userInfo.sinawbbindid = jsonObject.getString("sinawbbindid");
		userInfo.socialid = jsonObject.getString("socialid");
		userInfo.username = jsonObject.getString("username");
		userInfo.fanscount = jsonObject.getInt("fanscount");
		userInfo.address = jsonObject.getString("address");
		userInfo.useremail = jsonObject.getString("useremail");
		UserDao.getInstan(context).insertUser(context, userInfo);
		GetNormalInfo.getIntance().setUidAndUsernameAndscolidToLocal(context, userInfo.uid + "", userInfo.username, userInfo.socialid);
		// The service is started with the address from this login answer.
		ServiceHelper.getIntance().isServiceStart(context, serverip, serverport);
	}
}
