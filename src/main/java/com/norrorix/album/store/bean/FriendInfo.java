/*
 * Holds a friend pairing with both sides' names, avatars, ids, status flags and distance as public
 * serializable fields, strings starting empty.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

public class FriendInfo implements Serializable{
	/**
	 * A fixed explicit UID, so adding fields does not by itself make older streams unreadable.
	 */
	private static final long serialVersionUID = -1961000422992304602L;
	public String fusername = "";
	public String username = "";
	public String avatarimgurl = "";
	public String favatarimgurl = "";
	public int fuid;
	public int uid;
	public int ischoose;
	public String faddressname = "";
	public int fansstatus;
	public int concernstatus;
	public int status;
	public int distance;
	public int type;
	public String fullfavatarimgurl = "", faddress = "", fsocialid = "", fusay = "";
}
