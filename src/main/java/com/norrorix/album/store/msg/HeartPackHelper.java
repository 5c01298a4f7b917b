/*
 * Sends one chat message to the chat server as a single UDP datagram, built by SendDataThread's
 * packer and sent over the socket the application holds.
 */
package com.norrorix.album.store.msg;

import android.content.Context;

import com.norrorix.album.store.a.JMApplication;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.msg.thread.SendDataThread;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 心跳包助手类
 */
public class HeartPackHelper {

	/**
	 * 发送聊天消息线程: sends one chat packet (type 2) over the application socket to
	 * serverip:serverport.
	 */
	public static class SendSmsThread extends Thread {
		private MessageInfo mInfo;
		private Context context;
		private String serverip;
		private String serverport;

		public SendSmsThread(MessageInfo mInfo, Context context, String serverip, String serverport) {
			this.mInfo = mInfo;
			this.context = context;
			this.serverip = serverip;
			this.serverport = serverport;
		}

		@Override
		public void run() {
			JMApplication appContext = (JMApplication) context.getApplicationContext();
			DatagramSocket mSocket = appContext.getSocket();
			// With no socket yet the message is dropped, with no retry.
			if (mSocket == null) {
				return;
			}
			try {
				// The SendDataThread is never started; it is created only to use packJSON.
				String jsons = new SendDataThread(context, 2, mInfo, null).packJSON(2, mInfo.uid, mInfo, null);
				// getBytes uses the platform default charset, which is UTF-8 on Android.
				byte[] jsonBytes = jsons.getBytes();
				// getByName may resolve a host name here, off the main thread; a serverport that
				// is not a number ends in the NumberFormatException branch.
				mSocket.send(new DatagramPacket(jsonBytes, jsonBytes.length,
						InetAddress.getByName(serverip), Integer.valueOf(serverport).intValue()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
