/*
 * Serializable record whose string fields start empty rather than null; isload is an int flag that
 * defaults to zero.
 */
package com.norrorix.album.store.bean.diy;

import java.io.Serializable;

public class ChildSoInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int isload;
	public String fullbgface = "";
	public String bgface = "";
	public String childtext = "";
	public String childname = "";
	
}
