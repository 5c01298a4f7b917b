/*
 * Serializable record of one comment: int ids and flags, the text, sender and target user names,
 * an address string, a time string, and avatar image strings.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ConcernCircleCommentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int _id;

	public int comictype;

	public int uid;

	public String content;

	public int markid;

	public int ismvortime;

	public String addtime;

	public int chapterid;

	public int fctouid;

	public String fsusername;

	public String fstousername;

	public String addip;

	public int islineorpoint;

	public String commentfullheadphoto;

	public String fsuseravatarimgurl;

	public String username;
}
