/*
 * Lists the photo albums on the device so the user can pick one. A background MyThread scans them
 * through PhotoDiyHelper.listAlldir and posts the result to mHandler on the main thread, which
 * hides the loader and builds the adapter. The list, scroll position, photo count and loading flag
 * are saved in the instance state, so a recreated screen redraws without scanning again unless a
 * scan was cut off. It scans again after storage permission is granted, and after a
 * request-code-10 result if the photo count has changed. Going back removes temporary files,
 * chosen by the "from" extra.
 */
package com.norrorix.album.store.a.diy.diyhigh;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.diy.diyhigh.DiyHighPhotoCategoryAdapter;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.customfilter.ScrollCustomFilter;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.diy.PhotoDiyHelper;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class DiyHighPhotoCategoryActivity extends Activity implements ScrollCustomFilter, View.OnClickListener  {

	private RelativeLayout back_view;
	private TextView title_text;
	private ListView listView;

	private int scrollPos;
	private int scrollTop;

	private ArrayList<PhotoInfo> mPhotoList=new ArrayList<PhotoInfo>();

	private DiyHighPhotoCategoryAdapter adapter;
	private int mLastCount;

	private int from;

	private boolean mLoading;

	private RelativeLayout load_view;
	private ImageView loadImage;
	
	/**
	 * Static reference set in initUI and cleared in onDestroy; getIntance returns it and may
	 * return null.
	 */
	public static DiyHighPhotoCategoryActivity mIntance;
	
	private AnimationDrawable animationDrawable;

	public static DiyHighPhotoCategoryActivity getIntance() {
		return mIntance;
	}

	/**
	 * Returns false at the first permission not granted, so it returns true only when all are
	 * granted, or when none are passed.
	 */
	public boolean hasPermission(String... permission) {
		for (String perm : permission) {
			if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	protected void requestPermission(int unique,String... permission) {
		ActivityCompat
				.requestPermissions(this, permission, unique);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_normal);

		getIntentData();
		initUI();
		addEventListener();
		// Uses request code 5; onRequestPermissionsResult checks for that code before reloading.
		if(!hasPermission("android.permission.WRITE_EXTERNAL_STORAGE","android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE")){
			requestPermission(5,"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE");
		}
		// On recreation the list comes from onRestoreInstanceState, which rescans only if a scan was still running.
		if(savedInstanceState==null){
			getData();
		}
	}
	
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it does not keep the destroyed activity alive.
		DiyHelper.getIntance().clearMemoryCache();
		mIntance = null;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("scrollPos", scrollPos);
		outState.putInt("scrollTop", scrollTop);
		outState.putSerializable("mPhotoList", mPhotoList);
		outState.putInt("mLastCount", mLastCount);
		outState.putBoolean("mLoading", mLoading);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mLastCount=savedInstanceState.getInt("mLastCount");
		scrollPos=savedInstanceState.getInt("scrollPos");
		scrollTop=savedInstanceState.getInt("scrollTop");
		mPhotoList=(ArrayList<PhotoInfo>) savedInstanceState.getSerializable("mPhotoList");
		// A scan still running at save time produced no result that can be restored, so the scan
		// starts again and the saved scroll is not applied.
		if(savedInstanceState.getBoolean("mLoading")){
			getData();
			return;
		}
		showUI();
		// Puts the list back at the row and pixel offset that getScroll last reported.
		listView.setSelectionFromTop(scrollPos, scrollTop);
	}
	
	private void getIntentData() {
		from=getIntent().getIntExtra("from", 0);
	}

	private void initUI() {
		mIntance=DiyHighPhotoCategoryActivity.this;
		DiyHelper.getIntance().initMkdir(this);
		
		load_view=(RelativeLayout)findViewById(R.id.load_view);
		loadImage=(ImageView) findViewById(R.id.loadImage);
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
		
		back_view=(RelativeLayout)findViewById(R.id.back_view);
		title_text=(TextView)findViewById(R.id.title_text);
		listView=(ListView)findViewById(R.id.listView);
		listView.setDividerHeight(0);

		title_text.setText(R.string.jm_album_choose_str);
	}

	private void addEventListener() {
		back_view.setOnClickListener(this);
	}

	private void getData() {
		listView.setVisibility(View.GONE);
		load_view.setVisibility(View.VISIBLE);
		loadImage.setVisibility(View.VISIBLE);
		// Avoids restarting the animation if it is already running, for example when a rescan
		// starts during one already in progress.
		if(animationDrawable.isRunning()==false){
			animationDrawable.start();
		}
		// Saved in onSaveInstanceState so that a restore can tell the scan was cut off.
		mLoading=true;
		new MyThread().start();
	}

	private class MyThread extends Thread {

		@Override
		public void run() {
			// The returned map has two entries, "mLastCount" (total photo count) and "mPhotoList"
			// (albums); the count is kept for onActivityResult.
			HashMap<String, Object> map = PhotoDiyHelper.getIntance().listAlldir(DiyHighPhotoCategoryActivity.this);
			mLastCount=(Integer) map.get("mLastCount");
			Message message = Message.obtain();
			message.obj =map.get("mPhotoList");;
			message.what = 1;
			mHandler.sendMessage(message);
			super.run();
		}
	}

	/**
	 * Created when the activity is, so messages are handled on the main thread and the views can
	 * be touched safely.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mLoading=false;
				load_view.setVisibility(View.GONE);
				loadImage.setVisibility(View.GONE);
				if(animationDrawable.isRunning()){
					animationDrawable.stop();
				}
				listView.setVisibility(View.VISIBLE);
				mPhotoList.clear();
				// Swaps in the list from the scan; the old list object is emptied first, then
				// dropped.
				mPhotoList = (ArrayList<PhotoInfo>) msg.obj;
				// Shows a short toast when the scan found one entry or none.
				if(mPhotoList.size()<=1){
					Toast.makeText(DiyHighPhotoCategoryActivity.this, "图库中暂未存在图片", Toast.LENGTH_SHORT).show();
				}
				showUI();
				break;
			}
		};
	};


	private void showUI() {
		listView.setVisibility(View.VISIBLE);
		// Rebuilt on every scan or restore; the activity is passed as the ScrollCustomFilter that
		// receives the scroll position.
		adapter =new DiyHighPhotoCategoryAdapter(DiyHighPhotoCategoryActivity.this,this,mPhotoList,listView,getIntent().getIntExtra("from",0));
		listView.setAdapter(adapter);
	}

	@Override
	public void getScroll(int p,int t) {
		scrollPos=p;
		scrollTop=t;
	}

	@Override
	public void onClick(View v) {
		// Ignores a second tap that comes too soon after the first.
		if(!FastClickUtil.isFastDoubleClick()){
			switch(v.getId()){
			case R.id.back_view:
				onBackPressed();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// From 10012, leaving undoes the current scene: stored number 3 becomes 2, and the temp
		// files ending in s3.so in the style and background folders are deleted. From 10011
		// nothing is changed; any other source deletes the general temp file.
		if(from==10011||from==10012){
			if(from==10012){
				int number = Integer.parseInt(FileStorageXML.readXmlFile(this, "DiyMV", "nowscenename", ""));
				FileStorageXML.saveXmlFile(this, "DiyMV", "nowscenename", (number-1)+"");
				FileHelper.getIntance().deleteTemp(ConstansInfo.getTEMP_STYLE_FILE(mIntance)+"s"+number+".so");
				FileHelper.getIntance().deleteTemp(ConstansInfo.getTEMP_BG_FILE(mIntance)+"s"+number+".so");
			}
		}else{
			FileHelper.getIntance().deleteTemp(ConstansInfo.getTEMP_FILE(mIntance));
		}
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After request 10, rescans only if the number of photos in the cursor differs from the
		// count of the last scan.
		if(requestCode==10){
			Cursor mCursor=PhotoDiyHelper.getIntance().getCursor(this, "");
			if(mCursor!=null){
				int number=mCursor.getCount();
				mCursor.close();
				if(number!=mLastCount){
					getData();
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Reloads only for request code 5, and only once read access to storage is granted.
		if(requestCode==5&&hasPermission("android.permission.READ_EXTERNAL_STORAGE")){
			getData();
		}
	}
}
