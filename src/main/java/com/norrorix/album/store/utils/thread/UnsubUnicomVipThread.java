package com.norrorix.album.store.utils.thread;

import android.content.Context;

/**
 * 联通话费包月退订后: records the cancelled Unicom order of the phone number on the user's
 * account. A code 0 reply only shows msg.
 */
public class UnsubUnicomVipThread extends OpenUnicomVipThread {

	public UnsubUnicomVipThread(Context context, String phoneNum, int loginuid) {
		super(context, loginuid, phoneNum, "UnicomVipAction_cancelVip");
	}
}
