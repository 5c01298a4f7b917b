/*
 * Serializable record of one post in a social feed, holding the poster's fields, view, praise and
 * comment counters, and the fields of one reply. Only the reply-side strings, replyimages and
 * imgList are set up front; username, title, the text and image fields stay null until assigned.
 */
package com.norrorix.album.store.bean;

import com.norrorix.album.store.bean.group.MyReleaseInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class SocialCircleInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int replytomale;
	public int uid;
	public String username;
	public String title;
	public String userimgurl;
	public String classification;
	public int browsenum;
	public int pranum;
	public int commentnum;
	public String addtime;
	public String textmessage;
	public String wholetextmessage;
	public String imgurl;
	public String coverimgurl;
	public int isconcerned;
	public int chapterId;
	public int replymale;
	public int replyfloorid;
	public int replyid;
	public int replyuserid;
	public int replytouserid;
	public int ispra;
	public String replytousername = "";
	public String replytoavatarimgurl = "";
	public String replycontent = "";
	public String replyusername = "";
	public String replyavatarimgurl = "";
	/**
	 * Starts as an empty list, so callers can add or iterate without a null check; serializing
	 * this object also serializes each MyReleaseInfo element.
	 */
	public ArrayList<MyReleaseInfo> imgList = new ArrayList<MyReleaseInfo>();
	// 回复图文
	public String replyimages = "";
}
