/*
 * Shows tag classes fetched from the server, each as a heading over a grid of its ";"-separated
 * label names. Mythread starts the POST; its callback forwards the reply as a Message so the
 * handler parses it on the main thread and fills list before showUI builds the views. list is
 * saved across recreation and rebuilt in onRestoreInstanceState instead of being fetched again.
 * The next button proceeds only when tags are loaded and SavelabelDao reports at least one saved
 * label.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.TagAdapter;
import com.norrorix.album.store.bean.TagInfo;
import com.norrorix.album.store.db.SavelabelDao;
import com.norrorix.album.store.http.AnsynHttpRequest;
import com.norrorix.album.store.http.ObserverCallBack;
import com.norrorix.album.store.view.JMGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//标签选择

public class TagActivity extends Activity implements View.OnClickListener {
	private RelativeLayout back_view;
	private TextView title_text;
	private ImageView loadImage;
	private AnimationDrawable animationDrawable;
	private RelativeLayout loadView;
	private Button next_buttonF;
	private ImageView reload_btn;
	private LinearLayout layout;
	/**
	 * Parsed tag classes; saved in the instance state and the source for showUI.
	 */
	private ArrayList<TagInfo> list = new ArrayList<TagInfo>();
	private ArrayList<String> labelnameList = new ArrayList<String>();
	private TagAdapter adapter;
	/**
	 * Runs on whatever thread the request library calls back on, so it only posts data and request
	 * code to handler for main-thread handling.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {
		public void back(String data, int url) {
			Message message = Message.obtain();
			message.what = url;
			message.obj = data;
			handler.sendMessage(message);
		};
	};

	private SavelabelDao savelabelDao;

	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.activity_tag_show);
		super.onCreate(arg0);
		savelabelDao = SavelabelDao.getInstan(this);
		initUI();
		addeventListener();
		// A non-null bundle means recreation; the saved list is then restored and drawn by
		// onRestoreInstanceState, so no request is made.
		if (arg0 == null) {
			getCurrentDataFromServer();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("list", list);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		list = (ArrayList<TagInfo>) savedInstanceState.getSerializable("list");
		showUI();
	}

	void initUI() {
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		loadView = (RelativeLayout) findViewById(R.id.load_view);
		next_buttonF = (Button) findViewById(R.id.next_buttonF);
		title_text = (TextView) findViewById(R.id.title_text);
		layout = (LinearLayout) findViewById(R.id.layout);
		title_text.setText(getResources().getString(R.string.tag_choose));
	}

	void addeventListener() {
		back_view.setOnClickListener(this);
		next_buttonF.setOnClickListener(this);
		reload_btn.setOnClickListener(this);
	}

	void getCurrentDataFromServer() {
		loadView.setVisibility(View.VISIBLE);// 显示加载组件步骤一
		animationDrawable.start();// 显示加载组件步骤二
		reload_btn.setVisibility(View.GONE);// 隐藏再次重新加载按钮
		Mythread thread = new Mythread();
		thread.start();
	}

	/**
	 * Appends views without removing earlier ones. Each class gets a new label list, e.g.
	 * "rock;pop" yields two grid cells; adapter ends up pointing at the last class's adapter.
	 */
	void showUI() {
		for (int i = 0; i < list.size(); i++) {
			labelnameList = new ArrayList<String>();
			LinearLayout layouts = new LinearLayout(this);
			layouts.setOrientation(LinearLayout.VERTICAL);
			TextView textView = (TextView) LayoutInflater.from(this).inflate(
					R.layout.tag_classname_textview, null);
			textView.setText(list.get(i).classname);
			JMGridView giGridView = (JMGridView) LayoutInflater.from(this)
					.inflate(R.layout.tag_gridview, null);
			String[] labelnames = list.get(i).labelname.split(";");
			for (int j = 0; j < labelnames.length; j++) {
				labelnameList.add(labelnames[j]);
			}
			adapter = new TagAdapter(labelnameList, this);
			giGridView.setAdapter(adapter);
			layouts.addView(textView);
			layouts.addView(giGridView);
			layout.addView(layouts);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		case R.id.next_buttonF:
			if (list.size() == 0) {
				Toast.makeText(this, "标签数据还未加载,请检查您的网络", Toast.LENGTH_SHORT).show();
			} else {
				// The selection comes from the DAO, not from the views, and replaces the field's
				// current list.
				labelnameList = savelabelDao.getSaveLabelNameInfos();
				if (labelnameList.size() == 0) {
					Toast.makeText(this, "请先选择标签,以方便MV分类", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(this, MagicMusicActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
			break;
		case R.id.reload_btn:
			getCurrentDataFromServer();
			break;
		}

	}

	class Mythread extends Thread {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			AnsynHttpRequest.requestByPost(TagActivity.this,
					"http://www.app-server.example:8080/jmcomicv2/v1/comic/sys_tags.json", callbackData,
					2, map, false, false);
			super.run();
		}

	}

	private Handler handler = new Handler() {
		// Every reply first stops the loading animation and hides the load view, whatever its
		// outcome.
		public void handleMessage(Message msg) {

			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			// 显示加载组件步骤三
			loadView.setVisibility(View.GONE);

			switch (msg.what) {
			case 2:

				String result = (String) msg.obj;
				// A null reply means the request failed; the reload button lets the user call
				// getCurrentDataFromServer again.
				if (result == null) {// 网络连接失败
					Toast.makeText(TagActivity.this, "网络未连接或网速慢", Toast.LENGTH_LONG)
							.show();
					reload_btn.setVisibility(View.VISIBLE);
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 0) {// 网络请求失败
						Toast.makeText(TagActivity.this, "服务器错误",
								Toast.LENGTH_SHORT).show();
						reload_btn.setVisibility(View.VISIBLE);
						return;
					}
					showSerialInfo(jsonObject);

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(TagActivity.this, "服务器错误",
							Toast.LENGTH_SHORT).show();
					reload_btn.setVisibility(View.VISIBLE);
				}

				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	void showSerialInfo(JSONObject resObj) {
		try {
			JSONArray chapterArr = resObj.getJSONArray("tags");
			// A malformed entry stops parsing, and showUI is then skipped; tags already appended
			// are discarded and reload is offered.
			for (int i = 0; i < chapterArr.length(); i++) {
				JSONObject comicObj = chapterArr.getJSONObject(i);
				TagInfo info = new TagInfo();
				info.tag_id = comicObj.getInt("tag_id");
				info.classname = comicObj.getString("tag_classname");
				info.labelname = comicObj.getString("tag_labelname");
				list.add(info);
			}
			showUI();
		} catch (JSONException e) {

			e.printStackTrace();
			list.clear();
			// Clearing list keeps the next button blocked and lets a reload start from an empty
			// list.
			Toast.makeText(TagActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
			reload_btn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
