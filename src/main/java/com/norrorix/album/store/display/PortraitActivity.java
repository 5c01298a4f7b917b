package com.norrorix.album.store.display;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.display.DisplayParamsHelper;
import com.norrorix.album.store.utils.display.LrcHelper;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Plays an album in portrait, started by DisplayThread with a "comic" extra for portrait albums
 * and for lyric timing (play type 4 in DiyData "flag"), which shows the LrcHelper screen around
 * the player, and for portrait show templates (type 6), which get the recorder; an online album,
 * type 1, also gets the like/comment/follow bar, as in DisplayActivity.
 */
public class PortraitActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setKeepScreenOn(true);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Comic comic = (Comic) getIntent().getSerializableExtra("comic");
		hvflag = comic.hvflag;
		int flag = DiyData.getIntance().getIntegerData(this, "flag", 0);
		DisplayParamsHelper.getIntance().setParams(mPRE_PATH, mCOMIC_FILE, comic, flag);
		if (flag == 4) {
			new LrcHelper(this).init();
		} else {
			DisplayActivity.addPanel(this, flag);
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
}
