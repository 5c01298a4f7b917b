/*
 * Shows a grid of timeline templates loaded from the server and lets the user switch between two
 * orderings through a popup list. The button then either creates a new timeline (from 0) or
 * submits the chosen template for chapter chapterid (from 1). onCreate reads the extras and binds
 * views in init, then ChuliData makes sure a uid exists, logging in first when it is 0. Once a uid
 * exists, MySceneAsyncTask fetches the templates, showSerialInfo parses them into list and showUI
 * rebinds the grid. The chosen template id is read from the "scene"/"timeLineScene" XML store, and
 * list is saved and restored across activity recreation.
 */
package com.norrorix.album.store.a.timeline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.PopupAdapter;
import com.norrorix.album.store.adapter.timeline.TimeLineMoBanAdapter;
import com.norrorix.album.store.bean.SceneInfo;
import com.norrorix.album.store.cache.ClearSharedPreferences;
import com.norrorix.album.store.loginutil.NewLoginAsyncTask;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;
import com.norrorix.album.store.view.timeline.CreatePopupWindthView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeLineSecondActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private TextView title;
	private ImageView reload_btn,loadImage;
	private RelativeLayout back_view,load_view,choose_view;
	private Button btn_next;
	private List<SceneInfo> list = new ArrayList<SceneInfo>();
	private GridView gv_moban;
	private AnimationDrawable animationDrawable;
	private DiyData diyData;
	private GetNormalInfo normalInfo;
	private PopupAdapter popAdapter;
	private ProgressDialog createDialog;
	private TimeLineMoBanAdapter mobanAdapter;
	PopupWindow popupWindow;
	/**
	 * Entries for the sort popup: index 0 requests dataset "10000091" and stores 2 under
	 * diy_mobanname, and index 1 requests "10000092" and stores 1.
	 */
	String arrs[] = {"按最近更新排序","按使用最热排序"};
	/**
	 * from 0 takes the create-timeline path and from 1 the template-update path; chapterid is read
	 * only when from is 1, otherwise it stays 0.
	 */
	private int from,chapterid;
	private TimeLineSecondActivity intance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timelime_create_second);
		intance = this;
		from = getIntent().getIntExtra("from", 0);
		if(from == 1){
			chapterid = getIntent().getIntExtra("chapterid", 0);
		}
		init();
		// The fetch runs only on a fresh start; on recreation onRestoreInstanceState refills list
		// instead, so no second request is made.
		if(savedInstanceState == null){
			ChuliData();
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, so init has already bound choose_view and the grid before
		// showUI uses them.
		list = (List<SceneInfo>) savedInstanceState.getSerializable("list");
		choose_view.setVisibility(View.VISIBLE);
		showUI();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Storing list lets a recreated activity redraw the grid without refetching, so every
		// SceneInfo in it must be serializable.
		outState.putSerializable("list", (Serializable)list);
	}
	
	
	void ChuliData(){
		
		int uid = normalInfo.getUserUid(this);
		String IMEI = normalInfo.getimeiInfo(this);
		
		// A uid of 0 means no user is known yet, so a login using IMEI-based credentials runs
		// before any template request.
		if(uid == 0){
			reload_btn.setVisibility(View.GONE);
			animationDrawable.start();
			load_view.setVisibility(View.VISIBLE);
			
			// The handler is passed in so the login task can call back into this activity.
			NewLoginAsyncTask loginAsyncTask = new NewLoginAsyncTask(handler, this, 1);
			
			loginAsyncTask.execute("http://api.example:8080/jmcomicv2/v1/user/login.json",IMEI + "@api.example",IMEI);
		}else{
			getCurrentDataFromServer();
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Re-entering ChuliData re-reads the uid: if login stored one, the template fetch
				// starts; if it is still 0, another login is attempted.
				ChuliData();
				break;
			}
		};
	};
	
	private void init(){
		loadImage = (ImageView) findViewById(R.id.loadImage);
		btn_next = (Button) findViewById(R.id.next_buttonF);
		gv_moban = (GridView) findViewById(R.id.scene_gridView);
		title = (TextView) findViewById(R.id.title_text);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		load_view = (RelativeLayout) findViewById(R.id.load_view);
		choose_view = (RelativeLayout) findViewById(R.id.choose_view);
		choose_view.setVisibility(View.GONE);
		// The loadImage drawable in the layout must be an AnimationDrawable, or this cast throws.
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
		reload_btn.setVisibility(View.GONE);
		title.setText("轨迹模版");
		// init reads from, so onCreate must set from before calling init.
		if(from == 0){
			btn_next.setText("下一步");
		}else
			btn_next.setText("完成");
		
		diyData = new DiyData();
		normalInfo = new GetNormalInfo();
		setListener();
	}
	
	public void setListener(){
		back_view.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		choose_view.setOnClickListener(this);
		gv_moban.setOnItemClickListener(this);
		reload_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_view:
			finish();
			break;
		case R.id.next_buttonF:
			if(from == 0){
				// A stored value of -1 (the default) means no template was chosen, so creation is
				// blocked with a toast.
				if(FileStorageXML.readXmlFile(this, "scene", "timeLineScene", -1)==-1)
					Toast.makeText(this, "请选择模版", Toast.LENGTH_LONG).show();
				else{
					upDateTimeLine();
				}
			}else{
				//提交模版
				upDataTmplate();
			}
			break;
		case R.id.choose_view:
			addPopWin();
			break;
		case R.id.reload_btn:
			ChuliData();
			break;
		default:
			break;
		}
	}
	
	private void upDataTmplate(){
		int uid = normalInfo.getUserUid(intance);
		int timelinetpl = FileStorageXML.readXmlFile(intance, "scene", "timeLineScene", 0);
		upDataTmplateTask mTask = new upDataTmplateTask();
		mTask.execute("http://api.example:8080/jmcomicv2/v3/appclient/generalmanage.json",chapterid+"",uid+"",timelinetpl+"","201");
		
	}
	
	
	void upDateTimeLine(){
		int loginuid = normalInfo.getUserUid(intance);
		// The defaults apply when the first creation step saved nothing under "creFirst".
		String timelinetitle = FileStorageXML.readXmlFile(intance, "creFirst", "name", "没有名字");
		int timelinerelative = FileStorageXML.readXmlFile(intance, "creFirst", "relation", -1);
		boolean isboy = FileStorageXML.readXmlFile(intance, "creFirst", "boy",
				false);
		boolean isgirl = FileStorageXML.readXmlFile(intance, "creFirst", "girl",
				false);
		// 1: boy, 2: girl, 3: both, -1: none selected
		int timelinesex = -1;
		if(isboy){
			if(isgirl){
				timelinesex = 3;
			}else{
				timelinesex = 1;
			}
		}else{
			if(isgirl){
				timelinesex = 2;
			}
		}
		
		int timelinetpl = FileStorageXML.readXmlFile(intance, "scene", "timeLineScene", 0);
		
		TimeLineUpLoad timeLineUpLoad = new TimeLineUpLoad();
		// Parameters go in the order url, uid, title, relation, sex, template, "200";
		// TimeLineUpLoad passes them through unchanged.
		timeLineUpLoad.execute("http://api.example:8080/jmcomicv2/v3/appclient/generalmanage.json",
				loginuid+"",timelinetitle,timelinerelative+"",timelinesex+"",timelinetpl+"","200");
	}

	/**
	 * The grid's item listener is set in setListener, but this body is empty.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {	
	}
	
	void getCurrentDataFromServer(){
		String aasString = "";
		// Worked example: a stored 0 (never chosen) or 2 (first popup entry) requests "10000091",
		// and 1 requests "10000092"; any other value leaves aasString empty.
		int count = diyData.getIntegerData(this, "diy_mobanname", 0);
		if(count == 0 || count == 2){
			aasString = "10000091";
		}else if(count == 1)
			aasString = "10000092";
		MySceneAsyncTask detailAsyncTask = new MySceneAsyncTask();
		detailAsyncTask.execute("http://api.example:8080/jmcomicv2/v2/appclient/data_infos.json",aasString);
	}
	
	void showSerialInfo(JSONObject resObj){
		try {
			JSONArray chapterArr = resObj.getJSONArray("datas");
			for (int i = 0; i < chapterArr.length(); i++) {
				JSONObject jsonObject = chapterArr.getJSONObject(i);
				SceneInfo sceneInfo = new SceneInfo();
				sceneInfo.sceneid = jsonObject.getInt("id");
				sceneInfo.sceneischoose = 0;
				sceneInfo.scenename = jsonObject.getString("title");
				sceneInfo.sceneimage = jsonObject.getString("imgurl");
				// path wins when it is non-empty; for example path "" and path_v "x" give
				// downloadurl "x".
				String path = jsonObject.getString("path");
				String path_v = jsonObject.getString("path_v");
				if(path.length()>0)
					sceneInfo.downloadurl = path;
				else
					sceneInfo.downloadurl = path_v;
				// Entries are appended to the current list; the popup listener replaces list with
				// an empty one before its refetch.
				list.add(sceneInfo);
			}
			// If a JSONException occurs partway through, entries parsed so far stay in list but
			// showUI is skipped.
			showUI();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	void showUI(){
		// A new adapter is built on every call, so the grid always reflects the current list
		// object, including one replaced by the popup or by a restore.
		mobanAdapter = new TimeLineMoBanAdapter(this, list);
		gv_moban.setAdapter(mobanAdapter);
	}
	
	void addPopWin(){
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.order_listview, null);
		ListView selectListView = (ListView) view.findViewById(R.id.selectView);
		popAdapter = new PopupAdapter(arrs, this);
		selectListView.setAdapter(popAdapter);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// Giving the focusable popup a background drawable lets outside touches and the back key
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(choose_view, 0, 1);
		selectListView.setOnItemClickListener(new MyItemClickListenerImpl());
	};
	
	class MyItemClickListenerImpl implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
			// Sorting is refused while a load is in progress.
			if(load_view.getVisibility() == View.VISIBLE){
				Toast.makeText(TimeLineSecondActivity.this,"数据正在加载中,请稍后", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(list.size() == 0 && load_view.getVisibility() == View.INVISIBLE){
				Toast.makeText(TimeLineSecondActivity.this,"暂无数据", Toast.LENGTH_SHORT).show();
			}else{
				reload_btn.setVisibility(View.GONE);
				animationDrawable.start();
				load_view.setVisibility(View.VISIBLE);
				// A fresh list makes the coming results replace the old grid contents instead of
				// adding to them.
				list = new ArrayList<SceneInfo>();
				if(position == 0){
					MySceneAsyncTask detailAsyncTask = new MySceneAsyncTask();
					detailAsyncTask.execute("http://api.example:8080/jmcomicv2/v2/appclient/data_infos.json","10000091");
					// The stored value decides which dataset getCurrentDataFromServer requests the
					// next time the activity loads.
					diyData.insertIntegerData(TimeLineSecondActivity.this, "diy_mobanname",2);
				}
				else{
					MySceneAsyncTask detailAsyncTask = new MySceneAsyncTask();
					detailAsyncTask.execute("http://api.example:8080/jmcomicv2/v2/appclient/data_infos.json","10000092");
					diyData.insertIntegerData(TimeLineSecondActivity.this, "diy_mobanname",1);
				}
				if(popupWindow != null){
					popupWindow.dismiss();
				}
			}
		}
	}

	
	/**
	 * Fetches template data on a worker thread, shows the loading animation while it runs and, on
	 * success, hands the parsed JSON to showSerialInfo.
	 */
	class MySceneAsyncTask extends AsyncTask<String, Integer, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			animationDrawable.start();
			load_view.setVisibility(View.VISIBLE);
			reload_btn.setVisibility(View.GONE);
		}
		
		@Override
		protected String doInBackground(String... params) {
			String aString = null;
			try {
				// Any exception is swallowed and leaves null, which onPostExecute reports as a
				// network failure.
				aString =  new RemoteManager().getRemoteData(19, params);
			} catch (Exception e) {

			}
			return aString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			load_view.setVisibility(View.GONE);
			if(animationDrawable.isRunning())
				animationDrawable.stop();
			if(result == null){
				reload_btn.setVisibility(View.VISIBLE);
				Toast.makeText(TimeLineSecondActivity.this, "网络未连接或信号差",Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject resObj = new JSONObject(result);
					int code = resObj.getInt("code");
					// Only code 1 counts as success; any other code shows an error and offers the
					// reload button.
					if(code != 1){
						//服务器错误
						Toast.makeText(TimeLineSecondActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
						reload_btn.setVisibility(View.VISIBLE);
					}else{
						// choose_view, and with it the sort popup, becomes visible only after a
						// successful load.
						choose_view.setVisibility(View.VISIBLE);
						showSerialInfo(resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
		
	}
	
	class TimeLineUpLoad extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			// intance is the activity itself, so the dialog is attached to this window;
			// onPostExecute dismisses it.
			createDialog = ProgressDialog.show(intance, "", "轨迹正在创建中...");
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			return new RemoteManager().getRemoteData(94, params);
		}

		@Override
		protected void onPostExecute(String result) {
			createDialog.dismiss();
			if(result == null){
				Toast.makeText(intance, "网络未连接或信号差", Toast.LENGTH_SHORT)
				.show();
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					System.out.println(result);
					int code = jsonObject.getInt("code");
					
					// Code 0 is an error carrying msg; any other code is treated as success, and
					// then a missing timelineid throws and is reported as a server error.
					if(code == 0){
						//服务器返回错误
						String msg = jsonObject.getString("msg");
						Toast.makeText(intance, "服务器返回错误,错误信息为:"+msg, Toast.LENGTH_SHORT).show();
						return;
					}
					String timelineid = jsonObject.getString("timelineid");
					// The new timeline id is persisted for later screens before the preferences
					// clean-up runs.
					FileStorageXML.saveXmlFile(intance, "timelineid", "timelineid",timelineid+"");
					ClearSharedPreferences preferences = new ClearSharedPreferences();
					preferences.clean(intance);
				} catch (Exception e) {
					Toast.makeText(intance, "服务器错误", Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(TimeLineSecondActivity.this, "轨迹创建完成，开始创建第一个时间点", Toast.LENGTH_LONG).show();
				// A creation dialog held statically by CreatePopupWindthView is dismissed and
				// cleared so it does not outlive the flow.
				if(CreatePopupWindthView.timeLineCreateDialog != null){
					CreatePopupWindthView.timeLineCreateDialog.dismiss();
					CreatePopupWindthView.timeLineCreateDialog = null;
				}
				Intent intent = new Intent();
				intent.setClass(intance, TimeLineThirdActivity.class);
				// from 0 tells the next screen it is continuing a fresh creation.
				intent.putExtra("from", 0);
				intance.startActivity(intent);
				// Finishing removes this screen from the back stack once the next one starts.
				finish();
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Sends the chosen template for chapterid; every outcome, including network and parse
	 * failures, shows a toast and finishes the activity.
	 */
	class upDataTmplateTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... arg0) {
			return new RemoteManager().getRemoteData(112, arg0);
		}
		@Override
		protected void onPostExecute(String result) {
			if(result == null){
				Toast.makeText(intance,"网络链接失败",Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				// Only code 0 is treated as failure; any other code reports success.
				if(code == 0){
					Toast.makeText(intance,"服务器错误",Toast.LENGTH_LONG).show();
					finish();
				}else{
					Toast.makeText(intance,"模版修改成功",Toast.LENGTH_LONG).show();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(intance,"服务器错误",Toast.LENGTH_LONG).show();
				finish();
			}
			super.onPostExecute(result);
		}
	}
}
