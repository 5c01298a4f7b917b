/*
 * Shows a menu with three entry views, and tapping one clears cached data off the main thread
 * before opening the matching screen. onClick creates a wait dialog and starts ClearThread with
 * the tapped view's id. The thread clears shared preferences and the image memory caches, and also
 * the DIY-high data for the high view. It then hands the id to the handler in a message, and the
 * handler dismisses the dialog and starts the chosen activity.
 */
package com.norrorix.album.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.diyhigh.DiyHighSpectacleActivity;
import com.norrorix.album.store.a.diy.media.MediaMainActivity;
import com.norrorix.album.store.cache.ClearDiyHighDatas;
import com.norrorix.album.store.cache.ClearSharedPreferences;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.DiyHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class AlbumMainActivity extends Activity implements View.OnClickListener {

	/**
	 * Set in initUI and cleared in onDestroy, so getIntance returns null before creation and after
	 * destruction.
	 */
	public static AlbumMainActivity mIntance;
	private WaitDialog mWaitDialog ;
	private RelativeLayout mBack_View ;
	private LinearLayout mOrdinary_View,mHigh_View,mMedia_View ;

	public static AlbumMainActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albummain);
		initUI(savedInstanceState);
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
	protected void onDestroy() {
		super.onDestroy();
		// Releases DiyHelper's memory cache when this screen goes away, before the static
		// reference is cleared.
		DiyHelper.getIntance().clearMemoryCache();
		mIntance = null ;
	}

	private void initUI(Bundle savedInstanceState) {
		mIntance = this;
		
		// A non-null state means the activity is being recreated, so the entry animation only
		// plays on first creation.
		if (savedInstanceState == null) {
			LayoutAnimationController controller = new LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.anim_item));
			controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
			// Each child starts 0.3 of the animation's duration after the previous one, top to
			// bottom.
			controller.setDelay(0.3f);
			((LinearLayout)findViewById(R.id.layout_animation_view)).setLayoutAnimation(controller);
		}
		
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);

		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.jm_album_str);

		mOrdinary_View = (LinearLayout) findViewById(R.id.ordinary_view);
		mHigh_View = (LinearLayout) findViewById(R.id.high_view);
		mMedia_View = (LinearLayout) findViewById(R.id.media_view);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mOrdinary_View.setOnClickListener(this);
		mHigh_View.setOnClickListener(this);
		mMedia_View.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Returns early on a fast repeated tap, so one burst of taps cannot start several clear
		// threads.
		if(FastClickUtil.isFastDoubleClick()) return ;
		
		switch (v.getId()) {
			case R.id.back_view :
				onBackPressed();
				break ;
			case R.id.ordinary_view : 
			case R.id.high_view :
			case R.id.media_view :
				mWaitDialog = new WaitDialog(this);
				mWaitDialog.setMessage(R.string.jm_clear_cache_dialog_str);
				mWaitDialog.setCancelable(false);
				
				// The clicked view's id travels with the thread so the handler later knows which
				// screen to open.
				new ClearThread(v.getId()).start();
				break ;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	private class ClearThread extends Thread{
		
		private int type;
		
		public ClearThread(int type){
			this.type = type ;
		}
		
		@Override
		public void run() {
			// Only the high entry wipes DIY-high data; every entry clears preferences and both
			// memory caches.
			if(type == R.id.high_view){
				new ClearDiyHighDatas().clean(AlbumMainActivity.this);
			}
			new ClearSharedPreferences(AlbumMainActivity.this).clean();
			ImageLoader.getInstance().clearMemoryCache();
			NativeImageLoader.getInstance().trimMemCache();

			// The activity cannot be started from this worker thread, so the id goes to the
			// main-thread handler in arg1, with what set to 1.
			Message msg = Message.obtain();
			msg.arg1 = type;
			msg.what = 1;
			handler.sendMessage(msg);
			
			super.run();
		}
		
	}
	
	/**
	 * Created during field initialisation on the main thread, so the no-argument Handler runs its
	 * messages on the main looper.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
				case 1 : 
					if (mWaitDialog != null) { mWaitDialog.dismiss() ; mWaitDialog = null;}
					
					Class<?> c;
					int id = msg.arg1 ;
					if(id == R.id.ordinary_view){		//正常
						c = PhotoMainActivity.class;
					}else if(id == R.id.high_view){
						c = DiyHighSpectacleActivity.class;
					}else {
						c = MediaMainActivity.class;
					}
					
					startActivity(new Intent(AlbumMainActivity.this, c));
					// Slides left when going forward, mirroring the right slide used in
					// onBackPressed.
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break ;
			}
		};
		
	};
}
