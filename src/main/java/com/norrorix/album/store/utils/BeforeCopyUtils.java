/*
 * Decides at startup whether bundled asset files must be copied to external storage, by checking
 * three marker files and comparing the version saved in the "version" preferences with the
 * installed package version. When a copy is needed, it first saves the current version, then
 * copies on a new thread and finally sends Handler message -20 with the caller's position in arg1.
 * Before that check, initCopy also maintains a ring of ten numbered download cache directories
 * tracked in Cocos2d-x local storage.
 */
package com.norrorix.album.store.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.zip.AssetFileCopyUtil;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class BeforeCopyUtils {
	private Activity activity;
	private Handler handler;
	private WaitDialog dialog;
	/**
	 * Preferences holding versionCode and versionName as saved when a copy was last started.
	 */
	SharedPreferences sp;

	public BeforeCopyUtils(Activity activity, Handler handler, WaitDialog dialog) {
		this.activity = activity;
		this.handler = handler;
		this.dialog = dialog;
		sp = activity.getSharedPreferences("version",
				activity.MODE_PRIVATE);
	}

	/**
	 * Replaces the dialog given to the constructor with a new one, and it is this new dialog that
	 * initplayfile dismisses. The version is saved before the copy starts, so the copy thread
	 * reads the new values from sp.
	 */
	public void uiOperator(int position,int versioncode,String versionName) {
		dialog = new WaitDialog(activity);
		dialog.setMessage("数据正在初始化中...");
		upadteData(versioncode,versionName);
		initplayfile(position);
	}

	/**
	 * commit writes synchronously, so the values are already stored when initplayfile's thread
	 * reads them.
	 */
	public void upadteData(int versioncode,String versionName) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("versionCode", versioncode);
		editor.putString("versionName", versionName);
		editor.commit();
	}

	/**
	 * 若该地址未在 1~10 号缓存中，清除下一个将被使用的缓存目录
	 * @param context
	 * @param onlineurl
	 */
	void deleteOneToTencacheFile(Context context,String onlineurl) {
		// The storage is opened on each call and closed through destory on both exit paths.
		Cocos2dxLocalStorage.initByContent("jsb.sqlite", "data",context.getApplicationContext());
		// Slots 1 to 10 are stored under the keys onlinedownload/1 to onlinedownload/10. A match
		// means the URL is already cached, so nothing is cleared.
		for(int i=1;i<=10;i++){
			String path = Cocos2dxLocalStorage.getItem("onlinedownload/"+i);
			if(path.length()!= 0 ){
				if (path.equals(onlineurl)) {
					Cocos2dxLocalStorage.destory();
					return;
				}
			}
		}
		// The index names the slot used last, and the next slot wraps from 10 back to 1. For
		// example, "10" clears directory 1 and "4" clears directory 5. An empty value clears
		// nothing, and a non-numeric value makes Integer.valueOf throw NumberFormatException.
		String indexstring = Cocos2dxLocalStorage.getItem("onlinedownload/index");
		if (indexstring.length() == 0 || "".equals(indexstring)) {
			
		}else {
			int index = Integer.valueOf(indexstring);
			if (index>=10) {
				index = 1;
				
			}else {
				index++;
			}
			
			File rootDir = new File("mnt/sdcard/9man/mcomics/");
			File cacheDir = new File(rootDir, index+"");
			if (cacheDir.exists()) {
				clear(cacheDir);
			}
		}
		
		Cocos2dxLocalStorage.destory();
	}

	/**
	 * @param position
	 * @return true 直接去播放 false 去复制
	 */
	public boolean initCopy(int position,String downloadurl) {
		// Returns true only when all three marker files exist and both the stored version code and
		// the stored version name equal the installed ones. Otherwise it starts the copy and
		// returns false, and the result arrives later as Handler message -20.
		boolean result = false;
		if (downloadurl.length()!= 0 ) {
			deleteOneToTencacheFile(activity,downloadurl);
		}
		
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int versioncode = pkgInfo.versionCode;
		String versionName = pkgInfo.versionName;
		// Defaults of 0 and "" apply when nothing has been saved yet.
		int hasversioncode = sp.getInt("versionCode", 0);
		String hasversionName = sp.getString("versionName", "");
		File file = new File("/mnt/sdcard/9man/mcomics/main.o");
		File file2 = new File("/mnt/sdcard/9man/mcomics/main2.o");
		File file3 = new File("/mnt/sdcard/9man/mcomics/main-play.o");
		if (!file.exists() || !file2.exists()|| !file3.exists()|| hasversioncode != versioncode
				|| !hasversionName.equals(versionName)) {
			uiOperator(position,versioncode, versionName);
		}else {
			result  = true;
		}
		return result;
	}

	/**
	 * Looper.prepare lets code on this worker thread create Handlers. arg2 of the message is
	 * always 0.
	 */
	public void initplayfile(final int position) {
		new Thread() {
			public void run() {
				Looper.prepare();
				AssetFileCopyUtil assetFileCopyUtil = new AssetFileCopyUtil();
				assetFileCopyUtil.fileCopy(activity, 2, sp.getInt("versionCode", 0), sp.getString("versionName", ""));
				dialog.dismiss();
				handler.sendMessage(handler.obtainMessage(-20, position, 0));
			}
		}.start();
		
	}
	
	/**
	 * Recursively deletes a directory's contents and then the directory itself. It returns without
	 * doing anything when listFiles gives null and the file's length is 0.
	 */
	public void clear(File file) {
		File[] files = file.listFiles();
		if (files != null || file.length()>0) {
			for (File f : files) {
				if (f.isDirectory()) {
					clear(f);
				} else {
					if (f.exists()) {
						f.delete();
					}
				}
			}
			if (file.exists()) {
				file.delete();
			}
		} else {
			return;
		}
	}
	
}
