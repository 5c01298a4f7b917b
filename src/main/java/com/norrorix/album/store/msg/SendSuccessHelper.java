/*
 * Handles server JSON for incoming chat messages and notices. shoMessageJSON takes one chat
 * message, and resJSON takes a batch. Both start a SendDataThread acknowledgement (type 3, with a
 * BackInfo built from the md5) before reading the remaining fields. Parsed items are stored
 * through MessageHelper or InfoDao and then routed. smsIntent appends a chat message to the open
 * MsgActivity when that screen is on top with the same fuid, and otherwise starts a
 * NotificationImageThread. MainMessageActivity is refreshed whenever it is the top activity.
 */
package com.norrorix.album.store.msg;

import android.content.Context;

import com.norrorix.album.store.a.user.MainMessageActivity;
import com.norrorix.album.store.a.user.MsgActivity;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.bean.msg.BackInfo;
import com.norrorix.album.store.db.InfoDao;
import com.norrorix.album.store.db.MsgDao;
import com.norrorix.album.store.db.NotificationDao;
import com.norrorix.album.store.msg.thread.NotificationImageThread;
import com.norrorix.album.store.msg.thread.SendDataThread;
import com.norrorix.album.store.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交互助手类
 *
 */
public class SendSuccessHelper {

	public static SendSuccessHelper intance;

	public static SendSuccessHelper getIntance(){
		if(intance==null){
			intance = new SendSuccessHelper();
		}
		return intance;
	}

	/**
	 * The top activity is matched by substring of its name, and the MsgActivity instance must also
	 * exist.
	 */
	public void smsIntent(Context mContext,MessageInfo mMessageInfo){
		String top = TopAcatvityHepler.getIntance().getTopActivity(mContext);
		if(MsgActivity.getIntance()!= null &&top.contains("MsgActivity")){
			if(MsgActivity.getIntance().mFuid == mMessageInfo.fuid){
				// The message is shown at once, so its stored row is marked as no longer new.
				MsgDao.getInstan(mContext).updateMsgNew(mMessageInfo.md5, 0);
				MsgActivity.getIntance().mMessageList.add(mMessageInfo);
				MsgActivity.getIntance().mAdapter.notifyDataSetChanged();
			}else{
				NotificationImageThread mImageThread = new NotificationImageThread(mContext, mMessageInfo);
				mImageThread.start();
			}
		}else{
			NotificationImageThread mImageThread = new NotificationImageThread(mContext, mMessageInfo);
			mImageThread.start();
		}

		// This refresh is independent of the chat branch above and can run in addition to it.
		if(MainMessageActivity.getIntance()!=null&&top.contains("MainMessageActivity")){
			MainMessageActivity.getIntance().notifyData();
			ShowTipHelper.getIntance().showTip(mContext);
		}
	}

