/*
 * Screen that lists the photos of one folder in a grid with sticky date headers, lets the user
 * pick photos for the current scene, and then prepares those photos for the high-definition DIY
 * editor. Loading and processing run on background threads that post results to the main-thread
 * handler by message code. The chain is: 1 shows the grid, a click on the bottom bar cuts every
 * chosen photo, 10000 handles the cut result, -20 or a ready copy runs the photo-count check, and
 * 10001 closes this screen and moves the flow on. The current scene name is read from the "DiyMV"
 * store each time it is needed, and the chosen-photo count comes from PhotoDao for that scene.
 */
package com.norrorix.album.store.a.diy.diyhigh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.DiyHighActivity;
import com.norrorix.album.store.adapter.diy.diyhigh.DiyHighPhotoShowAdapter;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.PhotoChooseCustomFilter;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.diy.PhotoDiyHelper;
import com.norrorix.album.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.utils.zip.BeforeCopyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

public class DiyHighPhotoShowActivity extends Activity implements View.OnClickListener,PhotoChooseCustomFilter {
	/**
	 * Static handle to the live screen; set in getIntentData and cleared in onDestroy.
	 */
	public static DiyHighPhotoShowActivity mIntance;
	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private StickyGridHeadersGridView mGridView;
	private LinearLayout mBottom_View;
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	private RelativeLayout mLoad_View;
	private AnimationDrawable mAnimationDrawable;
	private int mLoginUid;
	private String mCurrentFolderName = "";
	private String mDIY_FILE = "";
	private String mTEMP_STYLE_FILE = "";
	private boolean mIsHight = false;
	private int mFrom = 0;

