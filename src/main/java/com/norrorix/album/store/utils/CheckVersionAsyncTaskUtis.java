/*
 * Asks a server in the background (RemoteManager request type 6) for the app's version list and
 * treats the last entry as the latest version. If that entry's version_code differs from the
 * installed one, it stores "1" under updateState in the "update" preferences and shows a download
 * prompt. Otherwise it stores "0". A response code other than 1 shows a server-busy toast instead.
 */
package com.norrorix.album.store.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionAsyncTaskUtis {

	/***
	 * 更新
	 * @param code 1 有更新 0 最新版本
	 * @param activity
	 */
	public static void updateState(String code,Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences("update",
				activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("updateState", code);
		editor.commit();
	}
	
	/**
	 * doInBackground runs on a worker thread and onPostExecute runs on the UI thread, where
	 * dialogs and toasts may be shown.
	 */
	public static class CheckVersionAsyncTask extends
			AsyncTask<String, Integer, String> {
		/**
		 * Stays null with the two-argument constructor, so onPostExecute skips dismissing it.
		 */
		private WaitDialog JceDialog;
		private Activity activity;
		private int version_code;

		public CheckVersionAsyncTask(Activity activity,
				int version_code) {
			this.activity = activity;
			this.version_code =  version_code;
		}

		public CheckVersionAsyncTask(Activity activity,
				WaitDialog JceDialog, int version_code) {
			this.activity = activity;
			this.JceDialog = JceDialog;
			this.version_code = version_code;
		}

		@Override
		protected String doInBackground(String... parms) {
			// The execute arguments are passed unchanged as request parameters.
			RemoteManager remoteManager = new RemoteManager();
			String result = remoteManager.getRemoteData(
					6, parms);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (JceDialog != null) {
				JceDialog.dismiss();
			}
			// A null result ends without any UI feedback and leaves updateState unchanged.
			if (result != null) {
				try {
					JSONObject resultObj = new JSONObject(result);
					// Expects {code, paths:{downpath}, datas:[{version_code, apk_url, apk_msg,
					// version_name}]}. An empty datas array makes getJSONObject(-1) throw, and the
					// catch below handles it.
					if (resultObj.getInt("code") == 1) {
						JSONObject path = resultObj.getJSONObject("paths");
						String downpath = path.getString("downpath");

						JSONArray jsonArray = resultObj.getJSONArray("datas");
						JSONObject reObject = jsonArray.getJSONObject(jsonArray
								.length() - 1);
						int VersionCode = reObject.getInt("version_code");
						// Any difference counts as an update, not only a higher code.
						if (VersionCode != version_code) {
							updateState("1", activity);
							String apkUrl = reObject.getString("apk_url");
							// The relative APK path is appended to the download prefix, so "dl/"
							// and "app.apk" give "dl/app.apk".
							apkUrl = downpath + apkUrl;
							String apkMsg = reObject.getString("apk_msg");
							String viersionName = reObject
									.getString("version_name");

							// Skips the dialog when the activity is already closing.
							if (!activity.isFinishing()) {
								ShowDialogUtils.promptDownload(apkUrl, apkMsg,
										viersionName, activity);
							}
						}else {
							updateState("0", activity);
						}
					} else {
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.jm_server_busy_str),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Parse errors are only printed, so updateState keeps its previous value.
					e.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}
	}
}
