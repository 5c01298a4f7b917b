/*
 * Hosts a Cocos2d-x activity and, in onCreate, writes a set of key/value pairs into Cocos2d-x
 * local storage. The values are fixed defaults, two inherited fields, and four strings copied from
 * the launching intent. Storage is opened, written and closed inside onCreate. onResume and
 * onPause forward to Umeng analytics, and getInstance returns the instance created last.
 */
package com.norrorix.album.store.display;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class DisplayPSActivity extends Cocos2dxActivity{
	private static  DisplayPSActivity mIntance;
	@Override
	protected void onCreate(Bundle icicle) {		
		super.onCreate(icicle);
		// Set on every creation and never cleared here, so getInstance returns the newest instance
		// even after it is destroyed.
		mIntance = this;
		setKeepScreenOn(true);
		
		// All writes below must fall between this init and the destory call at the end.
		Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		Cocos2dxLocalStorage.setItem("prepath", mPRE_PATH);
		// Each launch overwrites these keys with "0" or empty defaults, replacing whatever an
		// earlier launch stored under them.
		Cocos2dxLocalStorage.setItem("islocalplay", "0");
		Cocos2dxLocalStorage.setItem("replaceimagespath", "");
		Cocos2dxLocalStorage.setItem("currecordid", "");
		Cocos2dxLocalStorage.setItem("localpreview", "");
		Cocos2dxLocalStorage.setItem("onlinerecorderpath", "");
		Cocos2dxLocalStorage.setItem("sourcepath", "");
		Cocos2dxLocalStorage.setItem("downloadurl", "");
		Cocos2dxLocalStorage.setItem("chapterid", "0");
		
		Cocos2dxLocalStorage.setItem("scenepath",mCOMIC_FILE);
		Cocos2dxLocalStorage.setItem("isscenediy", "0");
		Cocos2dxLocalStorage.setItem("configfile", "9mansedit.o");
		
		// Intent extras are stored under different key names, e.g. extra "filename" goes to
		// "photoMD5name" and "message" to "oldmessage".
		Cocos2dxLocalStorage.setItem("photoPath", getIntent().getStringExtra("photopath"));	
		Cocos2dxLocalStorage.setItem("photoMD5name", getIntent().getStringExtra("filename"));
		Cocos2dxLocalStorage.setItem("oldmessage", getIntent().getStringExtra("message"));
		Cocos2dxLocalStorage.setItem("yphotopath", getIntent().getStringExtra("yphotopath"));
		Cocos2dxLocalStorage.setItem("androidMethodPath", "com/norrorix/album/store/myui/diy/ControlPSActivity");
		Cocos2dxLocalStorage.setItem("what", "");
		Cocos2dxLocalStorage.setItem("isRun", "false");
		Cocos2dxLocalStorage.setItem("spriteObj3","");	
		
		// Closes the storage once every key above is written.
		Cocos2dxLocalStorage.destory();		
	}	
	@Override
	protected void onResume() {		
		super.onResume();	
		// Umeng session tracking, paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() { 		
		super.onPause();	
		MobclickAgent.onPause(this);
	}	

	public static DisplayPSActivity getInstance() {
		return mIntance;
	}
}
