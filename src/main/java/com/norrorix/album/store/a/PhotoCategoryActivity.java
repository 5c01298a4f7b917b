/*
 * Lists the device's JPEG and PNG images grouped by parent folder so the user can pick an album.
 * getData shows a loading animation and starts a worker thread that queries the media store into
 * mGruopMap, turns the groups into ImageBean rows, and posts them to handler, which hides the
 * loading view and binds the list adapter on the main thread. PhotoShowActivity reads the static
 * intance and its mGruopMap, so a load must have finished before that screen opens. onResume
 * reloads after a return from the camera if the camera folder gained files, and the back key needs
 * two presses within 1.5 seconds to exit.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.PhotoDealHelper;
import com.norrorix.album.store.adapter.PhotoCategoryAdapter;
import com.norrorix.album.store.bean.ImageBean;
import com.norrorix.album.store.bean.PhotoInfo;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * 相册选择界面
 * 
 */
public class PhotoCategoryActivity extends Activity {

	private RelativeLayout back_view;
	private TextView title_text;
	private ListView listView;
	/**
	 * Set in onCreate to the latest instance and read by PhotoShowActivity to reach mGruopMap.
	 */
	public static PhotoCategoryActivity intance;
	private PhotoCategoryAdapter adapter;
	private RelativeLayout load_view;
	private ImageView loadImage;
	private AnimationDrawable animationDrawable;
	public static boolean intoCamera=false;//标记是否进入到相机
	/**
	 * Compared in onResume with the live file count of CAMERAPATH; the handler resets it to 0
	 * after every load.
	 */
	public static int currentcameraCount=0;//相机文件夹下图片个数
	private static final String CAMERA = "Camera";
	/**
	 * Only the number of entries in this folder is used, to decide on a reload; images themselves
	 * always come from the media store.
	 */
	public static String CAMERAPATH = "/mnt/sdcard/DCIM/Camera";
	/**
	 * When true, onResume skips the camera refresh check.
	 */
	public static boolean isFirstLoad=false;//标记是否是第一次进来

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_category);
		intance = this;
		initUI();
		getData();
	}

	void getData() {
		load_view.setVisibility(View.VISIBLE);
		loadImage.setVisibility(View.VISIBLE);
		animationDrawable.start();
		getCurrentData();
	}

	/**
	 * Each call starts a new thread; the query runs off the main thread and the result comes back
	 * through handler as GETPHOTO.
	 */
	void getCurrentData() {
		myThread myThread = new myThread();
		myThread.start();
	}

	void initUI() {
		load_view = (RelativeLayout) findViewById(R.id.load_view);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		back_view.setVisibility(View.GONE);
		title_text = (TextView) findViewById(R.id.title_text);
		listView = (ListView) findViewById(R.id.main_listView);
		title_text.setText(getResources().getString(R.string.choose_photo));
	}

	void showUI(ArrayList<ImageBean> list) {
		
		// Swaps any folder whose name contains Camera into index 1, right after the fixed entry at
		// index 0. With several matches each swap replaces the last: for matches at 3 and 5, after
		// i=3 index 1 holds folder 3, after i=5 it holds folder 5 and folder 3 sits at 5.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).folderName.contains(CAMERA) && i!=1 && i!=0) {
				ImageBean s1=list.get(1);
				ImageBean s2=list.get(i);
				list.set(1, s2);
				list.set(i, s1);
			}
		}
		
		adapter = new PhotoCategoryAdapter(this, list, listView);
		listView.setAdapter(adapter);

	}

	@Override
	protected void onDestroy() {
		//释放缓存
		NativeImageLoader.getInstance().trimMemCache();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The adapter exists only after a first load has reached showUI.
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
		
		//相机拍照返回后，自动刷新
		if (intoCamera) {
			if (!isFirstLoad) {
				int aftercameraCount=0;//拍照后相机文件夹下照片
				File f=new File(CAMERAPATH);
				File[] fs=f.listFiles();
				// A missing folder makes listFiles return null, leaving the count at 0, which
				// never triggers a reload.
				if (fs!=null && !"".equals(fs)) {
					aftercameraCount=fs.length;
				}
				
				// E.g. 12 files recorded and 13 now starts a reload; 12 and 12 does nothing.
				if (aftercameraCount>currentcameraCount && aftercameraCount!=0) {
					// Cleared first because listAlldir adds to the existing map and would
					// otherwise list each image twice.
					mGruopMap = new HashMap<String, List<PhotoInfo>>();
					myThread myThread = new myThread();
					myThread.start();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 用来保存文件夹名称和图片路径,用HASHMAP，保持文件夹信息一致性
	public HashMap<String, List<PhotoInfo>> mGruopMap = new HashMap<String, List<PhotoInfo>>();

	/**
	 * 遍历所有的文件夹，获取图片
	 * 
	 * @param context
	 * @return
	 */
	public ArrayList<ImageBean> listAlldir(Context context) {
		Cursor mCursor = null;
		try {
			// Sorted by DATE_MODIFIED with no direction, which SQL treats as ascending, so each
			// folder list runs oldest to newest.
			Uri mImageUri = Media.EXTERNAL_CONTENT_URI;
			ContentResolver mContentResolver = getContentResolver();
			// 只查询jpeg和png的图片
			mCursor = mContentResolver.query(mImageUri, null, Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png" }, Media.DATE_MODIFIED);
			// A null cursor, like any exception below, yields an empty map, so the result holds
			// only the fixed first row.
			if (mCursor == null) {
				mGruopMap = new HashMap<String, List<PhotoInfo>>();
				return (ArrayList<ImageBean>) subGroupOfImage(mGruopMap);
			}

			while (mCursor.moveToNext()) {
				// 获取图片的路径
				String path = mCursor.getString(mCursor.getColumnIndex(Media.DATA));
				//只有大于5k的图片才能显示出来
				int filelength=mCursor.getInt(mCursor.getColumnIndex(Media.SIZE));
				// 5 KB is 5120 bytes; e.g. a 4000-byte image is skipped.
				if (filelength< 1024*5) {
					continue;
				}
				// 获取该图片的父路径名
				String parentName = new File(path).getParentFile().getName();
				// 根据父路径名将图片放入到mGruopMap中
				if (!mGruopMap.containsKey(parentName)) {
					// The first image of a folder creates its list and later ones append, so each
					// list is never empty and keeps cursor order.
					List<PhotoInfo> chileList = new ArrayList<PhotoInfo>();
					PhotoInfo PhotoInfo = new PhotoInfo();
					PhotoInfo.path = path;
					PhotoInfo.ischoose=0;
					PhotoInfo.degree=PhotoDealHelper.getIntance().readPictureDegree(path);
					chileList.add(PhotoInfo);
					mGruopMap.put(parentName, chileList);
				} else {
					PhotoInfo PhotoInfo = new PhotoInfo();
					PhotoInfo.path = path;
					PhotoInfo.ischoose=0;
					PhotoInfo.degree=PhotoDealHelper.getIntance().readPictureDegree(path);
					mGruopMap.get(parentName).add(PhotoInfo);
				}
			}
			mCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (mCursor != null) {
				mCursor.close();
			}
			// Groups gathered before the error are dropped.
			mGruopMap = new HashMap<String, List<PhotoInfo>>();
			return (ArrayList<ImageBean>) subGroupOfImage(mGruopMap);
		}

		return (ArrayList<ImageBean>) subGroupOfImage(mGruopMap);

	}

	/**
	 * Rows follow HashMap iteration order after a fixed first row with zero images and an empty
	 * cover path; showUI then moves Camera folders to index 1.
	 */
	private List<ImageBean> subGroupOfImage(HashMap<String, List<PhotoInfo>> mGruopMap) {
		List<ImageBean> list = new ArrayList<ImageBean>();
		Iterator<Entry<String, List<PhotoInfo>>> it = mGruopMap.entrySet().iterator();
		
		ImageBean mImageBeans = new ImageBean();// 用来存储文件夹里面的数据
		mImageBeans.folderName = "我要拍照";
		mImageBeans.imageCounts = 0;
		mImageBeans.topImagePath = "";
		list.add(mImageBeans);
		
		while (it.hasNext()) {
			Entry<String, List<PhotoInfo>> entry = it.next();
			ImageBean mImageBean = new ImageBean();
			String key = entry.getKey();
			List<PhotoInfo> value = entry.getValue();

			mImageBean.folderName = key;
			mImageBean.imageCounts = value.size();
			
			// Lists are in ascending modification order, so a Camera folder's cover is its newest
			// photo and other folders use their oldest.
			if (mImageBean.folderName.contains(CAMERA)) {
				mImageBean.topImagePath = value.get(value.size()-1).path;
			}else{
				mImageBean.topImagePath = value.get(0).path;
			}
			mImageBean.degree=PhotoDealHelper.getIntance().readPictureDegree(mImageBean.topImagePath);
			list.add(mImageBean);

		}
		return list;
	}

	class myThread extends Thread {
		public void run() {
			ArrayList<ImageBean> list = listAlldir(PhotoCategoryActivity.this);
			Message message = Message.obtain();
			message.what = GETPHOTO;
			message.obj = list;
			handler.sendMessage(message);
		}
	}

	/**
	 * Created on the main thread with the activity, so messages from myThread and the delayed exit
	 * reset run there. GETPHOTO clears the camera flags, stops the loading animation and shows the
	 * list; 13 ends the double-back window.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETPHOTO:
				intoCamera=false;
				currentcameraCount=0;
				load_view.setVisibility(View.GONE);
				loadImage.setVisibility(View.GONE);
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
				}
				ArrayList<ImageBean> list = (ArrayList<ImageBean>) (msg.obj);
				if (list == null || list.size() == 0) {
					Toast.makeText(PhotoCategoryActivity.this, "图库中暂未存在图片", Toast.LENGTH_SHORT).show();
				} else {
					showUI(list);
				}

				break;
			case 13:
				isExit = false;
				break;
			}
		}
	};

	/**
	 * A constant variable, so it can be used as a case label above despite being declared later.
	 */
	private final int GETPHOTO = 1;// 用于标记获取相弄册里面的数据库信息

	@Override
	public void onBackPressed() {
		// The first press arms isExit and schedules message 13 after 1500 ms to disarm it; a
		// second press before then finishes this activity and its parent.
		if (!isExit) {
			isExit = true;
			// Built once on the parent's context and reused, so repeated presses update one toast.
			if (toast == null && !getParent().isFinishing() && !isFinishing()) {
				toast = Toast.makeText(getParent(), "", Toast.LENGTH_SHORT);
			}
			toast.setText(getResources().getString(R.string.setting_exit_click_double));
			toast.show();
			handler.sendEmptyMessageDelayed(13, 1500);
		} else {
			if (toast != null) {
				toast.cancel();
			}
			finish();
			getParent().finish();
		}
	}

	private boolean isExit = false;

	private Toast toast;

}
