package com.norrorix.album.store.msg.thread;

import android.content.Context;

import com.norrorix.album.store.a.JMApplication;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.bean.msg.BackInfo;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.fileutil.MD5Util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送数据 socket 线程
 * 
 * 
 */
public class SendDataThread extends Thread {

	private Context context;
	/**
	 * 消息类型 1 心跳 2聊天 3 回执 6 登录
	 */
	private int type;

	private MessageInfo mInfo;

	private BackInfo bInfo;

	public SendDataThread(Context context, int type, MessageInfo mInfo,
			BackInfo bInfo) {
		this.context = context;
		this.type = type;
		this.mInfo = mInfo;
		this.bInfo = bInfo;
	}

	@Override
	public void run() {
		JMApplication appContext = (JMApplication) context
				.getApplicationContext();
		DatagramSocket mSocket;
		synchronized (SendDataThread.class) {
			mSocket = appContext.getSocket();
			if (mSocket == null) {
				initSocket();
			}
		}
		if (mSocket == null) {
			int msgType = type;
			sendLoginData();
			if (msgType == 2 || msgType == 3) {
				type = msgType;
				sendData();
			}
			mTimer = new Timer(true);
			StartLiveTimer();
		} else {
			switch (type) {
			case 2:
			case 3:
			case 6:
				sendData();
				break;
			}
			super.run();
		}
	}

	private Timer mTimer = null;
	private LiveTimerTask mTimerTask = null;

	public void StartLiveTimer() {
		if (mTimer != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new LiveTimerTask();
			mTimer.schedule(mTimerTask, 1000);
		}
	}

	public void initSocket() {
		DatagramSocket mSocket = null;
		try {
			mSocket = new DatagramSocket(null);
			mSocket.setReuseAddress(true);
			mSocket.setBroadcast(true);
			JMApplication appContext = (JMApplication) context
					.getApplicationContext();
			appContext.setSocket(mSocket);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	class LiveTimerTask extends TimerTask {

		@Override
		public void run() {
			sendLiveData();
			StartLiveTimer();
		}

	}

	public void sendLiveData() {
		type = 1;
		sendData();
	}

	public void sendLoginData() {
		type = 6;
		sendData();
	}

	public void sendData() {
		String serverip = DiyData.getIntance().getStringData(context,
				"serverip", "");
		String serverport = DiyData.getIntance().getStringData(context,
				"serverport", "0");
		int loginuid = DiyData.getIntance().getIntegerData(context, "loginuid",
				0);
		JMApplication appContext = (JMApplication) context
				.getApplicationContext();
		DatagramSocket mSocket = appContext.getSocket();
		if (mSocket == null) {
			return;
		}
		try {
			String jsons = packJSON(type, loginuid, mInfo, bInfo);
			byte[] jsonBytes = jsons.getBytes();
			DatagramPacket packet = new DatagramPacket(
					jsonBytes, jsonBytes.length,
					InetAddress.getByName(serverip), Integer
							.valueOf(serverport).intValue());
			mSocket.send(packet);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		type = -1;
	}

	/**
	 * 封装 数据 对应处理
	 * 
	 * @param type
	 *            1心跳 6登陆 2聊天信息 3回执
	 * @param loginuid
	 *            登陆用户id
	 * @param mInfo
	 *            聊天内容实体对象
	 * @param bInfo
	 *            回执 内容实体对象
	 * @return 拼装 JSONString
	 */
	public String packJSON(int type, int loginuid, MessageInfo mInfo,
			BackInfo bInfo) {
		JSONObject jsonobj = new JSONObject();
		try {
			if (type == 1 || type == 6) {
				jsonobj.put("md5",
						MD5Util.encode(type + "-" + loginuid
								+ "-SALT_PLACEHOLDER"));
				jsonobj.put("type", type);
				jsonobj.put("uid", loginuid);
			} else if (type == 2) {
				jsonobj.put("id", 0);
				jsonobj.put("md5", mInfo.md5);
				jsonobj.put("type", type);
				jsonobj.put("uid", mInfo.uid);
				jsonobj.put("fuid", mInfo.fuid);
				jsonobj.put("na", mInfo.username);
				jsonobj.put("fna", mInfo.fusername);
				jsonobj.put("img", mInfo.fullavatarimgurl);
				jsonobj.put("fimg", mInfo.fullfavatarimgurl);
				jsonobj.put("sms", mInfo.smscontent);
				jsonobj.put("time", mInfo.addtime);
			} else if (type == 3) {
				jsonobj.put("stype", bInfo.stype);
				if (bInfo.stype == 5) {
					jsonobj.put("lasttime", bInfo.lasttime);
				}
				if (bInfo.stype != 5) {
					jsonobj.put("id", bInfo.id);
				}
				jsonobj.put("md5", bInfo.md5);
				jsonobj.put("type", 4);
				jsonobj.put("uid", loginuid);
			}
		} catch (JSONException e) {
		}
		return jsonobj.toString();
	}

}
