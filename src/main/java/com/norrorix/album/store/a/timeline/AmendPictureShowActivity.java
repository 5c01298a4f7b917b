/*
 * Edits a chapter's pictures by loading the chapter's server photos into a grid and merging in
 * photos the user picked locally. onCreate resets the "locialMD5" counter, reads chapterid and
 * starts SeverTask. showJSON fills phtotList and md5List, empties ComicDao's chosen-photo table
 * and builds the adapter. The import button opens TimeLineThirdActivity, and each onResume calls
 * insertPic, which appends chosen photos not yet in md5List and adds their number to the saved
 * counter.
 */
package com.norrorix.album.store.a.timeline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.timeline.AmendPictureAdapter;
import com.norrorix.album.store.bean.PhotoInfo;
import com.norrorix.album.store.cache.ClearSharedPreferences;
import com.norrorix.album.store.db.ComicDao;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmendPictureShowActivity extends Activity implements View.OnClickListener {
	private RelativeLayout back_view, load_view;
	private TextView title_text;
	private GridView photo_GridViewl;
	private Button edit_btn,next_buttonF;
	private GetNormalInfo normalinfo;
	private AmendPictureShowActivity instent;
	private ComicDao comicDao;
	private AmendPictureAdapter adapter;
	private ImageView loadImage;
	private AnimationDrawable animationDrawable;
	/**
	 * phtotList backs the grid. md5List holds the file name of each entry as the dedupe key, and
	 * the two lists are cleared and appended together.
	 */
	private ArrayList<PhotoInfo> phtotList = new ArrayList<PhotoInfo>();
	private ArrayList<String> md5List = new ArrayList<String>();
	private ArrayList<PhotoInfo> photoinInfos = new ArrayList<PhotoInfo>();
	/**
	 * Defaults to 0 when the launching Intent carries no "chapterid".
	 */
	private int chapterid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_show_timeline);
		instent = this;
		// Reset on every creation, so the count of newly added local photos starts at 0 for this
		// visit.
		FileStorageXML.saveXmlFile(instent, "locialMD5", "locialMD5", 0);
		getIntentData();
		init();
		getSeverData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, before the server reply arrives. Anything it adds then
		// is discarded when a successful showJSON clears both lists.
		insertPic();
	}

	private void getIntentData() {
		chapterid = getIntent().getIntExtra("chapterid", 0);
	}

	private void init() {
		loadImage=(ImageView)findViewById(R.id.loadImage);
		animationDrawable=(AnimationDrawable)loadImage.getDrawable();
		load_view = (RelativeLayout) findViewById(R.id.load_view);
		title_text = (TextView) findViewById(R.id.title_text);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		edit_btn = (Button) findViewById(R.id.edit_btn);
		next_buttonF=(Button)findViewById(R.id.next_buttonF);
		photo_GridViewl = (GridView) findViewById(R.id.photo_GridView);
		comicDao = ComicDao.getInstan(instent);
		normalinfo = new GetNormalInfo();
		setData();
	}

	private void setData() {
		title_text.setText("图片修改");
		back_view.setOnClickListener(this);		
		edit_btn.setText("导入");
		edit_btn.setVisibility(View.VISIBLE);
		edit_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.aaa_jm_normal_button_d03b00_bian));
		edit_btn.setTextSize(17.0f);
		edit_btn.setTextColor(getResources().getColor(R.color.white));
		edit_btn.setOnClickListener(instent);
		next_buttonF.setText("完成");
	}

	private void getSeverData() {
		load_view.setVisibility(View.VISIBLE);
		animationDrawable.start();
		int userid = normalinfo.getUserUid(instent);
		SeverTask mTask = new SeverTask();
		// Positional parameters for request 86: URL, a fixed query id, the user id, then the
		// chapter id.
		mTask.execute(new String[] {
				"http://www.album-app.example:8080/jmcomicv2/v2/appclient/data_infos.json",
				"10000021", "" + userid,
				"" + chapterid });
	}

	class SeverTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = new RemoteManager().getRemoteData(
					86, params);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			showJSON(result);
			super.onPostExecute(result);
		}
	}

	private void showJSON(String jsonStr) {
		// On a null reply only the loader is hidden; the lists and the chosen-photo table are left
		// untouched.
		if (jsonStr == null) {
			Toast.makeText(instent, "网络连接失败", Toast.LENGTH_LONG).show();
			load_view.setVisibility(View.GONE);
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			return;
		}
		phtotList.clear();
		md5List.clear();
		try {
			JSONObject jsb = new JSONObject(jsonStr);
			int code = jsb.getInt("code");
			if (code == 0) {
				String msg = jsb.getString("msg");
				Toast.makeText(instent, "服务器返回错误,错误信息为:" + msg,
						Toast.LENGTH_SHORT).show();
				load_view.setVisibility(View.GONE);
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
				}
			} else {
				JSONArray picArray = jsb.getJSONArray("datas");
				// The chosen-photo table is emptied only after a successful reply, so later
				// insertPic calls see only photos picked after this load.
				comicDao.deleteAllDiyPhotoChooseInfo();
				for (int i = 0; i < picArray.length(); i++) {
					PhotoInfo photoInfo = new PhotoInfo();
					JSONObject obj = picArray.getJSONObject(i);
					String imgwebroot = obj.getString("imgwebroot");
					String filename = obj.getString("filename");
					String userid = obj.getString("userid");
					// A server photo's path is root + "recorder/" + user id + "/" + filename. For
					// example, root "r/", user "7" and file "a.jpg" give "r/recorder/7/a.jpg".
					// Server entries get 0 for both ischoose and islocaloronline.
					photoInfo.path = imgwebroot + "recorder/" + userid+ "/" + filename;
					photoInfo.md5filename = filename;
					photoInfo.ischoose = 0;
					photoInfo.islocaloronline = 0 ;
					phtotList.add(photoInfo);
					md5List.add(filename);
				}
				showUI();
			}
		} catch (JSONException e) {
			// A parse failure hides the loader, but the lists cleared above stay empty and no
			// adapter is built.
			e.printStackTrace();
			load_view.setVisibility(View.GONE);
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
		}
	}

	private void showUI() {
		load_view.setVisibility(View.GONE);
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		// A new adapter is created on each load, and it is also handed next_buttonF and chapterid.
		adapter = new AmendPictureAdapter(instent, phtotList, next_buttonF,chapterid);
		photo_GridViewl.setAdapter(adapter);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_view:
			finish();
			break;
		case R.id.edit_btn:
			Intent intent = new Intent(instent, TimeLineThirdActivity.class);
			intent.putExtra("from", 1);
			// Preferences are cleared before TimeLineThirdActivity opens, and it receives the
			// extra "from" set to 1.
			final ClearSharedPreferences preferences=new ClearSharedPreferences();
			preferences.clean(instent);
			preferences.cleanTime(instent);			
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	private void insertPic() {
		photoinInfos = comicDao.getDiyPhotoChooseInfo();
		int newPicNUM = FileStorageXML.readXmlFile(instent,"locialMD5", "locialMD5", 0);
		for (int i = 0; i < photoinInfos.size(); i++) {
			// Dedupes by md5filename. For example, with the counter at 0 and three chosen photos,
			// one already shown, two are appended and the counter becomes 2.
			if (!md5List.contains(photoinInfos.get(i).md5filename)) {
				phtotList.add(photoinInfos.get(i));
				md5List.add(photoinInfos.get(i).md5filename);
				newPicNUM++;
			}
		}
		// The counter is saved and the grid refreshed only when some photos were chosen and the
		// adapter exists. Before the first load the adapter is null, so nothing is saved at that
		// point.
		if (photoinInfos.size() > 0 && adapter != null) {
			FileStorageXML.saveXmlFile(instent,"locialMD5", "locialMD5", newPicNUM);
			adapter.md5Clear();
			adapter.notifyDataSetChanged();
		}
	}
}
