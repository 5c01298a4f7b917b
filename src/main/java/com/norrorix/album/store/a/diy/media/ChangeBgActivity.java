/*
 * Shows one scene background image full-screen and lets the user move it by dragging, preview a
 * zoom by pinching, and replace, crop or edit it. The image's placement lives in the Matrix `m`,
 * which is fitted by photo() and re-centred by backCenter(), with oldW/oldH holding the source
 * bitmap size. Other screens hand back their results through one-shot FileStorageXML flags that
 * onRestart reads and clears. When the user leaves, onBackPressed writes its own flags for the
 * caller. onCreate must bind the views, read the intent and only then load the image, because
 * showFaceimg needs both the views and the URL.
 */
package com.norrorix.album.store.a.diy.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.PhotoMainActivity;
import com.norrorix.album.store.a.diy.bgphoto.BgIntnetSActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.ChildSoInfo;
import com.norrorix.album.store.bean.diy.ImageInfo;
import com.norrorix.album.store.cache.FileCache;
import com.norrorix.album.store.db.diy.DiyPictureDao;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.display.CheckLocalVersionThread;
import com.norrorix.album.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.utils.video.normal.JsonDataUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the buttons and its own touch listener for the image view, so
 * every gesture and button goes through the two methods below.
 */
public class ChangeBgActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener{
	RelativeLayout back_view;
	ImageView img_changebg;
	Button btn_changebg;
	String faceimgUrl;
	private String currentimgName;
	private String currentimgPath;
	private String mRecorderpath;
	private int currentindex;
	private int flag = -1;
	private ArrayList<ChildSoInfo> list = new ArrayList<ChildSoInfo>();
	private int type;
	/**
	 * These static fields are shared by every instance of this activity; loginUid, realW and realH
	 * are also written into the saved-state bundle.
	 */
	static int loginUid;
	private String mTEMP_FILE;
	RelativeLayout rel_replace;
	RelativeLayout rel_edit;
	LinearLayout ll_changebottom;
	private boolean needcrop;
	private String imgnameafterCrop;
	private String imgafterCrop;
	private String imgafterchange;
	private String imgcahngepath;
	private String newScaleurl;
	private int croptype;
	TextView text_edit;
	/**
	 * On-screen pixel size of the drawn image, computed by getWH from the drawable bounds times
	 * the matrix scale; 0 until getWH first sees a non-zero size.
	 */
	static int realW;
	static int realH;
	Bitmap Imgbitmap;
	/**
	 * Pixel size of the source bitmap last loaded, used as the 1:1 reference when measuring zoom.
	 */
	int oldW;
	int oldH;
	int newW;
	int newH;
	private static double ScaleXY;
	/**
	 * Chooses which of the two BGPHOTO flags is set true before a picker is launched; 1 sets
	 * bgphoto_v, any other value sets bgphotoflag.
	 */
	static int hvflag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changebg);
		initUi();
		// The intent must be read before showFaceimg, which uses faceimgUrl and the type and
		// needcrop extras.
		getIntentData();
		showFaceimg(faceimgUrl);
		addEventListener();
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("realW", realW);
		outState.putInt("realH", realH);
		outState.putString("imgurl", currentimgPath);
		outState.putString("imgname", currentimgName);
		outState.putInt("loginUid",loginUid );
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the static size fields and the login id, and points both the current and the
		// after-change image at the saved file so onBackPressed reports it; the Glide reload does
		// not rebuild the matrix.
		realW = savedInstanceState.getInt("realW");
		realH = savedInstanceState.getInt("realH");
		String imgurl = savedInstanceState.getString("imgurl");
		String imgname = savedInstanceState.getString("imgname");
		int loginUid = savedInstanceState.getInt("loginUid");
		ConstansInfo.setLoginuid(loginUid);
		currentimgPath = imgurl;
		currentimgName = imgname;
		imgafterchange = imgname;
		imgcahngepath = imgurl;
		Glide.with(ChangeBgActivity.this).load(imgurl).into(img_changebg);
	}
	@Override
	protected void onRestart() {
		super.onRestart();

		// Each return flag is cleared before it is handled, so a later restart does not process
		// the same result twice.
		if(FileStorageXML.readXmlFile(ChangeBgActivity.this, "SCENEPHOTO", "scenephoto_return", false)){
			FileStorageXML.saveXmlFile(ChangeBgActivity.this, "SCENEPHOTO", "scenephoto_return", false);
			String time = FileStorageXML.readXmlFile(ChangeBgActivity.this, "SCENEPHOTO", "scenephoto_time", "");
			// The recorder path is joined to the file name with no separator, so it is expected to
			// end with one.
			String srcphotourl = mRecorderpath + time;
			currentimgName = time;
			currentimgPath = srcphotourl;
			imgafterchange = time;
			imgcahngepath = mRecorderpath + imgafterchange;
			faceimgUrl = srcphotourl;
			// In crop mode the new photo goes straight to the cropper; its result arrives through
			// the CROPIMGNAME flags on a later restart.
			if(needcrop){
				/******获取图片的长宽*******/
				getWH();
				intentToCrop();
			}else{
				ImageLoader.getInstance().displayImage("file://"+srcphotourl, img_changebg);
				// loadImageSync decodes on the calling thread, so the bitmap size is known before
				// the matrix is built.
				Bitmap bitmap=ImageLoader.getInstance().loadImageSync("file://"+srcphotourl);
				oldW = bitmap.getWidth();
				oldH = bitmap.getHeight();
				// A new matrix drops any pan left from the previous image, and backCenter followed
				// by photo places the new one.
				m = new Matrix();
				islargePhoto = false;
				backCenter(bitmap);
				img_changebg.setImageMatrix(m);
				photo(bitmap);
			}
			
		}
		if(FileStorageXML.readXmlFile(ChangeBgActivity.this, "CROPIMGNAME", "cropimg_return", false)){
			FileStorageXML.saveXmlFile(ChangeBgActivity.this, "CROPIMGNAME", "cropimg_return", false);
			// Both branches show the cropped file; they differ only in the NeedClip flag and in
			// re-reading the stored picture message for the file.
			if(ConstansInfo.isBackFromCrop()){
				String cropname = FileStorageXML.readXmlFile(ChangeBgActivity.this, "CROPIMGNAME", "cropimgname", "");
				String cropimgpath = mRecorderpath + cropname;
				currentimgName = cropname;
				currentimgPath = cropimgpath;
				imgafterCrop = cropimgpath;
				imgnameafterCrop = cropname;
				ConstansInfo.setBackFromCrop(false);
				ConstansInfo.setNeedClip(true);
				DisplayImageOptions options1=new DisplayImageOptions.Builder().cacheInMemory(true).build();
				ImageLoader.getInstance().displayImage("file://"+cropimgpath,img_changebg, options1);
				String msg = DiyPictureDao.getInstan(this).getDiypictureByFileName(currentimgName);
				StartDiyHighActivityUtils.getInstant().encodeString(msg);
				Bitmap bitmap=ImageLoader.getInstance().loadImageSync("file://"+cropimgpath,options1);
				if(m != null){
					m = null;
				}
				m = new Matrix();
				islargePhoto = false;
				oldW = bitmap.getWidth();
				oldH = bitmap.getHeight();
				backCenter(bitmap);
				img_changebg.setImageMatrix(m);
				photo(bitmap);
			}else{
				String cropname = FileStorageXML.readXmlFile(ChangeBgActivity.this, "CROPIMGNAME", "cropimgname", "");
				String cropimgpath = mRecorderpath + cropname;
				currentimgName = cropname;
				currentimgPath = cropimgpath;
				imgafterCrop = cropimgpath;
				imgnameafterCrop = cropname;
				DisplayImageOptions options1=new DisplayImageOptions.Builder().cacheInMemory(true).build();
				ImageLoader.getInstance().displayImage("file://"+cropimgpath,img_changebg, options1);
				ConstansInfo.setNeedClip(false);
				Bitmap bitmap=ImageLoader.getInstance().loadImageSync("file://"+cropimgpath,options1);
				if(m != null){
					m = null;
				}
				m = new Matrix();
				islargePhoto = false;
				oldW = bitmap.getWidth();
				oldH = bitmap.getHeight();
				backCenter(bitmap);
				img_changebg.setImageMatrix(m);
				photo(bitmap);
			}
		}
		// A background chosen on another screen is stored under BGPHOTO; updateData copies it in
		// and records it.
		if(FileStorageXML.readXmlFile(ChangeBgActivity.this, "BGPHOTO", "bgphoto_return", false)){
			FileStorageXML.saveXmlFile(ChangeBgActivity.this, "BGPHOTO", "bgphoto_return", false);
			String time = FileStorageXML.readXmlFile(ChangeBgActivity.this, "BGPHOTO", "bgphoto_time", "");

			updateData(time);
		}
		
	}
	/**
	 * Copies the chosen background from the cache bgphoto folder into the recorder folder, stores
	 * its name per slot, and writes it into s0.so. For example, currentindex 3 saves key
	 * "bgphoto2" and edits JSON entry 2, because the index is 1-based. The image is then reloaded
	 * and placed like a new photo.
	 */
	private void updateData(String time) {
		 ChildSoInfo cs = new ChildSoInfo();
		 cs.fullbgface = "file://"+FileCache.getIntance().getfilepath(ChangeBgActivity.this)+"bgphoto/"+time;
		 FileHelper.getIntance().copyFile(FileCache.getIntance().getfilepath(ChangeBgActivity.this)+"bgphoto/"+time, mRecorderpath+time);
		 FileStorageXML.saveXmlFile(ChangeBgActivity.this, "BGPHOTO", "bgphoto"+(currentindex-1), time);
		 // newScaleurl being set is what makes onBackPressed report a changed background.
		 newScaleurl = mRecorderpath + time;
		 changeSoFile(time);
		 DisplayImageOptions options1=new DisplayImageOptions.Builder().cacheInMemory(true).build();
		 ImageLoader.getInstance().displayImage(cs.fullbgface,img_changebg,options1);
		 DiyData.getIntance().insertStringData(ChangeBgActivity.this, "sc_time", time);
		 JsonDataUtil.addbgphoto(flag, 1, time);
		 Bitmap bitmap=ImageLoader.getInstance().loadImageSync(cs.fullbgface,options1);
		
		 if(m != null){
			 m = null;
		 }
		 m = new Matrix();
		 islargePhoto = false;
		 oldW = bitmap.getWidth();
		 oldH = bitmap.getHeight();
		 backCenter(bitmap);
    	 img_changebg.setImageMatrix(m);
    	 photo(bitmap);
	}
	private void initUi() {
		img_changebg = (ImageView) findViewById(R.id.scenebg);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		btn_changebg = (Button) findViewById(R.id.btn_changebg);
		rel_replace = (RelativeLayout) findViewById(R.id.rel_replace);
		rel_edit = (RelativeLayout) findViewById(R.id.rel_edit);
		text_edit = (TextView) findViewById(R.id.text_edit);
		ll_changebottom = (LinearLayout) findViewById(R.id.ll_changebottom);
	}
	private void addEventListener() {
		back_view.setOnClickListener(this);
		btn_changebg.setOnClickListener(this);
		rel_replace.setOnClickListener(this);
		rel_edit.setOnClickListener(this);
		img_changebg.setOnTouchListener(this);
	}
	/**
	 * Defaults when extras are missing: index -1, type 1, croptype -1, hvflag 0, login id 0 and
	 * needCrop false.
	 */
	private void getIntentData() {
		Intent in = getIntent();
		faceimgUrl = in.getStringExtra("faceimgurl");
		currentimgName = in.getStringExtra("imgname");
		mRecorderpath = in.getStringExtra("recorderpath");
		currentindex = in.getIntExtra("index", -1);
		loginUid = in.getIntExtra("loginuid", 0);
		// The current path starts as the incoming URL and is replaced whenever a crop or a new
		// photo comes back.
		currentimgPath = faceimgUrl;
		type = in.getIntExtra("type", 1);
		needcrop = in.getBooleanExtra("needCrop", false);
		croptype = in.getIntExtra("croptype", -1);
		hvflag = in.getIntExtra("hvflag", 0);
		mTEMP_FILE = ConstansInfo.getTEMP_FILE(ChangeBgActivity.this);
	}
	private void showFaceimg(final String url) {
		RelativeLayout.LayoutParams la = (RelativeLayout.LayoutParams) img_changebg.getLayoutParams();
		la.addRule(RelativeLayout.CENTER_IN_PARENT);
		img_changebg.setLayoutParams(la);
		img_changebg.setClickable(true);
		DisplayImageOptions options1=new DisplayImageOptions.Builder().cacheInMemory(true).build();
		if(url != null){
			if(url.contains("jmcomicv2/moban/model/")){
				ImageLoader.getInstance().displayImage(url,img_changebg, options1);
				ImageLoader.getInstance().loadImage(url,new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
						
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
						Imgbitmap = loadedImage;
						oldW = Imgbitmap.getWidth();
						oldH = Imgbitmap.getHeight();
						backCenter(Imgbitmap);
						img_changebg.setImageMatrix(m);
						photo(Imgbitmap);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
					
				});
			}else{
				ImageLoader.getInstance().displayImage("file://"+url,img_changebg, options1);
	    		Imgbitmap = ImageLoader.getInstance().loadImageSync("file://"+url,options1);
	    		oldW = Imgbitmap.getWidth();
	    		oldH = Imgbitmap.getHeight();
	    		backCenter(Imgbitmap);
	    		img_changebg.setImageMatrix(m);
	    		photo(Imgbitmap);
			}
		}
		// Type 2 swaps the single change button for the replace/edit bar; in crop mode the edit
		// label becomes the crop label.
		if(type == 2){
			btn_changebg.setVisibility(View.GONE);
			ll_changebottom.setVisibility(View.VISIBLE);
			if(needcrop){
				text_edit.setText(R.string.jm_mycrop_str);
			}
		}
    }
	/**
     * 适应图片宽度
     */
    void photo(Bitmap bitmap) {
        int width1 = bitmap.getWidth();
        int heihgt1 = bitmap.getHeight();
        // The status bar height is looked up by resource name and counts as 0 when the platform
        // has no such resource.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int result = 0;
        if(resourceId  > 0) {  
            result = getResources().getDimensionPixelSize(resourceId);  
        }
        int swidth = Util.getScreenWidth(ChangeBgActivity.this);
        int Maxh = Util.getScreenHeight(ChangeBgActivity.this)-result-Util.dip2px(ChangeBgActivity.this, 95f);
        if(swidth<width1){
            float scale = (float) swidth / width1;
            m.postScale(scale, scale);
            backCenter(bitmap);
            img_changebg.setImageMatrix(m);
        }
        else if(Maxh<heihgt1){
            float scale = (float) Maxh / heihgt1;
            m.postScale(scale, scale);
            backCenter(bitmap);
            img_changebg.setImageMatrix(m);
        }
    }
    /**
     * Looks for "s0.so" in the temp folder, parses it as JSON and marks the entry for this slot as
     * having its own background. A JSONException is only logged, and the file is then left
     * unwritten.
     */
    private void changeSoFile(String imgname){
    	File file = new File(mTEMP_FILE);
    	File[] Files = file.listFiles();
    	for (File f : Files) {
    		if(f.getName().equals("s0.so")){
    			String str = FileHelper.getIntance().readFile(f);
    			try {
					JSONObject jsonb = new JSONObject(str);
					JSONArray jsona = jsonb.getJSONArray("datas");
					// currentindex is 1-based, so slot 1 is array element 0.
					JSONObject jsonbb = jsona.getJSONObject(currentindex-1);
					jsonbb.put("bgflag", 1);
					jsonbb.put("bgimg", imgname);
					FileHelper.getIntance().write(jsonb.toString(), f);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
		}
    }
    /**
     * Hands results back to the caller through three flag groups: the cropped name, the changed
     * scene photo and the new background path. Each group is written only when its values are set,
     * and empty strings are also skipped for the first two.
     */
    @Override
    public void onBackPressed() {
  	  if(imgafterCrop != null&&imgnameafterCrop!=null&&!imgafterCrop.equals("")&&!imgnameafterCrop.equals("")){
  		  FileStorageXML.saveXmlFile(ChangeBgActivity.this, "CROPIMG2", "cropimg2", imgnameafterCrop);
  		  FileStorageXML.saveXmlFile(ChangeBgActivity.this, "CROPIMG2", "cropimg2_return", true);
  	  }
  	  if(imgafterchange != null&&imgcahngepath != null&&!imgafterchange.equals("")&&!imgcahngepath.equals("")){
  		  FileStorageXML.saveXmlFile(ChangeBgActivity.this, "SCENEPHOTO2", "scenephoto_return2", true);
  		  FileStorageXML.saveXmlFile(ChangeBgActivity.this, "SCENEPHOTO2", "scenephoto_time2", imgafterchange);
  	  }
  	  if(newScaleurl != null){
  		FileStorageXML.saveXmlFile(ChangeBgActivity.this, "newScaleUrl", "newscaleurl_return", true);
  		FileStorageXML.saveXmlFile(ChangeBgActivity.this, "newScaleUrl", "newscaleurl", newScaleurl);
  	  }
  	  finish();
 	  overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.btn_changebg:
			/******获取图片的长宽*******/
			getWH();
        	// The background screens read this size from ConstansInfo.
        	ConstansInfo.setBGphotoWidth(realW);
        	ConstansInfo.setBgphotoHeight(realH);
        	DiyData.getIntance().insertBooleanData(ChangeBgActivity.this, "BgChange", true);
        	showDialog();
			break;
		case R.id.rel_replace:
			/******获取图片的长宽*******/
			getWH();
			goLocalIntent();
			break;
		case R.id.rel_edit:
			/******获取图片的长宽*******/
			getWH();
			// In crop mode editing means cropping. Otherwise the stored message for the file is
			// encoded and passed to the editor.
			if(needcrop){
				intentToCrop();
			}else{
				ConstansInfo.setNeedClip(true);
				String msg = DiyPictureDao.getInstan(ChangeBgActivity.this).getDiypictureByFileName(currentimgName);
				msg = StartDiyHighActivityUtils.getInstant().encodeString(msg);
				intentToEdit(msg);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Records editor flags in DiyData, always with hvflag 1, and wraps the current image in a
	 * Comic whose first and second paths are the same file. CheckLocalVersionThread with code 3
	 * then takes over.
	 */
	private void intentToEdit(String msg) {
		DiyData.getIntance().insertIntegerData(ChangeBgActivity.this, "flag", 3);
		DiyData.getIntance().insertBooleanData(ChangeBgActivity.this, "isMedia", true);
		DiyData.getIntance().insertIntegerData(ChangeBgActivity.this, "hvflag", 1);
		Comic comic = new Comic();
		comic.photopath = currentimgPath;
		comic.secondpath = currentimgPath;
		comic.filename = currentimgName;
		comic.message = msg;
		comic.hvflag = 1;
		new CheckLocalVersionThread(ChangeBgActivity.this, comic, 3).start();
	}
	private void intentToCrop(){
		Bitmap bitmap = BitmapFactory.decodeFile(faceimgUrl);
		// Copies the image into the cache scenephoto folder; the returned file name and that
		// folder are what the cropper receives.
		String filename = PhotoFileCopyUtils.getIntance().savePicInLocal(bitmap,
	            FileCache.getIntance().getfilepath(ChangeBgActivity.this)+"scenephoto/","",1);
		String filepath = FileCache.getIntance().getfilepath(ChangeBgActivity.this)+"scenephoto/";
		ImageInfo img = new ImageInfo();
		// Clipping is switched on, and the clipping type is taken from the croptype extra (-1 when
		// it was missing).
		img.mClipping = 1;
		img.mClippingType = croptype;
		Intent intent = new Intent(ChangeBgActivity.this,
                DiyImageCropActivity.class);
		intent.putExtra("filepath", filepath);
		intent.putExtra("filename", filename);
		intent.putExtra("imageinfo", img);
		startActivity(intent);
	}
	/**
	 * Offers two sources for the new background: the left button opens the local photo picker and
	 * the right one opens the online background list, each dismissing the dialog first.
	 */
	private void showDialog(){
		 final NormalDialog dialog = new NormalDialog(ChangeBgActivity.this);
		 dialog.setCloseBtnShow(true);
		 dialog.setTitle(R.string.jm_background_str);
		 dialog.setMessage("选择路径可替换当前背景");
		 dialog.setPositiveButton(R.string.jm_local_photo, new View.OnClickListener() {
     	  @Override
     	  public void onClick(View v) {
     		    dialog.dismiss();
     		    goLocalIntent();
     	  	}
       	 });
		 dialog.setNegativeButton(R.string.jm_intnet_photo, new View.OnClickListener() {
     	  @Override
     	  public void onClick(View v) {
     		    dialog.dismiss();
     		    goIntnetIntent();
     	  	}
       	 });
	}
	void goLocalIntent(){
		// Leaving NeedClip false marks the next returned photo as not needing the clip step.
		if(ConstansInfo.isNeedClip()){
			ConstansInfo.setNeedClip(false);
		}
		// Makes the global SingleCrop flag match this activity's singleCrop extra.
		if(getIntent().getBooleanExtra("singleCrop", false)){
			if(!ConstansInfo.isSingleCrop()){
				ConstansInfo.setSingleCrop(true);
			}
		}else{
			if(ConstansInfo.isSingleCrop()){
				ConstansInfo.setSingleCrop(false);
			}
		}
		Intent intent = new Intent(ChangeBgActivity.this, PhotoMainActivity.class);
		intent.putExtra("type", 1);
		// The two BGPHOTO flags are always written as opposites, so exactly one tells the picker
		// which kind of background slot this is.
		if(hvflag == 1){
			FileStorageXML.saveXmlFile(ChangeBgActivity.this, "BGPHOTO", "bgphoto_v", true);
			FileStorageXML.saveXmlFile(ChangeBgActivity.this, "BGPHOTO", "bgphotoflag", false);
		}else{
			FileStorageXML.saveXmlFile(ChangeBgActivity.this, "BGPHOTO", "bgphotoflag", true);
			FileStorageXML.saveXmlFile(ChangeBgActivity.this, "BGPHOTO", "bgphoto_v", false);
		}
		startActivity(intent);
	}
	void goIntnetIntent(){
		// Sets DiyData's intentToUserScale flag and passes the recorder path, both for the online
		// background screen; the BGPHOTO flags are set as in goLocalIntent.
		DiyData.getIntance().insertBooleanData(ChangeBgActivity.this, "intentToUserScale", true);
		Intent intent = new Intent(ChangeBgActivity.this,BgIntnetSActivity.class);
 		intent.putExtra("mrecorderpath", mRecorderpath);
 		if(hvflag == 1){
 			FileStorageXML.saveXmlFile(ChangeBgActivity.this, "BGPHOTO", "bgphoto_v", true);
 			FileStorageXML.saveXmlFile(ChangeBgActivity.this, "BGPHOTO", "bgphotoflag", false);
 		}else{
 			FileStorageXML.saveXmlFile(ChangeBgActivity.this, "BGPHOTO", "bgphotoflag", true);
 			FileStorageXML.saveXmlFile(ChangeBgActivity.this, "BGPHOTO", "bgphoto_v", false);
 		}
		startActivity(intent);
	}
	/**
	 * Sizes the view to realW×realH and centres it, so getWH must have run first or the size is
	 * 0×0.
	 */
	private void setRelwH(ImageView img){
		RelativeLayout.LayoutParams la = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		la.width = realW;
		la.height = realH;
		la.addRule(RelativeLayout.CENTER_IN_PARENT);
	    img.setLayoutParams(la);
	}
	/**
	 * Multiplies the drawable bounds by the matrix scale factors, which sit at indexes 0 and 4 of
	 * the values array. For example, a 1000×800 drawable at scale 0.5 gives 500×400. Pinch zoom
	 * runs as a view animation, so it is not counted. A zero result keeps the previous
	 * realW/realH.
	 */
	private void getWH(){
		  int dwidth1 = 0;
		  int dheight1 = 0;
		  Drawable d1 = img_changebg.getDrawable();
		  if (d1 != null) {
		     dwidth1 = d1.getBounds().width();
		     dheight1 = d1.getBounds().height();
		  }
		  Matrix m1 = img_changebg.getImageMatrix();
		  final float[] values1 = new float[10];
		  m1.getValues(values1);
		  float sx1 = values1[0];
		  float sy1 = values1[4];
		  int realWidth1 = (int) (dwidth1 * sx1);
		  int realHeight1 = (int) (dheight1 * sy1);
		    if(realWidth1 != 0 && realHeight1 != 0){
		    	realW = realWidth1;
		    	realH = realHeight1;
		    	ScaleXY = realHeight1/realWidth1;
		    }
	}
	//放大缩小图片
	PointF mid = new PointF();
	PointF startF = new PointF();
	float oldDX;
    float oldDY;
    int Mode = 0;
    Matrix m = new Matrix();
    float startDis = 0;
    float scale = 0;
    float oldScale = 0;
    boolean islargePhoto = false;
    float startx;
    float starty;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking strips the pointer index so second-finger events match ACTION_POINTER_DOWN.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
           case MotionEvent.ACTION_DOWN:
                startF.x = event.getRawX();
                startF.y = event.getRawY();
                Mode = 1;
            	
               break;
           case MotionEvent.ACTION_POINTER_DOWN:
        	   startDis = getDistance(event);
               // Fingers 10 px apart or closer do not start a pinch, and the gesture stays a drag.
               if (startDis > 10f) {
                    mid = getMid(event);
                    Mode = 2;
                }
               break;
           case MotionEvent.ACTION_UP:
        	   if (Mode == 2) {
        		   // A pinch that ended below 1× while not zoomed in animates back to full size,
        		   // and the zoom history is reset.
        		   if(scale<1&&!islargePhoto){
        			   img_changebg.clearAnimation();
        		   	   ScaleAnimation sAnimation = new ScaleAnimation(scale,1,scale,1,mid.x,mid.y);

    				   sAnimation.setDuration(300);
    				   sAnimation.setFillAfter(true);
    				   img_changebg.startAnimation(sAnimation);
    				   oldScale = 0;
            	   }
               } else if (Mode == 1) {
            	   	// Clearing the last offsets makes the next drag start from zero; re-centring
            	   	// is skipped while zoomed so the view keeps its place.
            	   	oldDX = 0;
					oldDY = 0;
            	   	if(!islargePhoto){
            	   		backCenter(null);
            	   		img_changebg.setImageMatrix(m);
            	   	}
               }
               Mode = 0;
               break;

           case MotionEvent.ACTION_MOVE:
           if (Mode == 2) {
        	   //缩放模式
        		   float distance = getDistance(event);
                    // There is a 20 px dead band around the starting distance, so with startDis
                    // 200 any distance from 180 to 220 is ignored. The distance > 0 test drops
                    // failed readings from getDistance.
                    if (distance > startDis + 20f || (distance > 0 && distance < startDis - 20f)) {
                        // The ratio is relative to where the pinch began, not to the last move.
                        scale = distance / startDis;// 得到缩放倍数
                         // Pinching in while zoomed in scales the old zoom down and stops at 1.
                         // For example, oldScale 3 and ratio 0.5 give 1.5; because 3 − 1.5 = 1.5 >
                         // 1, the whole part 1 is added, giving 2.5.
                         if(oldScale>1&&scale<1){
                        	 scale = oldScale*scale;
                        	 if(scale<1){
                        		 scale = 1;
                        	 }
                        	 if(oldScale - scale >1){
								 //用这种方式来提取浮点型的整数部分
                        		 scale  = scale + (float)(int)(oldScale - scale);
                        	 }
                        	 img_changebg.clearAnimation();
                        	 ScaleAnimation sAnimation = new ScaleAnimation(oldScale,scale,oldScale,scale,mid.x,mid.y);
	       				   	  sAnimation.setDuration(300);
	       				   	  sAnimation.setFillAfter(true);
	       				   	  img_changebg.startAnimation(sAnimation);
	       				   	  oldScale = scale;
	       				   	  // Only reaching 1× or below leaves the zoomed state, which
	       				   	  // re-enables spring-back and drag re-centring.
	       				   	  if(oldScale<=1){
	       				   		  islargePhoto = false;
	       				   	  }
                         }else{
                        	 // Shrinking from normal size animates down from 1 (or from the last
                        	 // shrink) and is undone on finger-up.
                        	 if(scale<1&&!islargePhoto){
                        		 if(oldScale == 0){
                        			 oldScale =1;
                        		 }
                        		 img_changebg.clearAnimation();
                        		 ScaleAnimation sAnimation = new ScaleAnimation(oldScale,scale,oldScale,scale,mid.x,mid.y);
	       				   		 sAnimation.setDuration(300);
	       				   		 sAnimation.setFillAfter(true);
	       				   		 img_changebg.startAnimation(sAnimation);
	       				   		 oldScale = scale;
                        	 }else{
                        		 	// Enlarging adds the ratio to the old zoom when the ratio is
                        		 	// smaller. For example, oldScale 2 and ratio 1.2 give 3.2;
                        		 	// because 3.2 − 2 = 1.2 > 1, the whole part 1 is taken off,
                        		 	// giving 2.2.
                        		 	if(oldScale == 0){
                        		 		oldScale =1;
                        		 	}
                        		 	if(oldScale> scale){
                        		 		scale = oldScale + scale;
                        		 		if(scale - oldScale >1){
											//用这种方式来提取浮点型的整数部分
                        		 			scale = scale - (float)(int)(scale - oldScale);
                        		 		}
                        		 	}
                        		    img_changebg.clearAnimation();
                        		    ScaleAnimation sAnimation = new ScaleAnimation(oldScale,scale,oldScale,scale,mid.x,mid.y);
		       				   	  	sAnimation.setDuration(300);
		       				   	  	sAnimation.setFillAfter(true);
		       				   	  	img_changebg.startAnimation(sAnimation);
		       				   	  	oldScale = scale;
		       				   	  	islargePhoto = true;
                        	 }
                         }
                    }
                } else if (Mode == 1) {
                	//移动模式
                	float x = event.getRawX();
					float y = event.getRawY();
					float dx = x - startF.x;
					float dy = y - startF.y;
					// The first move after a reset only records its offset and does not translate.
					// For example, with the finger down at x 100, a move to 110 shifts by 0 and a
					// later move to 130 shifts by 20.
					if(oldDX == 0 && oldDY == 0){
						oldDX = dx;
						oldDY = dy;
					}
					m.postTranslate(dx - oldDX, dy - oldDY);
					img_changebg.setImageMatrix(m);
					oldDX = dx;
					oldDY = dy;
                }
               break;

           default:
               break;
       }
		
		return true;
	}
	 /**
	  * Returns the distance between the first two pointers, or 0 if reading them throws, for
	  * example when only one pointer is present.
	  */
	 float getDistance(MotionEvent event) {
		 float distance = 0;
		 try {
         float x = event.getX(1) - event.getX(0);
         float y = event.getY(1) - event.getY(0);
         distance = (float) Math.sqrt(x * x + y * y);
		 }
		 catch (Exception e) {
		 }
        return distance;
    }
	 /**
	  * Returns the midpoint in view-local coordinates, which is the pivot for the zoom animations;
	  * it falls back to (0,0) if the pointers cannot be read.
	  */
	 PointF getMid(MotionEvent event) {
		 float x = 0;
		 float y = 0;
		 try {
	         x = (event.getX(1) + event.getX(0)) / 2;
	         y = (event.getY(1) + event.getY(0)) / 2;
		 }
		 catch (Exception e) {
		 }
	        return new PointF(x, y);
	    }
	 /**
	  * Maps the displayed bitmap's bounds through a copy of the matrix and reports whether its
	  * width now exceeds the original bitmap width. It needs a BitmapDrawable in the view.
	  */
	 boolean islargePhoto(){
			Matrix matrix = new Matrix();
			matrix.set(m);
			BitmapDrawable bd = (BitmapDrawable) img_changebg.getDrawable();
			Bitmap bitmap = bd.getBitmap();
			RectF rectf = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			matrix.mapRect(rectf);
			if(rectf.width() > oldW){
				return true;
			}else{
				return false;
			}
		}
	 /**
	  * Computes one translation from the bitmap's bounds mapped through a copy of `m`, then
	  * applies it to `m`. A null bitmap means the one shown in the view, which must then be a
	  * BitmapDrawable.
	  */
	 void backCenter(Bitmap bitmap){
    	 Matrix matrix = new Matrix ();
    	 matrix.set(m);
    	 if(bitmap == null){
    		 BitmapDrawable bd = (BitmapDrawable) img_changebg.getDrawable();
    		 bitmap = bd.getBitmap();
    	 }
    	 RectF rectf = new RectF (0 ,0, bitmap.getWidth(), bitmap.getHeight());
    	 matrix.mapRect(rectf);
    	 float height = rectf.height();
    	 float width = rectf.width();
    	 float scalex = 0.0f;
    	 float scaley = 0.0f;
    	 float sWidth = Util.getScreenWidth(ChangeBgActivity.this);
    	 int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
         int result = 0;
         if(resourceId  > 0) {  
             result = getResources().getDimensionPixelSize(resourceId);  
         }
    	 // Uses the same available height as photo(): the screen minus the status bar and a 95 dp
    	 // band.
    	 float sHeight = Util.getScreenHeight(ChangeBgActivity.this)-result-Util.dip2px(ChangeBgActivity.this, 95f);
    	 // A shorter image is centred vertically. For example, a 1000 px image with top at 0 and
    	 // 1600 px available moves down 300. A taller one is only pulled up to close a gap at the
    	 // top, or pushed down to close a gap at the bottom.
    	 if (height < sHeight) {
             scaley = (sHeight - height) / 2 - rectf.top;
         }else 
        	 if (rectf.top > 0) {                                                   
            scaley = -rectf.top;
          }else if (rectf.bottom < sHeight) {
            scaley = sHeight - rectf.bottom;
          }                                                
        	 // A narrower image is centred horizontally. In the last two cases the shift brings
        	 // the right edge to the screen width.
        	 if (width < sWidth) {
        		 scalex = (sWidth - width) / 2 - rectf.left;
        	 }else if (rectf.left > 0 && rectf.right < sWidth) {                    
       		 scalex = 0.0f;
        	 }else if (rectf.right < sWidth) {                              
       		  scalex = sWidth - rectf.right;                               
        	 }else if (rectf.right > sWidth && rectf.left > 0) {                    
       		  scalex = sWidth - rectf.right;                               
        	 }
        	 m.postTranslate(scalex,scaley);
     }
	 /**
	  * Measures zoom as mapped width over oldW. Below 0.5 it post-scales by 0.5 and above 1.5 by
	  * 1.5; otherwise it does nothing. postScale multiplies the current scale, so a ratio of 2
	  * becomes 3.
	  */
	 void scalelimit(){
		 Matrix matrix = new Matrix ();
    	 matrix.set(m);
    	 BitmapDrawable bd = (BitmapDrawable) img_changebg.getDrawable();
    	 Bitmap bitmap = bd.getBitmap();
    	 RectF rectf = new RectF (0 ,0, bitmap.getWidth(), bitmap.getHeight());
    	 matrix.mapRect(rectf);
		 float scalechange = (rectf.right - rectf.left)/oldW;
		 float newscale;
		 if(scalechange < 0.5f){
			 newscale = 0.5f;
		 }else if(scalechange > 1.5f){
			 newscale = 1.5f;
		 }else{
			 return;
		 }
		 m.postScale(newscale, newscale);
	 }
          
}
