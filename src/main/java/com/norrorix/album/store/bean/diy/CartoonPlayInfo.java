/*
 * Serializable playback settings kept as strings: total image count, extension, interval and name,
 * none parsed here.
 */
package com.norrorix.album.store.bean.diy;

import java.io.Serializable;

public class CartoonPlayInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String totalimages; 
	public String ext; 
	public String interval;
	public String name;

}
