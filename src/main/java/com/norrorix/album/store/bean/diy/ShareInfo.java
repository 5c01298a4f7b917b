/*
 * Non-serializable pair of an image id and a name.
 */
package com.norrorix.album.store.bean.diy;

public class ShareInfo {

	public int imageid;
	public String name;
}
