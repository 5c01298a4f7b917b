/*
 * Serializable record joining an article's counters and flags, its author's fields and one reply's
 * fields. Every String starts as empty text, so readers see empty text rather than null until
 * something assigns null.
 */
package com.norrorix.album.store.bean.community;

import java.io.Serializable;

public class CommunityDetailInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int articleid;				//文章id
	public int articleplaynums;			//点击数
	public int articlereplynum;			//评论数
	public int articlesupportnums;		//赞数
	/**
	 * goodflag, hotflag and newflag are separate ints, so more than one can be set at once.
	 */
	public int goodflag;
	public int hotflag;
	public int newflag;
	public int themeid;
	public String themetitle = "";
	public String imagesroot = "";
	
	public int userid;					//楼主userid
	public int usermale;				//楼主性别 0女1男 int
	public String articleimages = "";	//楼主相册图片
	public String username = "";		//楼主名字（昵称）
	public String addtime = "";			//楼主发文时间
	public String avatarimgurl = "";	//楼主头像
	public String articlecontent = "";	//楼主内容
	public String articletitle = "";	//楼主标题
	/**
	 * Nothing here splits or compares this list with the names below; keeping the two in matching
	 * order and length is up to whoever fills them.
	 */
	public String articleatuids = "";	//楼主@的用户ID列表使用半角分号隔开
	public String articleatunames = "";	//@的用户昵称对应的ID，使用半角分号隔开
	
	public int replyid;
	public int replytouserid;
	public String replytoavatarimgurl = "";//被回复人头像
	public String replytousername = "";//被回复人名字（昵称）
	public String replycontent = "";//回复的内容
	public String replyusername = "";//评论人名字（昵称）
	public int replyfloorid;//楼层id
	public String replyavatarimgurl = "";//评论人头像路径
	
	public int replymale;
	public String replyimages = "";//最后一条的
	public int replytomale;
	public int replyuserid;
}
