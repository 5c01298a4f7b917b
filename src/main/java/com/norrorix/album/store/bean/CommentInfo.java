/*
 * Serializable record of one comment; the ids are ints defaulting to 0, except commentid, which is
 * a String like the text fields and defaults to "".
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

/**
 * 作品评论: 评论者uid/username/avatarimgurl, 被回复者touid/tousername
 */
@SuppressWarnings("serial")
public class CommentInfo implements Serializable {
	public int chapterid;
	public int uid;
	public int touid;
	public String commentid = "";
	public String content = "";
	public String addtime = "";
	public String username = "";
	public String tousername = "";
	public String avatarimgurl = "";
}
