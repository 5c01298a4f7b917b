package com.norrorix.album.store.bean;

/**
 * 本地保存的已上传作品: 作品id, 用户id, 序号
 */
public class DiyInfo {
	public String chapterid = "";
	public String uid = "";
	public String indexno = "";
}
