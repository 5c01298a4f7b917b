/*
 * Serializable container for a group's detail data: group fields, the fields of one user, and two
 * lists of Comic and UserInfo entries.
 */
package com.norrorix.album.store.bean.group;

import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupMessage implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String groupid;
	public String groupname;
	public String groupcoverimg;
	public String groupdes;
	
	public int memcount;
	public String groupcreatetime;
	public String groupaddressname;
	public String groupaddress;
	public String grouptaglabel;
	
	public String userid;
	public String username;
	
	public String avatarimgurl;
	public String userimgpath;
	
	/**
	 * Both lists stay null until a caller assigns them, so readers must check for null before
	 * iterating.
	 */
	public ArrayList<Comic> datas100511;
	public ArrayList<UserInfo> datas100521;

}
