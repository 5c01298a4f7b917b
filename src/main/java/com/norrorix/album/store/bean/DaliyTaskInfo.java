/*
 * Describes one daily task as a serializable bean: its type code, counters, limits, reward text
 * and share data, all public fields.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

public class DaliyTaskInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * 表示任务类型
	 * 1 - 完成漫画
	 * 2 - 使用添加声音
	 * 3 - 使用场景
	 * 4 - 使用分享秀(朋友圈分享)
	 * 5 - 使用打开app
	 * 6 - 发表评论
	 * 7 - 导出漫画
	 * 8 - 首次参加活动
	 * 9 - 登入
	 * 10 - 使用特效
	 * 11 - 发布作品
	 */
	public int type;

	public int mid;

	public int maxnum;

	public int earnnum;

	/**
	 * faceimgUrl, title, sharelink and shareContent have no initializer, so they are null until
	 * assigned, unlike mintro, reward and limit, which start empty.
	 */
	public String faceimgUrl;

	public int currentcount;
	public String title;
	public String mintro = "";
	public String reward = "";
	public String limit = "";
	public String sharelink;
	public String shareContent;
	public int maxcount;
	public int limittimespercycle;

}
