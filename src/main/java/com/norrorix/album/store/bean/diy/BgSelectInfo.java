/*
 * Serializable pair of a name string and a trpe string, both null by default.
 */
package com.norrorix.album.store.bean.diy;

import java.io.Serializable;

public class BgSelectInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String trpe;

}
