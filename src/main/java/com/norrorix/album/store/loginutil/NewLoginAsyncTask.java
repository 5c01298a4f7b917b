/*
 * Runs a login or registration call in the background and stores the returned account locally.
 * With type 1 it calls the login endpoint. A code 0 reply starts a second task of type 2 that
 * registers an account built from the device IMEI, so one failed login chains into one
 * registration. On success praJSON starts the message service at the returned server address,
 * inserts a UserInfo read from the JSON and saves uid, username and socialid. Handler message 100
 * is the only signal sent back, for success and failure alike.
 */
package com.norrorix.album.store.loginutil;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.msg.ServiceHelper;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteDataManager;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class NewLoginAsyncTask extends AsyncTask<String, Integer, String> {
	private Context context;
	private Handler handler;
	private int type;

	public NewLoginAsyncTask(Handler handler, Context context, int type) {
		this.handler = handler;
		this.context = context;
		this.type = type;
	};

	@Override
	protected String doInBackground(String... params) {
		// params go to RemoteDataManager unchanged; type 1 selects USER_LOGIN and any other type
		// USER_REGISTER.
		String result = "";
		RemoteDataManager remoteDataManager = new RemoteDataManager();
		if (type == 1) {
			result = remoteDataManager.getRemoteData(RemoteDataManager.USER_LOGIN, params);
		} else {
			result = remoteDataManager.getRemoteData(RemoteDataManager.USER_REGISTER, params);
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			handler.sendEmptyMessage(100);
		}
		// A non-null result that fails to parse still sends 100, so the handler hears back.
		try {
			JSONObject jsonObject = new JSONObject(result);
			praJSON(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			if (result != null) {
				handler.sendEmptyMessage(100);
			}
		}
		super.onPostExecute(result);
	}

	void praJSON(JSONObject jsonObject) {
		try {
			int code = jsonObject.getInt("code");
			// Code 0 means failure; any other code is read as a logged-in account.
			if (code == 0) {
				if (type == 1) {
					// Login failed: register a new account keyed on the device IMEI
					NewLoginAsyncTask task = new NewLoginAsyncTask(handler, context, 2);
					// The IMEI becomes the email prefix and also fills the last two register
					// params.
					String imei = GetNormalInfo.getIntance().getimeiInfo(context);
					task.execute("http://api.example:8080/jmcomicv2/v1/user/register.json", imei + "@mail.example", imei, imei);
				} else {
					handler.sendEmptyMessage(100);
				}
			} else {
				JSONObject pathsJsonObject = jsonObject.getJSONObject("paths");
				String userimgpath = pathsJsonObject.getString("userimgpath");
				String serverip = pathsJsonObject.getString("serverip");
				String serverport = pathsJsonObject.getString("serverport");
				// The service is started with serverip and serverport from paths before the user
				// record is built.
				ServiceHelper.getIntance().isServiceStart(context, serverip, serverport);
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
				// The path is userimgpath + uid + separator + avatar file, e.g. base/, 42 and
				// a.png give base/42/a.png.
				userInfo.fullheadphotopath = userimgpath + userInfo.uid + File.separator + userInfo.avatarimgurl;
				userInfo.usay = jsonObject.getString("usay");
				userInfo.sinawbbindid = jsonObject.getString("sinawbbindid");
				userInfo.friendscount = jsonObject.getInt("friendscount");
				userInfo.socialid = jsonObject.getString("socialid");
				userInfo.username = jsonObject.getString("username");
				userInfo.fanscount = jsonObject.getInt("fanscount");
				userInfo.address = jsonObject.getString("address");
				userInfo.useremail = jsonObject.getString("useremail");
				UserDao.getInstan(context).insertUser(userInfo);
				GetNormalInfo.getIntance().setUidAndUsernameAndscolidToLocal(context, userInfo.uid + "", userInfo.username, userInfo.socialid);
				handler.sendEmptyMessage(100);
			}
		} catch (Exception e) {
			// A missing key or a wrong type resets the stored uid to "0", with empty username and
			// socialid, and then sends 100.
			GetNormalInfo.getIntance().setUidAndUsernameAndscolidToLocal(context, "0", "", "");
			handler.sendEmptyMessage(100);
		}
	}

	/**
	 * Scans the list in order and returns true at the first service whose class name equals
	 * className; an empty list gives false.
	 */
	public boolean serviceIsStart(List<ActivityManager.RunningServiceInfo> serviceInfos, String className) {
		boolean is = false;
		for (int i = 0; i < serviceInfos.size(); i++) {
			if (className.equals(serviceInfos.get(i).service.getClassName())) {
				is = true;
				break;
			}
		}
		return is;
	}
}
