/*
 * Holds one message record as a serializable set of public fields with no logic, so callers read
 * and write the fields directly. Every String field except addtime starts as empty text, so string
 * calls on those fields see null only if a caller assigns it.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

public class MessageInfo implements Serializable {

	/**
	 * Kept at 1 so that Java serialization treats streams written before and after a field change
	 * as compatible; fields added later read back with their Java defaults.
	 */
	private static final long serialVersionUID = 1L;
	public int id;
	public int _id;
	public int uid;
	public int type;
	public int action;
	public int msgtype;// 1:图文 0:语音,
	public int status;
	public int fuid;
	public int isnew;
	public String smscontent = "";
	public String favatarimgurl = "";
	public String avatarimgurl = "";
	public int issuccess;
	public String fullavatarimgurl = "";
	public String fullfavatarimgurl = "";
	public String addtime;
	public String md5 = "";
	public int cpid;
	public String cptitle = "";
	public String url = "";
	public int islastnew;

	// 群主
	public int groupid;
	public String groupname = "";
	// 相册作者
	public String username = "";
	// 粉丝
	public String fusername = "";

	@Override
	public String toString() {
		// Only twelve fields are printed, so id, _id, msgtype, the avatar URLs, md5 and the group
		// fields never show in logs that rely on this.
		return "MessageInfo [uid=" + uid + ", fuid=" + fuid + ", type=" + type + ", username=" + username + ", fusername=" + fusername + ", smscontent=" + smscontent + ", action=" + action + ", cpid=" + cpid + ", cptitle=" + cptitle + ", url=" + url + ", status=" + status + ", islastnew=" + islastnew + "]";
	}
}
