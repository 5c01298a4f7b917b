/*
 * Handles a notification click: it passes the "mApkPath" extra to the running MainActivity's
 * checkIsAndroidO, then cancels the notification whose id arrives in the TYPE extra.
 */
package com.norrorix.album.store.utils.download;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrorix.album.store.a.MainActivity;

public class NotificationClickReceiver extends BroadcastReceiver {
    public static final String TYPE = "type";

    @Override
    public void onReceive(Context context, Intent intent) {
        //如果MainActivity存在
        if(MainActivity.getIntance()!=null){
            //判断是否是AndroidO
            MainActivity.getIntance().checkIsAndroidO(intent.getStringExtra("mApkPath"));
        }
        //取消通知
        int type = intent.getIntExtra(TYPE, -1);
        // -1 is the default when no id is sent; cancel(int) matches only notifications posted
        // without a tag.
        if (type != -1) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(type);
        }
    }
}
