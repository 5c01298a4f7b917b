/*
 * Serializable song record whose strings all start empty; ishasmusic and islocaloronline are int
 * flags that default to zero.
 */
package com.norrorix.album.store.bean.diy;

import java.io.Serializable;

public class MusicInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	public String songname = "";
	
	public String bmpath = "";
	
	public String secondpath = "";
	
	public String songfilename = "";
	
	public String ycname = "";
	
	public String fcname = "";
	
	public int ishasmusic;
	
	public String fileprefix = "";

	public int islocaloronline;

}
