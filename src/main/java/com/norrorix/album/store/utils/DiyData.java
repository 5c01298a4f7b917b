/*
 * Keeps one shared instance of the SharedPreferenceUtil key-value helpers, and adds a boolean
 * reader and a lookup of the device IMEI.
 */
package com.norrorix.album.store.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 本地键值数据: 每个值存放在以键命名的SharedPreferences文件中(同SharedPreferenceUtil)
 */
public class DiyData extends SharedPreferenceUtil {

	private static DiyData mDiyData;

	public static DiyData getIntance() {
		if (mDiyData == null) {
			mDiyData = new DiyData();
		}
		return mDiyData;
	}

	/**获取一个boolean类型的数据**/
	public boolean getBoolean(Context mContext, String keyName, boolean flag) {
		return getBooleanData(mContext, keyName, flag);
	}

	/**获取手机IMEI, 取不到时为空串**/
	public String getimeiInfo(Context mContext) {
		// A missing phone permission is caught and logged, and a null id becomes an empty string,
		// so callers get either an id or "".
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return imei == null ? "" : imei;
	}
}
