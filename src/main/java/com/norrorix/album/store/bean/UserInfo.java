/*
 * Serializable profile record of one user with public fields; most strings start empty, but
 * cancletime, ordertime and mobile start null.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

public class UserInfo implements Serializable{

	/**
	 * Public here, so other code can read it, unlike the private constant in most sibling records.
	 */
	public static final long serialVersionUID = 1L;
	
	public int uid;//用户id
	public String avatarimgurl = "";
	public String useremail = "";
	public String username = "";
	public String address = "";
	public String usay = "";
	/**
	 * Starts at -1 rather than the Java default 0, so an unset record is not read as the 0 value
	 * listed beside it.
	 */
	public int male = -1;//0女，1男
	public String birthday = "";
	public int fanscount;
	public int wealth;
	public String emstatus = "";
	public String socialid = "";
	public String qqbindid = "";
	public String wxbindid = "";
	public String sinawbbindid = "";
	public String userpwd = "";
	public String cancletime;
	public int orderflag;//是否签到 1是已签   
	public String ordertime;//签到时间
	public int vipid;//0普通 1少儿 2豪华
	public int viptotaltime;//vip剩余天数
	public String vipdeadline = "";
	public String mobile;//手机号
	public int fansstatus;//0否  1是
	public int concernstatus; //0否 1是
	public int chapterscount;
	public int followscount;
	public String fullheadphotopath = "";
	/**
	 * Three counters and a status on one line; all default to 0.
	 */
	public int friendscount, friendsstatus, timelinecount;
}
