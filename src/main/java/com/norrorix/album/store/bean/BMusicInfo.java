package com.norrorix.album.store.bean;

/**
 * 本地背景音乐: 显示名, 路径, 作者, 标题, 时长(秒), 是否选中
 */
public class BMusicInfo {
	public String bmname = "";
	public String bmpath = "";
	public String musicauthor = "";
	public String musictitle = "";
	public int bsecond;
	public int bmischoose;
}
