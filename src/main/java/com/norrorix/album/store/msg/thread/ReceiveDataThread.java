package com.norrorix.album.store.msg.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norrorix.album.store.a.JMApplication;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.db.MsgDao;
import com.norrorix.album.store.msg.SendSuccessHelper;
import com.norrorix.album.store.utils.DiyData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接受socket 数据
 * 
 * 
 */
public class ReceiveDataThread extends Thread {

	private Context context;

	public ReceiveDataThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		DatagramSocket mSocket = null;
		while (true) {
			try {
				JMApplication appContext = (JMApplication) context
						.getApplicationContext();
				mSocket = appContext.getSocket();

				if (mSocket != null) {
					byte[] buffer = new byte[65535];
					DatagramPacket packet = new DatagramPacket(
							buffer, buffer.length);
					mSocket.receive(packet);
					String received = new String(
							packet.getData(), 0,
							packet.getLength());

					if (received.length() > 0) {
						Message message = Message.obtain();
						message.obj = received;
						handler.sendMessage(message);
					}
				}
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String rec = (String) msg.obj;
			packReceiverData(rec);
		}
	};

	/**
	 * 解析 socket 返回数据
	 */
	public void packReceiverData(String rec) {
		try {
			if (rec == null || rec.length() == 0) {
				return;
			}
			JSONObject jsonres = new JSONObject(rec);
			System.out.println("ReceiveDataThread.错误信息 " + rec);
			int type = jsonres.getInt("type");
			String md5 = jsonres.getString("md5");
			if (type == 3) {
				int stype = jsonres.getInt("stype");
				if (stype == 2) {
					int md5count = MsgDao.getInstan(context)
							.getMd5ContainsByIsSuccessAndMd5(md5);
					boolean sendId = md5count == 0 ? false : true;
					MessageInfo msginfo = MsgDao.getInstan(context)
							.getMsgByIsSuccess(md5);
					if (sendId) {
						MsgDao.getInstan(context).updateIssuccess(1,
								msginfo.md5);
					} else {
						MsgDao.getInstan(context).updateIssuccess(2,
								msginfo.md5);
					}
				} else if (stype == 6) {
					DiyData.getIntance().insertIntegerData(context,
							"login_type", 6);
				}
			} else {
				if (type == 2 || type == 5) {
					DiyData.getIntance().insertBooleanData(context,
							"hasnewmsg", true);
					if (type == 2) {
						SendSuccessHelper.getIntance().shoMessageJSON(context,
								jsonres, md5);
					} else if (type == 5) {
						SendSuccessHelper.getIntance().resJSON(context,
								jsonres, md5);
					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

}
