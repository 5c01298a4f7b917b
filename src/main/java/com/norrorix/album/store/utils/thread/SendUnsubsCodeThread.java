package com.norrorix.album.store.utils.thread;

import android.content.Context;

/**
 * 联通话费包月退订: asks the Unicom proxy to send the unsubscribe verification code by SMS to the
 * phone number and shows the reply message.
 */
public class SendUnsubsCodeThread extends SendCodeThread {

	public SendUnsubsCodeThread(Context context, String phoneNum) {
		super(context, phoneNum, "UnicomOrderAction_sendUnsubscribeCode");
	}
}
