/*
 * A singleton that posts one notification per incoming MessageInfo. Tapping a chat message (type
 * 4) opens MsgActivity with the sender's id, name and avatar; any other type opens
 * MainMessageActivity. On Android O and above, each sender name gets its own notification channel.
 * The notification vibrates only in daytime hours, may carry a bitmap icon, and is posted under
 * tag type and id fuid, so a newer notice of the same type from the same sender replaces the
 * earlier one.
 */
package com.norrorix.album.store.msg;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.MainMessageActivity;
import com.norrorix.album.store.a.user.MsgActivity;
import com.norrorix.album.store.bean.MessageInfo;

import java.lang.reflect.Field;
import java.util.Calendar;

@SuppressWarnings("deprecation")
public class NotificationHelper {

	public static NotificationHelper intance;

	public static NotificationHelper getIntance(){
		if(intance==null){
			intance = new NotificationHelper();
		}
		return intance;
	}

	/**
	 * The manager is fetched once, from the context of the first call, and then reused.
	 */
	private  NotificationManager m_NotificationManager = null;
	private  Notification m_Notification = null;

	@SuppressLint("NewApi")
	public  void notificationMessage(Context mContext,MessageInfo mMessageInfo,Bitmap bitmap) {
		if (m_NotificationManager == null) {
			m_NotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		Intent mIntent;
		if(mMessageInfo.type==4){
			mIntent = new Intent(mContext, MsgActivity.class);
			mIntent.putExtra("fuid", mMessageInfo.fuid);
			mIntent.putExtra("fusername", mMessageInfo.fusername);
			mIntent.putExtra("favatarimgurl", mMessageInfo.fullfavatarimgurl);
		}else{
			mIntent = new Intent(mContext, MainMessageActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// Both intent targets receive ACTION_MAIN and the LAUNCHER category.
		mIntent.setAction(Intent.ACTION_MAIN);
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Request code fuid with FLAG_UPDATE_CURRENT: each sender gets their own PendingIntent, so a
		// newer chat notification only rewrites the target of an older one from the same sender.
		PendingIntent updatePendingIntent = PendingIntent.getActivity(mContext, mMessageInfo.fuid, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
			// The channel id and name are both fusername; re-creating a channel that already
			// exists leaves the user's settings for it unchanged.
			NotificationChannel channel = new NotificationChannel(
					mMessageInfo.fusername,mMessageInfo.fusername,NotificationManager.IMPORTANCE_HIGH);
			m_NotificationManager.createNotificationChannel(channel);
			m_Notification = new Notification.Builder(mContext,mMessageInfo.fusername)
					.setContentTitle(mMessageInfo.fusername)
					.setContentText(mMessageInfo.smscontent)
					.setSmallIcon(R.mipmap.ic_logo)
					.setContentIntent(updatePendingIntent).build();

		} else {
			m_Notification = new Notification.Builder(mContext)
					.setContentTitle(mMessageInfo.fusername)
					.setContentText(mMessageInfo.smscontent)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentIntent(updatePendingIntent).build();
		}
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// vibrate only outside the night hours
		if (hour<23 && hour>8) {
			// The check passes for hours 9 through 22 only. Assigning rather than OR-ing makes
			// vibration the only default applied.
			m_Notification.defaults=Notification.DEFAULT_VIBRATE;
		}

		// Runs only when the built notification carries a contentView. Any failure in the
		// reflective id lookup is swallowed, and the notification is posted without the bitmap.
		if(m_Notification.contentView != null && bitmap != null){
			try {
				// 设置一个图片,view赋图片的泛型是ImageView
				// 先找到你的icon的控件id;
				Field field = Class.forName("com.android.internal.R$id").getField("icon");
				field.setAccessible(true);
				// 再通过反射获得相应的ID值
				int id_icon = field.getInt(null);
				m_Notification.contentView.setImageViewBitmap(id_icon, bitmap);
			} catch (Exception e) {

			}
		}
		
		// The tip is shown before notify, on every call.
		ShowTipHelper.getIntance().showTip(mContext);
		m_NotificationManager.notify(""+mMessageInfo.type,mMessageInfo.fuid,m_Notification);
	}

}
