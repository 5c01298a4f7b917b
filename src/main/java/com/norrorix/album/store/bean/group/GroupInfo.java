/*
 * Serializable holder for the parameters of group requests: the values used to create a group
 * (type, name, description, address, tag label), paging and search values (start_num, show_num,
 * start_row, query_word, query_id) and several user and group identifiers. Every instance field is
 * public and also has a getter and setter, so callers can use either form. The static constants
 * hold endpoint strings and numeric action ids; they belong to the class and are not part of an
 * instance's serialized state.
 */
package com.norrorix.album.store.bean.group;

import java.io.Serializable;

public class GroupInfo implements Serializable{
	/**
	 * A fixed serialVersionUID keeps Java serialization from deriving one from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Paging and count values are kept as strings, so callers pass numbers as text, and null means
	 * the value was never set.
	 */
	public String start_num;
	public String query_id;
	public String show_num;
	
	static final String DOMETHOD = "group";
	/**
	 * Holds the same endpoint string as GROUP_INVITE_UID.
	 */
	static final String CREATE_GROUP_URL = "http://api.example:8080/jmcomicv2/v2/appclient/goperate.json";
	public int type;
	public String groupname;
	public String groupdes;
	public String groupaddress;
	public String groupaddressname;
	public String grouptaglabel;
	/**
	 * createtime has no accessor and no constructor parameter, so only direct field assignment
	 * sets it.
	 */
	public String createtime;
	static final int SEARCH_GROUP_MESSAGE_TIME_AID=100511;
	static final int SEARCH_GROUP_MESSAGE_FLOWER_AID=100512;
	static final int SEARCH_GROUP_MESSAGE_HOT_AID=100513;
	
	static final String SEARCH_GROUP_URL = "http://api.example:8080/jmcomicv2/v2/appclient/data_infos.json";
	/**
	 * loginuid and login_uid are separate fields with separate accessors; setting one leaves the
	 * other unchanged.
	 */
	public String loginuid;
	public String groupid;
    public String clearnum;
    
    public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getGroupdes() {
		return groupdes;
	}

	public void setGroupdes(String groupdes) {
		this.groupdes = groupdes;
	}

	public String getGroupaddress() {
		return groupaddress;
	}

	public void setGroupaddress(String groupaddress) {
		this.groupaddress = groupaddress;
	}

	public String getGroupaddressname() {
		return groupaddressname;
	}

	public void setGroupaddressname(String groupaddressname) {
		this.groupaddressname = groupaddressname;
	}

	public String getGrouptaglabel() {
		return grouptaglabel;
	}

	public void setGrouptaglabel(String grouptaglabel) {
		this.grouptaglabel = grouptaglabel;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	
	public String getStart_num() {
		return start_num;
	}

	public void setStart_num(String start_num) {
		this.start_num = start_num;
	}

	public String getQuery_id() {
		return query_id;
	}

	public void setQuery_id(String query_id) {
		this.query_id = query_id;
	}

	public String getShow_num() {
		return show_num;
	}

	public void setShow_num(String show_num) {
		this.show_num = show_num;
	}

	public String getLoginuid() {
		return loginuid;
	}

	public void setLoginuid(String loginuid) {
		this.loginuid = loginuid;
	}

	public String getClearnum() {
		return clearnum;
	}

	public void setClearnum(String clearnum) {
		this.clearnum = clearnum;
	}

	
	static final int SEARCH_GROUP_AID=105001;
	public String start_row;
	static final int SEARCH_GROUP_ID_AID=105002;
	public String query_word;
	static final int SEARCH_GROUP_ADDRESS_AID=105003;
	public String login_uid;
	public String userid;

	
	static final String GROUP_INVITE_UID = "http://api.example:8080/jmcomicv2/v2/appclient/goperate.json";
	static final int GROUP_ACTION_AID = 100521;

	
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getLogin_uid() {
		return login_uid;
	}

	public void setLogin_uid(String login_uid) {
		this.login_uid = login_uid;
	}

	public String getQuery_word() {
		return query_word;
	}

	public void setQuery_word(String query_word) {
		this.query_word = query_word;
	}

	public String getStart_row() {
		return start_row;
	}

	public void setStart_row(String start_row) {
		this.start_row = start_row;
	}

	/**
	 * Copies sixteen arguments into fields. Their order differs from the field declaration order,
	 * so positional calls must follow this parameter list exactly, with loginuid near the end and
	 * login_uid in eighth place; createtime stays null.
	 */
	public GroupInfo(int type, String groupname, String groupdes,
			String groupaddress, String groupaddressname,
			String grouptaglabel, String query_word, String login_uid, String start_row, String start_num,String query_id, String show_num, 
			String groupid, String userid,String loginuid, String clearnum) {
		super();
		this.type = type;
		this.groupname = groupname;
		this.groupdes = groupdes;
		this.groupaddress = groupaddress;
		this.groupaddressname = groupaddressname;
		this.grouptaglabel = grouptaglabel;
		this.query_word = query_word;
		this.login_uid = login_uid;
		this.start_row = start_row;
		this.start_num = start_num;
		this.query_id = query_id;
		this.show_num = show_num;
		
		this.groupid = groupid;
		this.userid = userid;
			this.loginuid = loginuid;
		this.clearnum = clearnum;
		
	}

	/**
	 * Leaves every reference field null and type at 0, for callers that fill the object through
	 * setters or direct field access.
	 */
	public GroupInfo() {
		super();
	}

}
