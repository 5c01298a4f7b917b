/*
 * Reads and writes the logged-in user's uid, name, social id and invite code in DiyData under
 * fixed keys. When nothing is stored, the readers return 0 or an empty string.
 */
package com.norrorix.album.store.utils;

import android.content.Context;

/**
 * 当前登录用户的基本信息(uid, 用户名, 社交号, 邀请码, IMEI), 保存在DiyData中
 */
public class GetNormalInfo {

	public static GetNormalInfo intance = new GetNormalInfo();

	public static GetNormalInfo getIntance() {
		return intance;
	}

	public int getUserUid(Context context) {
		return DiyData.getIntance().getIntegerData(context, "loginuid", 0);
	}

	public String getUsername(Context context) {
		return DiyData.getIntance().getStringData(context, "username", "");
	}

	public String getScolid(Context context) {
		return DiyData.getIntance().getStringData(context, "socialid", "");
	}

	public String getInvitedCode(Context context) {
		return DiyData.getIntance().getStringData(context, "invitecode", "");
	}

	public String getimeiInfo(Context context) {
		return DiyData.getIntance().getimeiInfo(context);
	}

	public void setUidAndUsernameAndscolidToLocal(Context context, String uid, String username, String socialid) {
		// uid has to be a decimal integer string. Otherwise Integer.parseInt throws
		// NumberFormatException before the name and social id are saved.
		DiyData.getIntance().insertIntegerData(context, "loginuid", Integer.parseInt(uid));
		DiyData.getIntance().insertStringData(context, "username", username);
		DiyData.getIntance().insertStringData(context, "socialid", socialid);
	}
}
