/*
 * Serializable record tying a photo path to a message and a file name; all three start null.
 */
package com.norrorix.album.store.bean.diy;

import java.io.Serializable;

public class DiyPictureInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	public String photopath;
	public String message;
	public String filename;

}
