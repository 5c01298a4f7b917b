/*
 * Serializable record of one comment, with author, target, content, floor and mention fields, able
 * to hold replies to itself.
 */
package com.norrorix.album.store.bean.community;

import java.io.Serializable;
import java.util.ArrayList;

public class CommunityCommentDetailInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public int replyuserid;//评论人userid
	public int replyusermale;//评论人性别 ,0女1男
	public String replyimages = "";//评论图片url
	public String addtime = "";//评论时间
	public int replyid;//评论id
	public int replyfloorid;//回复对象id(评楼主是0)
	public String replyavagarimgurl = "";//评论人头像
	public String replyusername = "";//评论人名字（昵称）
	public String replycontent = "";//评论内容
	public int replyfloorindex;//楼层号
	/**
	 * This field and the two mention fields below start null, unlike the other strings here.
	 */
	public String replytousername;//被回复人名字（昵称）
	public int replytouserid;//被回复人userid
	public String replyatuids;//@的uid
	public String replyatunames;//@的uid对应的名字
	/**
	 * Nests records of this same type, so each can carry its own list; it starts null, so callers
	 * must check before iterating.
	 */
	public ArrayList<CommunityCommentDetailInfo> foolerList;
	public int isarticle;//是否是楼主
	public String imagesroot = "";
}
