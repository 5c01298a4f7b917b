package com.norrorix.album.store.msg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间助手类: the current time as "yyyy-MM-dd HH:mm:ss", the form DateUtil.getDate reads.
 */
public class TimeHelper {

	public static TimeHelper intance;

	public static TimeHelper getIntance() {
		if (intance == null) {
			intance = new TimeHelper();
		}
		return intance;
	}

	public String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
