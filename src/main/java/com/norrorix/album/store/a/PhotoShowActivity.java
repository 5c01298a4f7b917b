/*
 * Shows the photos of one folder in a grid and sends the chosen set on to cover selection. On a
 * fresh start the folder list is copied from PhotoCategoryActivity.intance.mGruopMap; after
 * recreation it comes back from the saved Bundle along with the grid's scroll state. The chosen
 * photos are read from PhotoDao, and handler, passed to the adapter, refreshes the title count on
 * message 1. Next requires at least 8 chosen photos, then CopyAsyncTask crops each one in the
 * background, writes it and a configuration file listing them into a temp folder, and opens
 * CoverPhotoChooseActivity on success.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.PhotoShowAdapter;
import com.norrorix.album.store.bean.PhotoInfo;
import com.norrorix.album.store.cache.DiyNativeImageLoader;
import com.norrorix.album.store.db.DiyDao;
import com.norrorix.album.store.db.PhotoDao;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 图片显示界面
 * 
 * 
 */
public class PhotoShowActivity extends Activity implements View.OnClickListener {
	private RelativeLayout back_view;
	private Button next_buttonF;
	private TextView title_text;
	private GridView gridView;
	private ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
	private PhotoShowActivity intance;
	private PhotoShowAdapter adapter;
	/**
	 * Stays -1 when the intent carries no position.
	 */
	private int parentposition = -1;
	private static final String CAMERA = "Camera";
	private WaitDialog progressDialog;
	String currentFolderName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_show);
		intance = this;
		// Only a fresh start reads the intent; after recreation onRestoreInstanceState, which runs
		// after onCreate, fills list and calls showUI once gridView exists.
		if (savedInstanceState == null) {
			getIntentData();
		}
		initUI();
		addEventListener();
		if (savedInstanceState == null) {
			showUI();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The whole photo list is put into the Bundle, so its size grows with the folder.
		outState.putSerializable("photolist", list);
		outState.putInt("parentposition", parentposition);
		outState.putString("currentFolderName", currentFolderName);
		keepPosition(outState);
	}

	// 保存原来停留的位置在outState里
	private void keepPosition(Bundle outState) {
		if (outState != null) {
			Parcelable p = gridView.onSaveInstanceState();
			if (gridView.getChildAt(0) != null && gridView.getFirstVisiblePosition() == 0) {				
				p = gridView.onSaveInstanceState();
			}
			// Read back in onRestoreInstanceState under the same key.
			outState.putParcelable("keepPos", p);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		list = (ArrayList<PhotoInfo>) savedInstanceState.getSerializable("photolist");
		parentposition = savedInstanceState.getInt("parentposition");
		currentFolderName = savedInstanceState.getString("currentFolderName");
		showUI();

		// restore position
		Parcelable p = savedInstanceState.getParcelable("keepPos");
		// Runs after showUI so the saved scroll state applies to the new adapter.
		gridView.onRestoreInstanceState(p);
	}

	void getIntentData() {
		parentposition = getIntent().getIntExtra("parentposition", -1);
		currentFolderName = getIntent().getStringExtra("currentFolderName");
		list.clear();
		// The list is a copy of the one stored in mGruopMap, so the reverse below does not
		// change the order seen through the map.
		list = new ArrayList<PhotoInfo>((ArrayList<PhotoInfo>) PhotoCategoryActivity.intance.mGruopMap.get(currentFolderName));
		
		// Camera lists are stored oldest first, so reversing shows the newest photo at the top,
		// matching the cover chosen in PhotoCategoryActivity.
		if (currentFolderName.contains(CAMERA)) {
			Collections.reverse(list);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	void initUI() {
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		gridView = (GridView) findViewById(R.id.photo_GridView);
		next_buttonF = (Button) findViewById(R.id.next_buttonF);
		// The count is the number of photos currently chosen in PhotoDao, e.g. three chosen gives
		// the title text followed by (3).
		int size = PhotoDao.getInstan(intance).getDiyPhotoChooseInfo().size();
		title_text.setText(getResources().getString(R.string.photo_choose) + "(" + size + ")");
	}

	void addEventListener() {
		back_view.setOnClickListener(this);
		next_buttonF.setOnClickListener(this);
	}

	void showUI() {
		adapter = new PhotoShowAdapter(this, list, gridView, parentposition, handler);
		gridView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 刷新
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Message 1 recounts the chosen photos and rewrites the title; other messages are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				int size = PhotoDao.getInstan(intance).getDiyPhotoChooseInfo().size();
				title_text.setText(getResources().getString(R.string.photo_choose) + "(" + size + ")");

				break;

			default:
				break;
			}
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.next_buttonF:
			// 0 chosen gives one message, 1 to 7 another, 8 or more starts copying.
			int size = PhotoDao.getInstan(intance).getDiyPhotoChooseInfo().size();
			if (size == 0) {
				Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
			} else if (size < 8) {
				Toast.makeText(this, "图片至少需要选择8张以上", Toast.LENGTH_SHORT).show();
			} else {
				CopyAsyncTask copyAsyncTask = new CopyAsyncTask();
				copyAsyncTask.execute();
			}
			break;
		}
	}

	// 执行压缩数据有关逻辑
	class CopyAsyncTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = new WaitDialog(intance);
			progressDialog.setMessage("图片拷贝压缩中...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return initData();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// On failure the screen stays open and the temp folder keeps whatever initData had
			// written.
			if (result == null || !result) {
				Toast.makeText(intance, "图片拷贝压缩失败", Toast.LENGTH_SHORT).show();
				return;
			}
			SharedPreferenceUtil.getInstance().setBooleanValue(intance, "isphotoscale", false);
			Intent intent = new Intent();
			intent.setClass(intance, CoverPhotoChooseActivity.class);
			intent.putExtra("curActivityName", title_text.getText().toString().trim());
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	// 压缩拷贝图片部分
	boolean initData() {
		// Cleared before any work, so it is false whether the copy succeeds or fails.
		SharedPreferenceUtil.getInstance().setBooleanValue(intance, "isuploadsuccess", false);

		ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
		photoList.clear();
		try {
			File file = new File("/mnt/sdcard/9man/mcomics/recorder/temp/");
			// Deletes files under temp and recurses into subfolders but keeps the folders; needed
			// because the configuration file is opened in append mode and would otherwise keep
			// earlier runs' lines.
			tempDelete("/mnt/sdcard/9man/mcomics/recorder/temp/");
			if (!file.exists()) {
				file.mkdirs();
			}

			PhotoFileCopyUtils photoFileCopyUtils;
			photoFileCopyUtils = new PhotoFileCopyUtils();

			photoList = PhotoDao.getInstan(intance).getDiyPhotoChooseInfo();
			for (int i = 0; i < photoList.size(); i++) {
				PhotoInfo photoinfo = photoList.get(i);

				// Removes the cached bitmap for secondpath so a later load reads it again.
				DiyNativeImageLoader.getInstance().removeBitmapFromMemCache(photoinfo.secondpath);
				// Each photo is cut with the value 950 and its stored rotation, then saved into
				// images1 under its md5filename, the same name the configuration file refers to.
				Bitmap newBitmap = photoFileCopyUtils.diyCut(photoinfo.path, 950, intance, photoinfo.degree);
				photoFileCopyUtils.savePicInLocal(newBitmap, photoinfo.path, "/mnt/sdcard/9man/mcomics/recorder/temp/images1/", photoinfo.md5filename);
			}
			DiyDao.getInstan(intance).updateAllDiyPhotoChooseInfo();
			writesoFile(photoList);
			return true;
		} catch (Exception e) {
			// Any exception, including the RuntimeException writesoFile throws on an IOException,
			// returns false and onPostExecute shows the failure toast.
			return false;
		}
	}

	/**
	 * 删除文件夹下面对应的所有文件
	 */
	void tempDelete(String diyZipPath) {
		File file = new File(diyZipPath);
		if (!file.exists()) {
			return;
		}
		File[] files = file.listFiles();
		// An empty or unreadable folder gives null or zero entries and ends the call.
		if (files == null || files.length <= 0)
			return;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				files[i].delete();
			} else if (files[i].isDirectory()) {
				tempDelete(files[i].getAbsolutePath());
			}
		}
	}

	// 写配置文件信息
	void writesoFile(ArrayList<PhotoInfo> arraylist) {
		try {
			FileOutputStream output = new FileOutputStream("/mnt/sdcard/9man/mcomics/recorder/temp/modifyimagesarray_1000.so", true);
			PrintWriter pWriter = new PrintWriter(output);
			// With more than 10 photos a flag line comes first, entries 0 to 9 are written at top
			// level, and the rest go inside nextDiyImagesInit. E.g. 12 photos: the function opens
			// after entry 9, holds entries 10 and 11, and closes after 11. With exactly 11 it
			// opens at i=9 and closes at i=10.
			if (arraylist.size() > 10) {
				// 大于10对应的配置文件
				String firsttitle = "g_bHaveNextDiyZip=1;";
				pWriter.write(firsttitle + "\r\n");
			}
			String aString = "var updateImageArray = [];";
			pWriter.write(aString + "\r\n");
			pWriter.write("updateImageArray[1] = new Array();" + "\r\n");
			for (int i = 0; i < arraylist.size(); i++) {
				String aa = "updateImageArray[1][" + i + "] = new Object();";
				// Paths are relative and match the images1 folder and md5filename used by
				// savePicInLocal in initData.
				String bb = "updateImageArray[1][" + i + "].imagepath ='recorder/temp/images1/" + arraylist.get(i).md5filename + "';";
				pWriter.write(aa + "\r\n");
				pWriter.write(bb + "\r\n");
				if (arraylist.size() > 10) {
					if (i == 9) {
						pWriter.write("function nextDiyImagesInit(){" + "\r\n");
					}
					if (i == arraylist.size() - 1) {
						pWriter.write("}" + "\r\n");
					}
				}
			}
			pWriter.flush();
			pWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown unchecked so the caller's catch in initData turns it into a false result.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