	/**
	 * A missing "id" leaves it at 0 and is still acknowledged. The acknowledgement is sent before
	 * the other fields are read, so if a later field is missing the catch ends the method after
	 * the acknowledgement and nothing is stored.
	 */
	public void shoMessageJSON(Context mContext,JSONObject jSONObject,final String md5){
		int id = 0;
		try {
			try {
				id = jSONObject.getInt("id");
			} catch (Exception e) {
			}
			SendDataThread mSendDataThread = new SendDataThread(mContext, 3, null, new BackInfo(md5, id, 2, 0));
			mSendDataThread.start();
			int uid = jSONObject.getInt("uid");
			int fuid = jSONObject.getInt("fuid");
			String sms = jSONObject.getString("sms");
			String img = jSONObject.getString("img");
			String fimg = jSONObject.getString("fimg");
			String na = Util.bigToName(jSONObject.getString("na"),"用户");
			String fna = Util.bigToName(jSONObject.getString("fna"),"用户");
			MessageInfo mMessageInfoRe = MessageHelper.getIntance().insertReceivMessageInfo(mContext, uid, na, fuid, fna,img, fimg, sms, md5);
			smsIntent(mContext, mMessageInfoRe);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A code of 0 does nothing. Any other code acknowledges with the response's "type" and
	 * "lasttime", then processes each element of "datas" in order.
	 */
	public void resJSON(Context mContext,JSONObject jSONObject,final String md5){
		try {
			int code = jSONObject.getInt("code");
			if(code!=0){
				int lasttime = jSONObject.getInt("lasttime");
				int stype = jSONObject.getInt("type");
				String userimgpath = jSONObject.getString("userimgpath");
				SendDataThread mSendDataThread = new SendDataThread(mContext, 3, null, new BackInfo(md5, 0, stype, lasttime));
				mSendDataThread.start();
				JSONArray jSONArray = jSONObject.getJSONArray("datas");
				JSONObject element;
				for(int i=0;i<jSONArray.length();i++){
					element = jSONArray.getJSONObject(i);
					MessageInfo MyMessageInfo = new MessageInfo();
					try {
						// An element without "id" gets 0.
						MyMessageInfo.id = element.getInt("id");
					} catch (Exception e) {
						MyMessageInfo.id = 0;
					}
					MyMessageInfo.action= element.getInt("action");
					MyMessageInfo.addtime= element.getString("addtime");
					// Stored from the recipient's side: touid becomes uid, and the sending "uid"
					// becomes fuid.
					MyMessageInfo.uid = element.getInt("touid");
					MyMessageInfo.fuid = element.getInt("uid");
					MyMessageInfo.avatarimgurl= element.getString("toavatarimgurl");
					// The full URL joins userimgpath, the uid and the file name, e.g. "P" + 12 +
					// "/" + "a.jpg" gives "P12/a.jpg".
					MyMessageInfo.fullavatarimgurl= userimgpath+MyMessageInfo.uid+"/"+MyMessageInfo.avatarimgurl;
					MyMessageInfo.favatarimgurl = element.getString("avatarimgurl");
					MyMessageInfo.fullfavatarimgurl = userimgpath+MyMessageInfo.fuid+"/"+MyMessageInfo.favatarimgurl;
					MyMessageInfo.type = element.getInt("type");
					MyMessageInfo.smscontent = element.getString("content");
					MyMessageInfo.cpid = element.getInt("cpid"); 
					MyMessageInfo.status = 0;
					MyMessageInfo.cptitle= element.getString("cptitle");
					MyMessageInfo.groupid = element.getInt("groupid");  
					MyMessageInfo.username = Util.bigToName(element.getString("tousername"),"用户");
					MyMessageInfo.isnew = 1;
					MyMessageInfo.fusername= Util.bigToName(element.getString("username"),"用户");
					if(MyMessageInfo.type==1){
						MyMessageInfo.fusername = "系统通知";
					}
					MyMessageInfo.url =  element.getString("url"); 
					// "groupname" is optional and defaults to an empty string.
					try {
						MyMessageInfo.groupname = element.getString("groupname"); 
					} catch (Exception e) {
						MyMessageInfo.groupname="";
					}
					// Types 1, 2, 3, 5 and 7 each get their type's NotificationDao call and are then
					// stored. Type 4 goes through the chat path. Any other type is skipped.
					switch (MyMessageInfo.type) {
					case 1:
					case 2:
					case 3:
					case 5:
					case 7:
						// The top activity is read once for each element of these types.
						String top = TopAcatvityHepler.getIntance().getTopActivity(mContext);
						switch (MyMessageInfo.type) {
							case 1:
								NotificationDao.getInstan(mContext).ExistByTypeWeb(MyMessageInfo.type,MyMessageInfo.smscontent,MyMessageInfo.url);
								break;
							case 2:
							case 3:
								NotificationDao.getInstan(mContext).ExistByTypeCommentAndPra(MyMessageInfo.type, MyMessageInfo.uid, MyMessageInfo.fuid, MyMessageInfo.cpid, MyMessageInfo.cptitle);
								break;
							case 5:
								NotificationDao.getInstan(mContext).deleteNotificationById(MyMessageInfo.id);
								break;
							case 7:
								NotificationDao.getInstan(mContext).ExistByTypeConcernAndFriend(MyMessageInfo.type, MyMessageInfo.uid, MyMessageInfo.fuid, MyMessageInfo.action);
								break;
						}

						InfoDao.getInstan(mContext).insertInfo(mContext, MyMessageInfo);
						// When the message screen is on top, the notice is marked as seen by id
						// and the list refreshed; otherwise it goes to a notification thread.
						if(MainMessageActivity.getIntance()!=null&&top.contains("MainMessageActivity")){
							NotificationDao.getInstan(mContext).updateNewNotification(MyMessageInfo.id, 0);
							MainMessageActivity.getIntance().notifyData();
						}else{
							NotificationImageThread mImageThread = new NotificationImageThread(mContext,MyMessageInfo);
							mImageThread.start();
						}
						break;
					case 4:
						// The arguments are passed swapped, and insertReceivMessageInfo swaps them
						// back, so the stored record keeps uid as recipient and fuid as sender.
						// Every type 4 element in one batch receives the same md5.
						MessageInfo mMessageInfoRe = MessageHelper.getIntance().insertReceivMessageInfo(mContext, MyMessageInfo.fuid, MyMessageInfo.fusername, MyMessageInfo.uid, MyMessageInfo.username, MyMessageInfo.fullfavatarimgurl, MyMessageInfo.fullavatarimgurl, MyMessageInfo.smscontent, md5);
						smsIntent(mContext, mMessageInfoRe);
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
}
