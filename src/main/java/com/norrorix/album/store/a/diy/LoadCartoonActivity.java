/*
 * Loads a grid of downloadable animated stickers from the server. onCreate wires the views and
 * starts ServerTask with a start row of 0 while a wait dialog is attached. The task fetches the
 * JSON off the main thread, then onPostExecute checks it. showJson turns the "datas" array into
 * CartoonInfo items, and showUI hands them to a new CartoonAdapter on the grid. onDestroy clears
 * the image cache.
 */
package com.norrorix.album.store.a.diy;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.CartoonAdapter;
import com.norrorix.album.store.bean.CartoonInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.RemoteManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadCartoonActivity extends Activity{
	private GridView gridView1;
	private CartoonAdapter adapter;
	private RelativeLayout back_view;
	private TextView title_text;
	private Button btn_download;
	/**
	 * Holds this activity so inner classes can use it as the Context for dialogs, toasts and the
	 * adapter.
	 */
	private LoadCartoonActivity instent;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_cartoon);
		instent = this;
		init();

	}
	private void init(){
		btn_download = (Button) findViewById(R.id.btn_download);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		gridView1 = (GridView) findViewById(R.id.gridView1);
		title_text =  (TextView) findViewById(R.id.title_text);
		// 设置监听器
		btn_download.setOnClickListener(new DownloadListener());
		back_view.setOnClickListener(new FinishListener());
		title_text.setText("动画表情下载");
		//加载服务器的动画表情
		getServerData(0);
	}
	
	/**
	 * 清除图片缓存
	 **/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		new ImageLoader(this).clearCache();
	}

	//从服务器获取动画表情
	private void getServerData(int startRow){
		// startRow is passed as a string in the task's third parameter; the other parameters are
		// fixed, and the URL is first.
		WaitDialog waitDialog = new WaitDialog(instent);
		waitDialog.setMessage("正在加载动画表情");
		ServerTask mTask = new ServerTask(
				waitDialog);
		mTask.execute("http://www.appserver.example:8080/jmcomicv2/v2/appclient/data_infos.json","200901", String.valueOf(startRow), "10","3");
	}
	
	class ServerTask extends AsyncTask<String, android.R.integer, String> {
		private WaitDialog waitDialog;

		private ServerTask(WaitDialog waitDialog) {
			this.waitDialog = waitDialog;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Runs on a background thread; a null return is treated by onPostExecute as a network
			// failure.
			return new RemoteManager().getRemoteData(117, arg0);
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("获取到的动画 = "+result);
			// The dialog is dismissed on every path through this method: null result, error code,
			// parse failure or success.
			if (result == null) {
				waitDialog.dismiss();
				Toast.makeText(instent, "网络链接失败",
						Toast.LENGTH_LONG).show();
				return;
			}
			try {
				JSONObject jsb = new JSONObject(result);
				// A code of 0 means a server-side error, and any other value is taken as success;
				// a missing "code" key throws and falls into the catch below.
				int code = jsb.getInt("code");
				if (code == 0) {
					waitDialog.dismiss();
					Toast.makeText(instent, "网络数据加载错误",
							Toast.LENGTH_LONG).show();
				}else{
					waitDialog.dismiss();
					//加载到UI
					showJson(jsb);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				waitDialog.dismiss();
				Toast.makeText(instent, "网络数据加载错误",
						Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
	
	//将返回的数据加载到界面上
	private void showJson(JSONObject jsb){
		try {
			JSONArray jsonArray = jsb.getJSONArray("datas");
			ArrayList<CartoonInfo> cartoonList = new ArrayList<>();
			for (int i=0;i<jsonArray.length();i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				CartoonInfo cartoonInfo = new CartoonInfo();
				cartoonInfo.id = obj.getInt("id");
				cartoonInfo.addtime = obj.getString("addtime");
				cartoonInfo.faceimage = obj.getString("faceimage");
				cartoonInfo.offsetx = obj.getInt("offsetx");
				cartoonInfo.offsety = obj.getInt("offsety");
				cartoonInfo.path = obj.getString("path");
				cartoonInfo.preurl = obj.getString("preurl");
				cartoonInfo.textheight = obj.getInt("textheight");
				cartoonInfo.textwidth = obj.getInt("textwidth");
				cartoonInfo.type = obj.getInt("type");
				cartoonInfo.imgpath = cartoonInfo.preurl+"unit/mlabel/"+cartoonInfo.faceimage;
				cartoonInfo.zippath = cartoonInfo.preurl+cartoonInfo.path;
				cartoonList.add(cartoonInfo);
			}
			showUI(cartoonList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	private void showUI(ArrayList<CartoonInfo> cartoonList){
		// A new adapter replaces whatever the grid showed before rather than appending to it.
		adapter = new CartoonAdapter(cartoonList, instent);
		gridView1.setAdapter(adapter);
		
	}
	class DownloadListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
		}
	}

	// 点击返回，关闭当前页面
	class FinishListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
