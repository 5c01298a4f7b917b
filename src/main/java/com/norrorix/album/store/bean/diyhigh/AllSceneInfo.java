/*
 * Serializable record of one scene entry whose public fields hold paths, URLs and image addresses,
 * often in plain and _v variants, alongside int price, version, usage count and flag values.
 */
package com.norrorix.album.store.bean.diyhigh;

import java.io.Serializable;

/**
 * 全部主题信息
 *
 */
public class AllSceneInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int chapterid;
	public int indexno;
	public String title;
	public int price;
	public int version;
	public int usecount;
	public String pathso;
	public String onlineurl;
	public String onlineurlh5;
	public String onlineurl_v;
	public String onlineurlh5_v;
	public String imgurl;
	public String imgurl_v;
	public String addtime;
	public String indexsofile;
    public String comicdatafile;
    public String datafile;
	public int authorized;
	public int hvflag;
	public int tplhvflag;
	public String scenename;

}
