/*
 * Serializable holder of four channel strings, each starting empty rather than null.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

public class ChannelInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String chtitle = "";
	public String keyword = "";
	public String chimgurl = "";
	public String url = "";
}
