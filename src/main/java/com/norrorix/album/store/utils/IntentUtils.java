/*
 * Opens MyInformationActivity with the calling page's name in the curActivityName extra and a
 * left-push transition. overridePendingTransition has to follow startActivity to apply to that
 * launch.
 */
package com.norrorix.album.store.utils;

import android.app.Activity;
import android.content.Intent;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MyInformationActivity;

/**
 * 用户资料不完整时去完善资料
 */
public class IntentUtils {

	/** 打开资料修改页面, title为当前页面名称 **/
	public void taketoUpdate(Activity activity, String title) {
		Intent intent = new Intent(activity, MyInformationActivity.class);
		intent.putExtra("curActivityName", title);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
