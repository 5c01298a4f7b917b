/*
 * Shows the signed-in user's album covers from the server in a grid so photos can be picked from
 * them, with a button to local photos and a next button. onCreate reads the "from" extra into
 * type, binds the views, then calls getData. With no stored user id, getData starts a login task
 * that is handed the handler; otherwise it posts the cover request. callbackData forwards each
 * reply to handler as a Message, so parsing in showJSON and building the adapter in showView run
 * on the handler's thread. A type of 1 makes next simply close the screen and makes back clear
 * saved preferences.
 */
package com.norrorix.album.store.a.timeline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.timeline.ServerPhotoCoverAdapter;
import com.norrorix.album.store.bean.MyAlbumInfo;
import com.norrorix.album.store.cache.ClearSharedPreferences;
import com.norrorix.album.store.db.ComicDao;
import com.norrorix.album.store.http.AnsynHttpRequest;
import com.norrorix.album.store.http.ObserverCallBack;
import com.norrorix.album.store.loginutil.NewLoginAsyncTask;
import com.norrorix.album.store.utils.GetNormalInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***********************************************************************************
 * 说明:从MV中选择照片
 **********************************************************************************/
public class TimeLineThirdActivity extends Activity implements
		View.OnClickListener
{
	// view变量
	private TextView title;
	private Button btn_next;
	private Button tv_help;
	private RelativeLayout back_view;
	private AnimationDrawable animationDrawable;
	private ImageView loadImage;
	private RelativeLayout load_view;
	private ImageView reload_btn;
	// 工具类
	private GetNormalInfo normalinfo;
	// 数据库
	private ComicDao comicDao;
	// 传过来的来源类型
	private int type;
	
	
	/**
	 * Static reference to the most recently created instance, set in onCreate; this class never
	 * clears it.
	 */
	public static TimeLineThirdActivity intents;
	private GridView gv_moban;
	private List<MyAlbumInfo> list;
	private ServerPhotoCoverAdapter serverPhotoCoverAdapter;
	
	/**
	 * Code 1 carries a server reply for the cover list. Code 100 hides the loader and reruns
	 * getData, which posts the request if a user id is now stored, or starts another login if not.
	 */
	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
				case 1:	// 服务器返回数据
					String result = (String) msg.obj;
					showJSON(result);
					break;
				case 100:	
					load_view.setVisibility(View.GONE);
					if (animationDrawable.isRunning()) 
					{
						animationDrawable.stop();
					}
					getData();
					break;
				default:
					break;
			}
		}
	};
	
	private ObserverCallBack callbackData = new ObserverCallBack() 
	{	
		@Override
		public void back(String data, int url) 
		{
			// The request code passed with the call (1 in getCurrentData) becomes what, so the
			// handler's switch picks its branch by request.
			Message message = Message.obtain();
			message.what = url;
			message.obj = data;
			handler.sendMessage(message);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timelime_create_second);
		normalinfo = new GetNormalInfo();
		intents = this;
		getIntentData();
		init();	
		getData();
	}
	
	private void getIntentData() 
	{
		// Defaults to 0 when the extra is absent; only the value 1 is treated specially below.
		type = getIntent().getIntExtra("from", 0);
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	private void init() 
	{
		loadImage = (ImageView) findViewById(R.id.loadImage);
		// The cast requires the layout to give loadImage an AnimationDrawable, or it throws
		// ClassCastException.
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
		
		btn_next = (Button) findViewById(R.id.next_buttonF);
		gv_moban = (GridView) findViewById(R.id.scene_gridView);
		title = (TextView) findViewById(R.id.title_text);
		tv_help = (Button) findViewById(R.id.Right_btn);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		load_view = (RelativeLayout) findViewById(R.id.load_view);
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		comicDao = ComicDao.getInstan(this);

		title.setText("从MV中选择照片");
		tv_help.setText("本地图片");
		
		// Type 1 is a finishing flow: next only closes the screen, and back also clears stored
		// preferences.
		if (type == 1) 
			btn_next.setText("完成");
		else
			btn_next.setText("下一步  (图片上限60张)");
		
		tv_help.setTextSize(14);
		tv_help.setVisibility(View.VISIBLE);
		reload_btn.setVisibility(View.GONE);
		setListener();
	}

	public void setListener() 
	{
		back_view.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		tv_help.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) 
	{
		switch (arg0.getId()) 
		{
		case R.id.back_view:
			if (type == 1) 
			{
				ClearSharedPreferences clearSharedPreferences = new ClearSharedPreferences();
				clearSharedPreferences.clean(this);
				clearSharedPreferences.cleanTime(this);
			}
			finish();
			break;
		case R.id.next_buttonF:
			if (type == 1) 
			{
				finish();
			} 
			else
			{
				// Counts photos already chosen and stored through ComicDao. A count of 0 shows the
				// "select first" toast, 1 shows the "at least 2" toast, and 2 or more opens
				// ExperienceActivity.
				int count = comicDao.getDiyPhotoChooseInfo().size();
				if (count == 0) 
				{
					Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
				}
				else if (count < 2) 
				{
					Toast.makeText(this, "图片至少需要选择2张以上", Toast.LENGTH_SHORT).show();
				} 
				else 
				{
					Intent intent_next = new Intent(this, 
							ExperienceActivity.class);
					startActivity(intent_next);
					break;
				}
			}
			break;
		case R.id.Right_btn:	
			Intent intent = new Intent(this, 
					LocalPhotoActivity.class);
			// Passes type on so the local photo screen runs in the same mode.
			intent.putExtra("from", type);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	public void getData() 
	{
		int uid = normalinfo.getUserUid(this);
		String IMEI = normalinfo.getimeiInfo(this);
		// A uid of 0 means no stored login, so the loader is shown while NewLoginAsyncTask runs
		// with the handler, an account built from the IMEI, and the IMEI itself.
		if (uid == 0) 
		{
			reload_btn.setVisibility(View.GONE);
			animationDrawable.start();
			load_view.setVisibility(View.VISIBLE);
			NewLoginAsyncTask task = new NewLoginAsyncTask(handler, this, 1);
			task.execute(new String[] {
					"http://www.service.example:8080/jmcomicv2/v1/user/login.json", IMEI + "@service.example",
					IMEI });
		} else 
		{
			getCurrentData(0);
		}
	}
	
	void getCurrentData(int startRow)
	{
		animationDrawable.start();
		load_view.setVisibility(View.VISIBLE);
		
		int uid = normalinfo.getUserUid(this) ;
		
		Map<String, String> map = new HashMap<String, String>();
		// A fixed aid plus the user id and a paging offset; getData always asks from row 0.
		map.put("aid", "200101");
		map.put("login_uid", uid + "");
		map.put("start_row", startRow + "");
		// Request code 1 routes the reply through callbackData and the handler to showJSON.
		AnsynHttpRequest.requestByPost(this, "http://www.service.example:8080/jmcomicv2/v2/appclient/data_infos.json", callbackData, 1, map, false, false);
	}
	
	
	private void showJSON(String result) 
	{	
		// A new list is built on each reply, so the grid shows only the latest result, not an
		// accumulation.
		list = new ArrayList<MyAlbumInfo>();
		// A null result is treated as a network failure.
		if (result == null) 
		{
			load_view.setVisibility(View.GONE);
			if (animationDrawable.isRunning()) 
			{
				animationDrawable.stop();
			}
			Toast.makeText(TimeLineThirdActivity.this, "网络链接失败", Toast.LENGTH_LONG).show();
		} else {
			try {
				JSONObject obj = new JSONObject(result);
				// Only a code other than "0" is parsed as a list; a code of "0" shows the
				// server-error toast.
				if (!obj.getString("code").equals("0")) {
					JSONArray objArray = obj.getJSONArray("datas");
					for (int i = 0; i < objArray.length(); i++) {
						JSONObject item = objArray.getJSONObject(i);
						MyAlbumInfo myAlbumInfo = new MyAlbumInfo();
						myAlbumInfo.indexno = item.getInt("indexno");
						myAlbumInfo.topcpid = item.getInt("topcpid");
						myAlbumInfo.uid = item.getInt("uid");
						myAlbumInfo.title = item.getString("title");
						// The cover URL is built from uid, topcpid and indexno; for example uid 5,
						// topcpid 7 and indexno 3 give a path ending in
						// recorder/5/7/3/comicimg_h.png.
						myAlbumInfo.coverpath = "http://www.service.example:8890/recorder/"
								+ myAlbumInfo.uid+"/"
								+myAlbumInfo.topcpid+"/"
								+myAlbumInfo.indexno+"/"
								+"comicimg_h.png";
						list.add(myAlbumInfo);
					}
					showView();
				} else {
					Toast.makeText(TimeLineThirdActivity.this,
							"服务器错误", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				// Any missing or malformed field aborts the whole list, so covers parsed before
				// the error are not shown.
				e.printStackTrace();
				load_view.setVisibility(View.GONE);
				if (animationDrawable.isRunning()) 
				{
					animationDrawable.stop();
				}
				Toast.makeText(TimeLineThirdActivity.this,
						"服务器错误", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	void showView() 
	{
		load_view.setVisibility(View.GONE);
		if (animationDrawable.isRunning()) 
		{
			animationDrawable.stop();
		}
		// A fresh adapter replaces any previous one on each successful reply.
		serverPhotoCoverAdapter = new ServerPhotoCoverAdapter(this, list,type);
		gv_moban.setAdapter(serverPhotoCoverAdapter);	
	}
}
