package com.norrorix.album.store.msg.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norrorix.album.store.utils.DiyData;

/**
 * 发送 登录成功 包 线程
 *
 */
public class LoginOkThread extends Thread {

	private Context mContext;
	/**
	 * 次数
	 */
	private int mCount = 10;

	public LoginOkThread(Context context) {
		mContext = context;
		DiyData.getIntance().insertIntegerData(mContext, "login_type", -1);
	}

	@Override
	public void run() {
		while (mCount >= 0) {
			int type = DiyData.getIntance().getIntegerData(mContext,
					"login_type", -1);
			if (type != 6) {
				mCount--;
				if (mCount == -1) {
					try {
						sleep(1800000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mHandler.sendEmptyMessage(1);
				}
			} else {
				break;
			}
		}

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = DiyData.getIntance().getIntegerData(mContext,
					"login_type", -1);
			if (type != 6) {
				SendDataThread sendinitthread = new SendDataThread(mContext, 6,
						null, null);
				sendinitthread.start();
				LoginOkThread loginthread = new LoginOkThread(mContext);
				loginthread.start();
			}
		}
	};

}
