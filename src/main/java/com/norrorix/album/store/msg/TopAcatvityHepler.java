package com.norrorix.album.store.msg;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 顶部 Activity 助手类: the class name of the activity on top of the running task, "" when none.
 */
public class TopAcatvityHepler {

	public static TopAcatvityHepler intance;

	public static TopAcatvityHepler getIntance() {
		if (intance == null) {
			intance = new TopAcatvityHepler();
		}
		return intance;
	}

	public String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (tasks == null || tasks.size() == 0 || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.getClassName();
	}
}
