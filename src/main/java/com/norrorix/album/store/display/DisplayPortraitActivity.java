/*
 * Reads chapter, recording and playback parameters from the launching Intent, defaults missing
 * strings to empty, and writes them into Cocos2d-x local storage before the scene starts. It also
 * starts a background request carrying the chapter id. The screen is kept on through the window
 * flag and a wake lock. The lock is created in onCreate, acquired in onResume and released in
 * onPause, so those calls must stay paired. The public statics hold the last launched chapter's
 * values for other classes to read.
 */
package com.norrorix.album.store.display;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norrorix.album.store.bean.diy.RecorderInfo;
import com.norrorix.album.store.utils.MyTaskUtils;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class DisplayPortraitActivity extends Cocos2dxActivity {

	ImageView shareclose;
	ImageView close;
	View closeLayout;
	String localrecorderpath;
	RecorderInfo recorderInfo;
	/**
	 * Set from the Intent in every onCreate, so they hold the values of the most recently created
	 * instance and can be read without a reference to it.
	 */
	public static String chapterid;
	public static String chapterimage;
	public static String title;
	public static String indexno;
	
	static {
        // Runs once when the class is initialized, so the native library is loaded before any
        // instance's onCreate.
        System.loadLibrary("jcengine");
    }
	
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        String scenepath = "/mnt/sdcard/comicapp/mcomics/";
		// Storage must be opened here before the setItem calls below, and destory closes it once
		// they are done.
		Cocos2dxLocalStorage.init("jsb.sqlite","data");	    
		title = getIntent().getStringExtra("title");
		indexno = getIntent().getStringExtra("indexno");
		//默认画轴
		String downloadurl = getIntent().getStringExtra("downloadurl");
		chapterid = getIntent().getStringExtra("chapterid");
		chapterimage = getIntent().getStringExtra("chapterimage");
		String onlinerecorderpath = getIntent().getStringExtra("onlinerecorderpath");
		String localpreview = getIntent().getStringExtra("localpreview");
	    String currecordid = getIntent().getStringExtra("currecordid");
	    String replaceimagespath = getIntent().getStringExtra("replaceimagespath");
	    String islocalplay = getIntent().getStringExtra("islocalplay");
        String curtimepoint = getIntent().getStringExtra("curtimepoint");
		// Defaults to an empty string so the equals check below cannot throw on a missing extra.
		if(replaceimagespath == null)
			replaceimagespath = "";
        int from = getIntent().getIntExtra("from", 0);
		// For the temporary recorder path the online recording is dropped, and localpreview
		// depends on from: 1 gives "0", anything else (including the default 0) gives "1".
		if(replaceimagespath.equals("recorder/temp/")){
			onlinerecorderpath = "";
			if(from == 1){
				localpreview = "0";
			}else{
				localpreview = "1";
			}
		}
		if(localpreview == null)
			localpreview = "";
		if(currecordid == null)
			currecordid = "";
		if(curtimepoint == null)
			curtimepoint = "";
        // Sends the chapter id to a server endpoint on a background task; nothing here waits for
        // or reads its result.
        MyTaskUtils.MyTask myTask = new MyTaskUtils.MyTask();
        myTask.execute("http://www.comicapp.example:8080/jmcomicv2/v1/comic/chapter_views.json",chapterid);
        
        Cocos2dxLocalStorage.setItem("islocalplay", islocalplay);//是否本地播放
        Cocos2dxLocalStorage.setItem("replaceimagespath", replaceimagespath);//本地补图路径
        Cocos2dxLocalStorage.setItem("currecordid", currecordid);//本地录音名称
        Cocos2dxLocalStorage.setItem("localpreview", localpreview);
        Cocos2dxLocalStorage.setItem("onlinerecorderpath", onlinerecorderpath);//在线录音名称
        // Each value is stored under a key matching its variable name, except sourcepath, which is
        // always written empty.
        Cocos2dxLocalStorage.setItem("sourcepath", "");
        Cocos2dxLocalStorage.setItem("downloadurl", downloadurl);//默认画轴的路径
        Cocos2dxLocalStorage.setItem("chapterid", chapterid);
        Cocos2dxLocalStorage.setItem("curtimepoint", curtimepoint);//固定时间点
        Cocos2dxLocalStorage.setItem("scenepath", scenepath);
        Cocos2dxLocalStorage.destory();
        
        powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
    	// The lock is only created here; onResume acquires it and onPause releases it.
    	wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "JM LOCK");//屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A fixed landscape request is widened to sensor landscape so the screen follows the
		// device into either landscape direction; that constant exists from API level 9, hence the
		// version check.
		if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			if (Build.VERSION.SDK_INT >= 9) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		}     
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Wake locks are reference-counted by default, so pairing this with the release in onPause
		// keeps the count at one while the activity is in the foreground.
		this.wakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		this.wakeLock.release();
	}
	  
}
