/*
 * Converts a JSON array of users into FriendInfo entries appended to the caller's list, using a
 * default for each missing or mistyped field.
 */
package com.norrorix.album.store.utils.user;

import android.content.Context;

import com.norrorix.album.store.bean.FriendInfo;
import com.norrorix.album.store.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfoJson {
	public static FriendInfoJson intance;

	public static FriendInfoJson getIntance() {
		if (intance == null) {
			intance = new FriendInfoJson();
		}
		return intance;
	}

	public Context context;

	public void showJSON(JSONArray resArr, ArrayList<FriendInfo> mListFr) {
		// The try sits inside the loop, so an element that is not a JSON object is printed and
		// skipped while the remaining elements are still read; nothing is returned, and the list
		// grows in place.
		for (int i = 0; i < resArr.length(); i++) {
			try {
				JSONObject R1JSON = resArr.getJSONObject(i);
				FriendInfo mFriendInfo = new FriendInfo();
				// 用户ID
				try {
					mFriendInfo.uid = R1JSON.getInt("uid");
				} catch (Exception e) {
					mFriendInfo.uid = 0;
				}
				// 用户昵称
				try {
					// The name goes through Util.bigToName with 用户 as its second argument; if
					// reading or converting fails, the name is empty.
					mFriendInfo.username = Util.bigToName(R1JSON.getString("username"), "用户");
				} catch (Exception e) {
					mFriendInfo.username = "";
				}
				// 距离
				try {
					mFriendInfo.distance = R1JSON.getInt("distance");
				} catch (Exception e) {
					mFriendInfo.distance = 0;
				}
				// 头像
				try {
					mFriendInfo.avatarimgurl = R1JSON.getString("avatarimgurl");
				} catch (Exception e) {
					mFriendInfo.avatarimgurl = "";
				}
				// 地址
				try {
					mFriendInfo.faddressname = R1JSON.getString("faddressname");
				} catch (Exception e) {
					mFriendInfo.faddressname = "";
				}
				// 关注状态 0未关注 1被关注 2被关注并且关注了对方
				try {
					mFriendInfo.fansstatus = R1JSON.getInt("fansstatus");
				} catch (Exception e) {
					mFriendInfo.fansstatus = 0;
				}
				mListFr.add(mFriendInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
