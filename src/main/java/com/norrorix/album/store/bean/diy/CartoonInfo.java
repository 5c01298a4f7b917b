/*
 * Non-serializable record of a cartoon entry's id, type, paths, preview URL, and text area size
 * and offsets.
 */
package com.norrorix.album.store.bean.diy;

public class CartoonInfo {

	public int id;
	public String path; 
	public String addtime;
	public int textheight;
	public int offsety;
	public int offsetx;
	public int type;
	public String imgpath;
	public String zippath;
	public int textwidth;
	public String preurl;
	public String faceimage; 
	
}
