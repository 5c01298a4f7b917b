/*
 * Serializable summary of one circle: id, cover, title, today's post count and description, with
 * its strings starting empty.
 */
package com.norrorix.album.store.bean.community;

import java.io.Serializable;

/**
 * 热点圈主页
 */
public class CommunityMainInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int themeid;
	public String themecoverimg = "";
	public String themetitle = "";
	public int themetodaynum;// 圈子中心的今日发帖数
	public String themedescription = "";
}
