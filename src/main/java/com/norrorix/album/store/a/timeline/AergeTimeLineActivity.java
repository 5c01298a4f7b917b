/*
 * Lets the user pick two or more of their timelines from a grid and merge them into a new one. On
 * creation it posts a list request, and the reply comes back through callbackData, which forwards
 * it to handler with what=1 so parsing and adapter setup run on the handler's thread. The picks
 * live in ComicDao as a comma-separated id list. The OK button checks that list, clears stored
 * preferences and opens TimeLineCreateDialog, whose widgets write title, relation and gender to
 * the "creFirst" XML store. UpLoadData reads that store and sends the merge request through
 * MyAsyncTask.
 */
package com.norrorix.album.store.a.timeline;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.cache.ClearSharedPreferences;
import com.norrorix.album.store.db.ComicDao;
import com.norrorix.album.store.http.AnsynHttpRequest;
import com.norrorix.album.store.http.ObserverCallBack;
import com.norrorix.album.store.myui.timeline.TimeLineCreateDialog;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.HomeJSON;
import com.norrorix.album.store.utils.RemoteManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AergeTimeLineActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, and replaced with a new dialog each time OK passes the selection check; MyAsyncTask
	 * dismisses whichever instance it holds then.
	 */
	public static TimeLineCreateDialog timeLineCreateDialog;
	private RelativeLayout back_view,load_view;
	private TextView title_text;
	private Button btn_ok;
	private GridView gridView;
	private GetNormalInfo normalInfo;
	/**
	 * Holds this activity and serves as the Context for the DAO, toasts, XML store, preferences
	 * and dialog.
	 */
	private AergeTimeLineActivity intents;
	private ComicDao comicDao;
	private ArrayList<Comic> comicList = new ArrayList<Comic>();
	private MergeTimeLineAdapter adapter;
	private ImageView loadImage;
	private AnimationDrawable animationDrawable;

	/**
	 * Network callback. The int it receives is the request id given to requestByPost (1 here),
	 * copied into Message.what so handler can tell replies apart.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(String data, int url) {
			Message message = Message.obtain();
			message.what = url;
			message.obj = data;
			handler.sendMessage(message);
		}
	};
	/**
	 * Created during construction on the main thread, so this Handler is bound to that thread's
	 * looper and handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 时间轴
				try {
					// The loader is hidden and its animation stopped before parsing, so it goes
					// away even when the reply is null or malformed.
					load_view.setVisibility(View.GONE);
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();
					}
					String result = (String) msg.obj;
					showData2CurrentListView(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timeline_merge_timeline);
		// Must be set before init, which passes it to ComicDao.getInstan.
		intents = this;
		init();
		getSeverData();
	}

	private void init() {
		title_text = (TextView) findViewById(R.id.title_text);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		gridView = (GridView) findViewById(R.id.gridView);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		load_view=(RelativeLayout)findViewById(R.id.load_view);
		loadImage=(ImageView)findViewById(R.id.loadImage);
		// The cast requires the loadImage drawable in the layout to be an AnimationDrawable;
		// otherwise it throws ClassCastException.
		animationDrawable=(AnimationDrawable)loadImage.getDrawable();
		comicDao = ComicDao.getInstan(intents);
		normalInfo = new GetNormalInfo();
		setView();
	}

	private void setView() {
		title_text.setText("合并轨迹");
		back_view.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	private void getSeverData(){
		load_view.setVisibility(View.VISIBLE);
		animationDrawable.start();		
		// The uid lookup, the request and the toasts in the parse path use the static
		// TimeLineMainActivity.intance as Context, not this activity.
		int loginuid = normalInfo.getUserUid(TimeLineMainActivity.intance);
		Map<String, String> map = new HashMap<String, String>();
		map.put("aid","10000012");
		// The same uid is sent as both login_uid and query_id, and start_row is 0.
		map.put("login_uid",new StringBuilder(String.valueOf(loginuid)).toString());
		map.put("start_row", "0");
		map.put("query_id",new StringBuilder(String.valueOf(loginuid)).toString());
		// Request id 1 is the value handler's case 1 matches when the reply comes back.
		AnsynHttpRequest.requestByPost(TimeLineMainActivity.intance,"http://www.album-app.example:8080/jmcomicv2/v2/appclient/data_infos.json",callbackData, 1, map, false,false);
	}

	void showData2CurrentListView(String result) {
		try {
			String comicpath = "";
			String recorderfullpath = "";
			String userimgpath = "";
			// A null result is treated as no network, code 0 as a busy server, and any other code
			// as success.
			if (result == null) {
				Toast.makeText(TimeLineMainActivity.intance, "网络未连接或信号差", Toast.LENGTH_SHORT)
						.show();
			} else {
				JSONObject resultObj = new JSONObject(result);
				int code = resultObj.getInt("code");
				if (code == 0) {
					Toast.makeText(TimeLineMainActivity.intance,
							R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
				} else {
					// Cleared before parsing, so a repeated reply replaces the earlier list
					// instead of appending to it.
					comicList.clear();
					JSONArray resultArr = resultObj.getJSONArray("datas");
					// "paths" is read only when "datas" has rows. For an empty array, the three
					// path prefixes stay empty strings and an empty grid is shown.
					if (resultArr.length() != 0) {
						JSONObject jsonObject = resultObj.getJSONObject("paths");
						comicpath = jsonObject.getString("comicpath");
						recorderfullpath = jsonObject.getString("recorderfullpath");
						userimgpath = jsonObject.getString("userimgpath");
					}
					showJSON(resultArr, comicList, comicpath, recorderfullpath, userimgpath);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(TimeLineMainActivity.intance,
					R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
		}
	}

	void showJSON(JSONArray resultArr, ArrayList<Comic> comicList,
			String comicpath, String recorderfullpath, String userimgpath) {
		// HomeJSON fills comicList from the array using the three path prefixes. The grid adapter
		// is built only afterwards, from the filled list.
		HomeJSON.showJSON(resultArr, comicList, recorderfullpath, comicpath,userimgpath, TimeLineMainActivity.intance,100, 100, 1, 0);
		showUI(comicList);
	}

	private void showUI(ArrayList<Comic> comicList) {
		// A new adapter is created for each reply rather than refreshing the old one.
		adapter = new MergeTimeLineAdapter(intents, comicList);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View arg0) {
		ComicDao comicDao = ComicDao.getInstan(intents);
		switch (arg0.getId()) {
		case R.id.back_view:
			// Leaving by the back area wipes every chosen timeline from ComicDao, so the next
			// visit starts with nothing selected.
			comicDao.deleteChooseTimeLineAll();
			finish();
			break;
		case R.id.btn_ok:
			// The selection is stored as a comma-separated id string. "12,34" splits into two
			// items and passes; an empty string splits into one empty item and fails the check.
			String[] itemnum = comicDao.getChooseTimeLime().split(",");
			if (itemnum.length >= 2) {
				// Preferences are cleared before the new dialog is built and before its listeners
				// begin writing values.
				clearData();
				timeLineCreateDialog= new TimeLineCreateDialog(intents);
				showCreateTimeLineFirstDialog();
			} else {
				Toast.makeText(intents, "至少选择两个轨迹", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	void clearData(){
		ClearSharedPreferences preferences=new ClearSharedPreferences();
		preferences.clean(intents);
		preferences.cleanTime(intents);		
	}
	private void showCreateTimeLineFirstDialog() {
		timeLineCreateDialog.setSpinner(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Spinner positions are zero-based but the stored relation is one-based, so the
				// first item saves 1. That is also the default UpLoadData reads back.
				FileStorageXML.saveXmlFile(intents, "creFirst", "relation",position + 1);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		timeLineCreateDialog
				.setCheckBoxBoy(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						FileStorageXML.saveXmlFile(intents, "creFirst", "boy",arg1);
					}
				});
		timeLineCreateDialog.setCheckBoxGirl(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				FileStorageXML.saveXmlFile(intents, "creFirst", "girl",arg1);
			}
		});
		timeLineCreateDialog.setPositiveButton("null",
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The title must be 1 to 12 characters. A valid title is saved, then at
						// least one gender box must be checked before the upload starts.
						String name = timeLineCreateDialog.getName();		
						if (name.length()==0) {
							Toast.makeText(intents, "标题不能为空", Toast.LENGTH_LONG).show();
						}else if(name.length()>12){
							Toast.makeText(intents, "标题字数太长", Toast.LENGTH_LONG).show();	
						}
						 else{
							FileStorageXML.saveXmlFile(intents, "creFirst", "name",name);
							if (FileStorageXML.readXmlFile(intents,"creFirst", "boy", false)) {
								UpLoadData();
							} else if (FileStorageXML.readXmlFile(intents,"creFirst", "girl", false)) {
								UpLoadData();
							} else {
								Toast.makeText(intents, "请选择性别", Toast.LENGTH_LONG).show();
							}
						}
					}
				});
	}

	private void UpLoadData() {
		// The template id comes from the "savecoverid" store and defaults to 0 when nothing was
		// saved.
		int timelinetpl = FileStorageXML.readXmlFile(intents, "savecoverid", "savecoverid",0);
		String timelinecombineids = comicDao.getChooseTimeLime();
		String timelinetitle = FileStorageXML.readXmlFile(intents, "creFirst","name", "");
		int timelinesex;
		// Gender code: both boxes give 3, boy only gives 1, and anything else gives 2. The
		// positive button calls this only when at least one box is checked, so 2 here means girl
		// only.
		if (FileStorageXML.readXmlFile(intents, "creFirst", "boy", false)) {
			if (FileStorageXML.readXmlFile(intents, "creFirst", "girl", false)) {
				timelinesex = 3;	
			}else{
				timelinesex = 1;				
			}
		}else{
			timelinesex = 2;
		}
		int loginuid = normalInfo.getUserUid(intents);
		int timelinerelative = FileStorageXML.readXmlFile(intents, "creFirst", "relation", 1);
		MyAsyncTask mTask = new MyAsyncTask();
		// Parameters are positional for request 84: URL, uid, title, relation, gender, template
		// id, the comma-separated ids to merge, then a fixed "204".
		mTask.execute(new String[]{"http://www.album-app.example:8080/jmcomicv2/v3/appclient/generalmanage.json",new StringBuilder(String.valueOf(loginuid)).toString(),timelinetitle,
				new StringBuilder(String.valueOf(timelinerelative)).toString(), new StringBuilder(String.valueOf(timelinesex)).toString(),
				new StringBuilder(String.valueOf(timelinetpl)).toString(),timelinecombineids,
				"204"});
	}
	class MyAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Runs on a background thread and returns RemoteManager's raw reply; onPostExecute
			// treats a null return as a failed request.
			return new RemoteManager().getRemoteData(84, params);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result means the request failed; the dialog and selection stay so the user
			// can retry. Otherwise the dialog closes, the screen finishes and the selection is cleared.
			if (result == null) {
				Toast.makeText(intents, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
				super.onPostExecute(result);
				return;
			}
			timeLineCreateDialog.dismiss();
			intents.finish();
			comicDao.deleteChooseTimeLineAll();
			super.onPostExecute(result);
		}
	}

}
