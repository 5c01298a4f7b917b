package com.norrorix.album.store.msg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norrorix.album.store.msg.thread.LoginOkThread;
import com.norrorix.album.store.msg.thread.ReceiveDataThread;
import com.norrorix.album.store.msg.thread.SendDataThread;

/**
 * 消息服务: logs in to the chat server (DiyData serverip:serverport) over UDP, keeps the
 * heartbeat going, receives chat and notification packets and resends the login until the
 * server acknowledges it. The threads are built here, on the main thread, because their
 * handlers need its Looper.
 */
public class MsgService extends Service {

	/**
	 * One receiver per application: the socket lives in JMApplication and outlives the service.
	 */
	private static ReceiveDataThread mReceiveThread;
	private static Object mReceiveApp;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LoginOkThread loginthread = new LoginOkThread(this);
		SendDataThread sendinitthread = new SendDataThread(this, 6, null, null);
		sendinitthread.start();
		if (mReceiveThread == null || mReceiveApp != getApplication()) {
			mReceiveApp = getApplication();
			mReceiveThread = new ReceiveDataThread(this);
			mReceiveThread.start();
		}
		loginthread.start();
	}
}
