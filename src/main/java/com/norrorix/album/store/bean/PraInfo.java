/*
 * Holds one user entry with id, avatar, chapter id, follow status, name, photo and two flags. Only
 * the first four fields have get/set pairs; the name, photo and the two flag fields are reached as
 * public fields.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

public class PraInfo implements Serializable{

	// 点赞人
	private static final long serialVersionUID = 1L;
	public int uid;
	public String avatarimgurl = "";
	public int chapterid;
	public int fansstatus;
	public String fsusername = "", prafullheaduserphoto = "";
	public int ismvortime, islineorpoint;
	
	/**
	 * Static and returns the constant 1, the same value Java serialization uses for this class.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getAvatarimgurl() {
		return avatarimgurl;
	}
	public void setAvatarimgurl(String avatarimgurl) {
		this.avatarimgurl = avatarimgurl;
	}
	public int getChapterid() {
		return chapterid;
	}
	public void setChapterid(int chapterid) {
		this.chapterid = chapterid;
	}
	public int getFansstatus() {
		return fansstatus;
	}
	public void setFansstatus(int fansstatus) {
		this.fansstatus = fansstatus;
	}
	
	
}
