package com.norrorix.album.store.msg;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.norrorix.album.store.utils.DiyData;

import java.util.List;

public class ServiceHelper {

	public static ServiceHelper intance = null;

	public static ServiceHelper getIntance() {
		if (intance == null) {
			intance = new ServiceHelper();
		}
		return intance;
	}

	public boolean serviceIsStart(List<ActivityManager.RunningServiceInfo> runningServiceInfos,
			String StartServerName) {
		boolean isStartService = false;
		for (int i = 0; i < runningServiceInfos.size(); i++) {
			if (StartServerName.equals(runningServiceInfos.get(i).service
					.getClassName())) {
				isStartService = true;
				break;
			}
		}
		return isStartService;
	}

	public void isServiceStart(Context context, String serverip,
			String serverport) {
		if (serverip == null || serverip.length() == 0) {
			serverip = "";
		}
		if (serverip.length() == 0) {
			return;
		}
		if (serverport.equals("0")) {
			return;
		}
		if (context == null) {
			return;
		}

		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 获取系统正在运行的服务
		List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager
				.getRunningServices(Integer.MAX_VALUE);
		// 是否启动了这个服务
		boolean isStartService = serviceIsStart(runningServiceInfos,
				"com.norrorix.album.store.msg.MsgService");
		int loginuid = DiyData.getIntance().getIntegerData(context, "loginuid",
				0);
		if (loginuid == 0) {
			return;
		}
		String yserverip = DiyData.getIntance().getStringData(context,
				"serverip", "");
		String yserverport = DiyData.getIntance().getStringData(context,
				"serverport", "0");
		if (serverip.equals(yserverip) && serverport.equals(yserverport)) {
			if (!isStartService) {
				// 执行.. 启动服务
				Intent intent = new Intent(context, MsgService.class);
				context.startService(intent);
			}
		} else {
			if (isStartService) {
				// 停掉.. 服务
				Intent intent = new Intent(context, MsgService.class);
				context.stopService(intent);
			}

			// 保存新的服务器地址和端口
			DiyData.getIntance().insertStringData(context, "serverip", serverip);
			DiyData.getIntance().insertStringData(context, "serverport",
					serverport);

			// 启动.. 服务
			Intent intent = new Intent(context, MsgService.class);
			context.startService(intent);
		}
	}
}