	/**
	 * Per-section item counts built by sortList; sized to the photo count, not the section count.
	 */
	private int mSectionCount[];
	/**
	 * Next section number to hand out, starting at 1; like mSectionMap it is a field, so numbering
	 * carries over if sortList runs again.
	 */
	private int mSection = 1;
	private Map<String, Integer> mSectionMap = new HashMap<String, Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoshow_fragment);
		getIntentData();
		initUI();
		addEventListener();
		// With saved state, onRestoreInstanceState loads the list instead, so the folder is not
		// scanned twice.
		if (savedInstanceState == null) {
			getImages();
			showUI();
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
		DiyHelper.getIntance().clearMemoryCache();
		mIntance = null ;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The whole list is kept so a rebuilt screen can show it again without rescanning the
		// folder.
		outState.putSerializable( "mPhotoList" , this.mPhotoList );
		if(mGridView != null){
			outState.putParcelable( "mKeepPos" , mGridView.onSaveInstanceState() );
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mPhotoList = (ArrayList<PhotoInfo>) savedInstanceState.getSerializable( "mPhotoList" );
		// An empty saved list means nothing was loaded yet, so the folder is scanned as on a first
		// start.
		if(mPhotoList.size() > 0){
			showUI();
			Parcelable mParcelable = savedInstanceState.getParcelable( "mKeepPos" );
			if(mParcelable != null){
				mGridView.onRestoreInstanceState( mParcelable );
			}
		}else{
			getImages();
			showUI();
		}
	}

	/**
	 * Besides reading the intent, this sets mIntance and loads the high-definition flag, which is
	 * stored per login uid under the key "HighDefi" plus the uid.
	 */
	private void getIntentData(){
		mIntance = this ;
		this.mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid",0) ;
		this.mIsHight = DiyData.getIntance().getBoolean(this, "HighDefi"+mLoginUid, false);
		this.mDIY_FILE = ConstansInfo.getDIY_FILE(mIntance);
		this.mTEMP_STYLE_FILE = ConstansInfo.getTEMP_STYLE_FILE(mIntance);
		this.mFrom = getIntent().getIntExtra("from", 0);
		this.mCurrentFolderName = getIntent().getStringExtra("currentFolderName");
		// Ensures a trailing separator, e.g. "DCIM/Camera" becomes "DCIM/Camera/", so paths can be
		// appended directly.
		this.mCurrentFolderName = mCurrentFolderName.endsWith("/") ?mCurrentFolderName:mCurrentFolderName+File.separator;
	}

	private void initUI(){
		((RelativeLayout) findViewById(R.id.title_head)).setVisibility(View.VISIBLE);
		this.mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		this.mTitle_Text = (TextView) findViewById(R.id.title_text);
		this.mGridView = (StickyGridHeadersGridView) findViewById(R.id.gridView);
		this.mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
		String scenename = FileStorageXML.readXmlFile(this, "DiyMV", "nowscenename", "allscene");
		// The title count is the number of photos already chosen for the current scene, not the
		// number in this folder.
		int count = PhotoDao.getInstan(this).getPhotoWhereSencenameList(scenename).size();
		this.mTitle_Text.setText(getResources().getString(R.string.jm_album_choose_str)
				+ "(" + count + ")");
		this.mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		this.mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage)).getDrawable();
	}

	private void addEventListener(){
		this.mBack_View.setOnClickListener(this);
		this.mBottom_View.setOnClickListener(this);
		// Image loading pauses while the grid scrolls or flings.
		this.mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true));
	}

	/**
	 * Hides the grid and bottom bar behind the loading animation; the scan runs off the main
	 * thread and returns its list through message 1.
	 */
	private void getImages() {
		mGridView.setVisibility(View.GONE);
		mBottom_View.setVisibility(View.GONE);
		mLoad_View.setVisibility(View.VISIBLE);
		mAnimationDrawable.start();
		new Thread(){
			public void run() {
				Message message = Message.obtain();
				message.what = 1;
				message.obj = PhotoDiyHelper.getIntance().getPhotosByCurrentFolderName(DiyHighPhotoShowActivity.this , mCurrentFolderName);
				handler.sendMessage(message);
			};
		}.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mGridView.setVisibility(View.VISIBLE);
				mBottom_View.setVisibility(View.VISIBLE);
				mLoad_View.setVisibility(View.GONE);
				if(mAnimationDrawable.isRunning()){
					mAnimationDrawable.stop();
				}
				// The list from the background scan replaces the current list, gets section
				// numbers, and then becomes the adapter's data.
				mPhotoList = (ArrayList<PhotoInfo>) msg.obj;
				sortList();
				showUI();
				break;
			case 10000:
				if(mWaitDialog != null){
					mWaitDialog.dismiss();
					mWaitDialog = null ;
				}
				// The result of initDiyData; true only if every chosen photo was cut and saved.
				boolean iscutsuc = (Boolean) msg.obj;
				if(!iscutsuc){
					Util.toastMessage(DiyHighPhotoShowActivity.this, "图片处理出现异常,请退出重试!");
				}else{
					BeforeCopyUtils copyUtils = new BeforeCopyUtils();
					// When the copy helper reports it is already complete, the count check runs at
					// once; otherwise the handler is passed along, and the count check also runs
					// when a -20 message arrives.
					boolean isprefect = copyUtils.initCopy(DiyHighPhotoShowActivity.this, handler);
					if (isprefect) {
						isprefectPic();
					}
				}
				break;
			case -20:
				DiyHighPhotoShowActivity.this.isprefectPic();
				break;
			case 10001:
				// Finishes this screen first; the branches below then pick the next step from the
				// "from" extra.
				DiyHighPhotoShowActivity.this.onBackPressed();
				if (mFrom == 10011) {
					FileStorageXML.saveXmlFile(DiyHighPhotoShowActivity.this, "DiyMV", "whichActivity", 10020);
				} else if (mFrom == 10012) {
					FileStorageXML.saveXmlFile(DiyHighPhotoShowActivity.this, "DiyMV", "whichActivity", 10021);
					if (DiyHighBGChooseOneActivity.instant != null) {
						DiyHighBGChooseOneActivity.instant.finish();
					}
					if (DiyHighBGChooseTwoActivity.instant != null) {
						DiyHighBGChooseTwoActivity.instant.finish();
					}

				} else {
					// Any other caller starts DiyHighActivity afresh with flag 5 and whichActivity
					// 0.
					DiyData.getIntance().insertIntegerData(DiyHighPhotoShowActivity.this, "flag", 5);
					FileStorageXML.saveXmlFile(DiyHighPhotoShowActivity.this, "DiyMV", "whichActivity", 0);
					startActivity(new Intent(DiyHighPhotoShowActivity.this, DiyHighActivity.class));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					if (DiyHighSpectacleActivity.intance != null) {
						DiyHighSpectacleActivity.intance.finish();
					}

				}
				// The category screen is closed on every path.
				if (DiyHighPhotoCategoryActivity.getIntance() != null) {
					DiyHighPhotoCategoryActivity.getIntance().finish();
				}
				break;
			}
		}
	};

	/**
	 * Gives each photo a section number by the order in which its add time first appears. Example:
	 * times A, A, A, B, B give sections 1, 1, 1, 2, 2.
	 */
	private void sortList(){
		ListIterator<PhotoInfo> it = this.mPhotoList.listIterator();
		while( it.hasNext() ){
			PhotoInfo mPhotoInfo = it.next();
			String addTime = mPhotoInfo.mAddTime;
			if(!mSectionMap.containsKey(addTime)){
				mPhotoInfo.mSection = mSection ;
				mSectionMap.put(addTime, mSection);
				mSection++ ;
			}else{
				mPhotoInfo.mSection = mSectionMap.get(addTime);
			}
		}
		// mSection is at least 2 once any photo was numbered, so an empty list skips the counting
		// pass.
		if(mSection >= 2){
			this.mSectionCount = new int[mPhotoList.size()];
			int j = 0 ;
			int k = 1 ;
			for (int i = 0; i < mPhotoList.size(); i++) {
				// Counts items in the current section; every second item in it gets mPosition 1.
				// In the example, j runs 1, 2, 3, so index 1 is marked.
				if(k == mPhotoList.get(i).mSection){
					j++ ;
					if(j % 2 == 0){
						mPhotoList.get(i).mPosition = 1 ;
					}
				}else{
					// On the first item of a new section, the finished section's count is stored
					// and the new item starts the count at 1. In the example, index 3 stores
					// mSectionCount[0] = 3, and index 4 reaches j = 2 and is marked.
					mSectionCount[k - 1] = j;
					k++ ;
					j = 1;
				}
			}
		}
	}

	private void showUI(){
		// A new adapter is built each time; it gets this activity as the filter, so it can call
		// ismax when the selection changes.
		mGridView.setAdapter( new DiyHighPhotoShowAdapter(this, this , mGridView, this.mPhotoList) );
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.bottom_view:
				String scenename = FileStorageXML.readXmlFile(this, "DiyMV", "nowscenename", "allscene");
				int count = PhotoDao.getInstan(this).getPhotoWhereSencenameList(scenename).size();
				// At least one photo must be chosen for the scene before cutting starts.
				if (count == 0) {
					Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
					break;
				}
				// The loader's memory cache is cleared before the cut step decodes bitmaps.
				ImageLoader.getInstance().clearMemoryCache();
				cutPhoto();
				break;
		}
	}

	private WaitDialog mWaitDialog ;
	/**
	 * The wait dialog is built here and dismissed by the 10000 handler; the cut itself runs off
	 * the main thread.
	 */
	private void cutPhoto(){
		this.mWaitDialog = new WaitDialog(this) ;
		this.mWaitDialog.setMessage(R.string.jm_copy_photo_dialog_str);
		this.mWaitDialog.setCancelable( false );
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = Message.obtain();
				message.obj = initDiyData();
				message.what = 10000;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Runs on a worker thread. It rebuilds the scene's output: the scene's temp images folder is
	 * deleted, then each chosen photo is cut to a target width, saved under the DIY folder with
	 * its list index as the name, and its database row is updated to point at the new file.
	 */
	private boolean initDiyData() {
		boolean ok = false;
		String scenename = FileStorageXML.readXmlFile(this, "DiyMV", "nowscenename", "allscene");
		FileHelper.getIntance().deleteTemp(ConstansInfo.getTEMP_FILE(mIntance)+"images1/" + scenename + "/");
		NativeImageLoader.getInstance().trimMemCache();
		ImageLoader.getInstance().clearMemoryCache();

		ArrayList<PhotoInfo> photoList = PhotoDao.getInstan(this).getPhotoWhereSencenameList(scenename);
		int count = 0;
		float width;
		// High-definition mode cuts to width 1500, otherwise 1000.
		if (this.mIsHight) {
			width = 1500;
		} else {
			width = 1000;
		}

		for (int i = 0; i < photoList.size(); i++) {
			PhotoInfo info = photoList.get(i);
			Bitmap bitmap = PhotoDiyHelper.getIntance().diyCut(info.mPhotoPath, width);
			if (bitmap != null) {
				count++;
				// Files are named by position, e.g. the third photo becomes "2", which
				// isprefectPic relies on when it copies files by index.
				String filename = PhotoFileCopyUtils.getIntance().savePicInLocal(bitmap, mDIY_FILE + scenename+"/", ""+ i, 3);

				PhotoDao.getInstan(this).updatePhoto(mDIY_FILE + scenename + "/" + i,"",filename, 0,info.mPhotoPath,scenename);
				// Each bitmap is recycled right after saving, so only one cut image is held at a
				// time.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}

		// A failed cut is skipped without being counted, so any failure makes the result false; an
		// empty list gives 0 >= 0 and so returns true.
		if (count >= photoList.size()) {
			ok = true;
		}
		return ok;
	}

	@Override
	public void ismax() {
		String scenename = FileStorageXML.readXmlFile(this, "DiyMV", "nowscenename", "allscene");
		int count = PhotoDao.getInstan(this).getPhotoWhereSencenameList(scenename).size();
		this.mTitle_Text.setText(getResources().getString(R.string.jm_album_choose_str)
				+ "(" + count + ")");
	}

	/**
	 * Matches the number of cut photos to the number the scene template needs, on a worker thread,
	 * then sends 10001 to leave the screen.
	 */
	private void isprefectPic() {
		//限制图片数量
		new Thread() {
			public void run() {
				String scenename = FileStorageXML.readXmlFile(DiyHighPhotoShowActivity.this, "DiyMV", "nowscenename", "allscene");
				ArrayList<String> array = new ArrayList<>();
				ArrayList<String> choosepiclist = DiyHelper.getIntance().getlocialFile(mDIY_FILE + scenename);
				int choosePicNum = choosepiclist.size();
				int prefectPicNum = StartDiyHighActivityUtils.getInstant().replacePic(mTEMP_STYLE_FILE, scenename,choosePicNum);
				// With enough photos, the chosen files are added as items for the template.
				if (choosePicNum >= prefectPicNum) {
					StartDiyHighActivityUtils.getInstant().addSoPicItem(mTEMP_STYLE_FILE, choosepiclist, scenename);
				}else {
					// If the helper cannot reduce the item count, the missing files are filled by
					// copying from the start. Example: 3 chosen, 5 needed copies 0 to 3 and 1 to
					// 4. With 2 chosen and 5 needed it copies 0 to 2, 1 to 3, then 2 to 4, reusing
					// a file made by an earlier step.
					boolean issuc = StartDiyHighActivityUtils.getInstant().minusSoPicItem(DiyHighPhotoShowActivity.this,scenename);
					if(!issuc){
					for (int i = 0; i < prefectPicNum - choosePicNum; i++) {
						int newname = i + choosePicNum;
						FileHelper.getIntance().copyFile(mDIY_FILE + scenename + "/" + i,mDIY_FILE + scenename + "/" + newname);
					}

					}
				}
				handler.sendEmptyMessage(10001);
			}

			;
		}.start();
	}
	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
