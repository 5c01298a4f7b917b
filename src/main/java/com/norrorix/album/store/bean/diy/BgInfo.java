/*
 * Serializable holder for one background image: its id, name, URL and relative path.
 */
package com.norrorix.album.store.bean.diy;

import java.io.Serializable;

public class BgInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String imgid;
	public String imgname;
	public String imgurl;
	public String imgrelpath;

}
