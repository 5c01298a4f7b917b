/*
 * A lazily created singleton that builds chat records (type 4) and stores each through InfoDao
 * before returning it. Outgoing messages take the sender fields from the logged-in user and start
 * at issuccess 0. Incoming messages arrive already successful, are marked new, and keep the md5
 * given by the caller.
 */
package com.norrorix.album.store.msg;

import android.content.Context;

import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.InfoDao;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.fileutil.MD5Util;

public class MessageHelper {

	public static MessageHelper intance;

	public static MessageHelper getIntance(){
		if(intance==null){
			intance = new MessageHelper();
		}
		return intance;
	}

	/**
	 * Looks up the sender through the "loginuid" preference (default 0). The md5 is computed from
	 * "2-", the content, the addtime and a fixed suffix, so two sends with the same text and the
	 * same addtime value get the same md5, which is the key DLThread polls with.
	 */
	public MessageInfo getSendMessageInfo(Context mContext,int fuid,String fusername,String favatarimgurl,String sms,
			int msgtype,int issuccess){
		MessageInfo mMessageInfo = new MessageInfo();
		UserInfo mUserInfo=UserDao.getInstan(mContext).readUser(DiyData.getIntance().getIntegerData(mContext, "loginuid", 0));
		mMessageInfo.uid = mUserInfo.uid;
		mMessageInfo.fuid = fuid;
		mMessageInfo.avatarimgurl=mUserInfo.avatarimgurl;
		mMessageInfo.fullavatarimgurl= mUserInfo.avatarimgurl;
		mMessageInfo.username = Util.bigToName(mUserInfo.username,"用户");
		mMessageInfo.addtime = TimeHelper.getIntance().getTime();
		mMessageInfo.favatarimgurl = favatarimgurl;
		mMessageInfo.fullfavatarimgurl = favatarimgurl;
		mMessageInfo.fusername = fusername;
		mMessageInfo.smscontent = sms;
		mMessageInfo.msgtype=0;
		mMessageInfo.type = 4;
		mMessageInfo.issuccess = 0;
		mMessageInfo.islastnew = 1;

		mMessageInfo.isnew = 0;

		String md5pass = "2-"+mMessageInfo.smscontent+"-"+mMessageInfo.addtime+"-YOUR_MESSAGE_SALT";
		mMessageInfo.md5 = MD5Util.encode(md5pass);

		InfoDao.getInstan(mContext).insertInfo(mContext, mMessageInfo);
		return mMessageInfo;
	}

	/**
	 * Swaps the viewpoint: the fuid argument becomes the record's uid, and uid becomes its fuid,
	 * along with the matching names and avatars. With uid=3 and fuid=7, the stored record has uid
	 * 7 and fuid 3.
	 */
	public MessageInfo insertReceivMessageInfo(Context mContext,int uid,String username,int fuid,String fusername,String avatarimgurl,String favatarimgurl,
			  String sms,String md5){
		MessageInfo mMessageInfoRe = new MessageInfo();
		mMessageInfoRe.uid = fuid;
		mMessageInfoRe.username=fusername;
		mMessageInfoRe.avatarimgurl=favatarimgurl;
		mMessageInfoRe.fullavatarimgurl=favatarimgurl;
		mMessageInfoRe.fuid = uid;
		mMessageInfoRe.fusername = username;
		mMessageInfoRe.favatarimgurl= avatarimgurl;
		mMessageInfoRe.fullfavatarimgurl = avatarimgurl;
		mMessageInfoRe.smscontent = sms;
		mMessageInfoRe.addtime=TimeHelper.getIntance().getTime();
		mMessageInfoRe.msgtype=1;
		mMessageInfoRe.issuccess = 1;
		mMessageInfoRe.type = 4;
		mMessageInfoRe.isnew = 1;
		mMessageInfoRe.md5 = md5;
		mMessageInfoRe.islastnew = 1;
		InfoDao.getInstan(mContext).insertInfo(mContext, mMessageInfoRe);
		return mMessageInfoRe;
	}
}
