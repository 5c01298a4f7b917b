package com.norrorix.album.store.display;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.video.show.VideoRecorderActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.display.DisplayHelper;
import com.norrorix.album.store.utils.display.DisplayParamsHelper;
import com.norrorix.album.store.utils.display.LrcHelper;
import com.norrorix.album.store.utils.video.MediaRecorderHelper;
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
		} else if (flag == 1) {
			View view = LayoutInflater.from(this).inflate(R.layout.activity_display, null);
			addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			new DisplayHelper(this, view).init();
		} else if (flag == 6) {
			// Recording over a portrait show template, as in DisplayActivity.
			mFrameLayout.removeView(mGLSurfaceView);
			new VideoRecorderActivity(this).init();
			MediaRecorderHelper.getIntance().initMediaRecorder();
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
