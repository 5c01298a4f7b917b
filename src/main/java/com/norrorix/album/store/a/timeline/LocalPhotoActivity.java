/*
 * Shows the device's JPEG and PNG images grouped into folders, as a list the user picks from.
 * onCreate opens a progress dialog and starts MyThread. MyThread queries MediaStore, groups the
 * image paths by parent folder name into mGruopMap and builds one summary ImageBean per folder,
 * headed by a fixed placeholder entry. The handler receives that list on the main thread, closes
 * the dialog and hands the list, the map and the "from" value to LocalPhotoCoverAdapter. The
 * static intents field exposes the current instance.
 */
package com.norrorix.album.store.a.timeline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.timeline.LocalPhotoCoverAdapter;
import com.norrorix.album.store.bean.ImageBean;
import com.norrorix.album.store.bean.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalPhotoActivity extends Activity implements View.OnClickListener {

	/**
	 * Folder names containing this text count as camera folders: their newest photo becomes the
	 * cover, and showUI moves them near the top.
	 */
	private static final String CAMERA = "Camera";

	/**
	 * Set to the most recently created instance in onCreate; it is public and static so code
	 * outside this class can reach it.
	 */
	public static LocalPhotoActivity intents;

	private RelativeLayout back_view;
	private TextView title_text;
	private ListView listView;
	private LocalPhotoCoverAdapter adapter;

	/**
	 * Read from the "from" extra with a default of 3, and only passed on to the adapter.
	 */
	private int type;

	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_category);
		intents = this;
		getIntentData();
		init();
		getcurrentData();
	}

	private void getIntentData() {
		type = getIntent().getIntExtra("from", 3);
	}

	private void init() {
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		listView = (ListView) findViewById(R.id.main_listView);
		title_text.setText(getResources().getString(R.string.choose_photo));
		back_view.setOnClickListener(this);
	}

	public void getcurrentData() {
		// The dialog stays up until the handler gets the message with what 1 from MyThread.
		dialog = ProgressDialog.show(this, "", "本地图片加载中...");
		MyThread mThread = new MyThread();
		mThread.start();
	}

	class MyThread extends Thread {

		@Override
		public void run() {
			ArrayList<ImageBean> tempFolderImageBeans = new ArrayList<ImageBean>();
			tempFolderImageBeans = listAlldir(LocalPhotoActivity.this);
			Message msg = Message.obtain();
			msg.obj = tempFolderImageBeans;
			msg.what = 1;
			// Results travel back through the handler because views may only be touched on the
			// main thread.
			handler.sendMessage(msg);
		}
	}

	/**
	 * Maps each folder name to its photos. listAlldir fills it on the worker thread, and showUI
	 * later passes it to the adapter along with the summary list.
	 */
	private HashMap<String, List<PhotoInfo>> mGruopMap = new HashMap<String, List<PhotoInfo>>();

	public ArrayList<ImageBean> listAlldir(Context context) {
		Cursor mCursor = null;
		try {
			Uri mImageUri = Media.EXTERNAL_CONTENT_URI;
			ContentResolver mContentResolver = getContentResolver();
			// Selects only JPEG and PNG rows, sorted by DATE_MODIFIED ascending, so each folder's
			// list runs from oldest to newest.
			mCursor = mContentResolver.query(mImageUri, null,
					Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?",
					new String[] { "image/jpeg", "image/png" },
					Media.DATE_MODIFIED);
			if (mCursor == null) {
				// With no cursor the result still contains the placeholder entry.
				mGruopMap = new HashMap<String, List<PhotoInfo>>();
				return (ArrayList<ImageBean>) subGroupOfImage(mGruopMap);
			}
			while (mCursor.moveToNext()) {
				String path = mCursor.getString(mCursor
						.getColumnIndex(Media.DATA));
				int size = mCursor.getInt(mCursor
						.getColumnIndex(Media.SIZE));
				// skip images smaller than 5 KB
				if (size < 5120) {
					continue;
				}
				// Grouping uses only the parent folder's name, so folders with the same name at
				// different paths share one list.
				String parentName = new File(path).getParentFile().getName();
				if (!mGruopMap.containsKey(parentName)) {
					List<PhotoInfo> chileList = new ArrayList<PhotoInfo>();
					PhotoInfo photoInfo = new PhotoInfo();
					photoInfo.path = path;
					photoInfo.ischoose = 0;
					chileList.add(photoInfo);
					mGruopMap.put(parentName, chileList);
				} else {
					PhotoInfo photoInfo = new PhotoInfo();
					photoInfo.path = path;
					photoInfo.ischoose = 0;
					mGruopMap.get(parentName).add(photoInfo);
				}
			}
			mCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (mCursor != null) {
				mCursor.close();
			}
			// Any failure throws away the partial groups and returns just the placeholder.
			mGruopMap = new HashMap<String, List<PhotoInfo>>();
			return (ArrayList<ImageBean>) subGroupOfImage(mGruopMap);
		}
		return (ArrayList<ImageBean>) subGroupOfImage(mGruopMap);
	}

	private List<ImageBean> subGroupOfImage(
			HashMap<String, List<PhotoInfo>> mGruopMap) {
		List<ImageBean> list = new ArrayList<ImageBean>();
		Iterator<Map.Entry<String, List<PhotoInfo>>> it = mGruopMap.entrySet()
				.iterator();
		// Index 0 is always this placeholder, with count 0 and an empty cover path, so the
		// returned list is never empty.
		ImageBean mImageBeans = new ImageBean();
		mImageBeans.folderName = "我要拍照";
		mImageBeans.imageCounts = 0;
		mImageBeans.topImagePath = "";
		list.add(mImageBeans);
		while (it.hasNext()) {
			Map.Entry<String, List<PhotoInfo>> entry = it.next();
			ImageBean mImageBean = new ImageBean();
			String key = entry.getKey();
			List<PhotoInfo> value = entry.getValue();
			mImageBean.folderName = key;
			mImageBean.imageCounts = value.size();
			// Each list is in ascending modification order. So a camera folder shows its last and
			// newest picture, and every other folder shows its oldest.
			if (mImageBean.folderName.contains(CAMERA)) {
				mImageBean.topImagePath = value.get(value.size() - 1).path;
			} else {
				mImageBean.topImagePath = value.get(0).path;
			}
			list.add(mImageBean);
		}
		return list;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dialog.dismiss();
				ArrayList<ImageBean> mlist = (ArrayList<ImageBean>) msg.obj;
				if (mlist != null && mlist.size() != 0) {
					showUI(mlist);
				} else {
					Toast.makeText(LocalPhotoActivity.this, "图库中暂未存在图片", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	};

	void showUI(ArrayList<ImageBean> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).folderName.contains(CAMERA)) {// 寻找最近相册
				// Swaps each camera folder into index 1, right after the placeholder. With matches
				// at 2 and 5, the one at 2 moves to 1, then the one at 5 swaps with it, so the
				// last match ends up at index 1. The other folders keep HashMap iteration order.
				if (i != 1 && i != 0) {
					ImageBean s1 = list.get(1);
					ImageBean s2 = list.get(i);
					list.set(1, s2);
					list.set(i, s1);
				}
			}
		}
		adapter = new LocalPhotoCoverAdapter(LocalPhotoActivity.this, list,
				listView, mGruopMap, type);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_view:
			finish();
			break;
		}
	}
}
