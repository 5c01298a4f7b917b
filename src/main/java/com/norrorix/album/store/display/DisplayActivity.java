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
import com.norrorix.album.store.utils.MyTaskUtils;
import com.norrorix.album.store.utils.display.DisplayHelper;
import com.norrorix.album.store.utils.display.DisplayParamsHelper;
import com.norrorix.album.store.utils.recorder.RecorderHelper;
import com.norrorix.album.store.utils.video.MediaRecorderHelper;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

/**
 * Plays an album in landscape. Started either with a "comic" extra (DisplayThread, play type in
 * DiyData "flag"; an online album, type 1, also gets the like/comment/follow bar, the album being
 * made, type 2, the voice recorder, a show template, type 6, the video recorder) or with the
 * album's paths as string extras, which are written to the engine's storage (and the view
 * counted) as DisplayPortraitActivity does.
 */
public class DisplayActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setKeepScreenOn(true);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		Comic comic = (Comic) getIntent().getSerializableExtra("comic");
		if (comic != null) {
			hvflag = comic.hvflag;
			int flag = DiyData.getIntance().getIntegerData(this, "flag", 0);
			DisplayParamsHelper.getIntance().setParams(mPRE_PATH, mCOMIC_FILE, comic, flag);
			addPanel(this, flag);
			return;
		}
		String replaceimagespath = getIntent().getStringExtra("replaceimagespath");
		String localpreview = getIntent().getStringExtra("localpreview");
		String currecordid = getIntent().getStringExtra("currecordid");
		String curtimepoint = getIntent().getStringExtra("curtimepoint");
		String sourcepath = getIntent().getStringExtra("sourcepath");
		// Counts the view, as DisplayPortraitActivity does.
		new MyTaskUtils.MyTask().execute("http://www.comicapp.example:8080/jmcomicv2/v1/comic/chapter_views.json",
				getIntent().getStringExtra("chapterid"));
		Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		Cocos2dxLocalStorage.setItem("prepath", mPRE_PATH);
		Cocos2dxLocalStorage.setItem("islocalplay", getIntent().getStringExtra("islocalplay"));
		Cocos2dxLocalStorage.setItem("replaceimagespath", replaceimagespath == null ? "" : replaceimagespath);
		Cocos2dxLocalStorage.setItem("currecordid", currecordid == null ? "" : currecordid);
		Cocos2dxLocalStorage.setItem("localpreview", localpreview == null ? "" : localpreview);
		Cocos2dxLocalStorage.setItem("onlinerecorderpath", getIntent().getStringExtra("onlinerecorderpath"));
		Cocos2dxLocalStorage.setItem("sourcepath", sourcepath == null ? "" : sourcepath);
		Cocos2dxLocalStorage.setItem("downloadurl", getIntent().getStringExtra("downloadurl"));
		Cocos2dxLocalStorage.setItem("chapterid", getIntent().getStringExtra("chapterid"));
		Cocos2dxLocalStorage.setItem("curtimepoint", curtimepoint == null ? "" : curtimepoint);
		Cocos2dxLocalStorage.setItem("scenepath", mCOMIC_FILE);
		Cocos2dxLocalStorage.destory();
	}

	/**
	 * Lays the like/comment/follow bar over an online album (type 1), the voice recorder over the album being made
	 * (type 2), the video recorder over a show template (type 6).
	 */
	static void addPanel(Cocos2dxActivity activity, int flag) {
		if (flag == 1 || flag == 2) {
			View view = LayoutInflater.from(activity).inflate(R.layout.activity_display, null);
			activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			if (flag == 1) {
				new DisplayHelper(activity, view).init();
			} else {
				new RecorderHelper(activity, view).init();
			}
		} else if (flag == 6) {
			// Recording over a show template: the recorder lays the display into its own screen.
			((ViewGroup) activity.mGLSurfaceView.getParent()).removeView(activity.mGLSurfaceView);
			new VideoRecorderActivity(activity).init();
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
