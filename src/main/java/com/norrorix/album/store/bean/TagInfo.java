/*
 * Serializable tag record with public fields: an id, two names and a color id, the names null
 * until set.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

public class TagInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int tag_id;
	public String labelname;
	public String classname;
	public int color_id;
}
