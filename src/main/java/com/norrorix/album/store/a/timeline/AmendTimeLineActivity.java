/*
 * Shows the time-track records of one chapter, reloaded from the server each time the screen
 * resumes. onCreate reads chapterid and timelinename from the launching Intent and wires the
 * views. onResume then calls getIntentData and getSeverData, which start MyTimeTask; its
 * onPostExecute fills comicList through HomeJSON, and showUI shows that list in a
 * ChangeTimeAdapter. MyOnScrollImpl records the first visible row and its pixel offset, which are
 * saved with the instance state and reapplied after a restore. The add button, and a reply with no
 * records, both lead to TimeLineThirdActivity with the chapter id stored under "timelineid".
 */
package com.norrorix.album.store.a.timeline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.timeline.ChangeTimeAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.cache.ClearSharedPreferences;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.HomeJSON;
import com.norrorix.album.store.utils.RemoteManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmendTimeLineActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Shared by the task, which clears and refills it, by the adapter built in showUI, and by the
	 * scroll listener, which reads its size.
	 */
	ArrayList<Comic> comicList = new ArrayList<Comic>();
	private ImageView loadImage;// 图标加载
	private RelativeLayout load_view, back_view;
	private TextView title_text;
	private int type = 3; // 当前界面
	private AnimationDrawable animationDrawable;
	private ListView change_lv;
	private ChangeTimeAdapter changeTimeAdapter;
	private GetNormalInfo normalinfo;
	/**
	 * Passed with type to HomeJSON.showJSON to mark which screen is parsing.
	 */
	private int markid = 103; // 轨迹时间变更内容界面的markId
	private AmendTimeLineActivity intentes;
	private int chapterid;
	private String timelinename;
	/**
	 * 0 after onCreate, 1 once onRestoreInstanceState has run; showUI reapplies the saved scroll
	 * position only when it is 1.
	 */
	private int from; // 是否执行onRestoreInstanceState方法了的标志
	private View include;
	private int topPosition = 0; // 当前item滚动到listview顶部的id（第几个listview子项）
	/**
	 * Taken from getTop() of the first child, so it is usually zero or negative.
	 */
	private int topHeight = 0; // 当前顶部子项在屏幕上Y方向超出像素高度
	private Button Right_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timeline_amend_main);
		intentes = this;
		from = 0; // 还没有进入onRestoreInstanceState方法
		// Defaults to -1 when the extra is missing, and that -1 is then sent as the chapter
		// argument of the request.
		chapterid = getIntent().getIntExtra("chapterid", -1); // 章节编号
		timelinename = getIntent().getStringExtra("timelinename");
		init();
		System.out.println("onCreate");
	}

	@Override
	protected void onResume() {
		System.out.println("onResume");
		// Runs on every resume, so coming back from the creation screen shows newly added records;
		// each call starts a fresh MyTimeTask.
		getIntentData();
		super.onResume();
	}

	private void init() {
		title_text = (TextView) findViewById(R.id.title_text);
		Right_btn = (Button) findViewById(R.id.Right_btn);
		load_view = (RelativeLayout) findViewById(R.id.load_view);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		change_lv = (ListView) findViewById(R.id.change_lv);
		include = findViewById(R.id.mian_listview);
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
		normalinfo = new GetNormalInfo();
		Right_btn.setVisibility(View.VISIBLE);
		Right_btn.setText("新增记录");
		Right_btn
				.setBackgroundResource(R.drawable.aaa_jm_normal_button_363635_bian);

		include.setBackgroundColor(getResources().getColor(
				R.color.spcialhead));
		setListener();
	}

	public void setListener() {
		Right_btn.setOnClickListener(this);
		back_view.setOnClickListener(this);
		change_lv.setOnScrollListener(new MyOnScrollImpl());
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_view:
			finish();
			break;
		case R.id.Right_btn:
			ClearSharedPreferences clear = new ClearSharedPreferences();
			// Clears the stored preferences before the creation screen opens.
			clear.clean(intentes);
			// 先将当前timelineid置为0
			FileStorageXML.saveXmlFile(intentes, "timelineid", "timelineid", "0");
			Intent intent = new Intent(intentes, TimeLineThirdActivity.class);
			// This write replaces the "0" stored two lines above, so the creation screen finds the
			// current chapter id.
			FileStorageXML.saveXmlFile(intentes, "timelineid", "timelineid",chapterid + "");
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("chapterid", chapterid);
		outState.putString("timelinename", timelinename);
		outState.putInt("topPosition", topPosition);
		outState.putInt("topHeight", topHeight);
		System.out.println("onSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		chapterid = savedInstanceState.getInt("chapterid");
		timelinename = savedInstanceState.getString("timelinename");
		topHeight = savedInstanceState.getInt("topHeight");
		topPosition = savedInstanceState.getInt("topPosition");
		// Android calls this before onResume, so the flag is already 1 when the load started in
		// onResume reaches showUI.
		from = 1; // 进入了onRestoreInstanceState方法
		System.out.println("onRestoreInstanceState");
	}

	// 加载数据
	public void getIntentData() {
		title_text.setText(timelinename + "的轨迹");
		System.out.println("chapterid = " + chapterid);
		getSeverData();
		System.out.println("getIntentData");
	}

	public void getSeverData() {
		load_view.setVisibility(View.VISIBLE);// 加载view打开
		animationDrawable.start();
		// The user uid is sent as a string, as the second request argument.
		int login_uid = normalinfo.getUserUid(this);
		MyTimeTask mTask = new MyTimeTask();
		// The six strings reach RemoteManager.getRemoteData as its params array, in this order.
		mTask.execute("http://www.appserver.example:8080/jmcomicv2/v2/appclient/data_infos.json",
				login_uid + "", "10000013", chapterid + "",
				"0", "100");
	}

	// 解析Json
	void showJSON(JSONArray resultArr, ArrayList<Comic> comicList,
			String comicpath, String recorderfullpath, String userimgpath) {
		// recorderfullpath is passed ahead of comicpath, the reverse of this method's own
		// parameter order.
		HomeJSON.showJSON(resultArr, comicList, recorderfullpath, comicpath,
				userimgpath, intentes, type, markid, 1, 1);
	}

	// 显示界面
	void showUI() {
		load_view.setVisibility(View.GONE);// 加载view
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		// A new adapter is built on every load, so the list view resets to the top unless the
		// block below moves it.
		changeTimeAdapter = new ChangeTimeAdapter(comicList, intentes);
		change_lv.setAdapter(changeTimeAdapter);
		if (from == 1) {
			// With topPosition 5 and topHeight -40, row 5 is placed with its top 40 px above the
			// list's top edge, as it was before.
			change_lv.setSelectionFromTop(topPosition, topHeight);
			System.out.println("from进来没有？");
		}
	}
	
	private void jumptocreate() {
		final NormalDialog nDialog = new NormalDialog(intentes);
		nDialog.setTitle("提示");
		nDialog.setMessage("您还没有记录，是否创建？");
		nDialog.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(intentes, TimeLineThirdActivity.class);
				FileStorageXML.saveXmlFile(intentes, "timelineid", "timelineid", chapterid + "");
				startActivity(intent);
				nDialog.dismiss();
			}
		});
		nDialog.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				nDialog.dismiss();
			}
		});
	}

	// 监听滚动
	class MyOnScrollImpl implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView arg0, int scrollState) {
			// The row index is taken on every scroll-state change, but the offset only when
			// scrolling stops.
			topPosition = change_lv.getFirstVisiblePosition();
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if (comicList.size() != 0) {
					View v = change_lv.getChildAt(0);
					// getChildAt(0) is null when no rows are laid out, and the offset then falls
					// back to 0.
					topHeight = v == null ? 0 : v.getTop();
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

		}
	}

	// 异步加载数据
	class MyTimeTask extends AsyncTask<String, Integer, String> {
		protected String doInBackground(String... params) {
			RemoteManager remoteManager = new RemoteManager();
			String abc = remoteManager.getRemoteData(88, params);
			return abc;
		}

		protected void onPostExecute(String result) {
			// A null reply counts as a network failure: the loading view is hidden, and the list
			// keeps its current contents.
			if (result == null) {
				Toast.makeText(intentes, "网络链接失败", Toast.LENGTH_LONG).show();
				load_view.setVisibility(View.GONE);// 加载view隐藏
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
				}
			} else {
				try {
					JSONObject jsb = new JSONObject(result);
					int code = jsb.getInt("code");
					// A code of 0 means a server error with a message; returning here, before
					// clear(), leaves the previous records on screen.
					if (code == 0) {
						String msg = jsb.getString("msg");
						Toast.makeText(intentes, "服务器返回错误,错误信息为:" + msg,
								Toast.LENGTH_SHORT).show();
						load_view.setVisibility(View.GONE);// 加载view隐藏
						if (animationDrawable.isRunning()) {
							animationDrawable.stop();
						}
						return;
					}
					// Clearing before the parse keeps repeated resumes from stacking duplicate
					// rows.
					comicList.clear();
					JSONArray jsbArray = jsb.getJSONArray("datas");
					if (jsbArray.length() != 0) {
						// "paths" is read only when "datas" is non-empty.
						JSONObject jsonObject = jsb.getJSONObject("paths");
						String comicpath = jsonObject.getString("comicpath");
						String recorderfullpath = jsonObject
								.getString("recorderfullpath");
						String userimgpath = jsonObject.getString("userimgpath");
						showJSON(jsbArray, comicList, comicpath,
								recorderfullpath, userimgpath);
						showUI();
					}else{//跳去创建界面
						load_view.setVisibility(View.GONE);// 加载view隐藏
						if (animationDrawable.isRunning()) {
							animationDrawable.stop();
						}
						// With no records, "timelineid" is reset to 0 before the create prompt is
						// built.
						FileStorageXML.saveXmlFile(intentes, "timelineid", "timelineid", "0");
						jumptocreate();
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("错误报告 = " + e);
				}
				super.onPostExecute(result);
			}
		}
	}
}
