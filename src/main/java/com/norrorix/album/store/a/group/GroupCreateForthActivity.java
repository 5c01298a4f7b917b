/*
 * Gets the device location, then sends a new group to the server with the cached icon file, the
 * saved group name, the tag from the launching intent, and the coordinates and city. onCreate
 * binds the views and starts LocationProvider, which reports back through the handler as message
 * 3; that stores the location list and calls readData. readData uploads through MyAsyncTask when a
 * uid exists; otherwise it starts a login task and returns, and the handler's case 100 runs the
 * same upload later. MyAsyncTask reads the new groupid, saves it locally and fills the views, and
 * the invite and details buttons then pass that groupID on.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.bean.group.Grouptag;
import com.norrorix.album.store.bean.group.SItude;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.loginutil.NewLoginAsyncTask;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupCreateForthActivity extends Activity implements
		View.OnClickListener {
	private Button next_btn, perfect_data;
	private RelativeLayout back_iv, load_view, invite_friend_rl;
	private ArrayList<SItude> msitudeList = new ArrayList<SItude>();
	private GetNormalInfo normalInfo;
	private ImageView group_icon;
	private ImageView reload_btn;
	private TextView group_name_tv;
	private TextView group_tag;
	private Bitmap groupicon;
	private String groupname;
	private Grouptag tag;
	/**
	 * Stays 0 until showJSON reads a successful response, so the buttons pass 0 if they are
	 * pressed before that or after a failed upload.
	 */
	private int groupID;
	/**
	 * Set by readFile and attached to the upload in MyAsyncTask, so readFile has to run before the
	 * task starts.
	 */
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_create_forth);
		init();
		getlocation();
	}

	public void init() {
		next_btn = (Button) findViewById(R.id.group_main_more_btn);
		perfect_data = (Button) findViewById(R.id.perfect_data);
		back_iv = (RelativeLayout) findViewById(R.id.back_view);
		load_view = (RelativeLayout) findViewById(R.id.load_view);
		invite_friend_rl = (RelativeLayout) findViewById(R.id.invite_friend_rl);
		group_name_tv = (TextView) findViewById(R.id.group_name_textView);
		group_tag = (TextView) findViewById(R.id.group_tag);
		group_icon = (ImageView) findViewById(R.id.group_icon);
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		// Gets the handler, so location results come back as messages on the UI thread.
		mLocationProvider = new LocationProvider(GroupCreateForthActivity.this,
				handler);
		normalInfo = new GetNormalInfo();
		next_btn.setOnClickListener(this);
		back_iv.setOnClickListener(this);
		invite_friend_rl.setOnClickListener(this);
		perfect_data.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.invite_friend_rl:
			Intent intent_invite = new Intent(GroupCreateForthActivity.this,
					GroupInviteActivity.class);
			intent_invite.putExtra("groupID", groupID);
			intent_invite.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_invite);
			break;
		case R.id.perfect_data:
			Intent intent_perfect_data = new Intent(
					GroupCreateForthActivity.this, GroupMessageActivity.class);
			intent_perfect_data.putExtra("roletype", 2);
			intent_perfect_data.putExtra("id", groupID);
			intent_perfect_data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_perfect_data);
			break;
		default:
			break;
		}

	}

	public void readData() {
		if (msitudeList.size() != 0) {
			String address;
			String City;
			if (msitudeList.size() == 0) {
				address = "0,0";
				City = "中国";
			} else {
				// Joins the first location's fields as "lat,lon"; for example, latitude 31.2 and
				// longitude 121.5 give "31.2,121.5".
				address = msitudeList.get(0).latitude + ","
						+ msitudeList.get(0).longitude;
				City = msitudeList.get(0).City;
			}
			// The loading view stays up until MyAsyncTask finishes.
			load_view.setVisibility(View.VISIBLE);
			reload_btn.setVisibility(View.INVISIBLE);
			// Falls back to "No Name" when the "group" store has no saved groupname.
			groupname = FileStorageXML.readXmlFile(
					GroupCreateForthActivity.this, "group", "groupname",
					"No Name");
			// Sets both groupicon, which setData shows, and file, which the upload sends; its
			// returned text is not used here.
			readFile();

			tag = new Grouptag();
			tag = (Grouptag) getIntent().getSerializableExtra("tag");
			String Tag = tag.toString().trim();
			try {
				// Encodes the tag to UTF-8 bytes and decodes them again with the platform default
				// charset.
				Tag = new String(Tag.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// 登陆临时id

			int uid = Integer.valueOf(normalInfo
					.getUserUid(GroupCreateForthActivity.this));
			if (uid == 0) {
				// A uid of 0 means no user is logged in, so a login is started with an account
				// built from the IMEI, and this call returns without uploading.
				NewLoginAsyncTask task = new NewLoginAsyncTask(handler,
						GroupCreateForthActivity.this, 1);
				String IMEI = normalInfo
						.getimeiInfo(GroupCreateForthActivity.this);
				task.execute(new String[] {
						"http://api.example:8080/jmcomicv2/v1/user/login.json",
						IMEI + "@mail.example", IMEI });
				uid = Integer.valueOf(normalInfo
						.getUserUid(GroupCreateForthActivity.this)) ;
				return;
			} else {
				// 开启异步上传data
				MyAsyncTask myTask = new MyAsyncTask();
				try {
					groupName = new String(groupname.getBytes("utf-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Parameters in order: endpoint, uid, group name, tag, "lat,lon" address, city,
				// and a fixed last value.
				myTask.execute(new String[] {
						"http://api.example:8080/jmcomicv2/v2/appclient/generalupload.json",
						uid + "", groupName, Tag, address, City, "无" });
			}
		}
	}

	public void setData() {
		group_icon.setImageBitmap(groupicon);
		group_name_tv.setText(groupname);
		group_tag.setText(tag.toString());
	}
	public String readFile() {

		// Same fixed path that GroupCreateSecondActivity.SavePicInLocal writes.
		file = new File("/mnt/sdcard/9man/mcomics/headphotocache/group_head_photo.png");
		// Starts at 1024 * 100 = 102,400 bytes and the read loop grows it when the cached image is
		// larger.
		byte[] byt = new byte[1024 * 100];
		String text = null;

		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			int ch = 0;
			int index = 0;
			// Reads one byte per call; for a 150,000-byte file the buffer doubles once, from
			// 102,400 to 204,800, when index reaches 102,400.
			while ((ch = inputStream.read()) != -1) {

				if (index == byt.length) {
					byt = Arrays.copyOf(byt, byt.length * 2);
				}
				byt[index] = (byte) ch;
				index++;
			}
			inputStream.close();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		groupicon = BitmapFactory.decodeByteArray(byt, 0, byt.length);
		text = new String(byt);
		return text;
	}

	/**
	 * 重写返回键方法
	 */
	@Override
	public void onBackPressed() {
		// Sets the "groupback" preference before returning, and CLEAR_TOP removes any activities
		// above an existing MainActivity. super is not called, so Back does not finish this
		// activity directly.
		SharedPreferenceUtil.getInstance().setBooleanValue(
				GroupCreateForthActivity.this, "groupback", true);
		Intent intent = new Intent(GroupCreateForthActivity.this,
				MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 定位的handler
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 3 carries the location result in obj, or null when no location was found.
			case 3:

				if (msg.obj == null) {
					// Stops the location listener when it fails.
					mLocationProvider.stopListener();
					Toast.makeText(GroupCreateForthActivity.this,
							"获取定位信息失败，请检查您的网络！ ", Toast.LENGTH_LONG).show();
					readData();
				} else if (msg.obj != null) {
					msitudeList = (ArrayList<SItude>) msg.obj;
					readData();
				}
				break;
			// Once a uid exists, the group is sent through generalupload.json as readData sends it; a
			// uid of 0 only shows a toast.
			case 100:
				int uid2 = Integer.valueOf(normalInfo
						.getUserUid(GroupCreateForthActivity.this));
				if (uid2 == 0) {
					Toast.makeText(GroupCreateForthActivity.this, "请检查您的网络",
							Toast.LENGTH_SHORT).show();

				} else {
					String Tag = "";
					try {
						// groupname and tag come from the earlier readData call that started the
						// login.
						groupName = new String(groupname.getBytes("utf-8"));
						Tag = tag.toString().trim();
						Tag = new String(Tag.getBytes("utf-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 开启异步上传data
					MyAsyncTask myTask = new MyAsyncTask();
					myTask.execute(new String[] {
							"http://api.example:8080/jmcomicv2/v2/appclient/generalupload.json",
							uid2 + "", groupName, Tag, msitudeList.get(0).latitude + ","
									+ msitudeList.get(0).longitude, msitudeList.get(0).City, "无" });
				}
				break;
			default:
				break;
			}
		}

	};
	LocationProvider mLocationProvider;
	private String groupName;

	/*
	 * 展示数据
	 */
	void showJSON(String result) {
		try {
			if (result == null) {
				Toast.makeText(GroupCreateForthActivity.this, "网络未连接或信号差",
						Toast.LENGTH_LONG).show();
			} else {
				JSONObject obj = new JSONObject(result);
				// A code of 1 means success, and the new id is read from the first element of
				// "datas".
				int code = obj.getInt("code");
				if (code == 1) {
					JSONArray arr = obj.getJSONArray("datas");
					JSONObject group = arr.getJSONObject(0);
					groupID = group.getInt("groupid");
				} else {
					Toast.makeText(GroupCreateForthActivity.this, "服务器忙",
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 异步请求
	 * 
	 *         方法名 描述
	 * 
	 *         doInBackground 开启异步，发送网络请求 onPostExecute 展示结果
	 */
	class MyAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPostExecute(String result) {
			// Runs in this order: showJSON sets groupID, saveResult stores it, and setData shows
			// the icon, name and tag.
			load_view.setVisibility(View.INVISIBLE);
			showJSON(result);
			saveResult(result);
			setData();
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			RemoteManager rdm = new RemoteManager();
			String result = rdm.getRemoteData(
					RemoteManager.CREATE_GROUP, file, "1", params);
			return result;
		}

	}

	/**
	 * 保存groupid到本地
	 * 
	 * @param result
	 */
	private void saveResult(String result) {
		if (result == null) {
			return;
		}
		int group_id = 0;
		try {
			JSONObject obj = new JSONObject(result);
			JSONArray arr = obj.getJSONArray("datas");
			JSONObject group = arr.getJSONObject(0);
			// If parsing fails, group_id stays 0 and 0 is still saved.
			group_id = group.getInt("groupid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		FileStorageXML.saveXmlFile(GroupCreateForthActivity.this, "Group",
				"groupID", group_id);
	}

	/*
	 * 获取坐标
	 */
	public void getlocation() {
		// Results arrive later in the handler as message 3.
		mLocationProvider.startLocation();
	}

	protected void onResume() {
		super.onResume();
		// Reports the resumed session to the analytics agent; onPause reports the pause.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
