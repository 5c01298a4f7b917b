/*
 * Serializable header record of one topic circle: follow status, id, article and member counts,
 * and cover, rules, title and description text, with every string starting empty.
 */
package com.norrorix.album.store.bean.community;

import java.io.Serializable;

/**
 * 话题圈
 */
public class CommunityDetailTopInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int concernstatus;
	public int themeid;
	public int themearticlenum;
	public int themememnum;
	public String themecoverimg = "";//封面图片
	public String themeregulation = "";//版规
	public String themetitle = "";
	public String themedescription = "";
}
